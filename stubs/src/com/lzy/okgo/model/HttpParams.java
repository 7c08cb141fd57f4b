// Stands in for OkGo's HttpParams: ordered request parameters (ServerApi sends urlParamsMap).
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }

    public void put(String key, int value) {
        urlParamsMap.put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        return urlParamsMap.toString();
    }
}
