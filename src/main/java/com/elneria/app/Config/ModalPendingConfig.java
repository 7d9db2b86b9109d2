/*
 * Holds a single message text for a pending modal, empty by default. The default is passed to
 * Config together with the caller's object or JSON text.
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class ModalPendingConfig extends Config {
    public ModalPendingConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public ModalPendingConfig(JSONObject obj,String json){ super(obj,json); }
    public ModalPendingConfig(JSONObject newObj){ super(config(),newObj); }
    public ModalPendingConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("message", "");
        } catch (JSONException e) {}
        return obj;
    }

    /**
     * Returns the stored message as is, with no fallback for empty text.
     */
    public String getMessage(){
        return getString("message");
    }
}
