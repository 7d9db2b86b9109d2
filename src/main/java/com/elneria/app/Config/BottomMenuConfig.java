/*
 * Bottom menu options merged over the defaults from config(): an empty title, a default cancel
 * text and an empty list. Each getter reads one key through Config's lookups.
 */
package com.elneria.app.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom menu: an empty title or cancel text hides that part.
 */
public class BottomMenuConfig extends Config {
    public BottomMenuConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public BottomMenuConfig(JSONObject obj,String json){ super(obj,json); }
    public BottomMenuConfig(JSONObject newObj){ super(config(),newObj); }
    public BottomMenuConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", "");
            obj.put("cancel", "取消");
            obj.put("list", new JSONArray());
        } catch (JSONException e) {}
        return obj;
    }

    public String getTitle(){
        return getString("title");
    }

    public String getCancel(){
        return getString("cancel");
    }

    public JSONArray getList(){
        // null when the page sends list as something other than an array, because the merge then
        // replaces the default array.
        return getJSONArray("list");
    }
}
