/*
 * Holds the settings for opening a page: url, pattern, optionKey, options, send and startIndex.
 * config() supplies an empty string for each text key and 0 for startIndex. The getters read
 * through the inherited accessors. The setters write straight into the inherited json field, so
 * they change this instance in place after construction.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 開啟activity組態
 */
public class OpenActivityConfig extends Config {
    public OpenActivityConfig(JSONObject defaultObject, JSONObject newObject) {
        super(defaultObject, newObject);
    }

    public OpenActivityConfig(JSONObject defaultObject, String jsonString) {
        super(defaultObject, jsonString);
    }

    public OpenActivityConfig(JSONObject newObject) {
        super(config(), newObject);
    }

    public OpenActivityConfig(String jsonString) {
        super(config(), jsonString);
    }

    /**
     * 組態項目
     * @return JSONObject
     */
    public static JSONObject config() {
        // Options are kept as a string, not a nested object, which is why getOptions reads them
        // with getString.
        JSONObject json = new JSONObject();
        try {
            json.put("url", "");// 網址
            json.put("pattern", "");// 開啟頁面類型
            json.put("optionKey", "");// 參數名稱
            json.put("options", "");// 參數
            json.put("send", "");// 回傳值
            json.put("startIndex", 0);// 開始索引
        } catch (JSONException e) {
        }
        return json;
    }

    public String getUrl() {
        return getString("url");
    }

    public String getSend() {
        return getString("send");
    }

    public String getOptions() {
        return getString("options");
    }

    /**
     * The JSONObject is turned into its text form by string concatenation before storing, which
     * keeps the value a string for getOptions. A null argument is stored as the four-letter text
     * "null" rather than removing the key.
     */
    public void setOptions(JSONObject options) {
        try {
            json.put("options", options + "");
        } catch (JSONException e) {
        }
    }

    public String getPattern() {
        return getString("pattern");
    }

    public String getOptionKey() {
        return getString("optionKey");
    }

    /**
     * Overwrites the url in place. Callers holding this instance see the new value on their next
     * getUrl.
     */
    public void setUrl(String url) {
        try {
            json.put("url", url);
        } catch (JSONException e) {
        }
    }

    public int getStartIndex() {
        return getInt("startIndex");
    }

    /**
     * Overwrites startIndex in place. getStartIndex then returns this value instead of the default
     * 0.
     */
    public void setStartIndex(int index) {
        try {
            json.put("startIndex", index);
        } catch (JSONException e) {
        }
    }
}
