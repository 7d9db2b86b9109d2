/*
 * Holds the string fields of a payment request: appId, partnerId, prepayId, nonceStr, timestamp,
 * package, sign, extData and extraParams. Every one defaults to an empty string in config(). The
 * one-argument constructors pass those defaults to the parent, and each getter returns one field
 * through the inherited getString.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付組態
 */
public class PayWePayConfig extends Config {
    public PayWePayConfig(JSONObject defaultObject, JSONObject newObject) {
        super(defaultObject, newObject);
    }

    public PayWePayConfig(JSONObject defaultObject, String jsonString) {
        super(defaultObject, jsonString);
    }

    public PayWePayConfig(JSONObject newObject) {
        super(config(), newObject);
    }

    public PayWePayConfig(String jsonString) {
        super(config(), jsonString);
    }

    /**
     * 組態項目
     * @return JSONObject
     */
    public static JSONObject config() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", "");// 應用程式id
            json.put("partnerId", "");// 商家id
            json.put("prepayId", "");// 預支付id
            json.put("nonceStr", "");// 隨機值
            // The timestamp defaults to a string and getTimestamp reads it with getString, so it
            // is handled as text, not as a number.
            json.put("timestamp", "");// 時間戳
            json.put("package", "");// 包值
            json.put("sign", "");// 簽名
            json.put("extData", "");// 擴展數據
            json.put("extraParams", "");// 額外參數
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * The getter is named getPackage because "package" is a reserved word in Java and cannot name
     * a field or variable.
     */
    public String getPackage() {
        return getString("package");
    }

    public String getTimestamp() {
        return getString("timestamp");
    }

    public String getNonceStr() {
        return getString("nonceStr");
    }

    public String getPrepayId() {
        return getString("prepayId");
    }

    public String getPartnerId() {
        return getString("partnerId");
    }

    public String getAppId() {
        return getString("appId");
    }

    public String getSign() {
        return getString("sign");
    }

    public String getExtData() {
        return getString("extData");
    }

    public String getExtraParams() {
        return getString("extraParams");
    }
}
