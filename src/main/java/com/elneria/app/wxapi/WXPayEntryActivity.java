/*
 * Receives WeChat Open SDK callbacks and turns a payment response into a JSON result. The SDK
 * client is built in onCreate and handles both the launching intent and any later one, calling
 * back onReq or onResp. onResp maps the error code to a pay-callback code, stores the JSON in the
 * application-wide item store, and closes the activity.
 */
package com.elneria.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elneria.app.Event.CommonEvent;
import com.elneria.app.Event.KeyValueEvent;
import com.elneria.app.Event.PayWePayEvent;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.View.MyApplication;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate with the app id read through KeyValueEvent; onNewIntent uses it, so it must
     * be created first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册Api
        api = WXAPIFactory.createWXAPI(this, KeyValueEvent.getData(this, PayWePayEvent.APP_ID_NAME));
        api.handleIntent(getIntent(), WXPayEntryActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this newer callback
        // instead of the launching one.
        setIntent(intent);
        api.handleIntent(intent, WXPayEntryActivity.this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.d(baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String returnCode = CommonEvent.PAY_CALLBACK_FAIL;
        String errMsg = "";
        String payTradeNo = CommonUtil.string(baseResp.transaction);
        String openId = CommonUtil.string(baseResp.openId);


        // Any other errCode keeps the default "fail" with an empty errMsg; only ERR_COMM copies
        // errStr.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            returnCode = CommonEvent.PAY_CALLBACK_SUCCESS;
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            returnCode = CommonEvent.PAY_CALLBACK_CANCEL;
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
            returnCode = CommonEvent.PAY_CALLBACK_FAIL;
            errMsg = baseResp.errStr;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("returnCode", returnCode);
            json.put("errMsg", errMsg);
            json.put("payTradeNo", payTradeNo);
            json.put("openId", openId);

            // A cancelled payment, for example, is stored here as returnCode PAY_CALLBACK_CANCEL
            // with an empty errMsg.
            MyApplication.init().setItem(MyApplication.GLOBAL_WE_CHAT_PAY, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, so the activity always closes, though in that case no
        // result is stored.
        finish();

    }
}
