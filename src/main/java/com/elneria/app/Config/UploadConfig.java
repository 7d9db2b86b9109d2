/*
 * Holds upload settings: server, query, the form field name, crop and compress switches, a nested
 * crop configuration, and target width and height. config() supplies the defaults, including a
 * field name of "file" and the output of CropConfig.config() for cropConfig. getWidth and
 * getHeight each fill a missing dimension from the other.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上傳組態
 */
public class UploadConfig extends Config {
    public UploadConfig(JSONObject defaultObject, JSONObject newObject) {
        super(defaultObject, newObject);
    }

    public UploadConfig(JSONObject defaultObject, String jsonString) {
        super(defaultObject, jsonString);
    }

    public UploadConfig(JSONObject newObject) {
        super(config(), newObject);
    }

    public UploadConfig(String jsonString) {
        super(config(), jsonString);
    }

    /**
     * 組態項目
     * @return JSONObject
     */
    public static JSONObject config() {
        JSONObject json = new JSONObject();
        try {
            json.put("server", "");// 伺服器
            json.put("query", "");// 查詢值
            json.put("uploadField", "file");// 上傳欄位
            json.put("crop", false);// 是否選擇裁切
            // A fresh default crop object is nested here, so getCropConfig reads an object rather
            // than a string.
            json.put("cropConfig", CropConfig.config());// 裁切組態
            json.put("cropShow", false);// 是否顯示裁切圖示
            // A value of 0 or below counts as unset for both dimensions, as getWidth and getHeight
            // show.
            json.put("width", 0);// 寬度
            json.put("height", 0);// 高度
            json.put("compress", false);// 是否圖片壓縮
        } catch (JSONException e) {
        }
        return json;
    }

    public boolean getCropIsShow() {// 是否顯示裁切圖示
        return getBoolean("cropShow");
    }

    public boolean getIsCompress() {// 圖片压缩
        return getBoolean("compress");
    }

    /**
     * A non-positive width borrows the height when the height is positive, otherwise it is 0. For
     * example, width 0 and height 200 gives 200, width -5 and height 0 gives 0, and width 300 is
     * returned as is whatever the height.
     */
    public int getWidth() {// 圖片宽度
        int width = getInt("width");
        int height = getInt("height");
        if (width <= 0) {
            if (height <= 0) {
                width = 0;
            } else {
                width = height;
            }
        }
        return width;
    }

    /**
     * This mirrors getWidth. Height 0 with width 150 gives 150, so a single positive dimension
     * yields a square, and both non-positive gives 0 for each.
     */
    public int getHeight() {// 圖片高度
        int width = getInt("width");
        int height = getInt("height");
        if (height <= 0) {
            if (width <= 0) {
                height = 0;
            } else {
                height = width;
            }
        }
        return height;
    }

    public boolean getIsCrop() {// 是否裁切
        return getBoolean("crop");
    }

    /**
     * 取得上傳欄位
     * @return String
     */
    public String getUploadField() {
        return getString("uploadField");
    }

    /**
     * 取得查詢值
     * @return String
     */
    public String getQuery() {
        return getString("query");
    }

    /**
     * 取得伺服器
     * @return String
     */
    public String getServer() {
        return getString("server");
    }

    /**
     * 取得裁切組態
     * @return JSONObject
     */
    public JSONObject getCropConfig() {
        return getJSONObject("cropConfig");
    }
}
