/*
 * Holds two toast settings, a boolean "long" defaulting to false and a string "message" defaulting
 * to empty. The one-argument constructors supply these defaults from config(), and the getters
 * read them back through the inherited typed accessors.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class ModalToastConfig extends Config {
    public ModalToastConfig(JSONObject defaultObject, JSONObject newObject) {
        super(defaultObject, newObject);
    }

    public ModalToastConfig(JSONObject defaultObject, String jsonString) {
        super(defaultObject, jsonString);
    }

    public ModalToastConfig(JSONObject newObject) {
        super(config(), newObject);
    }

    public ModalToastConfig(String jsonString) {
        super(config(), jsonString);
    }

    /**
     * 組態項目
     * @return JSONObject
     */
    public static JSONObject config() {
        JSONObject json = new JSONObject();
        try {
            json.put("long", false);// 是否延長時間
            json.put("message", "");// 訊息
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Reads the "long" flag, which config() defaults to false.
     */
    public boolean getLong() {
        return getBoolean("long");
    }

    public String getMessage() {
        return getString("message");
    }
}
