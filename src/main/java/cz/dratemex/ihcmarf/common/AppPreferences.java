/*
 * Single shared instance over the app's default shared preferences, reading each type with a fixed
 * default and writing each value through one shared editor that commits at once.
 */
package cz.dratemex.ihcmarf.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum AppPreferences
{
    INSTANCE;

    private SharedPreferences prefs;
    private SharedPreferences.Editor mEditor;

    /**
     * Runs once, on first use of INSTANCE, so Application.getInstance() must already return a
     * usable context by then.
     */
    AppPreferences()
    {
        Application app = Application.getInstance();
        prefs     = PreferenceManager.getDefaultSharedPreferences(app);
        mEditor   = prefs.edit();
    }

    public String getString(String key)
    {
        // Missing keys read as "", false, 0 or 0.0 in the getters, so a stored default can't be
        // told apart from an absent key.
        return prefs.getString(key, "");
    }

    public Boolean getBoolean(String key)
    {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key,Boolean val)
    {
        mEditor.putBoolean(key, val);
        // commit() writes synchronously before returning; its success flag is not passed on.
        mEditor.commit();
    }

    public void putString(String key,String val)
    {
        mEditor.putString(key, val);
        mEditor.commit();
    }

    public Integer getInt(String key)
    {
        return prefs.getInt(key, 0);
    }

    public Integer getInteger(String key)
    {
        return getInt(key);
    }

    public void putInt(String key,Integer val)
    {
        mEditor.putInt(key, val);
        mEditor.commit();
    }

    public void putFloat(String key,Float val)
    {
        mEditor.putFloat(key, val);
        mEditor.commit();
    }

    public Float getFloat(String key)
    {
        return prefs.getFloat(key, 0.0F);
    }

    public void clear()
    {
        // Removes every key, not only those written through this class.
        mEditor.clear();
        mEditor.commit();
    }

}
