/*
 * Collects device, locale, network and install-identity values as plain strings, mostly through
 * static lookups on a Context, for the upload header that PayloadFormatter.buildHeaderJson
 * assembles. Lookups that need a permission check it with PackageManager first, and return null
 * and log at info level when it is not granted. getDeviceUdid combines several of the other
 * lookups into one preimage and hashes it with sha1Hex, so its result changes whenever any of
 * those parts changes.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Utility class to capture information about the current device.
 */
public class DeviceInfo {

    /** The tracker SDK's version. */
    private static final String sdkVersion = TrackerConstants.sdkVersionNumber;

    /** The blank Android ID. */
    public static final String blankAndroidId = "9774d56d682e549c";

    /**
     * Creates a new DeviceInfo.
     */
    public DeviceInfo() {
    }

    /**
     * Returns the value copied from TrackerConstants.sdkVersionNumber, which the header writes as
     * its sdkVersion field.
     */
    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Classifies by physical diagonal: pixel counts divided by dots per inch give width and height
     * in inches, and anything over nine inches is a tablet. For example 1080x1920 at 400 dpi gives
     * 2.7 and 4.8 inches, about 5.5 diagonal, so Phone; 1280x800 at 160 dpi gives 8 and 5, about
     * 9.4, so Tablet.
     */
    public static String getDevicePlatform(final Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        
        if (screenInches > 9) {
            return "Tablet";
        }

        return "Phone";
    }

    public static String getDeviceOs() {
        return TrackerConstants.platformName;
    }

    /**
     * Returns the language's display name in the default locale, such as English, not a language
     * code; getLocaleCountry does the same for the country.
     */
    public static String getLocaleLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getDisplayLanguage();
    }

    public static String getLocaleCountry() {
        Locale locale = Locale.getDefault();
        return locale.getDisplayCountry();
    }

    public static String getScreenResolution(final Context context) {
        final WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels + "x" + outMetrics.heightPixels;
    }

    public static String getDeviceOsVersion() {
        // Joins the platform name and Build.VERSION.RELEASE with one space.
        return String.format("%s %s", getDeviceOs(), Build.VERSION.RELEASE);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getCarrier(final Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    public static String getNetworkType(final Context context) {
        final String permissionName = "android.permission.ACCESS_NETWORK_STATE";
        final int hasAppPermission = context.getPackageManager().
            checkPermission(permissionName,  context.getPackageName());
        // Stays null when the permission is missing, so the header then carries a JSON null for
        // the network; otherwise one of three fixed labels is returned.
        String networkIdentifier = null;
        if (hasAppPermission == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Wifi wins when both are up.
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Connecting counts as up, so a link still coming up reports wifi or cellular rather
            // than unreachable.
            if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                networkIdentifier = "wifi";
            } else if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
                networkIdentifier = "cellular";
            } else {
                networkIdentifier = "unreachable";
            }
        } else {
            Log.i(DeviceInfo.class.getSimpleName(),
                    "Failed to get network type due to Application does not have permission" +
                        " ACCESS_NETWORK_STATE." );
        }

        return networkIdentifier;
    }

    public static String getMacAddress(final Context context) {
        final String permissionName = "android.permission.ACCESS_WIFI_STATE";
        final int hasAppPermission = context.getPackageManager().
            checkPermission(permissionName,  context.getPackageName());
        // Null when the permission is missing or there is no connection info.
        String macAddress = null;
        if (hasAppPermission == PackageManager.PERMISSION_GRANTED) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        } else {
            Log.i(DeviceInfo.class.getSimpleName(),
                    "Failed to get mac address due to Application does not have permission" +
                    " ACCESS_WIFI_STATE." );
        }
        return macAddress;
    }

    public static String getDeviceAdid() {
        return null;
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1 and prints the digest as a positive BigInteger in base 16,
     * so leading zero digits are dropped and the result can be shorter than 40 hex characters.
     * Lookup failures are rethrown unchecked.
     */
    static String sha1Hex(String value) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA");
            final byte[] result = digest.digest(value.getBytes("UTF-8"));
            final BigInteger bigInt = new BigInteger(1,result);
            return bigInt.toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // Note that this does not require permission READ_PHONE_STATE
    public static String getDeviceUdid(final Context context) {
        // The preimage is device id, Android ID, MAC address and model concatenated with no
        // separator; without the permission the device id part is empty.
        String udidPreimage = null;
        final String permissionName = "android.permission.READ_PHONE_STATE";
        final int hasAppPermission = context.getPackageManager().
            checkPermission(permissionName,  context.getPackageName());

        if (hasAppPermission == PackageManager.PERMISSION_GRANTED) {
            final TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            udidPreimage = tm.getDeviceId();
        } else {
            udidPreimage = "";
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android ID is skipped when null or when it equals blankAndroidId ignoring case, so
        // such devices hash only the other parts.
        udidPreimage += (androidId == null || androidId.toLowerCase().
            equals(blankAndroidId)) ? "" : androidId;
        // getMacAddress is called twice here; a null result adds nothing to the preimage.
        udidPreimage += (DeviceInfo.getMacAddress(context)==null) ? "":DeviceInfo.getMacAddress(context);
        udidPreimage += DeviceInfo.getDeviceModel();
        return DeviceInfo.sha1Hex(udidPreimage);
    }
}
