/*
 * Starts an Alipay app payment from a JSON config and reports the result through
 * CommonEvent.payCallback. pay() parses the config and passes its sign string to goPay. goPay runs
 * the blocking PayTask.payV2 call on a new thread and posts the result map to mHandler. The
 * handler maps resultStatus to a success, cancel or fail code, with a trade number or an error
 * message.
 */
package com.elneria.app.Event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.elneria.app.Config.PayAliPayConfig;
import com.elneria.app.Extend.Plugin.AliPay.PayResult;
import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lidroid.xutils.util.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAliPayEvent extends Event {

    /**
     * Read by the handler when the result arrives, for its extra params. It holds whichever config
     * the latest pay() stored.
     */
    private PayAliPayConfig payConfig;

    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    //支付宝回执
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo   = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Each outcome starts as a failure with empty trade number and message. Only
                    // the branches below change it.
                    String payResultCode = CommonEvent.PAY_CALLBACK_FAIL;
                    String payTradeNo = "";
                    String payErrMsg = "";
                    String paySDK = "alipay";
                    // 判断resultStatus 为9000则代表支付成功
                    LogUtils.d(resultInfo);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        try {
                            // Success requires both the "alipay_trade_app_pay_response" object and
                            // its "trade_no". If either is missing, the JSONException branch
                            // reports a failure even with status 9000.
                            JSONObject payInfo = new JSONObject(resultInfo);
                            payInfo = payInfo.getJSONObject("alipay_trade_app_pay_response");

                            payResultCode = CommonEvent.PAY_CALLBACK_SUCCESS;//支付成功
                            payTradeNo    = payInfo.getString("trade_no");//支付宝流水号
                        } catch (JSONException e) {
                            payResultCode = CommonEvent.PAY_CALLBACK_FAIL;
                        }
                    } else {
                        // payErrMsg is always empty at this point, so it always gets the
                        // unknown-error text. Statuses not listed below keep that text.
                        if (payErrMsg.equals("")) payErrMsg = "未知错误";
                        switch (resultStatus) {
                            case "4000": { payErrMsg = "订单支付失败"; break; }
                            // 6001 is the only status mapped to the cancel code. Every other
                            // non-9000 status reports a failure.
                            case "6001": { payErrMsg = "用户中途取消"; payResultCode = CommonEvent.PAY_CALLBACK_CANCEL; break; }
                            case "6002": { payErrMsg = "网络连接出错"; break; }
                            case "6004": { payErrMsg = "支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态\n"; break; }
                            case "5000": { payErrMsg = "重复请求"; break; }
                            case "8000": { payErrMsg = "正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态"; break; }
                        }
                    }
                    // Exactly one callback is sent per payment result, carrying the config's extra
                    // params back to the page.
                    CommonEvent.payCallback(locationView, payResultCode, paySDK, payTradeNo, payConfig.getExtraParams(), payErrMsg);
                }
            }
        }
    };

    public PayAliPayEvent(Context context, MainView activity, BridgeWebView locationView) {
        super(context, activity, locationView);
    }

    public void pay(String jsonString) {
        this.payConfig = new PayAliPayConfig(jsonString);
        goPay(payConfig.getSign());
    }

    /**
     * 支付宝支付业务
     * @param orderInfo 支付宝订单信息
     */
    public void goPay(final String orderInfo) {
        // payV2 blocks until the payment UI finishes, so it must not run on the calling thread.
        // The result map goes back through mHandler.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask is built on the activity passed to the constructor, so this event needs
                // a non-null activity.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
