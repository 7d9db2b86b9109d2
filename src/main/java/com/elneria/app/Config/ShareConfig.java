/*
 * Holds share settings: source name and address, title, link, description, image and comment.
 * config() gives every field except comment a placeholder default, and comment defaults to empty.
 * Each getter reads one field through getString, and getImage also rewrites the scheme.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享組態
 */
public class ShareConfig extends Config {
    public ShareConfig(JSONObject defaultObject, JSONObject newObject) {
        super(defaultObject, newObject);
    }

    public ShareConfig(JSONObject defaultObject, String jsonString) {
        super(defaultObject, jsonString);
    }

    public ShareConfig(JSONObject newObject) {
        super(config(), newObject);
    }

    public ShareConfig(String jsonString) {
        super(config(), jsonString);
    }

    /**
     * 組態項目
     * @return JSONObject
     */
    public static JSONObject config() {
        JSONObject json = new JSONObject();
        try {
            // The placeholders repeat: formName, title and desc share one store name, and formUrl
            // and link share one address, with image pointing under that address.
            json.put("formName", "示例商店");// 來源名稱
            json.put("formUrl", "http://www.shop.example");// 來源網址
            json.put("title", "示例商店");// 標題
            json.put("link", "http://www.shop.example");// 網址
            json.put("desc", "示例商店");// 描述
            json.put("image", "http://www.shop.example/logo.png");// 縮圖
            json.put("comment", "");// 留言
        } catch (JSONException e) {
        }
        return json;
    }

    public String getImage() {
        return getString("image").replace("https://", "http://");
    }

    public String getDesc() {
        return getString("desc");
    }

    public String getLink() {
        return getString("link");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getFormUrl() {
        return getString("formUrl");
    }

    public String getFormName() {
        return getString("formName");
    }

    public String getComment() {
        return getString("comment");
    }
}
