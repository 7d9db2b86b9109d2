/*
 * Settings for a modal confirm: the same keys as the alert plus "cancelVal". All texts default to
 * empty and the alignment defaults to "center".
 */
package com.elneria.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class ModalConfirmConfig extends Config {
    public ModalConfirmConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public ModalConfirmConfig(JSONObject obj,String json){ super(obj,json); }
    public ModalConfirmConfig(JSONObject newObj){ super(config(),newObj); }
    public ModalConfirmConfig(String json){ super(config(),json); }

    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("okVal", "");
            obj.put("cancelVal", "");
            obj.put("align", "center");
            obj.put("message", "");
        } catch (JSONException e) {}
        return obj;
    }

    public String getOkVal(){
        return getString("okVal");
    }

    /**
     * Returns the stored "cancelVal" text without any fallback, so it is empty unless a value is
     * supplied.
     */
    public String getCancelVal(){
        return getString("cancelVal");
    }

    public String getMessage(){
        return getString("message");
    }

    public String getAlign(){
        return getString("align");
    }
}
