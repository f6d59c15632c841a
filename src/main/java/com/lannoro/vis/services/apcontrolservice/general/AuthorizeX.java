/*
 * Derives names and credentials for the hotspot and Wi-Fi Direct from the device MAC. SSIDs are
 * built from a fixed prefix plus the MAC's last two characters. An AP password is rebuilt from an
 * SSID by taking a three-character number and an encoded MAC that follow the AP_SSID_HEAD,
 * appending the private key and hashing with MD5. The itoc table maps each hex digit of a MAC to a
 * character and back.
 */
package com.lannoro.vis.services.apcontrolservice.general;

import android.content.Context;
import android.text.TextUtils;

import com.lannoro.vis.services.apcontrolservice.App;
import com.lannoro.vis.services.apcontrolservice.WifiApManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class AuthorizeX {

    public static final String SERVICE_RESULT_STR_SUCCESS = "Authorize_Success";//授权成功
    public static final String SERVICE_RESULT_STR_REFUSE =  "Authorize_Refuse";//授权失败
    public static final String SERVICE_RESULT_STR_ING = "Authorize_Confirmed";//请求 或者 授权中

    public static final String DATA_SPLIT_STR = ";;;";

    public static final String AP_SSID_HEAD = "Lannoro";

    public final  static int AUTHORIZE_SERVICE_PORT = 31520;

    public enum AuthorizeResult {
        RESULT_ID_CONFIRMED, //服务器收到连接
        RESULT_ID_SUCCESS,//通过授权
        RESULT_ID_REFUSE, //访问被拒绝
    }

    /**
     * 从SSID中提取  三位加密数字标识
     *
     * @param ssid
     * @return
     */
    public static String getEncryptNumberFromSSID(String ssid) {
        String strRet = null;
        // Example: with the head at index 2, begin becomes 2 + 7 = 9 and characters 9 to 11 are
        // returned; with no head the result is null, and fewer than three characters after the
        // head make substring throw StringIndexOutOfBoundsException.
        int begin = ssid.indexOf(AP_SSID_HEAD);

        if (begin >= 0) {

            begin += AP_SSID_HEAD.length();
            strRet = ssid.substring(begin, begin + 3);
        }
        return strRet;
    }

    /**
     * 获取 私钥
     * @return
     */
    public static String getPrivateKey() {
        return "PRIVATE_KEY_PLACEHOLDER";
    }

    /**
     * 从SSID中提取 MAC地址
     *
     * @param ssid
     * @return
     */
    private static String getMACFromSSID(String ssid) {
        String strRet = null;
        int begin = ssid.indexOf(AP_SSID_HEAD);

        if (begin >= 0) {
            // Skips the head and the three-character number; everything after them is decoded, and
            // any characters not in itoc are dropped by charTransToMac.
            String key = ssid.substring(begin + AP_SSID_HEAD.length() + 3);
            strRet = charTransToMac(key);
        }
        return strRet;
    }


    /**
     * 由SSID 生成 AP的密码
     *
     * @param SSID
     * @return
     */

    public static String generateApNewPassWord(String SSID) {
        // The order is MAC, number, key; if the SSID has no head both parts are null and
        // StringBuffer appends the text "null" for each, still producing a hash.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getMACFromSSID(SSID));
        buffer.append(getEncryptNumberFromSSID(SSID));
        buffer.append(getPrivateKey());
        return MD5Util.md5Encode(buffer.toString());
    }

    /**
     * 创建AP 热点的 SSID
     *
     * @return
     */
    public static String generateApSSID(Context context) {
        String headFlag = "Eagvis-";
        String mac = WifiApManager.getLocalWifiAddress(context);
        // Uses the MAC's last two characters, so a MAC ending in "ff" gives "Eagvis-ff"; an empty
        // MAC gives "Eagvis-No", and a one-character MAC adds nothing.
        if (!TextUtils.isEmpty(mac)){
            if (mac.length() > 1) {
                mac = mac.substring(mac.length() - 2);
                headFlag = headFlag + mac;
            }
        } else {
            headFlag = headFlag + "No";
        }
        return headFlag;
    }

    /**
     * 创建 无线直连名称
     *
     * @return
     */
    public static String generateDirectName(Context context) {
        // Same suffix rule as generateApSSID, with a different prefix.
        String headFlag = "Eagvis-Dir-";
        String mac = WifiApManager.getLocalWifiAddress(context);
        if (!TextUtils.isEmpty(mac)){
            if (mac.length() > 1) {
                mac = mac.substring(mac.length() - 2);
                headFlag = headFlag + mac;
            }
        } else {
            headFlag = headFlag + "No";
        }
        return headFlag;
    }


    /**
     * 获取系统SSID
     *
     * @return
     */
    public static String getLocalSSID() {
        // Read from the preferences file named after the package; WifiDirectManager uses the
        // result as the P2P device name. Values shorter than four characters fall back to suffix
        // 00.
        String mac = App.context.getSharedPreferences(App.context.getPackageName(), Context.MODE_PRIVATE).getString("mac_address", "");
        String ssid;
        if (TextUtils.isEmpty(mac)) {
            ssid = "Eagvis-Direct-00";
        } else if (mac.length() < 4) {
            ssid = "Eagvis-Direct-00";
        } else {
            ssid = "Eagvis-Direct-" + mac.substring(mac.length() - 2, mac.length());
        }
        return ssid;
    }

    /**
     * itoc集合
     */
    private final static String itoc = "SnyahX5eKwMFtugP";



    /**
     * MAC地址转换为字符
     *
     * @param mac mac
     * @return String
     */
    private static String macTransToChar(String mac) {

        // Colons are removed so each remaining hex digit picks the itoc character at that index; a
        // non-hex character makes parseInt throw NumberFormatException.
        String s = mac.replace(":", "");

        int len = s.length();
        char[] chars = new char[len];

        for (int i = 0; i < len; i++) {

            String temp = "" + s.charAt(i);

            int value = Integer.parseInt(temp, 16);

            chars[i] = itoc.charAt(value);

        }

        return new String(chars);
    }

    private static String charTransToMac(String str) {

        int len = str.length();

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < len; i++) {

            char ch = str.charAt(i);
            // Reverse of macTransToChar: each character's position in itoc is written as one
            // lowercase hex digit, and characters not in the table are skipped.
            int index = itoc.indexOf(ch);

            if (index >= 0) {
                String s = String.format("%x", index);
                buffer.append(s);
            }

        }

        return buffer.toString();

    }


    /**
     * 由当前时间（年份余 1000 加上月、日、时、分、秒）生成三位数字
     *
     * @return
     */
    private static String getEncryptNumber() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));

        // Calendar.MONTH is zero-based. The sum can reach 999 + 11 + 31 + 23 + 59 + 59 = 1182, so
        // %03d pads small values such as 42 to "042" but can give four digits.
        int value = 0;
        value += (calendar.get(Calendar.YEAR) % 1000);
        value += calendar.get(Calendar.MONTH);
        value += calendar.get(Calendar.DAY_OF_MONTH);
        value += calendar.get(Calendar.HOUR_OF_DAY);
        value += calendar.get(Calendar.MINUTE);
        value += calendar.get(Calendar.SECOND);

        return String.format(Locale.getDefault(), "%03d", value);
    }


}
