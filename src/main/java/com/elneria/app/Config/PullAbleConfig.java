/*
 * Holds two boolean switches, "down" and "up", both defaulting to false in config(). The
 * one-argument constructors apply those defaults, and getDown and getUp read each switch through
 * the inherited getBoolean.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否可使用上下拉
 */
public class PullAbleConfig extends Config {
    public PullAbleConfig(JSONObject defaultObject, JSONObject newObject) {
        super(defaultObject, newObject);
    }

    public PullAbleConfig(JSONObject defaultObject, String jsonString) {
        super(defaultObject, jsonString);
    }

    public PullAbleConfig(JSONObject newObject) {
        super(config(), newObject);
    }

    public PullAbleConfig(String jsonString) {
        super(config(), jsonString);
    }

    /**
     * 組態項目
     * @return JSONObject
     */
    public static JSONObject config() {
        // Both directions start disabled. Only an incoming value of true for a key turns that
        // direction on.
        JSONObject json = new JSONObject();
        try {
            json.put("down", false);// 是否可下拉
            json.put("up", false);// 是否可上拉
        } catch (JSONException e) {
        }
        return json;
    }

    public boolean getDown() {
        return getBoolean("down");
    }

    public boolean getUp() {
        return getBoolean("up");
    }
}
