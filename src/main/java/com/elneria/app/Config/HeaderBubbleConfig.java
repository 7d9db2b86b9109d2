/*
 * Settings for the header's bubble: visibility, size, text, and top and right margins. The
 * defaults from config() are passed to Config together with the caller's object or JSON text.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderBubbleConfig extends Config {
    public HeaderBubbleConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderBubbleConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderBubbleConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderBubbleConfig(String json){ super(config(),json); }

    /**
     * The "text" default is the string "0" rather than a number, which matches its reading through
     * getString. The size defaults to 10 and both margins default to 5.
     */
    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("show", false);
            obj.put("bgColor", "#FFFFFFFF");
            obj.put("color", "#FF000000");
            obj.put("size", 10);
            obj.put("text", "0");
            obj.put("marginRight", 5);
            obj.put("marginTop", 5);
        } catch (JSONException e) {}
        return obj;
    }

    public int getMarginTop(){
        return getInt("marginTop");
    }

    public int getMarginRight(){
        return getInt("marginRight");
    }

    public int getSize(){
        return getInt("size");
    }

    /**
     * Reads the "show" key.
     */
    public boolean getIsShow(){
        return getBoolean("show");
    }

    public String getText(){
        return getString("text");
    }


}
