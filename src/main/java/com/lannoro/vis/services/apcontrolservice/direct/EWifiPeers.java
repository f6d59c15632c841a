/*
 * Holds a peer's name and MAC address as two public mutable fields.
 */
package com.lannoro.vis.services.apcontrolservice.direct;

public class EWifiPeers {
    public String name;
    public String mac;

    public EWifiPeers(String name, String mac){
        this.name = name;
        this.mac = mac;
    }
}
