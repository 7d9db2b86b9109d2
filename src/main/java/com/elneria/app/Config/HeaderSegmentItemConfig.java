/*
 * One segment entry, a name and a value, both empty text by default. It has the same shape as
 * HeaderSearchSelectItemConfig.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderSegmentItemConfig extends Config {
    public HeaderSegmentItemConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderSegmentItemConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderSegmentItemConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderSegmentItemConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", "");
            obj.put("value", "");
        } catch (JSONException e) {}
        return obj;
    }

    /**
     * Reads "name" through getString.
     */
    public String getName(){
        return getString("name");
    }

    public String getValue(){
        return getString("value");
    }
}
