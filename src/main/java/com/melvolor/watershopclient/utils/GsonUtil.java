/*
 * Static JSON helpers. Gson instances are thread-safe, so one static copy serves every caller.
 */
package com.melvolor.watershopclient.utils;

import com.google.gson.Gson;

/**
 * Gson 辅助类，共用一个 Gson 实例
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * For null or empty input, Gson returns null rather than throwing.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
