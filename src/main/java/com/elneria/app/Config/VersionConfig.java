/*
 * Holds one string setting, "config", defaulting to empty in config(). The one-argument
 * constructors apply that default, and getConfig returns the value through the inherited
 * getString.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本組態
 */
public class VersionConfig extends Config {
    public VersionConfig(JSONObject defaultObject, JSONObject newObject) {
        super(defaultObject, newObject);
    }

    public VersionConfig(JSONObject defaultObject, String jsonString) {
        super(defaultObject, jsonString);
    }

    public VersionConfig(JSONObject newObject) {
        super(config(), newObject);
    }

    public VersionConfig(String jsonString) {
        super(config(), jsonString);
    }

    /**
     * 組態項目
     * @return JSONObject
     */
    public static JSONObject config() {
        JSONObject json = new JSONObject();
        try {
            // The value is stored as a string, so structured content arrives as text that the
            // caller must parse.
            json.put("config", "");// 版本設定
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * 取得版本設定
     * @return String
     */
    public String getConfig() {
        return getString("config");
    }
}
