/*
 * Stand-in for the Wi-Fi Direct part of the old Android device: Robolectric's WifiP2pManager
 * answers initialize and createGroup, not discoverPeers, stopPeerDiscovery or the hidden
 * setDeviceName. Answers come on the main looper, as the platform answers on the channel's.
 * Not the app's code.
 */
package device;

import android.app.Application;
import android.content.Context;
import android.net.wifi.p2p.IWifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class DirectWifiP2pManager extends WifiP2pManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean failDiscovery;
    private boolean discovering;
    private String deviceName;

    private DirectWifiP2pManager() {
        super(ReflectionHelpers.createNullProxy(IWifiP2pManager.class));
    }

    public static DirectWifiP2pManager install(Application app) {
        DirectWifiP2pManager manager = new DirectWifiP2pManager();
        shadowOf(app).setSystemService(Context.WIFI_P2P_SERVICE, manager);
        return manager;
    }

    /** From now on discovery fails, as on a device whose Wi-Fi Direct is busy. */
    public void failDiscovery() {
        failDiscovery = true;
    }

    public boolean isDiscovering() {
        return discovering;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public void discoverPeers(Channel channel, ActionListener listener) {
        discovering = !failDiscovery;
        answer(listener, discovering);
    }

    @Override
    public void stopPeerDiscovery(Channel channel, ActionListener listener) {
        discovering = false;
        answer(listener, true);
    }

    @Override
    public void setDeviceName(Channel channel, String name, ActionListener listener) {
        deviceName = name;
        answer(listener, true);
    }

    private void answer(final ActionListener listener, final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(BUSY);
                }
            }
        });
    }
}
