package com.pridato.framework.model;

/** A server answer; getJsonStr() is its whole JSON body. */
public class JsonBaseBean {
    private final String jsonStr;

    public JsonBaseBean(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getJsonStr() {
        return jsonStr;
    }
}
