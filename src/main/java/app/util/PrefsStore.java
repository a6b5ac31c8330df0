/*
 * Wraps one SharedPreferences file named after the package plus "_app_config", opened in
 * MODE_MULTI_PROCESS and held in a static field shared by every instance. init opens it with a
 * given context; otherwise getPrefs and edit open it lazily through the App context, so reads and
 * writes work even if init never ran. Typed getters fall back to false, 0, "" or null. The put
 * methods write with commit, which blocks until the value is stored, and return true whatever
 * commit reports.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ralnovan.task.App;

import java.util.Set;

public class PrefsStore {
    public static volatile PrefsStore instance;
    /**
     * Read only when prefs is opened; a later change takes effect only once prefs is replaced, for
     * example by init.
     */
    public static String PREFS_SUFFIX = "_app_config";
    /**
     * Static, so whichever instance opens it serves all; null until init, getPrefs or edit runs.
     */
    public static SharedPreferences prefs;

    public static PrefsStore getInstance() {
        // Unlike the other singletons in this package, takes the lock on every call.
        synchronized (PrefsStore.class) {
            if (instance == null) {
                instance = new PrefsStore();
            }
            return instance;
        }
    }

    public boolean getBooleanDefault(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defVal) {
        return getPrefs().getBoolean(key, defVal);
    }

    public SharedPreferences.Editor edit() {
        if (prefs == null) {
            // Opens the file the same way getPrefs does. Each call returns a new Editor, so each
            // put method commits only its own change.
            prefs = App.getInstance().getContext().getSharedPreferences(App.getInstance().getContext().getPackageName() + PREFS_SUFFIX, Context.MODE_MULTI_PROCESS);
        }
        return prefs.edit();
    }

    public float getFloatDefault(String key) {
        return getFloat(key, 0);
    }

    public float getFloat(String key, float defVal) {
        return getPrefs().getFloat(key, defVal);
    }

    public int getIntDefault(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defVal) {
        return getPrefs().getInt(key, defVal);
    }

    public long getLongDefault(String key) {
        return getLong(key, 0l);
    }

    public long getLong(String key, long defVal) {
        return getPrefs().getLong(key, defVal);
    }

    public SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = App.getInstance().getContext().getSharedPreferences(App.getInstance().getContext().getPackageName() + PREFS_SUFFIX, Context.MODE_MULTI_PROCESS);
        }
        return prefs;
    }

    public String getStringDefault(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defVal) {
        return getPrefs().getString(key, defVal);
    }

    public Set<String> getStringSetDefault(String key) {
        // Returns null, not an empty set, when the key is absent; the returned set belongs to
        // SharedPreferences and must not be modified.
        return getStringSet(key, null);
    }

    public Set<String> getStringSet(String key, Set<String> defVal) {
        return getPrefs().getStringSet(key, defVal);
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void init(Context context) {
        // Replaces any lazily opened prefs; the file name is the same either way, so existing
        // values carry over.
        prefs = context.getSharedPreferences(context.getPackageName() + PREFS_SUFFIX, Context.MODE_MULTI_PROCESS);
    }

    public boolean putBoolean(String key, boolean val) {
        edit().putBoolean(key, val).commit();
        return true;
    }

    public boolean putFloat(String key, float val) {
        edit().putFloat(key, val).commit();
        return true;
    }

    public boolean putInt(String key, int val) {
        edit().putInt(key, val).commit();
        return true;
    }

    public boolean putLong(String key, long val) {
        edit().putLong(key, val).commit();
        return true;
    }

    public boolean putString(String key, String val) {
        // Null is stored as an empty string, so getString then returns "" instead of the caller's
        // default.
        edit().putString(key, TextUtils.isEmpty(val) ? "" : val).commit();
        return true;
    }

    public boolean putStringSet(String key, Set<String> val) {
        // A null set is skipped and any old set stays in place, yet the method still returns true.
        if (val != null) {
            edit().putStringSet(key, val).commit();
        }
        return true;
    }

    public void clearAll() {
        // Removes every key in this file, including app_name and oaid used by DeviceUtils;
        // DeviceUtils' in-memory copies are not reset.
        edit().clear().commit();
    }
}
