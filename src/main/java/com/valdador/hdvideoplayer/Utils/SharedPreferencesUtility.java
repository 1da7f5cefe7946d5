/*
 * Wraps one app-private SharedPreferences store held in a static field, so every instance reads
 * and writes the same data, and each constructor or init call reopens it. The getters first store
 * a default for a missing key and then read it, so the key exists afterwards; the setters skip a
 * null tag.
 */
package com.valdador.hdvideoplayer.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Centralizes all the shared preferences to one shared instance
 */

public class SharedPreferencesUtility {

    // Shared preferences instance, shared by all utility objects
    private static SharedPreferences mPref = null;

    // Centralized name for shared preferences
    private static final String NAME = "player";

    /**
     * Per instance, so the constructor always stores the context it is given.
     */
    private Context mContext;

    public SharedPreferencesUtility(Context context) {
        if(mContext == null) mContext = context;
        mPref = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing tag is written as false before the read; apply updates memory at once, so the
     * getBoolean below already sees it.
     */
    public boolean getBoolean(String tag) {
        if(mPref == null || !mPref.contains(tag)) {
            if(mPref == null) init(mContext);
            SharedPreferences.Editor editor = mPref.edit();
            editor.putBoolean(tag, false);
            editor.apply();
        }
        return mPref.getBoolean(tag, false);
    }

    /**
     * A missing tag is stored and returned as the literal text "null", not a Java null, so callers
     * must compare against that string.
     */
    public String getString(String tag) {
        if(mPref == null || !mPref.contains(tag)) {
            if(mPref == null) init(mContext);
            SharedPreferences.Editor editor = mPref.edit();
            editor.putString(tag, "null");
            editor.apply();
        }
        return mPref.getString(tag, "null");
    }

    /**
     * The argument is used only if the instance has no context yet.
     */
    public void init(Context context) {
        if(mContext == null) mContext = context;
        mPref = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Does nothing for a null tag or while no preferences are loaded.
     */
    public void setBoolean(String tag, boolean value) {
        if(tag == null || mPref == null) return;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(tag, value);
        editor.apply();
    }

    public void setString(String tag, String value) {
        if(tag == null || mPref == null) return;
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(tag, value);
        editor.apply();
    }

}
