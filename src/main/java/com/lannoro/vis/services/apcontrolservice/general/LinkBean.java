/*
 * Holds one hotspot client as seen by the link code: IP, MAC, user name and a driver value, all
 * fixed at construction. Only the list type can change, so a stored client can move between the
 * white list and the black list.
 */
package com.lannoro.vis.services.apcontrolservice.general;

public class LinkBean {
    private final String ip;
    private final String mac;
    private final String userName;
    /**
     * 1 白名单  2 黑名单
     */
    private int type;
    private final int driver;

    public LinkBean(String ip, String mac, String userName, int type, int driver) {
        this.ip = ip;
        this.mac = mac;
        this.userName = userName;
        this.type = type;
        this.driver = driver;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getUserName() {
        return userName;
    }

    public int getType() {
        return type;
    }

    /**
     * This is the only mutator: it switches the client's list type.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getDriver() {
        return driver;
    }

    @Override
    public String toString() {
        // Lists every field for logging; null fields print as "null".
        return "LinkBean{ip=" + ip + ", mac=" + mac + ", userName=" + userName
                + ", type=" + type + ", driver=" + driver + "}";
    }
}
