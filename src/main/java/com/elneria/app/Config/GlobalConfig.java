/*
 * Holds the top-level settings as a JSON object read through typed getters inherited from Config.
 * The static config() builds a default object that nests the header defaults from
 * HeaderConfig.config() and the footer defaults from FooterConfig.config(). The one-argument
 * constructors pass those defaults to Config along with the caller's object or JSON text.
 * getHeader and getFooter re-wrap the nested "header" and "footer" objects in their own config
 * classes, so a lookup runs from here down through HeaderConfig to its section classes.
 */
package com.elneria.app.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig extends Config {
    public GlobalConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public GlobalConfig(JSONObject obj,String json){ super(obj,json); }
    public GlobalConfig(JSONObject newObj){ super(config(),newObj); }
    public GlobalConfig(String json){ super(config(),json); }

    /**
     * A new object is built on every call, so changing one result never touches another. The catch
     * only absorbs a JSONException from put; if one were thrown, the keys added before it would
     * still be returned.
     */
    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("version", "1.0");
            obj.put("startIndex", 0);
            obj.put("lang", "zh-cn");
            obj.put("css", "");
            obj.put("header", HeaderConfig.config());
            obj.put("footer", FooterConfig.config());
            obj.put("openRegex", new JSONArray());
            obj.put("openOptions", new JSONObject());
            obj.put("openIgnoreRegex", new JSONArray());
            obj.put("cacheExtensions", new JSONArray());
        } catch (JSONException e) {}
        return obj;
    }

    public HeaderConfig getHeader(){
        // Each call builds a new HeaderConfig around the stored "header" object. Its one-argument
        // constructor pairs that object with the HeaderConfig.config() defaults.
        return new HeaderConfig(getJSONObject("header"));
    }

    public FooterConfig getFooter(){
        return new FooterConfig(getJSONObject("footer"));
    }

    public String getVersion(){
        return getString("version");
    }

    public String getLang(){
        return getString("lang");
    }

    public int getStartIndex(){
        return getInt("startIndex");
    }

    public String getCss(){
        return getString("css");
    }

    public JSONArray getOpenRegex(){
        return getJSONArray("openRegex");
    }

    public JSONArray getOpenIgnoreRegex(){
        return getJSONArray("openIgnoreRegex");
    }

    public JSONObject getOpenOptions(){
        return getJSONObject("openOptions");
    }

    public JSONArray getCacheExtensions(){
        return getJSONArray("cacheExtensions");
    }
}
