/*
 * Groups all header settings: one colour plus seven nested sections. config() builds its defaults
 * by embedding each section class's own config() result under the keys "title", "search",
 * "segment", "bg", "back", "right" and "bubble", so a fresh header default is a complete tree.
 * Each section getter wraps the stored sub-object in a new instance of the matching class. That
 * class's one-argument constructor supplies its own defaults to Config alongside the sub-object.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderConfig extends Config {
    public HeaderConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderConfig(String json){ super(config(),json); }

    /**
     * Each nested config() call returns a newly built object, so no two header defaults share a
     * section object.
     */
    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("color", "#FF000000");
            obj.put("title", HeaderTitleConfig.config());
            obj.put("search", HeaderSearchConfig.config());
            obj.put("segment", HeaderSegmentConfig.config());
            obj.put("bg", HeaderBackgroundConfig.config());
            obj.put("back", HeaderBackConfig.config());
            obj.put("right", HeaderRightConfig.config());
            obj.put("bubble",HeaderBubbleConfig.config());
        } catch (JSONException e) {}
        return obj;
    }

    public String getColor(){
        return getString("color");
    }

    /**
     * Each getter below pairs a key with one section class, here "title" with HeaderTitleConfig.
     * Renaming a key means changing it in config() as well, or the getter will read a different
     * entry from the one the defaults fill.
     */
    public HeaderTitleConfig getTitle(){
        return new HeaderTitleConfig(getJSONObject("title"));
    }

    public HeaderSearchConfig getSearch(){
        return new HeaderSearchConfig(getJSONObject("search"));
    }

    public HeaderSegmentConfig getSegment(){
        return new HeaderSegmentConfig(getJSONObject("segment"));
    }

    public HeaderBackgroundConfig getBg(){
        return new HeaderBackgroundConfig(getJSONObject("bg"));
    }

    public HeaderBackConfig getBack(){
        return new HeaderBackConfig(getJSONObject("back"));
    }

    public HeaderRightConfig getRight(){
        return new HeaderRightConfig(getJSONObject("right"));
    }

    public HeaderBubbleConfig getBubble(){return new HeaderBubbleConfig(getJSONObject("bubble"));}
}
