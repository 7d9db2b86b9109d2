/*
 * Settings for the header's back control: visibility, text, colours, sizes, an icon, and a type
 * string with constants TYPE_CLICK and TYPE_BACK, where TYPE_BACK is the default. The defaults
 * from config() go to Config together with the caller's object or JSON text. Each colour getter
 * takes a fallback from its caller.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderBackConfig extends Config {
    public static final String TYPE_CLICK = "click";
    public static final String TYPE_BACK = "back";
    public HeaderBackConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderBackConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderBackConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderBackConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("show", false);
            obj.put("text", "");
            obj.put("color", "#FF000000");
            obj.put("size", 0);
            obj.put("icon", "");
            obj.put("iconSize", 0);
            obj.put("iconColor", "#FF000000");
            obj.put("type", HeaderBackConfig.TYPE_BACK);
        } catch (JSONException e) {}
        return obj;
    }

    public boolean getShow(){
        return getBoolean("show");
    }

    public String getText(){
        return getString("text");
    }

    /**
     * Returns defaultColor only when the stored text is exactly empty. "#FF000000" or any other
     * non-empty text comes back unchanged and is not checked as a colour.
     */
    public String getColor(String defaultColor){
        String color=getString("color");
        return color.equals("")?defaultColor:color;
    }

    public int getSize(){
        return getInt("size");
    }

    public String getIcon(){
        return getString("icon");
    }

    /**
     * Uses the same empty-string fallback as getColor, applied to the "iconColor" key.
     */
    public String getIconColor(String defaultColor){
        String iconColor=getString("iconColor");
        return iconColor.equals("")?defaultColor:iconColor;
    }

    public int getIconSize(){
        return getInt("iconSize");
    }

    public String getType(){
        return getString("type");
    }
}
