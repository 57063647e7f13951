/*
 * Builds one Gson on the first call and returns that same instance afterwards; the method is
 * synchronized, so racing first callers can't build two.
 */
package com.alneren.android.pynoo.models.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's shared Gson: booleans may come as 1/0.
 */
public class ICGson {

    private static Gson gson;

    public static synchronized Gson getInstance() {
        if (gson == null) {
            // One adapter serves both the wrapper and the primitive, since Gson looks them up
            // separately.
            BooleanSerializer booleans = new BooleanSerializer();
            gson = new GsonBuilder()
                    .registerTypeAdapter(Boolean.class, booleans)
                    .registerTypeAdapter(boolean.class, booleans)
                    .create();
        }
        return gson;
    }
}
