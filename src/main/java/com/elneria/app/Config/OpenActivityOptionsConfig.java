/*
 * Holds the options for an opened page: a startIndex defaulting to 0 and "header" and "footer"
 * entries. The getters turn those entries into HeaderConfig and FooterConfig objects.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 開啟activity參數組態
 */
public class OpenActivityOptionsConfig extends Config {
    public OpenActivityOptionsConfig(JSONObject defaultObject, JSONObject newObject) {
        super(defaultObject, newObject);
    }

    public OpenActivityOptionsConfig(JSONObject defaultObject, String jsonString) {
        super(defaultObject, jsonString);
    }

    public OpenActivityOptionsConfig(JSONObject newObject) {
        super(config(), newObject);
    }

    public OpenActivityOptionsConfig(String jsonString) {
        super(config(), jsonString);
    }

    /**
     * 組態項目
     * @return JSONObject
     */
    public static JSONObject config() {
        JSONObject json = new JSONObject();
        try {
            json.put("startIndex", 0);// 開始索引
            json.put("header", "");// 頭部設定
            json.put("footer", "");// 底部設定
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * The caller's HeaderConfig supplies the defaults through getJson(), and this object's
     * "header" entry supplies the values. The result is a new HeaderConfig, and the argument is
     * not modified.
     */
    public HeaderConfig getHeader(HeaderConfig headerConfig) {
        return new HeaderConfig(headerConfig.getJson(), this.getJSONObject("header"));
    }

    /**
     * Unlike getHeader, no defaults are passed in, so FooterConfig uses its one-argument
     * constructor with its own defaults.
     */
    public FooterConfig getFooter() {
        return new FooterConfig(this.getJSONObject("footer"));
    }

    public int getStartIndex() {
        return getInt("startIndex");
    }
}
