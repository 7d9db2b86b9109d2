/*
 * Wraps a single "list" array, empty by default, passed to Config together with the caller's
 * object or JSON text.
 */
package com.elneria.app.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderRightMenuConfig extends Config {
    public HeaderRightMenuConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderRightMenuConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderRightMenuConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderRightMenuConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("list", new JSONArray());
        } catch (JSONException e) {}
        return obj;
    }

    /**
     * Returns the array without wrapping its entries. A caller can build a
     * HeaderRightMenuItemConfig from each entry that is a JSONObject.
     */
    public JSONArray getList(){
        return getJSONArray("list");
    }
}
