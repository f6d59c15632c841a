/*
 * Shared constants: a preference key, broadcast actions for connect and disconnect, the client
 * link request text, and a temp folder path under external storage.
 */
package com.lannoro.vis.services.apcontrolservice.general;

import android.os.Environment;

public class Common {

    public static final String Mac_Data = "mac_data";

    public static final String WELVELIA_BROADCAST_NEW_CONNECT = "com.welvelia.apcontrol.NEW_CONNECT";

    public static final String WELVELIA_BROADCAST_DISCONNECT = "com.welvelia.apcontrol.DISCONNECT";

    /**
     * 客户端连接服务器
     */
    public static final String CLIENT_LINK = "Request_Link";

    /**
     * Computed once, when the class loads.
     */
    public static final String LANNORO_PATH = Environment.getExternalStorageDirectory()
            + "/EAGVIS/Temp";
}
