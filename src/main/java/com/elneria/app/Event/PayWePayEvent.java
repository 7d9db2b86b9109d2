/*
 * Starts a WeChat payment from a JSON order string and later reports the payment result to the web
 * page. pay parses the string into a config kept in a field, and goPay saves the app id, creates
 * an SDK client for that id and sends the PayReq built from the config. callback reads that same
 * field to attach the order's extra parameters to the page notification, so pay has to run on this
 * instance before callback.
 */
package com.elneria.app.Event;

import android.content.Context;
import android.widget.Toast;

import com.elneria.app.Config.PayWePayConfig;
import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付 事件
 */
public class PayWePayEvent extends Event
{
    /**
     * Key that goPay passes to KeyValueEvent.setData, so the app id of the latest payment can be
     * read back under this name.
     */
    public static final String APP_ID_NAME = "payWePayAppId"; // APPID 保存的键名

    /**
     * Set only by pay and read by callback for the extra parameters sent back to the page.
     */
    private PayWePayConfig payConfig; // 微信支付配置

    public PayWePayEvent(Context context, MainView activity, BridgeWebView locationView)
    {
        super(context, activity, locationView);
    }

    private IWXAPI api;

    public void pay(String jsonString)
    {
        payConfig = new PayWePayConfig(jsonString);
        goPay(payConfig);
    }

    /**
     * 微信支付调起
     *
     * @param payConfig
     */
    public void goPay(PayWePayConfig payConfig)
    {
        String appId = payConfig.getAppId();
        KeyValueEvent.setData(context, APP_ID_NAME, appId); // 保存 APPID

        // A new client is created on every payment, using the app id from this order.
        api = WXAPIFactory.createWXAPI(context, appId); // 注册到微信

        // 如果没安装微信，进行提示
        if (!api.isWXAppInstalled())
        {
            Toast.makeText(activity, "没有安装微信", Toast.LENGTH_SHORT).show();
        }
        else
        {
            PayReq req = new PayReq();

            req.appId = payConfig.getAppId();
            req.partnerId = payConfig.getPartnerId();
            req.prepayId = payConfig.getPrepayId();
            req.nonceStr = payConfig.getNonceStr();
            req.timeStamp = payConfig.getTimestamp();
            req.packageValue = payConfig.getPackage();
            req.sign = payConfig.getSign();
            req.extData = payConfig.getExtData();

            // 判断调起微信支付是否成功
            if (!api.sendReq(req))
            {
                Toast.makeText(activity, "调起微信支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 微信支付结果回调
     * 解析结果并通知网页
     *
     * @param params
     */
    public void callback(String params)
    {
        LogUtils.d(params);

        // Defaults reach the page when params fails to parse; keys are read in order, so if
        // returnCode parses but errMsg is missing, the parsed code is sent with this default
        // message.
        String returnCode = CommonEvent.PAY_CALLBACK_FAIL;
        String errMsg = "支付异常";
        String payTradeNo = "";

        try
        {
            JSONObject jsonObject = new JSONObject(params);
            returnCode = jsonObject.getString("returnCode");
            errMsg = jsonObject.getString("errMsg");
            payTradeNo = jsonObject.getString("payTradeNo");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The channel name "wepay" tells the page which payment method produced this result.
        CommonEvent.payCallback(locationView, returnCode, "wepay", payTradeNo, payConfig.getExtraParams(), errMsg);
    }
}
