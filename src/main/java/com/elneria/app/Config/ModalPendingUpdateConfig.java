/*
 * Holds a single string setting, "message", whose default is an empty string from config(). The
 * one-argument constructors pass those defaults to the parent as the first argument, and
 * getMessage reads the value back through the inherited getString.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模態窗口組態
 */
public class ModalPendingUpdateConfig extends Config {
    public ModalPendingUpdateConfig(JSONObject defaultObject, JSONObject newObject) {
        super(defaultObject, newObject);
    }

    public ModalPendingUpdateConfig(JSONObject defaultObject, String jsonString) {
        super(defaultObject, jsonString);
    }

    public ModalPendingUpdateConfig(JSONObject newObject) {
        super(config(), newObject);
    }

    public ModalPendingUpdateConfig(String jsonString) {
        super(config(), jsonString);
    }

    /**
     * 組態項目
     * @return JSONObject
     */
    public static JSONObject config() {
        // Each call builds a new object, so no caller can change the defaults another caller sees.
        // The empty catch only satisfies the checked JSONException from put.
        JSONObject json = new JSONObject();
        try {
            json.put("message", "");// 訊息
        } catch (JSONException e) {
        }
        return json;
    }

    public String getMessage() {
        return getString("message");
    }
}
