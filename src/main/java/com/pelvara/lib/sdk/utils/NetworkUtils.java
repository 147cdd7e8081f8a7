/*
 * Answers connectivity questions through the platform ConnectivityManager and TelephonyManager,
 * and reads a hardware address from sysfs. Most methods take a Context, but isNetworkConnected
 * uses the process-wide App.application. Results come back as small int codes. getNetworkType
 * gives 1 for Wi-Fi, 0 for mobile and -1 otherwise. getNetworkLevel gives 5 for Wi-Fi and
 * otherwise the 0 to 3 tier that getNetworkGeneration assigns to a telephony network type.
 * Exceptions from calls inside the try blocks are logged and turned into a fallback result rather
 * than rethrown.
 */
package com.pelvara.lib.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class NetworkUtils {

    /**
     * 判断当前是否连网
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivity = null;
        NetworkInfo networkinfo = null;
        try {
            // A missing App.application or service throws inside the try and leaves networkinfo
            // null, so the method answers false.
            connectivity = (ConnectivityManager) App.application.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkinfo = connectivity.getActiveNetworkInfo();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }

        if (networkinfo != null && networkinfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 网络类型
     */
    public static int getNetworkType(Context context) {
        int netType = -1;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return netType;
        }

        NetworkInfo networkinfo = null;
        try {
            networkinfo = connectivity.getActiveNetworkInfo();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }

        // An active network that is not available counts the same as no network.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return netType;
        }

        if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Any other connection type keeps -1.
            netType = 0;
        }

        return netType;
    }

    public static boolean isWifiConnected(Context context) {
        // Queries the Wi-Fi network by its type rather than the active network; null info means
        // false.
        NetworkInfo networkinfo = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
        if (networkinfo == null) {
            return false;
        }
        return networkinfo.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo networkinfo = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
        if (networkinfo == null) {
            return false;
        }
        return networkinfo.isConnected();
    }

    /**
     * 获取当前的网络类型，wifi或者3g
     */
    public static int getNetworkLevel(Context context) {
        int netType = -1;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                netType = info.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    // Wi-Fi returns 5 at once and bypasses getNetworkGeneration.
                    return 5;
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The telephony network type, such as LTE, is what getNetworkGeneration maps;
                    // LTE gives 3.
                    netType = telephonyManager.getNetworkType();
                } else {
                    netType = 0;
                }
            } else {
                netType = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Values the switch does not list, including the 0 and -1 set above, come out as 0.
        return getNetworkGeneration(netType);
    }

    @Nullable
    public static NetworkInfo getNetworkInfo(Context context, int networkType) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = null;
        try {
            // A null ConnectivityManager makes this call throw; the exception is logged and null
            // is returned.
            networkinfo = connectivity.getNetworkInfo(networkType);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        return networkinfo;
    }


    /**
     * 获取物理地址
     */
    public static String getMacAddress() {
        String result = "";
        String Mac = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            String str = "cat /sys/class/net/wlan0/address ";
            // Runs cat as a child process and keeps only its first output line, trimmed; the
            // finally block closes the reader and destroys the process on every path.
            pp = Runtime.getRuntime().exec(str);
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            while (result != null) {
                result = input.readLine();
                if (result != null) {
                    Mac = result.trim();// 去空格
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pp != null) {
                pp.destroy();
            }
        }
        if ("".equals(Mac)) {
            try {
                // Used when the first read gave nothing: takes the first 17 characters of the eth0
                // address file, the length of a colon-separated address such as
                // "aa:bb:cc:dd:ee:ff", and lower-cases them. If the read fails or gives fewer than
                // 17 characters, the exception is logged and the result stays empty.
                Mac = FileUtils.readFileToString("/sys/class/net/eth0/address").substring(0, 17).toLowerCase();
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
        return Mac;
    }

    /**
     * Groups telephony network types into tiers. GPRS, EDGE, CDMA, 1xRTT, IDEN and GSM give 1. The
     * UMTS, HSPA, EVDO, EHRPD and TD_SCDMA families give 2. LTE and IWLAN give 3, and any other
     * value gives 0.
     */
    public static int getNetworkGeneration(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 1;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 2;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 1;
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 2;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 3;
            default:
                return 0;
        }
    }
}
