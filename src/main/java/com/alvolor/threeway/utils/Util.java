/*
 * Static helpers that share no state and read the system only through the Context they are given.
 * They cover package queries (this app's version code, the installed packages, which service ad
 * entries lack an installed package, whether a launcher app exists), a storage folder and files in
 * it, toasts, the connected network type, icon download and the device country.
 */
package com.alvolor.threeway.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.mtt.libs.svcmgr.data.ServiceAdData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Util {
    public static final String CHAR_SET = "UTF-8";

    static public int getAppVersion(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            // versionCode is the integer build number from the manifest, not the version name. A
            // lookup failure on the app's own package is rethrown unchecked, so callers need no
            // try.
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable; the app's own files
     * folder serves then.
     */
    public static String getDirPath(Context context) {
        File imageDir = context.getExternalFilesDir(null);
        if (imageDir == null) {
            imageDir = context.getFilesDir();
        }
        // The result of mkdirs is not checked; the path is returned either way.
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        return imageDir.getAbsolutePath();
    }

    /**
     * 파일을 생성하여 리턴한다.
     *
     * @throws IOException
     */
    public static File makeFile(Context context, String fileName) throws IOException {
        File file = new File(getDirPath(context), fileName);
        // An existing file is left untouched, so repeated calls return the same file with its
        // content.
        if (!file.exists()) file.createNewFile();

        return file;
    }

    /**
     * message is a string resource id, resolved to text before the toast is shown.
     */
    public static void showToast(Context context, int message){
        showToast(context, context.getString(message));
    }

    public static void showToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param context (Context)
     * @return int: 1 (wifi), 2 (3/4g), 0(none)
     */
    public static int checkNetworkConncetion(Context context) {
        boolean wifiAvailable = false;
        boolean mobileAvaliable = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetwork != null) {
            wifiAvailable = activeNetwork.isConnected();
        }
        activeNetwork =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetwork != null) {
            mobileAvaliable = activeNetwork.isConnected();
        }
        // Wifi takes precedence: wifi and mobile both connected gives 1, only mobile gives 2,
        // neither gives 0.
        return wifiAvailable ? 1 : mobileAvaliable ? 2 : 0;
    }


    public static Bitmap getIconImage(URL url) {
        Bitmap bm = null;
        try {
            // The read is a blocking network call, so it has to run off the main thread. Any
            // exception yields null, and so does a stream BitmapFactory cannot decode.
            URLConnection conn = url.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
        } catch (Exception e) {
            bm = null;
        }
        return bm;
    }

    public static String getCountryCode(Context context) {
        // Country of the resources' current locale, for example "KR" for ko_KR.
        Locale systemLocale = context.getResources().getConfiguration().locale;
        String strCountry = systemLocale.getCountry();
        Logger.debug(strCountry);
        return strCountry;
    }

    /**
     * 설치된 어플리케이션 리스트 정보 취득
     * @return List<PackageInfo>: (A)
     */
    public static List<PackageInfo> getInstalledPackageList(Context context) {
        try {
            // GET_PERMISSIONS adds each package's requested permissions. Any exception gives null,
            // which getNotInstallServiceAd handles like an empty install list.
            return context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 설치 안된 어플리케이션 리스트 정보 취득
     * @return ArrayList: (A) 에서 (B)를 제외한 부분
     */
    public static ArrayList<ServiceAdData> getNotInstallServiceAd(Context context, ArrayList<ServiceAdData> relatedSvcAds) {
        ArrayList<PackageInfo> packageInfos = (ArrayList<PackageInfo>) getInstalledPackageList(context);//(A)
        ArrayList<ServiceAdData> notInstalledAppList = new ArrayList<ServiceAdData>();
        if (packageInfos != null && packageInfos.size() > 0) {
            int installedSize = packageInfos.size();
            // For each ad entry the installed list is scanned; a match breaks out, and reaching
            // the last index with no match records the entry. Example: installed [a, b] and ads
            // [b, c]: b matches at j=1, c is unmatched at j=1 and is added, giving [c].
            for (int i = 0; i < relatedSvcAds.size(); i++) { /*(B)*/
                for (int j = 0; j < installedSize; j++){
                    if (relatedSvcAds.get(i).packageName.equals(packageInfos.get(j).packageName)) { /* (A) 와 (B) ComparableList(불일치) PackageInfo */
                        break;
                    } else if (j == installedSize - 1){
                        notInstalledAppList.add(relatedSvcAds.get(i));
                    }
                } /* for j */
            }
        } else {
            /* 아무것도 설치 되어 있지 않으면 (A) 에서 (B) 를 빼면 (B) 가 됨 */
            notInstalledAppList = relatedSvcAds;
        }
        if (notInstalledAppList.size() == 0) {
            // An empty result is returned as null, so callers test for null rather than for size
            // zero.
            notInstalledAppList = null;
        }
        return notInstalledAppList;
    }

    /**
     * 다른 어플리케이션 설치 여부 확인
     * @param packages 확인할 패키지명
     * @return boolean
     */
    public static boolean checkOtherApp(Context context, String packages) {
        boolean result = false;

        // Only apps with a MAIN/LAUNCHER activity are seen, so a package without one counts as not
        // installed. The loop goes on after a match and logs every package name.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> installedApps = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo ai : installedApps) {
            Logger.debug(ai.activityInfo.packageName);
            if (packages.equals(ai.activityInfo.packageName)) {
                result = true;
            }
        }
        return result;
    }

}
