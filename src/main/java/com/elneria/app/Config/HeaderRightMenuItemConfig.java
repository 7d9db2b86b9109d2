/*
 * One right-menu entry: a name, an icon and an icon size, each defaulting to empty text, read
 * through getters inherited from Config.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderRightMenuItemConfig extends Config {
    public HeaderRightMenuItemConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderRightMenuItemConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderRightMenuItemConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderRightMenuItemConfig(String json){ super(config(),json); }

    /**
     * A new default object is built on every call, so each item wrapper starts from its own copy
     * of the defaults.
     */
    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", "");
            obj.put("icon", "");
            obj.put("iconSize", "");
        } catch (JSONException e) {}
        return obj;
    }

    public String getName(){
        return getString("name");
    }

    public String getIcon(){
        return getString("icon");
    }

    public int getIconSize(){
        return getInt("iconSize");
    }
}
