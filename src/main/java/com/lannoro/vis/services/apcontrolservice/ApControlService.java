/*
 * Runs the access-point control as a ForegroundService. onCreate first stores the device's Wi-Fi
 * MAC in the package-named preferences, then starts network monitoring, then enables the hotspot
 * through ApHandler, and finally starts Wi-Fi Direct peer discovery. onDestroy undoes these in
 * reverse order. The hotspot and Wi-Fi Direct objects live only as long as the service.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.content.Intent;
import android.os.IBinder;

import com.lannoro.vis.services.apcontrolservice.communicatin.Network;
import com.lannoro.vis.services.apcontrolservice.direct.WifiDirectManager;
import com.lannoro.vis.services.foregroundservice.ForegroundService;

public class ApControlService extends ForegroundService {

    private ApHandler apHandler;

    private WifiDirectManager wifiDirectManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // 保存本机MAC地址，热点与直连的名称由其生成
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                .putString("mac_address", WifiApManager.getLocalWifiAddress(this)).apply();
        Network.getInstance(this).startMonitor();
        apHandler = new ApHandler(this);
        apHandler.enable();
        wifiDirectManager = new WifiDirectManager(this);
        wifiDirectManager.discoverPeers();
    }

    @Override
    public void onDestroy() {
        // Discovery is stopped before the manager is released, and the hotspot is disabled before
        // the superclass tears down the foreground part.
        wifiDirectManager.stopPeerDiscovery();
        wifiDirectManager.release();
        apHandler.disable();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; callers can only start and stop the service.
        return null;
    }
}
