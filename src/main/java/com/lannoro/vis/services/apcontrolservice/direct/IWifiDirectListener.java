package com.lannoro.vis.services.apcontrolservice.direct;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.Collection;

public interface IWifiDirectListener {
    void onPeersAvailable(Collection<WifiP2pDevice> lst);

    /**
     * 扫描状态变化回调：扫描开始时回调 true，扫描停止时回调 false
     * @param state
     */
    void onDiscoveryState(boolean state);

    /**
     * 链接状态变化回调
     * @param s 0 未连接  1 已连接
     */
    void onConnectStateChanged(int s);
}
