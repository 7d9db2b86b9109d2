/*
 * Header title settings: a name and a colour. The defaults are passed to Config alongside the
 * caller's object or JSON text.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderTitleConfig extends Config {
    public HeaderTitleConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderTitleConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderTitleConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderTitleConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", "");
            obj.put("color", "#FF000000");
        } catch (JSONException e) {}
        return obj;
    }

    public String getName(){
        return getString("name");
    }

    /**
     * Only an empty stored colour is replaced by defaultColor. The default "#FF000000" is
     * non-empty and so is returned as is.
     */
    public String getColor(String defaultColor) {
        String color = getString("color");
        return color.equals("") ? defaultColor : color;
    }
}
