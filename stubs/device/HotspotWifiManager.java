/*
 * Stand-in for the Wi-Fi device of the old Android that the app was made for: SDK 35's
 * WifiManager lacks the hidden hotspot calls that WifiApManager reaches by reflection. It holds
 * the hotspot's configuration and state (13 on, 11 off, as that platform counts) and reports the
 * device's MAC through Robolectric's WifiInfo. Not the app's code.
 */
package device;

import android.app.Application;
import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class HotspotWifiManager extends WifiManager {

    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLED = 13;

    private WifiConfiguration apConfig;
    private int apState = WIFI_AP_STATE_DISABLED;

    private HotspotWifiManager(Context context, String mac) {
        super(context, ReflectionHelpers.createNullProxy(IWifiManager.class), Looper.getMainLooper());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf(this).setConnectionInfo(info);
    }

    public static HotspotWifiManager install(Application app, String mac) {
        HotspotWifiManager manager = new HotspotWifiManager(app, mac);
        shadowOf(app).setSystemService(Context.WIFI_SERVICE, manager);
        return manager;
    }

    /** The hidden call: a null configuration keeps the one the hotspot has. */
    public synchronized boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (config != null) {
            apConfig = config;
        }
        apState = enabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED;
        return true;
    }

    @Override
    public synchronized WifiConfiguration getWifiApConfiguration() {
        return apConfig;
    }

    @Override
    public synchronized int getWifiApState() {
        return apState;
    }
}
