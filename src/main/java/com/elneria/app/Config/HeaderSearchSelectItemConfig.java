/*
 * One entry of the search select list: a name and a value, both empty text by default, held in
 * Config and read through typed getters.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderSearchSelectItemConfig extends Config {
    public HeaderSearchSelectItemConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderSearchSelectItemConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderSearchSelectItemConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderSearchSelectItemConfig(String json){ super(config(),json); }

    /**
     * A new default object is built on every call, so each item keeps its own defaults.
     */
    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", "");
            obj.put("value", "");
        } catch (JSONException e) {}
        return obj;
    }

    public String getName(){
        return getString("name");
    }

    public String getValue(){
        return getString("value");
    }
}
