/*
 * One tab's options merged over config(): text, colours, sizes, icon name and url. The colour
 * getters take a fallback from the caller and return it when the merged value is the empty
 * default. Sizes default to 0, and header has no default key.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One footer tab. Empty colours fall back to the caller's value; sizes of 0 keep the layout's.
 * header (the tab's header over the global one) has no default, so it is null unless given.
 */
public class FooterItemConfig extends Config {
    public FooterItemConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public FooterItemConfig(JSONObject obj,String json){ super(obj,json); }
    public FooterItemConfig(JSONObject newObj){ super(config(),newObj); }
    public FooterItemConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("text", "");
            obj.put("color", "");
            obj.put("textColor", "");
            obj.put("textSize", 0);
            obj.put("icon", "");
            obj.put("iconColor", "");
            obj.put("iconSize", 0);
            obj.put("url", "");
        } catch (JSONException e) {}
        return obj;
    }

    public String getText(){
        return getString("text");
    }

    public String getColor(String defaultColor){
        // Example: with no color given, getColor("#FF999999") returns "#FF999999"; when the page
        // sends color "#FF0000FF", that value is returned instead.
        String color=getString("color");
        return color.equals("")?defaultColor:color;
    }

    public String getTextColor(String defaultColor){
        String textColor=getString("textColor");
        return textColor.equals("")?defaultColor:textColor;
    }

    public int getTextSize(){
        // 0 when the key is missing or not numeric, which leaves the layout's size in place.
        return getInt("textSize");
    }

    public String getIcon(){
        return getString("icon");
    }

    public String getIconColor(String defaultColor){
        String iconColor=getString("iconColor");
        return iconColor.equals("")?defaultColor:iconColor;
    }

    public int getIconSize(){
        return getInt("iconSize");
    }

    public String getUrl(){
        return getString("url");
    }

    public JSONObject getHeader(){
        // null when header is missing or not an object, since config() puts no header key.
        return getJSONObject("header");
    }
}
