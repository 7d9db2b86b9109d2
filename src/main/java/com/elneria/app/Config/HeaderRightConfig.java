/*
 * Settings for the header's right-hand control: visibility, text, alignment, size, an icon and
 * colours. It also holds an "event" sub-object whose defaults come from
 * HeaderRightEventConfig.config(). getEvent returns that sub-object as a raw JSONObject, so
 * callers wrap it themselves, for example in HeaderRightEventConfig.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderRightConfig extends Config {
    public HeaderRightConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderRightConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderRightConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderRightConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("show", false);
            obj.put("text", "");
            obj.put("color", "#FF000000");
            obj.put("align", "left");
            obj.put("size", 0);
            obj.put("icon", "");
            obj.put("iconSize", 0);
            obj.put("iconColor", "#FF000000");
            obj.put("event", HeaderRightEventConfig.config());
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
     * An empty stored colour yields defaultColor. Any other value, such as "#FF000000", is
     * returned unchanged.
     */
    public String getColor(String defaultColor){
        String color=getString("color");
        return color.equals("")?defaultColor:color;
    }

    public String getAlign(){
        return getString("align");
    }

    public int getSize(){
        return getInt("size");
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

    /**
     * Returns the JSONObject itself rather than a config wrapper, so the caller reads its "type"
     * and "list" keys directly.
     */
    public JSONObject getEvent(){
        return getJSONObject("event");
    }
}
