/*
 * Manages the device's Wi-Fi hotspot through WifiApManager and keeps a hotspot SSID and password
 * in a private SharedPreferences file. enable starts a background thread that keeps trying to open
 * an unsecured hotspot, named from the stored "mac_address" preference, until one attempt
 * succeeds. disable turns the hotspot off. The stored SSID and password are created only when they
 * are needed: a missing or too-short value is generated through AuthorizeX and saved.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.lannoro.vis.services.apcontrolservice.general.AuthorizeX;

public class ApHandler {

    private static final String TAG = "ApHandler";

    private WifiApManager wifiApManager;

    private final Context mContext;

    /**
     * 本地热点数据存档
     */
    private final static String APP_AP_LOCAL_SP_NAME = "_APP_AP_LOCAL_SP_";

    /**
     * SSID
     */
    private final static String AP_SAVE_KEY_SSID = "_AP_KEY_SSID_LANNORO_";

    /**
     * password
     **/
    private final static String AP_SAVE_KEY_PWD = "_AP_KEY_WPD_LANNORO_";

    public ApHandler(@NonNull Context context) {
        this.mContext = context;
        wifiApManager = new WifiApManager(mContext);
    }

    private Context getContext() {
        return this.mContext;
    }

    private String getSSID() {
        String ssid = readLocalSSID();
        // 基本长度校验
        final int min_len = (AuthorizeX.AP_SSID_HEAD.length() + 3 + 2);
        if (ssid == null || ssid.length() < min_len) {
            ssid = AuthorizeX.generateApSSID(mContext);
            saveLocalSSID(ssid);
        }
        return ssid;
    }

    /**
     * 获取热点密码
     */
    private String getPassWord() {
        String pwd = readLocalPWD();
        if (pwd == null || pwd.length() < 16) {
            // Generating a password reads getSSID(), so this call can also create and save an
            // SSID.
            pwd = AuthorizeX.generateApNewPassWord(getSSID());
            saveLocalPWD(pwd);
        }
        return pwd;
    }

    /**
     * 保存SSID
     */
    private void saveLocalSSID(String ssid) {
        SharedPreferences sp = mContext.getSharedPreferences(APP_AP_LOCAL_SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(AP_SAVE_KEY_SSID, ssid).apply();
    }

    /**
     * 读取SSID
     */
    private String readLocalSSID() {
        SharedPreferences sp = mContext.getSharedPreferences(APP_AP_LOCAL_SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(AP_SAVE_KEY_SSID, null);
    }

    /**
     * 保存密码
     */
    private void saveLocalPWD(String pwd) {
        SharedPreferences sp = mContext.getSharedPreferences(APP_AP_LOCAL_SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(AP_SAVE_KEY_PWD, pwd).apply();
    }

    /**
     * 读取密码
     */
    private String readLocalPWD() {
        SharedPreferences sp = mContext.getSharedPreferences(APP_AP_LOCAL_SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(AP_SAVE_KEY_PWD, null);
    }

    /**
     * 开启热点功能
     */
    public void enable() {
        if (wifiApManager != null) {
            // Each failed attempt waits 2 seconds and tries again, with no limit on the number of
            // tries. Interrupting the thread ends it without enabling the hotspot. This work runs
            // off the caller's thread because the loop blocks.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!wifiApManager.setWifiApEnabledNone(true, getLocalSSID())) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * 禁止热点功能
     */
    public void disable() {
        if (wifiApManager != null) {
            wifiApManager.setWifiApEnable(false, getSSID(), getPassWord());
        }
    }


    private String getLocalSSID() {
        // This depends on App.onCreate having set App.context. With an id of "AA:BB:CC:DD:EE:5F"
        // the SSID becomes "Eagvis-5F". An id that is empty or shorter than 4 characters gives
        // "Eagvis-00".
        String id = App.context.getSharedPreferences(App.context.getPackageName(), Context.MODE_PRIVATE).getString("mac_address", "");
        String ssid;
        if (TextUtils.isEmpty(id)) {
            ssid = "Eagvis-00";
        } else {
            if (id.length() < 4) {
                ssid = "Eagvis-00";
            } else {
                ssid = "Eagvis-" + id.substring(id.length() - 2, id.length());
            }
        }
        Log.e(TAG, "getLocalSSID:  " + id);
        return ssid;
    }


    public void disableAuthAccess() {
        disable();
        // 清除本地热点密码缓存
        saveLocalPWD("");
    }

    /**
     * 系统正在使用的SSID
     */
    public String getSystemUseSSID() {
        // Reads the live hotspot configuration rather than the stored value. The result can still
        // be null when the reflective lookup in WifiApManager fails.
        return (wifiApManager != null)? wifiApManager.getWifiApSSID(): "";
    }

    /**
     * 系统正在使用的PWD
     */
    public String getSystemUsePassWord() {
        return (wifiApManager != null)? wifiApManager.getWifiApPassWord(): "";
    }


    /**
     * 热点是否开启
     */
    public boolean getApState() {
        // If the reflective state lookup fails, WifiApManager reports FAILED, so this returns
        // false.
        return wifiApManager.getWifiApState() == WifiApManager.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

}
