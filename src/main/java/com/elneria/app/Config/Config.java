package com.elneria.app.Config;

import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Base of every config: a copy of the defaults with the new object laid over it. Nested objects
 * are merged the same way, the new object's keys win and its extra keys are kept; a null object or
 * an empty or unparsable string overrides nothing.
 */
public class Config {
    /** The app's folder on external storage, ending in "/". */
    public static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Elneria/";

    protected JSONObject json;

    public Config(JSONObject defaultObject, JSONObject newObject) {
        this.json = copy(defaultObject);
        merge(this.json, copy(newObject));
    }

    public Config(JSONObject defaultObject, String jsonString) {
        this(defaultObject, parse(jsonString));
    }

    private static JSONObject parse(String jsonString) {
        try {
            return jsonString == null ? null : new JSONObject(jsonString);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject copy(JSONObject obj) {
        JSONObject result = obj == null ? null : parse(obj.toString());
        return result == null ? new JSONObject() : result;
    }

    private static void merge(JSONObject target, JSONObject source) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.opt(key);
            Object old = target.opt(key);
            try {
                if (value instanceof JSONObject && old instanceof JSONObject) {
                    merge((JSONObject) old, (JSONObject) value);
                } else if (value != null && value != JSONObject.NULL) {
                    target.put(key, value);
                }
            } catch (JSONException e) {
            }
        }
    }

    public JSONObject getJson() {
        return this.json;
    }

    /** Any value as its text; "" where the key is missing. */
    public String getString(String key) {
        Object value = this.json.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /** Numbers and numeric text as an int; 0 otherwise (e.g. for ""). */
    public int getInt(String key) {
        return this.json.optInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return this.json.optBoolean(key, false);
    }

    /** null where the value is not an object. */
    public JSONObject getJSONObject(String key) {
        return this.json.optJSONObject(key);
    }

    /** null where the value is not an array. */
    public JSONArray getJSONArray(String key) {
        return this.json.optJSONArray(key);
    }
}
