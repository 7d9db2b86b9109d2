/*
 * Settings for a modal alert: an OK value, a message and an alignment. The texts default to empty
 * and the alignment to "center", and all three are read through getString.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class ModalAlertConfig extends Config {
    public ModalAlertConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public ModalAlertConfig(JSONObject obj,String json){ super(obj,json); }
    public ModalAlertConfig(JSONObject newObj){ super(config(),newObj); }
    public ModalAlertConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("okVal", "");
            obj.put("align", "center");
            obj.put("message", "");
        } catch (JSONException e) {}
        return obj;
    }

    /**
     * Returns the "okVal" text as stored; an empty default is not replaced here.
     */
    public String getOkVal(){
        return getString("okVal");
    }

    public String getMessage(){
        return getString("message");
    }

    public String getAlign(){
        return getString("align");
    }
}
