/*
 * Tests ApControlService end to end under Robolectric, against test Wi-Fi, Wi-Fi Direct and
 * communication-service objects installed fresh for each test. They cover the foreground
 * notification, the hotspot and its password handling, Wi-Fi Direct success and failure, link
 * requests answered through a popup and then by the stored white or black list, and client online
 * and offline notices. Helpers deliver commands on their own thread, drain the main looper, poll
 * for slow state, and read broadcasts, the stored list and the Network singleton's popup.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.lannoro.vis.services.apcontrolservice.communicatin.Communication;
import com.lannoro.vis.services.apcontrolservice.communicatin.Network;
import com.lannoro.vis.services.apcontrolservice.general.Common;
import com.lannoro.vis.services.apcontrolservice.general.LinkBean;
import com.lannoro.vis.services.communicationservice.CommunicationService;
import com.lannoro.vis.services.foregroundservice.ForegroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import device.DirectWifiP2pManager;
import device.HotspotWifiManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApControlServiceTest {

    /**
     * Key under which the service registers its command receiver; deliver and isRegistered use the
     * same key.
     */
    private static final String KEY = "com.lannoro.vis.services.apcontrolservice.ApControlService";
    /**
     * Its last byte, 7e, gives the expected names "Eagvis-7e" and "Eagvis-Direct-7e".
     */
    private static final String MAC = "a4:50:46:12:3c:7e";
    /**
     * The last octet, 23, is the name of the client folder checked in
     * clientOnlineMakesItsFolderAndOfflineIsToasted.
     */
    private static final String IP = "192.168.43.23";
    /**
     * The reply sent to a client whose request is allowed; REFUSE below is the reply for a refused
     * one.
     */
    private static final String SUCCESS = "{\"EAGVIS\":\"Request_Link\",\"data\":\"Authorize_Success\"}";
    private static final String REFUSE = "{\"EAGVIS\":\"Request_Link\",\"data\":\"Authorize_Refuse\"}";

    private Application app;
    private HotspotWifiManager wifi;
    private DirectWifiP2pManager p2p;
    private CommunicationService communication;
    private ServiceController<ApControlService> controller;

    @Before
    public void setUp() {
        // Each test reinstalls all three objects so that no state, such as sent commands or the
        // hotspot configuration, carries over between tests.
        app = RuntimeEnvironment.getApplication();
        // Network 是单例，每个测试重新创建
        ReflectionHelpers.setStaticField(Network.class, "instance", null);
        wifi = HotspotWifiManager.install(app, MAC);
        p2p = DirectWifiP2pManager.install(app);
        communication = CommunicationService.install(app);
    }

    private void start() {
        // create() runs onCreate; idle() then runs everything it posted to the main looper,
        // including the Wi-Fi Direct listener answers.
        controller = Robolectric.buildService(ApControlService.class).create();
        shadowOf(getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 300 × 100 ms = 30 s, then asserts the condition once more, so a timeout
        // fails the test instead of passing silently.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Intent lastBroadcast(String action) {
        // Returns the most recent broadcast with the given action, or null if none was sent.
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private LinkBean stored(String mac) {
        // Searches queryWhite for the MAC. A missing row returns null, which makes a caller's
        // getType() fail.
        for (LinkBean bean : new LinkDatabaseHelper(app).queryWhite()) {
            if (bean.getMac().equals(mac)) {
                return bean;
            }
        }
        return null;
    }

    /** Delivers a client's request on a thread of its own, which the app must not hold, then runs what it posts. */
    private void requestLink(String data) throws InterruptedException {
        // The command text is "01:" followed by a Request_Link JSON object whose data field is the
        // client's "name;;;ip;;;mac".
        Thread thread = communication.deliver(KEY, "01:{\"EAGVIS_AP\":\"Request_Link\",\"data\":\"" + data + "\"}");
        // Waits up to 10 s; if the receiver still blocks the delivering thread, the next assertion
        // fails. idle() then runs what the receiver posted, such as the popup.
        thread.join(10000);
        assertFalse(thread.isAlive());
        shadowOf(getMainLooper()).idle();
    }

    /** The popup shown last, asking for the client named. */
    private View popup(String name) {
        // Reads the private popupView of the Network singleton, which is the last popup shown, and
        // checks that it names this client.
        View popup = ReflectionHelpers.getField(Network.getInstance(app), "popupView");
        assertEquals(name + "请求接入热点", ((TextView) popup.findViewById(R.id.tv_request_info)).getText().toString());
        return popup;
    }

    @Test
    public void startPostsNotificationSavesMacAndRegistersReceiver() {
        // Besides posting notification 17, starting the service asks for
        // ForegroundService.InnerService to be started; the test creates that inner service
        // itself.
        start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(17));
        Intent inner = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.InnerService.class.getName(), inner.getComponent().getClassName());
        Robolectric.buildService(ForegroundService.InnerService.class, inner).create();
        // After the inner service has run for 100 ms of looper time, the notification manager
        // holds no notifications, so notification 17 has gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, shadowOf(manager).size());

        assertEquals(MAC, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("mac_address", null));
        assertTrue(communication.isRegistered(KEY));
    }

    @Test
    public void hotspotOpensNamedAfterDeviceAndClosesWithService() throws Exception {
        start();
        // The hotspot may come up after create returns, so the test polls instead of checking at
        // once.
        await(() -> wifi.getWifiApState() == HotspotWifiManager.WIFI_AP_STATE_ENABLED);
        assertEquals("Eagvis-7e", wifi.getWifiApConfiguration().SSID);
        // The hotspot is configured with no pre-shared key.
        assertEquals(null, wifi.getWifiApConfiguration().preSharedKey);

        controller.destroy();
        // No polling is needed here: the hotspot is already off when destroy returns.
        assertEquals(HotspotWifiManager.WIFI_AP_STATE_DISABLED, wifi.getWifiApState());
    }

    @Test
    public void apHandlerReportsHotspotAndForgetsPasswordWhenAuthAccessIsDisabled() throws Exception {
        start();
        ApHandler apHandler = new ApHandler(app);
        await(apHandler::getApState);
        // Setting the key on the stored configuration is enough for ApHandler to report it as the
        // password.
        wifi.getWifiApConfiguration().preSharedKey = "0123456789abcdef";
        assertEquals("Eagvis-7e", apHandler.getSystemUseSSID());
        assertEquals("0123456789abcdef", apHandler.getSystemUsePassWord());

        apHandler.disableAuthAccess();
        assertFalse(apHandler.getApState());
        SharedPreferences sp = app.getSharedPreferences("_APP_AP_LOCAL_SP_", Context.MODE_PRIVATE);
        // Disabling authorised access turns the hotspot off and stores an empty password.
        assertEquals("", sp.getString("_AP_KEY_WPD_LANNORO_", null));
        apHandler.disable();
        // A plain disable instead stores 32 lowercase hex characters, the form MD5Util produces.
        assertTrue(sp.getString("_AP_KEY_WPD_LANNORO_", "").matches("[0-9a-f]{32}"));
    }

    @Test
    public void wifiDirectOpensAsNamedGroupOwnerAndStopsWithService() {
        start();
        assertEquals("Eagvis-Direct-7e", p2p.getDeviceName());
        // The device name, log line, toast and "success" broadcast are all present right after
        // start(), because start drains the main looper.
        assertTrue(ShadowLog.getLogsForTag("ApControlService").stream().anyMatch(log -> log.msg.equals("成功设置本机为 WIFI 直连 的组长")));
        assertEquals("WIFI 直连开启成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("success", lastBroadcast("com.lannoro.vis.services.apcontrolservice.DIRECT_STATE").getStringExtra("direct_state"));

        controller.destroy();
        assertFalse(p2p.isDiscovering());
    }

    @Test
    public void wifiDirectFailsAfterRetries() {
        // From now on every discoverPeers call answers with failure.
        p2p.failDiscovery();
        start();
        // 重试在主线程上延时进行，不阻塞它
        assertNull(lastBroadcast("com.lannoro.vis.services.apcontrolservice.DIRECT_STATE"));
        // Running 10 s of looper time lets the delayed retries run out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("WIFI直连开启失败! ", ShadowToast.getTextOfLatestToast());
        assertEquals("failure", lastBroadcast("com.lannoro.vis.services.apcontrolservice.DIRECT_STATE").getStringExtra("direct_state"));
        // The device is never renamed when discovery fails.
        assertEquals(null, p2p.getDeviceName());
    }

    /** A client's first request is answered through the popup, the next one by the list it was stored in. */
    private void assertLinkAnswered(String name, String ip, String mac, int button, String broadcast, int type, String answer)
            throws InterruptedException {
        String data = name + ";;;" + ip + ";;;" + mac;
        requestLink(data);
        // Clicking the button sends exactly one answer, broadcasts the MAC and stores the client
        // with the given list type.
        popup(name).findViewById(button).performClick();
        assertEquals(List.of(answer), communication.sentTo(ip));
        assertEquals(mac, lastBroadcast(broadcast).getStringExtra(Common.Mac_Data));
        assertEquals(type, stored(mac).getType());

        // No popup is clicked this time, yet the same answer is sent again, which shows that the
        // stored list decided it.
        requestLink(data);
        assertEquals(List.of(answer, answer), communication.sentTo(ip));
    }

    @Test
    public void linkRequestIsAnsweredByPopupThenByWhiteOrBlackList() throws Exception {
        start();
        // Allowing a client gives the new-connect broadcast, list type 1 and SUCCESS; refusing one
        // gives the disconnect broadcast, type 2 and REFUSE.
        assertLinkAnswered("张三", IP, "aa:bb:cc:00:11:22", R.id.but_allow, Common.WELVELIA_BROADCAST_NEW_CONNECT, 1, SUCCESS);
        assertLinkAnswered("李四", "192.168.43.24", "aa:bb:cc:00:11:33", R.id.but_refuse, Common.WELVELIA_BROADCAST_DISCONNECT, 2, REFUSE);

        // 少于三段的数据不处理
        requestLink("王五;;;192.168.43.25");
        assertEquals(List.of(), communication.sentTo("192.168.43.25"));

        // 两个请求的弹窗同时显示时，各自应答各自的客户端
        requestLink("赵六;;;192.168.43.26;;;aa:bb:cc:00:11:44");
        View first = popup("赵六");
        requestLink("钱七;;;192.168.43.27;;;aa:bb:cc:00:11:55");
        View second = popup("钱七");
        first.findViewById(R.id.but_allow).performClick();
        assertEquals(List.of(SUCCESS), communication.sentTo("192.168.43.26"));
        assertEquals(List.of(), communication.sentTo("192.168.43.27"));
        // The answered popup is detached from its parent while the other popup stays shown.
        assertNull(first.getParent());
        assertNotNull(second.getParent());
    }

    @Test
    public void clientOnlineMakesItsFolderAndOfflineIsToasted() {
        // No start() is needed: LinkReceiver reacts to the CLIENT_STATE broadcast without the
        // service running.
        communication.online("张三", IP);
        shadowOf(getMainLooper()).idle();
        // The folder under LANNORO_PATH is named after the last octet of the client's IP, here 23.
        assertTrue(new File(Common.LANNORO_PATH, "23").isDirectory());
        assertEquals("用户张三已连接", ShadowToast.getTextOfLatestToast());

        communication.offline("张三", IP);
        shadowOf(getMainLooper()).idle();
        assertEquals("用户张三已断开", ShadowToast.getTextOfLatestToast());

        app.sendBroadcast(new Intent(CommunicationService.CLIENT_STATE).putExtra("flag", "online").putExtra("name", "李四"));
        shadowOf(getMainLooper()).idle();
        // A broadcast without an ip extra shows no toast, so the count stays at the two toasts
        // from above.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void eagvisClientsComeFromCommunicationService() throws Exception {
        start();
        communication.online("张三", IP);
        // After the client comes online, the static Communication inside Network returns the
        // clients as JSON keyed by IP.
        Communication appCommunication = ReflectionHelpers.getStaticField(Network.class, "communication");
        assertEquals("张三", appCommunication.getEagvisClients().getString(IP));
    }
}
