/*
 * Holds one key and value pair, both strings that default to empty in config(). The one-argument
 * constructors apply those defaults, and getKey and getValue read them back through the inherited
 * getString.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 設置資料組態
 */
public class SetDataConfig extends Config {
    public SetDataConfig(JSONObject defaultObject, JSONObject newObject) {
        super(defaultObject, newObject);
    }

    public SetDataConfig(JSONObject defaultObject, String jsonString) {
        super(defaultObject, jsonString);
    }

    public SetDataConfig(JSONObject newObject) {
        super(config(), newObject);
    }

    public SetDataConfig(String jsonString) {
        super(config(), jsonString);
    }

    /**
     * 組態項目
     * @return JSONObject
     */
    public static JSONObject config() {
        JSONObject json = new JSONObject();
        try {
            // Both entries are strings, so a value meant to be a number or an object is read back
            // as text by getValue.
            json.put("key", "");// 參數名
            json.put("value", "");// 參數值
        } catch (JSONException e) {
        }
        return json;
    }

    public String getKey() {
        return getString("key");
    }

    public String getValue() {
        return getString("value");
    }
}
