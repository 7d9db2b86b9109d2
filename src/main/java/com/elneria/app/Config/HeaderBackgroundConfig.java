/*
 * Header background settings: a fill colour and a bottom border colour, both defaulting to
 * eight-digit hex text. Each getter reads its value under a key named differently from the getter,
 * "color" and "borderColor".
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderBackgroundConfig extends Config {
    public HeaderBackgroundConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderBackgroundConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderBackgroundConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderBackgroundConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("color", "#FFFFFFFF");
            obj.put("borderColor", "#FFCCCCCC");
        } catch (JSONException e) {}
        return obj;
    }

    public String getBackgroundColor(){
        return getString("color");
    }

    /**
     * An empty "borderColor" yields defaultBorderColor; any other text is returned as stored.
     */
    public String getBottomBorderColor(String defaultBorderColor){
        String borderColor=getString("borderColor");
        return borderColor.equals("")?defaultBorderColor:borderColor;
    }
}
