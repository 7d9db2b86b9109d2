/*
 * Scanner options merged over the defaults from config(): texts for the flash button's two states,
 * the scan colour as an ARGB hex string and the tip for the frame. Each getter returns its key's
 * text.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Texts and scan colour of the ID card scanner.
 */
public class CardScanConfig extends Config {
    public CardScanConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public CardScanConfig(JSONObject obj,String json){ super(obj,json); }
    public CardScanConfig(JSONObject newObj){ super(config(),newObj); }
    public CardScanConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("lightOpenText", "打开闪光灯");
            obj.put("lightCloseText", "关闭闪光灯");
            // An #AARRGGBB string, where the leading FF means fully opaque.
            obj.put("color", "#FF00FF00");
            obj.put("scanTip", "请将身份证正面放入框内");
        } catch (JSONException e) {}
        return obj;
    }

    public String getLightOpenText(){
        return getString("lightOpenText");
    }

    public String getLightCloseText(){
        return getString("lightCloseText");
    }

    public String getColor(){
        return getString("color");
    }

    public String getScanTip(){
        return getString("scanTip");
    }
}
