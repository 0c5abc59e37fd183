/*
 * Persists app settings through static getters and setters on the private SharedPreferences file
 * named by KISSB_TECH: a first-launch flag, a first-EQ-setup flag, a voice prompt language index,
 * an EQ record string and a selected EQ index. Each method opens the file by name on every call,
 * so no object or setup step is needed. Getters return a fixed default when a key has never been
 * written. Setters commit at once, so a written value is visible to the next getter.
 */
package caltavo.noble.com.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenHelper {
    /**
     * Public so other code can open the same preferences file; stored values are only found again
     * under this exact name.
     */
    public static final String KISSB_TECH = "kissbtech";
    private static final String FIRST_TIME = "firsttime";
    private static final String FIRST_TIME_SET_EQ = "firsttimeseteq";
    private static final String SELECT_LAN = "select_lan";
    private static final String EQ_RECORD = "eq_record";
    private static final String SELECT_EQ_INDEX = "select_eq_index";

    private SharePreferenHelper instance;

    public static boolean isFirstTime(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads as first time until saveFirstTime writes a
        // value.
        return sharedPref.getBoolean(FIRST_TIME, true);
    }

    public static boolean isFirstTimeSetEq(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        // Same default rule as isFirstTime: true until setFirstTimeSetEq has stored a value.
        return sharedPref.getBoolean(FIRST_TIME_SET_EQ, true);
    }

    public static void setFirstTimeSetEq(Context context, boolean isSetEq) {
        SharedPreferences sharedPref = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(FIRST_TIME_SET_EQ, isSetEq);
        // commit writes synchronously on the calling thread, and its success flag is not checked
        // here; the other setters follow the same pattern.
        editor.commit();
    }

    public static void setSelectLan(Context context, int index) {
        SharedPreferences sharedPref = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(SELECT_LAN, index);
        editor.commit();
    }
    public static int getSelectLan(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        // Returns -1 when no language has been saved, so callers can tell an unset value from
        // index 0.
        return sharedPref.getInt(SELECT_LAN, -1);
    }

    public static void saveFirstTime(Context context, boolean isFirstTime) {
        SharedPreferences sharedPref = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(FIRST_TIME, isFirstTime);
        editor.commit();
    }

    public static String getEqRecord(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        // Callers receive the stored string, or the default when saveEqRecord has never run.
        return sharedPref.getString(EQ_RECORD, "");
    }

    public static void saveEqRecord(Context context, String eqRecord) {
        SharedPreferences sharedPref = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(EQ_RECORD, eqRecord);
        editor.commit();
    }

    public static int getSelectEqIndex(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        // Defaults to 0, so an unset selection reads the same as a stored index 0.
        return sharedPref.getInt(SELECT_EQ_INDEX, 0);
    }

    public static void saveSelectEqIndex(Context context, int index) {
        SharedPreferences sharedPref = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(SELECT_EQ_INDEX, index);
        editor.commit();
    }

}
