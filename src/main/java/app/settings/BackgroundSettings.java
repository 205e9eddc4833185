/*
 * Keeps the keyboard's background state in public static fields that the screens share. init
 * copies the saved flags and path from the preferences file into them and caches the screen width.
 * Writers such as ThemePickerDialog set a field and the matching preference key together, so both
 * views of the state agree.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Shared background state of the keyboard. The saved part lives in the preferences file
 * prefsName and is read back by init.
 */
public class BackgroundSettings {
    /**
     * Every read and write of the saved state names this file. Changing the name points them all
     * at a different file.
     */
    public static String prefsName = "KeyboardBackground";
    // Saves on the shared editor use apply() when true, commit() otherwise.
    public static boolean applyAsync = true;

    /**
     * init restores only photoSet, bgOn, gifOn and colorChanged, from the keys isPhotoSet, isBgOn,
     * isGifOn and isColorCodeChange. backgroundApplied has no key here.
     */
    public static boolean bgOn, gifOn, photoSet, colorChanged, backgroundApplied;
    public static String backgroundPath, backgroundFileName;
    public static File backgroundFile;
    public static ArrayList giftThumbNames, giftThemePaths;
    public static int screenWidth;

    /**
     * Reads the saved state into the fields that mirror it, and the screen width in pixels.
     */
    public static void init(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        photoSet = prefs.getBoolean("isPhotoSet", false);
        bgOn = prefs.getBoolean("isBgOn", false);
        gifOn = prefs.getBoolean("isGifOn", false);
        colorChanged = prefs.getBoolean("isColorCodeChange", false);
        // Stays null until some background path has been saved.
        backgroundPath = prefs.getString("SelectedBgPath", null);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True when the device has a connected network, which the background download needs.
     */
    public static boolean isAdAllowed(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so that case counts as not
        // connected.
        return network != null && network.isConnected();
    }
}
