/*
 * Typed getters and setters over the app's default SharedPreferences. Each method turns the string
 * resource id into its text and uses that text as the key, so one resource names one setting
 * everywhere. Setters call apply, which updates memory at once and writes to disk in the
 * background. setBatchSettings lets several edits share one editor and one apply.
 */
package com.garlano.mytuner.dataprovider.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.StringRes;
import androidx.preference.PreferenceManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The app's settings in the default SharedPreferences, each keyed by a string resource.
 */
public final class PreferencesHelpers {
    private PreferencesHelpers() {
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringSetting(Context context, @StringRes int key, String defaultValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return preferences(context).getString(context.getString(key), defaultValue);
    }

    /** The stored value, or null when none is stored. */
    public static String getStringSetting(Context context, @StringRes int key) {
        return getStringSetting(context, key, null);
    }

    public static void setStringSetting(Context context, @StringRes int key, String value) {
        // Storing null removes the key, so the next read returns the default.
        preferences(context).edit().putString(context.getString(key), value).apply();
    }

    public static long getLongSetting(Context context, @StringRes int key, long defaultValue) {
        return preferences(context).getLong(context.getString(key), defaultValue);
    }

    public static void setLongSetting(Context context, @StringRes int key, long value) {
        preferences(context).edit().putLong(context.getString(key), value).apply();
    }

    public static int getIntSetting(Context context, @StringRes int key, int defaultValue) {
        return preferences(context).getInt(context.getString(key), defaultValue);
    }

    public static void setIntSetting(Context context, @StringRes int key, int value) {
        preferences(context).edit().putInt(context.getString(key), value).apply();
    }

    public static boolean getBooleanSetting(Context context, @StringRes int key, boolean defaultValue) {
        return preferences(context).getBoolean(context.getString(key), defaultValue);
    }

    public static void setBooleanSetting(Context context, @StringRes int key, boolean value) {
        preferences(context).edit().putBoolean(context.getString(key), value).apply();
    }

    /** Applies the edits of the block in one write. */
    public static void setBatchSettings(Context context, Function1<SharedPreferences.Editor, Unit> block) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // The block edits the editor before anything is applied, so if the block throws, apply is
        // never reached and none of its edits are saved.
        block.invoke(editor);
        editor.apply();
    }
}
