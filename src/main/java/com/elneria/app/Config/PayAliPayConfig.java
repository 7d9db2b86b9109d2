/*
 * Holds two string payment fields, "sign" and "extraParams", both defaulting to empty. The
 * one-argument constructors take these defaults from config(), and each getter returns one field
 * through the inherited getString.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付寶支付組態
 */
public class PayAliPayConfig extends Config {
    public PayAliPayConfig(JSONObject defaultObject, JSONObject newObject) {
        super(defaultObject, newObject);
    }

    public PayAliPayConfig(JSONObject defaultObject, String jsonString) {
        super(defaultObject, jsonString);
    }

    public PayAliPayConfig(JSONObject newObject) {
        super(config(), newObject);
    }

    public PayAliPayConfig(String jsonString) {
        super(config(), jsonString);
    }

    /**
     * 組態項目
     * @return JSONObject
     */
    public static JSONObject config() {
        // Both keys default to empty strings, so a payload missing either field still has the key
        // present in the default object.
        JSONObject json = new JSONObject();
        try {
            json.put("sign", "");// 簽名
            json.put("extraParams", "");// 額外參數
        } catch (JSONException e) {
        }
        return json;
    }

    public String getSign() {
        return getString("sign");
    }

    public String getExtraParams() {
        return getString("extraParams");
    }
}
