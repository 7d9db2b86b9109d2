/*
 * Settings for the header's segment control: visibility, an item list, selected and background
 * colours, a size and a radius. getBackgroundColor and getSelectedColor take no fallback and
 * return the stored text even when it is empty.
 */
package com.elneria.app.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderSegmentConfig extends Config {
    public HeaderSegmentConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderSegmentConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderSegmentConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderSegmentConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("show", false);
            obj.put("list", new JSONArray());
            obj.put("selectedColor", "#FF454545");
            obj.put("bgColor", "#FFFFFFFF");
            obj.put("size", 0);
            obj.put("radius", 0);
        } catch (JSONException e) {}
        return obj;
    }

    public int getRadius(){
        return getInt("radius");
    }

    public int getSize(){
        return getInt("size");
    }

    public String getBackgroundColor(){
        return getString("bgColor");
    }

    public String getSelectedColor(){
        return getString("selectedColor");
    }

    /**
     * Entries are returned unwrapped. A caller can wrap each entry that is an object in
     * HeaderSegmentItemConfig.
     */
    public JSONArray getList(){
        return getJSONArray("list");
    }

    public boolean getShow(){
        return getBoolean("show");
    }
}
