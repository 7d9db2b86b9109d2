/*
 * Crop options merged over a 1:1 default. getInt gives 0 for a missing or non-numeric value, and
 * ImageEvent.box raises that to 1 before dividing.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crop aspect ratio, aspectX:aspectY (1:1 by default).
 */
public class CropConfig extends Config {
    public CropConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public CropConfig(JSONObject obj,String json){ super(obj,json); }
    public CropConfig(JSONObject newObj){ super(config(),newObj); }
    public CropConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("aspectX", 1);
            obj.put("aspectY", 1);
        } catch (JSONException e) {}
        return obj;
    }

    public int getAspectX(){
        return getInt("aspectX");
    }

    public int getAspectY(){
        return getInt("aspectY");
    }
}
