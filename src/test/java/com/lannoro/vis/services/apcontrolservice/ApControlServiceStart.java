/*
 * Starts ApControlService under Robolectric for a manual look rather than a check. It installs the
 * test Wi-Fi, Wi-Fi Direct and communication-service objects on the application, creates the
 * service and the inner service it asked to start, and drains the main looper. It then prints the
 * hotspot SSID and state, the device name and the last Wi-Fi Direct state broadcast, and whether
 * the command receiver was registered. It destroys the service and prints the hotspot state again.
 * Nothing is asserted.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.app.Application;
import android.content.Intent;

import com.lannoro.vis.services.communicationservice.CommunicationService;
import com.lannoro.vis.services.foregroundservice.ForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import device.DirectWifiP2pManager;
import device.HotspotWifiManager;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs ApControlService under Robolectric, the app's Android host, with the stand-ins
 * of stubs/ for the Wi-Fi device and the communication service, and prints what started.
 * Run with: mvn -q test -Dtest=ApControlServiceStart
 */
@RunWith(RobolectricTestRunner.class)
public class ApControlServiceStart {

    /**
     * Prints the results instead of asserting them, so the run only fails if an exception is
     * thrown.
     */
    @Test
    public void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The MAC's last byte, 7e, is what the hotspot and Wi-Fi Direct names end in.
        HotspotWifiManager.install(app, "a4:50:46:12:3c:7e");
        DirectWifiP2pManager p2p = DirectWifiP2pManager.install(app);
        CommunicationService communication = CommunicationService.install(app);

        // create() runs onCreate, which turns on the hotspot and starts discovery against the
        // installed managers.
        ServiceController<ApControlService> controller = Robolectric.buildService(ApControlService.class).create();
        // 宿主的职责：创建 ForegroundService 请求启动的内部服务
        Robolectric.buildService(ForegroundService.InnerService.class, shadowOf(app).getNextStartedService()).create();
        // Drains the work posted to the main looper, such as the Wi-Fi Direct listener answers, so
        // the DIRECT_STATE broadcast exists before it is read.
        shadowOf(getMainLooper()).idle();

        // A separate ApHandler on the same application, used here only to query the hotspot state
        // and SSID.
        ApHandler apHandler = new ApHandler(app);
        // Waits at most 50 × 100 ms = 5 s for the hotspot to report on, then prints whatever state
        // it has.
        for (int i = 0; i < 50 && !apHandler.getApState(); i++) {
            Thread.sleep(100);
        }
        System.out.println("热点: SSID=" + apHandler.getSystemUseSSID() + " 开启=" + apHandler.getApState());
        String directState = null;
        // Keeps the extra of the last DIRECT_STATE broadcast; it stays null if none was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.lannoro.vis.services.apcontrolservice.DIRECT_STATE".equals(intent.getAction())) {
                directState = intent.getStringExtra("direct_state");
            }
        }
        System.out.println("WIFI 直连: 设备名=" + p2p.getDeviceName() + " direct_state=" + directState);
        String key = "com.lannoro.vis.services.apcontrolservice.ApControlService";
        System.out.println("通信服务: " + key + " 已注册=" + communication.isRegistered(key));

        // destroy() runs onDestroy, so the last line shows the hotspot state after shutdown.
        controller.destroy();
        System.out.println("服务停止: 热点开启=" + apHandler.getApState());
    }
}
