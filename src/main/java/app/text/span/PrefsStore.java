/*
 * Typed access to the app's default SharedPreferences, each getter with built-in fallback values.
 * Every getter first refills its static defaults map, then reads the key, returning the mapped
 * default when the key was never stored. Setters write one key each. The long defaults map is not
 * filled here; callers such as AppLockUtils.checkServiceRefresh put entries into it before
 * reading.
 */
package app.text.span;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import androidx.preference.PreferenceManager;

import java.util.TreeMap;

public class PrefsStore {
    /**
     * Fallbacks per key; they are public and static, so a caller's put lasts until the matching
     * getter overwrites that key again.
     */
    public static TreeMap<String,String> stringDefaults = new TreeMap<>();
    public static TreeMap<String,Integer> intDefaults = new TreeMap<>();
    public static TreeMap<String,Boolean> boolDefaults = new TreeMap<>();

    /**
     * No getter uses this map; code that reads a long supplies its own default through it.
     */
    public static TreeMap<String,Long> longDefaults = new TreeMap<>();

    public static boolean getBoolPref(String prefStr, Context context) {
        // Defaults are rewritten on each call, so outside changes to these keys do not last past
        // the next read.
        boolDefaults.put("IS_THEME_SUGGESTION", true);
        boolDefaults.put("IS_VIBRATION_ENABLED", true);
        boolDefaults.put("IS_ACTIVITY_LOCK_OPENED", false);
        boolDefaults.put("IS_THIS_APP_LOCKED", false);
        boolDefaults.put("IS_FIRST_APP_OPEN", true);
        boolDefaults.put("IS_ON_STOP_FLAG", false);
        boolDefaults.put("IS_SECURITY_QUESTION_HOW_TO_DISABLED", false);
        boolDefaults.put("IS_APP_LOCK_DISPLAYED", false);
        boolDefaults.put("IS_SETTINGS_LOCKED", true);
        boolDefaults.put("IS_SHOWN_REVIEW_DIALOG", false);
        boolDefaults.put("IS_DONT_SHOW_REVIEW_DIALOG_AGAIN", false);
        boolDefaults.put("DID_USER_RATE", false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A key without a default gives null, and unboxing it for getBoolean throws
        // NullPointerException.
        return prefs.getBoolean(prefStr, boolDefaults.get(prefStr));
    }

    /**
     * Same pattern as getBoolPref; an unknown key makes the unboxing of its null default throw.
     */
    public static Integer getIntPref(String prefStr, Context context) {
        intDefaults.put("INT_THEME", 2);
        intDefaults.put("INT_LAST_THEME_SUGGESTION", -1);
        intDefaults.put("INT_NUM_UNLOCK_SINCE_SUGGESTION", 0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(prefStr, intDefaults.get(prefStr));
    }

    /**
     * Strings can fall back to null, so an unknown key that was never stored returns null instead
     * of throwing.
     */
    public static String getStringPref(String prefStr, Context context) {
        stringDefaults.put("STRING_LIST_BLOCKED_APPS", "com.velvedex.android.timeapplock");
        stringDefaults.put("STRING_CURRENT_BLOCKED_APP", "");
        stringDefaults.put("STRING_PIN", "");
        stringDefaults.put("STRING_LOCK_TYPE", "Current Time");
        // The default time format follows the device's 12/24-hour setting, checked on every call.
        if (DateFormat.is24HourFormat(context)) {
            stringDefaults.put("STRING_TIME_FORMAT", "24-hour");

        } else {
            stringDefaults.put("STRING_TIME_FORMAT", "12-hour");

        }
        stringDefaults.put("STRING_SECURITY_QUESTION", "");
        stringDefaults.put("STRING_SECURITY_QUESTION_ANSWER", "");
        stringDefaults.put("STRING_THEME_SUGGESTION_ID_LIST", "10_16_8");
        stringDefaults.put("STRING_BOUGHT_THEMES", "");
        stringDefaults.put("STRING_NOTIFICATION_APP", "");
        stringDefaults.put("STRING_UNLOCKED_THEMES_VIDEO_ADS", "");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(prefStr, stringDefaults.get(prefStr));
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    public static void putBoolPref(String prefStr, Context context, boolean pref) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(prefStr, pref);
        editor.apply();
    }

    public static void putIntPref(String prefStr, Context context, int pref) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(prefStr, pref);
        editor.apply();
    }

    public static void putStringPref(String prefStr, Context context, String pref) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(prefStr, pref);
        editor.apply();
    }
}
