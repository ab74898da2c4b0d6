/*
 * Wraps a Context for preference access, network checks and toasts, and combines them into the ad
 * gates. Both gates compare against absolute millisecond times written by other code: isShowAd
 * needs a connection and the "lastclickad" time to have been reached, and isShowPopup also needs
 * the "nextShowAd" time. A missing key reads as 0, which always counts as reached.
 */
package com.brirator.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Shared helper code: preferences in the "ilvoc" file (the one the activities use), network
 * state, toasts and the ad gates. AppHelper and TrungstormsixHelper are the same helper under
 * the names the screens use.
 */
public class CommonHelper {
    public static final String PREF_NAME = "ilvoc";
    protected Context context;

    public CommonHelper(Context context) {
        this.context = context;
    }

    /**
     * The text with its first character upper-cased, e.g. "break a leg" gives "Break a leg".
     */
    public static String firstUpperCase(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Upper-cases in the default locale; a one-character text is returned fully upper-cased.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * The app's private files folder, where audio and images/ are cached.
     */
    public static String getFileDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    private SharedPreferences getPref() {
        // Every call opens the same named private file.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getIntPref(String key) {
        return getIntPref(key, 0);
    }

    public int getIntPref(String key, int defValue) {
        return getPref().getInt(key, defValue);
    }

    public void setIntPref(String key, int value) {
        // apply writes to disk in the background, but the next get sees the new value at once.
        getPref().edit().putInt(key, value).apply();
    }

    public long getLongPref(String key) {
        return getPref().getLong(key, 0);
    }

    public void setLongPref(String key, long value) {
        getPref().edit().putLong(key, value).apply();
    }

    public boolean isInternetConnected() {
        // Any failure, such as a missing service, counts as offline.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Online, and the time set in "lastclickad" has been reached.
     */
    public boolean isShowAd() {
        // For example, setting lastclickad to now plus 20000 keeps this false for 20 s even when
        // online.
        return isInternetConnected() && System.currentTimeMillis() >= getLongPref("lastclickad");
    }

    /**
     * As isShowAd, and the time set in "nextShowAd" has been reached too.
     */
    public boolean isShowPopup() {
        return isShowAd() && System.currentTimeMillis() >= getLongPref("nextShowAd");
    }
}
