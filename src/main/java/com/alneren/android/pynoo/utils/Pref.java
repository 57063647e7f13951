/*
 * Reads and writes single values in one private SharedPreferences file named "VillagePynoo",
 * opening it through the Context on each call. When a key is absent the getters fall back to
 * defaults: getInt gives -1, the String-keyed getString gives "", and the resource-keyed getString
 * gives null. Overloads that take an int resource id turn it into a string key through the
 * Context, so an id and its string text reach the same entry. Writes use apply(), which updates
 * the in-memory map at once and persists in the background, so a read right after a save in the
 * same process sees the new value.
 */
package com.alneren.android.pynoo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "VillagePynoo", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static boolean getBoolean(int resId, boolean defValue, Context context) {
        return getBoolean(context.getString(resId), defValue, context);
    }

    public static int getInt(String key, Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "VillagePynoo", Context.MODE_PRIVATE);
        // -1 serves as the "absent" result, so a stored -1 cannot be told apart from a missing
        // key.
        return sp.getInt(key, -1);
    }

    public static long getLong(String key, Context context, long defValue) {
        SharedPreferences sp = context.getSharedPreferences(
                "VillagePynoo", Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    public static String getString(String key, Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "VillagePynoo", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static String getString(int resId, Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "VillagePynoo", Context.MODE_PRIVATE);
        // Unlike the String-keyed overload, this returns null rather than "" when the key is
        // absent, so callers must check for null.
        return sp.getString(context.getResources().getString(resId, context), null);
    }

    public static void saveBoolean(String key, boolean b, Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "VillagePynoo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, b);
        editor.apply();
    }

    public static void saveBoolean(int resId, boolean b, Context context) {
        saveBoolean(context.getString(resId), b, context);
    }

    public static void saveInt(int resId, int data, Context context) {
        saveInt(context.getResources().getString(resId), data, context);
    }

    public static void saveInt(String key, int data, Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "VillagePynoo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, data);
        editor.apply();
    }

    /**
     * The parameter order (key, context, data) matches getLong, not saveInt or saveString, which
     * take the Context last.
     */
    public static void saveLong(String key, Context context, long data) {
        SharedPreferences sp = context.getSharedPreferences(
                "VillagePynoo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, data);
        editor.apply();
    }

    public static void saveString(String key, String content, Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "VillagePynoo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, content);
        editor.apply();
    }

    public static void saveString(int resId, String content, Context context) {
        saveString(context.getResources().getString(resId), content, context);
    }
}
