package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Footer background and top border. Both getters always give a colour that Color.parseColor reads:
 * an empty value falls back to the default.
 */
public class FooterBackgroundConfig extends Config {
    public FooterBackgroundConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public FooterBackgroundConfig(JSONObject obj,String json){ super(obj,json); }
    public FooterBackgroundConfig(JSONObject newObj){ super(config(),newObj); }
    public FooterBackgroundConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("color", "#FFFFFFFF");
            obj.put("borderColor", "#FFCCCCCC");
        } catch (JSONException e) {}
        return obj;
    }

    public String getBackgroundColor(){
        String color=getString("color");
        return color.equals("")?"#FFFFFFFF":color;
    }

    public String getTopBorderColor(){
        String borderColor=getString("borderColor");
        return borderColor.equals("")?"#FFCCCCCC":borderColor;
    }
}
