/*
 * Opens the ID-card scanner screen with texts and colour taken from the JSON config, and later
 * hands the scan result back to the web page. callback builds a JSON object from the result extras
 * and sends it to the "cardScanCallback" handler. The scanned image does not travel in the intent;
 * it is read from the key-value store under "cardScanImage".
 */
package com.elneria.app.Event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elneria.app.Config.CardScanConfig;
import com.elneria.app.Extend.View.CardScanView.CardScanView;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.View.MainView;
import com.elneria.app.View.MyApplication;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CardScanEvent extends Event{
    public CardScanEvent(Context context, MainView activity, BridgeWebView locationView) {
        super(context, activity, locationView);
    }

    public void start(String jsonString){
        CardScanConfig cardScanConfig = new CardScanConfig(jsonString);
        LogUtils.d("打开身份证扫描器");
        // These extra keys are what the scanner screen receives, so renaming one here breaks its
        // lookup.
        Intent intent = new Intent(context, CardScanView.class);
        intent.putExtra("lightOpenText", cardScanConfig.getLightOpenText());
        intent.putExtra("lightCloseText", cardScanConfig.getLightCloseText());
        intent.putExtra("scanColor", cardScanConfig.getColor());
        intent.putExtra("scanTipText", cardScanConfig.getScanTip());
        activity.startActivityForResult(intent, MyApplication.REQUEST_CARD_SCAN);
    }

    public void callback(int resultCode, Intent data){
        // Any result other than RESULT_OK, such as a cancelled scan, sends nothing to the page.
        if(resultCode == Activity.RESULT_OK){
            JSONObject returnData = new JSONObject();
            // If a put throws JSONException, callHandler is skipped and the page receives no
            // reply.
            try {
                returnData.put("cardNo", data.getStringExtra("cardNo"));
                returnData.put("name", data.getStringExtra("name"));
                returnData.put("address", data.getStringExtra("address"));
                returnData.put("birth", data.getStringExtra("birth"));
                returnData.put("sex", data.getStringExtra("sex"));
                returnData.put("nationality", data.getStringExtra("nationality"));
                returnData.put("image", KeyValueEvent.getData(context, "cardScanImage"));
                // The stored image is cleared once read, so the next scan cannot send back this
                // one.
                KeyValueEvent.setData(context, "cardScanImage", "");
                locationView.callHandler("cardScanCallback", returnData.toString(), CommonUtil.callBackFunction());
            } catch (JSONException e) {

            }
        }
    }
}
