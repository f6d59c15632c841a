/*
 * Wraps the system WifiManager and uses reflection to call the hotspot methods
 * getWifiApConfiguration, setWifiApEnabled, getWifiApState, addToBlacklist and clearBlacklist.
 * Reflective failures are caught and logged. The methods then return false, null or FAILED rather
 * than throwing, which lets callers such as ApHandler retry or fall back. Static helpers read the
 * Wi-Fi MAC address and, when the system reports none or the ERROR_MAC_DEF value, read it from
 * sysfs through a shell command.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiApManager {

    private static final String TAG = "ApControlService";
    private final WifiManager mWifiManager;
    private static final String ERROR_MAC_DEF = "02:00:00:00:00:00";

    /**
     * 自定义的wifi热点状态
     * 定义了一个枚举类型，方便操作。热点状态有 正在关闭、已关闭、正在开启、已开启和失败，顺序与系统的状态值一致
     */
    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }

    public WifiApManager(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    //获取MAC地址
    public String getWifiMacAddress() {
        WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
        String wifiMac = wifiinfo.getMacAddress();
        // A null address from the system becomes an empty string, so callers never get null here.
        return (wifiMac == null ? "" : wifiMac);
    }

    //关闭热点
    public void setWifiApEnable(boolean enabled, String ssid, String pwd) {

        Log.e(TAG, "关闭热点");

        try {
            // Reads the current hotspot configuration and hands it back to setWifiApEnabled with
            // false, turning the hotspot off under its existing settings.
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            method.setAccessible(true);

            WifiConfiguration config = (WifiConfiguration) method.invoke(mWifiManager);

            Method method2 = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method2.invoke(mWifiManager, config, false);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "关闭热点异常：" + e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "关闭热点异常：" + e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "关闭热点异常：" + e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "关闭热点异常：" + e);
        } catch (Exception e) {
            Log.e(TAG, "关闭热点异常：" + e);
        }
    }

    //开启热点
    public boolean setWifiApEnabledNone(boolean enabled, String ssid) {

        Log.e(TAG, "开启热点");

        boolean ret;
        if (enabled) {
            // Station Wi-Fi is switched off before the hotspot is started, following the inline
            // note that this is required.
            mWifiManager.setWifiEnabled(false);//关闭wifi，必须的
            try {
                WifiConfiguration wifiConfig = new WifiConfiguration();
                wifiConfig.SSID = ssid;
                // KeyMgmt.NONE makes the hotspot open, so no password is set. The SSID is used
                // exactly as it was passed in.
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                ret = (Boolean) method.invoke(mWifiManager, wifiConfig, enabled);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                ret = false;
            }
        } else {
            Log.d(TAG,"关闭wifi热点");
            // With enabled false, station Wi-Fi is turned back on and the result is always false.
            mWifiManager.setWifiEnabled(true);//关闭热点
            ret = false;
        }
        return ret;
    }



    public String getWifiApSSID() {
        String ssid = null;
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration config = (WifiConfiguration) method.invoke(mWifiManager);
            // If the configuration comes back null, reading SSID throws, and the catch leaves the
            // result null.
            ssid = config.SSID;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssid;
    }


    public String getWifiApPassWord() {
        String sharedKey = null;
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration config = (WifiConfiguration) method.invoke(mWifiManager);
            // Returns null on any failure, just as getWifiApSSID does.
            sharedKey = config.preSharedKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sharedKey;
    }

    /**
     * These mirror the 10–13 numbering that getWifiApState brings back down to the 0–3 range.
     */
    public static final int AP_STATE_CLOSE_ING = 10;   //正在关闭
    public static final int AP_STATE_CLOSE_ED = 11;    //已关闭
    public static final int AP_STATE_OPEN_ING = 12;    //正在开启
    public static final int AP_STATE_OPEN_ED = 13;

    public boolean addToBlacklist(String bssid) {
        boolean bRet = false;
        try {
            Method method = mWifiManager.getClass().getMethod("addToBlacklist", String.class);
            // Returns false if the hidden method is missing or throws.
            bRet = (Boolean) method.invoke(mWifiManager, bssid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    public boolean clearBlacklist() {
        boolean bRet = false;
        try {
            Method method = mWifiManager.getClass().getMethod("clearBlacklist");
            bRet = (Boolean) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    public WifiConfiguration createWifiConfig(String SSID, String PWD) {
        // The algorithm bitsets are cleared before new ones are set, so only WPA-PSK with TKIP and
        // the OPEN auth algorithm stay enabled. The SSID is hidden, and the SSID and key are
        // stored as given.
        WifiConfiguration config = new WifiConfiguration();
        /**
         * 清空配置信息
         */
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        config.SSID = SSID;
        config.hiddenSSID = true;
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.status = WifiConfiguration.Status.ENABLED;
        config.preSharedKey = PWD;

        return config;

    }


    /**
     * 获取wifi热点状态
     */
    public boolean isWifiApEnabled() {
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * 通过反射，调用隐藏的getWifiApState() 方法获取该热点状态
     *
     * @return WIFI_AP_STATE Wifi热点状态
     */
    public WIFI_AP_STATE getWifiApState() {
        WIFI_AP_STATE status;
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApState");
            int i = (Integer) method.invoke(mWifiManager);

            // 以下是源码中的状态
            // WIFI_AP_STATE_DISABLING = 0;
            // WIFI_AP_STATE_DISABLED = 1;
            // WIFI_AP_STATE_ENABLING = 2;
            // WIFI_AP_STATE_ENABLED = 3;
            // WIFI_AP_STATE_FAILED = 4;
            // 新版本中状态值为10~14，减10后对应上述值

            if (i >= 10)
                i -= 10;

            // The enum's declaration order must match the system's 0–4 values. A raw 13 becomes 3
            // and maps to ENABLED, while a raw 2 maps to ENABLING. A value above 14 or below 0
            // overflows the array, and the catch turns that into FAILED.
            WIFI_AP_STATE[] state = WIFI_AP_STATE.class.getEnumConstants();
            status = state[i];

        } catch (Exception e) {
            e.printStackTrace();
            status = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }

        return status;
    }


    public static String getLocalWifiAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String strRet = wifiInfo.getMacAddress();

        // A null address, or one equal to ERROR_MAC_DEF, falls back to the sysfs file. The result
        // can still be null if that read yields nothing.
        if (strRet == null || ERROR_MAC_DEF.equals(strRet))
            strRet = getFileMAC();
        return strRet;
    }

    // 读取系统文件/sys/class/net/wlan0/address获取MAC地址
    private static String getFileMAC() {
        InputStreamReader ir = null;
        LineNumberReader input = null;
        Process process = null;
        String strRet = null;
        try {
            // Only the first line of the child process's output is used, trimmed. If there is no
            // output or an IOException occurs, the result stays null. The reader is closed and the
            // process destroyed in finally on every path.
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            String str = "";
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    strRet = str.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (input != null) input.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (process != null) process.destroy();
        }
        return strRet;
    }

}
