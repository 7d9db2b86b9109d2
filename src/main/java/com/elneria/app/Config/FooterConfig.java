/*
 * Footer options merged over config(). The nested bg and selected objects start from
 * FooterBackgroundConfig's and FooterSelectedConfig's defaults, so Config's recursive merge fills
 * in any keys the page omits. The getters hand back the raw nested JSON for callers to wrap in
 * those config classes.
 */
package com.elneria.app.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Footer tab bar. Hidden unless show is true, so a page opened without footer options has none.
 */
public class FooterConfig extends Config {
    public FooterConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public FooterConfig(JSONObject obj,String json){ super(obj,json); }
    public FooterConfig(JSONObject newObj){ super(config(),newObj); }
    public FooterConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("show", false);
            obj.put("color", "#FF999999");
            obj.put("bg", FooterBackgroundConfig.config());
            obj.put("list", new JSONArray());
            // Because the defaults are nested, a page can override one colour inside bg or
            // selected and keep the rest.
            obj.put("selected", FooterSelectedConfig.config());
        } catch (JSONException e) {}
        return obj;
    }

    public boolean getIsShow(){
        return getBoolean("show");
    }

    public String getColor(){
        return getString("color");
    }

    public JSONObject getBg(){
        // null only when the page sends bg as a non-object, which replaces the default rather than
        // merging into it.
        return getJSONObject("bg");
    }

    public JSONArray getList(){
        return getJSONArray("list");
    }

    public JSONObject getSelected(){
        return getJSONObject("selected");
    }
}
