/*
 * Stand-in for lite-http's Json: Gson underneath.
 */
package com.litesuits.http.data;

import com.google.gson.Gson;

public class Json {
    private static final Json INSTANCE = new Json();
    private final Gson gson = new Gson();

    public static Json get() {
        return INSTANCE;
    }

    public <T> T toObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
