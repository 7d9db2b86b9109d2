/*
 * Selected-tab colours merged over config(): color defaults to black and iconColor to empty. Both
 * getters return the caller's fallback when the merged value is "".
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Colours of the selected tab. An empty iconColor falls back to the caller's value (the selected
 * text colour).
 */
public class FooterSelectedConfig extends Config {
    public FooterSelectedConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public FooterSelectedConfig(JSONObject obj,String json){ super(obj,json); }
    public FooterSelectedConfig(JSONObject newObj){ super(config(),newObj); }
    public FooterSelectedConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("color", "#FF000000");
            obj.put("iconColor", "");
        } catch (JSONException e) {}
        return obj;
    }

    public String getColor(String defaultColor){
        String color=getString("color");
        return color.equals("")?defaultColor:color;
    }

    public String getIconColor(String defaultColor){
        // Example: with the defaults, getIconColor(getColor(x)) first gets "#FF000000" from color,
        // then returns it because iconColor is "", so the icon follows the selected text colour.
        String iconColor=getString("iconColor");
        return iconColor.equals("")?defaultColor:iconColor;
    }
}
