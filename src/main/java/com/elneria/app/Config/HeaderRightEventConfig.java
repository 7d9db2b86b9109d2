/*
 * Describes the right control's event as a type string and a list array, both empty by default.
 * HeaderRightConfig embeds these defaults under its "event" key.
 */
package com.elneria.app.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderRightEventConfig extends Config {
    public HeaderRightEventConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderRightEventConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderRightEventConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderRightEventConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "");
            obj.put("list", new JSONArray());
        } catch (JSONException e) {}
        return obj;
    }

    public String getType(){
        return getString("type");
    }

    /**
     * The array's entries are neither typed nor checked here; callers decide how to read them.
     */
    public JSONArray getList(){
        return getJSONArray("list");
    }
}
