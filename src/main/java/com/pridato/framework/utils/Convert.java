/*
 * Passes JSON parsing through to GsonUtils, so every caller shares its single Gson setup.
 */
package com.pridato.framework.utils;

import com.pridato.framework.subutil.util.GsonUtils;

public final class Convert {
    /** Throws com.google.gson.JsonSyntaxException on bad JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        return GsonUtils.fromJson(json, type);
    }
}
