/*
 * Turns any object into JSON with one shared Gson instance and Gson's default rules.
 */
package com.weltania.android.utils;

import com.google.gson.Gson;

public class BRJson {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
