/*
 * Captures device, network, locale, screen and app-version details once, in the constructor, and
 * exposes them through getters with no setters. Values behind READ_PHONE_STATE and
 * ACCESS_NETWORK_STATE are gathered only when the app holds that permission; otherwise the initial
 * field values stay, such as an empty uuid and a netType of 0. The private helpers are called only
 * from the constructor or from each other.
 */
package com.lanrero.logger.analytics.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * <pre>
 * Device specific data.
 * </pre>
 */
public class DeviceData {

    private String uuid = "";
    private int sdkVersion = 0;
    private String deviceName = "";
    private String telCode = "";
    private int netType = 0; //1 Mobile, 2 Wi-Fi
    private String country = "";
    private String language = "";
    private int timeZone = 0;
    private String resolution = "";
    private double inch = 0;
    /**
     * Stays null when the package lookup fails, unlike the string fields, which start empty.
     */
    private String appVersion;

    public DeviceData(Context context) {

        sdkVersion = Build.VERSION.SDK_INT;
        deviceName = Build.MODEL;
        language = Locale.getDefault().getLanguage();

        if (accessPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            uuid = getUniqueID(context);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telCode = tm.getNetworkOperatorName();
            country = tm.getNetworkCountryIso();
        }

        if (accessPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            netType = getNetworkInfo(context);
        }

        TimeZone tz = TimeZone.getDefault();
        // getRawOffset ignores daylight saving, and int division truncates toward zero, so a +5:30
        // offset (19800000 ms) becomes 5 and a -3:30 offset becomes -3.
        this.timeZone = tz.getRawOffset() / (60 * 60 * 1000);

        // A failed lookup only prints the stack trace; construction still finishes, with
        // appVersion left null.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        resolution = getScreenSize(context);
        inch = getInch(context);
    }

    /**
     * User identification id.
     */
    public String getUuid() {
        return this.uuid;
    }

    /**
     * SDK version.
     */
    public int getSdkVersion() {
        return this.sdkVersion;
    }

    /**
     * Device name.
     */
    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * Phone carrier.
     */
    public String getTelCode() {
        return this.telCode;
    }

    /**
     * Network type. (1 Mobile, 2 Wi-Fi)
     */
    public int getNetType() {
        return this.netType;
    }

    /**
     * Country.
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * Language.
     */
    public String getLanguage() {
        return this.language;
    }

    /**
     * Time zone.
     */
    public String getTimeZone() {
        // Returned as whole hours in text form, such as "9" or "-5".
        return Integer.toString(this.timeZone);
    }

    /**
     * Resolution.
     */
    public String getResolution() {
        return this.resolution;
    }

    public double getInch() {
        return this.inch;
    }

    public String getAppVersion() {
        return appVersion;
    }

    private String getUniqueID(Context c) {

        String uuidStr = "-1";

        PackageManager pm = c.getPackageManager();
        // Telephony identifiers are read only when the permission is not denied; otherwise the
        // result stays "-1".
        if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, c.getPackageName()) != PackageManager.PERMISSION_DENIED) {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null return into the text "null", so hashCode below is
            // never called on null.
            String tmDevice = "" + tm.getDeviceId();
            String tmSerial = "" + tm.getSimSerialNumber();
            String androidId = "" + Settings.Secure.getString(c.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The Android ID hash fills the most significant 64 bits. The least significant 64
            // bits are the device ID hash shifted into the upper half, ORed with the SIM serial
            // hash.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uuidStr = deviceUuid.toString();

            if (TextUtils.isEmpty(uuidStr)) {
                uuidStr = "-1";
            }
        }

        return uuidStr;
    }

    private int getNetworkInfo(Context c) {

        int networkType = 0;

        // Mobile is tested first, so the result is 1 when both mobile and Wi-Fi report CONNECTED,
        // and 0 when neither does.
        if (getNetworkMobile(c)) {
            networkType = 1;
        } else if (getNetworkWifi(c)) {
            networkType = 2;
        }

        return networkType;
    }

    private boolean getNetworkMobile(Context c) {

        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        return (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED);
    }

    private boolean getNetworkWifi(Context c) {

        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        return (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED);
    }

    private boolean accessPermission(Context context, String permName) {

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int permission = pm.checkPermission(permName, packageName);

        // Only PERMISSION_GRANTED counts as access; any other result returns false.
        return (permission == PackageManager.PERMISSION_GRANTED);
    }

    private String getScreenSize(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Width comes first, then height, in pixels, joined by an uppercase X, for example
        // "1080X1920".
        return width + "X" + height;
    }

    private double getInch(Context context) {
        double screenInches = 0;

        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            int dens = dm.densityDpi;
            // Each side in pixels is divided by densityDpi to give inches, and then the diagonal
            // is taken. For 1080x1920 at 480 dpi the sides are 2.25 and 4.0, and sqrt(5.0625 + 16)
            // = 4.589..., which rounds to 4.59.
            double wi = (double) width / (double) dens;
            double hi = (double) height / (double) dens;
            double x = Math.pow(wi, 2);
            double y = Math.pow(hi, 2);

            screenInches = Math.sqrt(x + y);
            // Rounds to two decimals: multiply by 100, round to the nearest long, then divide by
            // 100.0.
            screenInches = Math.round(screenInches * 100) / 100.0d;
        } catch (Exception e) {
            // On any exception the method returns 0.
            e.printStackTrace();
        }

        return screenInches;
    }
}
