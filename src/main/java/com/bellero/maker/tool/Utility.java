/*
 * Static helpers shared across the app: server host selection, process-wide storage for the
 * account, WMID, layout background and verify flag, device and network queries, and time-based API
 * keys. The host getters choose between two fixed URL sets using the isTest and isTW constants.
 * Most of them pass the result through local, which a system property can redirect to another
 * host. setTimeDiff records the server-minus-client clock offset, which getServerTime and
 * getAPIKey then add to the device clock, so it should be called once a server time is known.
 * getAPIKey hashes that corrected time together with a value from the native library loaded in the
 * static block.
 */
package com.bellero.maker.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bellero.maker.object.AccountObject;
import com.bellero.maker.object.WMIDObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.List;

public class Utility {

    static {
        System.loadLibrary("md5-jni");
    }

    private static final String AID = "19";
    /**
     * Durations in seconds for an hour, a minute and a day.
     */
    static final long
            HOUR = 60L * 60L,
            MIN = 60L,
            DAY = 60L * 60L * 24L;

    // ----------------------


    // 測試用
    private static final boolean isTW = false;  // 是否為台灣版

    /**
     * Stays false until setIsVirify is called.
     */
    private static boolean isVerify;

    private static final boolean isTest = false;

    // current account data
    private static AccountObject account;

    // TimeDiff(server time 與 client time 的差)
    private static long mTimeDiff = 0;

    // Background for APP layout 6
    private static String layout6BG = "";

    /**
     ******  後台 api 資訊  ******
     */
    // 台版
    private static final String MARKET_HOST_TW = "http://www.market-one.example/",
            MARKET_API_HOST_TW = MARKET_HOST_TW + "xml.php",
            MARKET_IMG_HOST_TW = MARKET_HOST_TW,
            MARKET_VERIFY_API_HOST_TW = "http://www.verify-host.example/service/xml.php";

    // 大陸版
    private static final String MARKET_HOST_CHINA = "https://www.market-two.example/",
            MARKET_API_HOST_CHINA = MARKET_HOST_CHINA + "xml.php",
            MARKET_IMG_HOST_CHINA = MARKET_HOST_CHINA,
            MARKET_VERIFY_API_HOST_CHINA = "https://www.verify-host.example/service/xml.php";

    /**
     ******  facebook login icon 資訊  ******
     */
    // 台版
    private static final String FACEBOOK_IMG_HOST_TW = "http://graph.facebook.com/";
    // 大陸版
    private static final String FACEBOOK_IMG_HOST_CHINA = "http://graph.facebook.com/";


    /**
     ******  線上繳費 API 資訊  ******
     */
    // 正式
    private static final String MARKET_TRADE_API_HOST_TW = "https://www.paynow.com.tw/Ws_CardAuthorise.asmx",
            NAMESPACE_TW = "https://www.paynow.com.tw/";
    // 測試
    private static final String MARKET_TRADE_API_HOST_TEST = "http://test.paynow.com.tw/Ws_CardAuthorise.asmx",
            NAMESPACE_TEST = "http://test.paynow.com.tw/";
    // Method
    private static final String SOAPAction = NAMESPACE_TW + "Add_CardAuthorise",
            METHOD = "Add_CardAuthorise";

    // -Dmaker.host=http://127.0.0.1:8765 points the API, image, verify and trade hosts at this machine
    private static String local(String url) {
        String host = System.getProperty("maker.host");
        return host == null ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    public static String getAID() {
        return AID;
    }

    public static String getTradeHost() {
        // Uses the production trade host whatever isTW and isTest are; the test trade constants
        // are not read here.
        return local(MARKET_TRADE_API_HOST_TW);
    }

    public static String getTradeNameSpace() {
        return NAMESPACE_TW;
    }

    public static String getSOAPAction() {
        return SOAPAction;
    }

    public static String getMethod() {
        return METHOD;
    }


    /**
     * @return isVerify boolean
     */
    public static boolean isVerify() {
        return isVerify;
    }

    public static boolean isTaiwan() {
        return isTW;
    }

    public static void setIsVirify(boolean bool) {
        isVerify = bool;
    }

    public static String getAPIHost() {
        // Both isTest branches choose by isTW in the same way, and with isTW false this yields the
        // second host set's xml.php URL.
        return local(isTest ? isTW ? MARKET_API_HOST_TW : MARKET_API_HOST_CHINA : isTW ? MARKET_API_HOST_TW : MARKET_API_HOST_CHINA);
    }

    public static String getVerifyHost() {
        return local(isTW ? MARKET_VERIFY_API_HOST_TW : MARKET_VERIFY_API_HOST_CHINA);
    }

    public static String getAPIURL() {
        return local(isTest ? isTW ? MARKET_HOST_TW : MARKET_HOST_CHINA : isTW ? MARKET_HOST_TW : MARKET_HOST_CHINA);
    }

    public static String getIMGURL() {
        return local(isTest ? isTW ? MARKET_IMG_HOST_TW : MARKET_IMG_HOST_CHINA : isTW ? MARKET_IMG_HOST_TW : MARKET_IMG_HOST_CHINA);
    }

    public static String getFBIMGURL() {
        // Not passed through local, so maker.host does not change it.
        return isTest ? isTW ? FACEBOOK_IMG_HOST_TW : FACEBOOK_IMG_HOST_CHINA : isTW ? FACEBOOK_IMG_HOST_TW : FACEBOOK_IMG_HOST_CHINA;
    }


    private static final String DEFAULT_ICON = MARKET_HOST_TW + "images/function_default_icon.png",
            DEFAULT_ICON_CHINA = MARKET_HOST_CHINA + "images/function_default_icon.png";

    public static String getDefaultIcon() {
        return isTest ? isTW ? DEFAULT_ICON : DEFAULT_ICON_CHINA : isTW ? DEFAULT_ICON : DEFAULT_ICON_CHINA;
    }

    public static void setLayout6BG(String bg) {
        layout6BG = bg;
    }

    public static String getLayout6BG() {
        return layout6BG;
    }

    public static void setAPPLayoutData(AccountObject data) {
        account = data;
    }

    public static AccountObject getAPPLayoutData() {

        // Creates an empty AccountObject on first use, so callers get an object even before
        // setAPPLayoutData runs.
        if (account == null)
            account = new AccountObject();

        return account;
    }

    // Get normal system time as timestamp
    //取得手機時間
    //timestamp
    public static String getSystemTime() {
        // Unix time in whole seconds, the same unit used by the offset methods below.
        return Long.toString(System.currentTimeMillis() / 1000L);
    }

    //if has connection with server
    public static boolean detectNetWorkfunction(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when no network is active, which counts as offline.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected()) {
                return true;
            }
        }

        return false;
    }

    // get IMEI (Android phone ID)
    //手機硬體ID(用來分辨每一支手機)
    public static String getIMEI(Context mContext) {
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        //手機的序號
        return telephonyManager.getDeviceId();
    }

    /**
     * Shared holder whose field setWMID overwrites in place, so every getWMID caller sees the
     * latest value.
     */
    private static WMIDObject wmid = new WMIDObject();

    public static void setWMID(String WMID) {
        wmid.wmid = WMID;
    }

    public static String getWMID() {
        return wmid.wmid;
    }

    // Check App is Running
    //判斷看到的畫面是不是APP
    //true: running
    public static boolean isTopActivity(Context _context) {
        boolean isTopActivity = false;

        String packageName = _context.getPackageName();

        ActivityManager activityManager = (ActivityManager) _context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Requests only the front task, whose top activity's package is then compared with this
        // app's package.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);

        if (tasksInfo.size() > 0) {
            System.out.println("---------------package name-----------"+ tasksInfo.get(0).topActivity.getPackageName());

            // 應用程序位於堆棧的頂層
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                isTopActivity = true;
            }
        }
        return isTopActivity;
    }

    /**
     * @param server_time server time.
     */
    public static void setTimeDiff(long server_time) {
        BelleRoLog.e("server_time: " + server_time);
        long client_time = System.currentTimeMillis() / 1000L;
        BelleRoLog.e("client_time: " + client_time);

        // Example: a server time of 1700 and a client time of 1690 give +10, so getServerTime adds
        // 10 seconds to the device clock.
        mTimeDiff = server_time - client_time;

        BelleRoLog.e("mTimeDiff: " + mTimeDiff);
    }

    public static long getTimeDiff() {
        return mTimeDiff;
    }

    public static long getServerTime() {
        long client_time = System.currentTimeMillis() / 1000L;
        return mTimeDiff + client_time;
    }

    // 每 100 秒更換一次
    public static String getAPIKey() {
        long client_time = System.currentTimeMillis() / 1000L;
        // Integer division groups time into 100-second windows. For example, corrected times 1000
        // through 1099 all give 10, so the key stays the same throughout a window and devices with
        // the same corrected time produce the same key.
        long time4apiKey = (client_time + mTimeDiff) / 100L;
        BelleRoLog.e("time4apiKey: "+time4apiKey);
        // The window number's decimal digits come first, followed by the native string, and the
        // combined text is hashed.
        return md5(time4apiKey + md5DataFromJNI());
    }

    // MD5
    private static String md5(final String s) {
        final StringBuilder hexString = new StringBuilder();
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(s.getBytes());

            final byte[] hash = digest.digest();

            for (int i = 0; i < hash.length; i++) {
                final int v = hash[i] & 0xFF;
                // Pads bytes below 16 with a leading zero, for example 0x0a becomes "0a", so a
                // successful hash yields 32 hex characters.
                if (v < 16) {
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(v));
            }
        } catch (final NoSuchAlgorithmException e1) {
            // If MD5 is unavailable, the builder stays empty and an empty string is returned.
            e1.printStackTrace();
        }

        return hexString.toString();
    }

    public static native String md5DataFromJNI();

    //get IPV4
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address in interface order, of either address
                    // family.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        // Reached when no such address exists or enumeration fails with SocketException.
        return null;
    }

}
