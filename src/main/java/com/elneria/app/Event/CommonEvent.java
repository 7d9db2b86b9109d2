/*
 * Static helpers that connect native Android actions to the web page through named bridge
 * handlers. They cover closing a child activity with data, pull-to-refresh callbacks, the contacts
 * picker, payment results, a language-dependent font and direct dialing. Several methods work in
 * pairs: closeActivity sets the result that childActivityCallback forwards in the parent, and
 * openTelList starts the picker under REQUEST_TEL_LIST whose result telListCallback turns into
 * JSON. The permission-guarded methods bind a retry callback before checking, so a grant runs them
 * again.
 */
package com.elneria.app.Event;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.TextView;
import android.widget.Toast;

import com.elneria.app.Config.PullAbleConfig;
import com.elneria.app.Extend.View.PullAbleView.PullAbleLayout;
import com.elneria.app.Extend.View.PullAbleView.PullAbleWebView;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.View.MainView;
import com.elneria.app.View.MyApplication;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonEvent {

    /**
     * 定义一些常用状态码，代表充值结果
     */
    public static final String PAY_CALLBACK_SUCCESS = "success";
    /**
     * payCallback includes returnMsg only when the code equals PAY_CALLBACK_FAIL.
     */
    public static final String PAY_CALLBACK_FAIL = "fail";
    public static final String PAY_CALLBACK_CANCEL = "cancel";

    /**
     * 关闭该页面，并且回传数据
     * @param activity 主界面
     * @param data 浏览器数据
     * @return 是否回传成功
     */
    public static boolean closeActivity(MainView activity, String data){

        boolean can = true;
        // A task-root activity has no parent to return to, so it stays open and the method returns
        // false.
        if(activity.isTaskRoot())  can = false;
        else{
            Intent intent = new Intent();
            intent.putExtra("closeData" , data);
            // The "closeData" extra is what childActivityCallback reads and forwards.
            activity.setResult(MyApplication.RESULT_CODE_CLOSE_ACTIVITY, intent);

            // setResult is called before finish so the parent receives the code and data.
            activity.finish();
        }

        return can;
    }

    /**
     * 设置下拉刷新和上啦加载的状态
     * @param bridgeWebView 浏览器端
     * @param pullAbleView 视图
     * @param data 数据
     */
    public static void pullAbleCallback(final PullAbleWebView bridgeWebView, final PullAbleLayout pullAbleView, String data){
        // Each call sets the pull flags again and replaces the previous refresh listener.
        PullAbleConfig config = new PullAbleConfig(data);
        bridgeWebView.setIsPullDown(config.getDown());
        bridgeWebView.setIsPullUp(config.getUp());
        pullAbleView.setOnRefreshListener(new PullAbleLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullAbleLayout pullAbleLayout, boolean isPull) {
                // isPull reaches the page as the string "true" or "false".
                bridgeWebView.callHandler("pullAbleDownCallback", isPull+"", CommonUtil.callBackFunction());
            }
            @Override
            public void onLoadMore(PullAbleLayout pullAbleLayout, boolean isPull) {
                bridgeWebView.callHandler("pullAbleUpCallback", isPull+"", CommonUtil.callBackFunction());
            }
        });
    }

    /**
     * 当唤醒通知的时候回传数据
     * @param bridgeWebView 浏览器串口
     */
    public static void wakeUpCallback(BridgeWebView bridgeWebView){
        if(bridgeWebView != null) {
            bridgeWebView.callHandler("wakeUpCallback", "", CommonUtil.callBackFunction());
        }
    }

    /**
     * 弹出android原生通讯录
     * @param mainView 主界面
     * @param context 上下文
     */
    public static void openTelList(final MainView mainView, final Context context){

        // A grant calls openTelList again; a denial shows a toast and opens nothing.
        mainView.bindPermissionsCallback(MainView.PERMISSIONS_CODE_READ_CONTACTS, new MainView.OnPermissionsCallback() {
            @Override
            public void success() {
                openTelList(mainView, context);
            }

            @Override
            public void error() {
                Toast.makeText(context, "您拒绝了请求通讯录权限申请", Toast.LENGTH_SHORT).show();
            }
        });

        if(mainView.checkPermission(Manifest.permission.READ_CONTACTS, MainView.PERMISSIONS_CODE_READ_CONTACTS, "系统请求访问通讯录权限")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(ContactsContract.Contacts.CONTENT_URI);
            mainView.startActivityForResult(intent, MyApplication.REQUEST_TEL_LIST);
        }
    }

    /**
     * 获取联系人返回数据，table表
     * @param context 上下文
     * @param bridgeWebView 浏览器终端
     * @param resultCode 返回结果
     * @param data 选中的联系人数据
     */
    public static void telListCallback(Context context, BridgeWebView bridgeWebView, int resultCode, Intent data){
        if(resultCode == Activity.RESULT_OK){
            ContentResolver contentResolver = context.getContentResolver();
            // Only the first row of the picked contact is read, for its display name and id.
            Cursor cursor = contentResolver.query(data.getData(),null,null,null,null);
            String contactName = "",number = "",contactId = "";
            if(cursor !=null && cursor.moveToNext()){
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            }
            if(cursor != null){
                cursor.close();
            }
            // When no contact row was found the id is still "", so the phone query is skipped and
            // the page gets an empty name and tel; with several numbers only the first row is
            // used.
            if(!contactId.equals("")) {
                Cursor numberCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                if (numberCursor != null && numberCursor.moveToNext()) {
                    number = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                if (numberCursor != null) {
                    numberCursor.close();
                }
            }
            JSONObject json = new JSONObject();
            try {
                json.put("name", contactName.trim());
                // Spaces are removed from the number, e.g. "138 0000 0000" becomes "13800000000".
                json.put("tel", number.replace(" ",""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bridgeWebView.callHandler("telListCallback", json+"", CommonUtil.callBackFunction());
        }
    }

    /**
     * 将其他页面的返回数据转发回去
     * @param bridgeWebView 浏览器端
     * @param resultCode 返回结果
     * @param data 数据
     */
    public static void childActivityCallback(BridgeWebView bridgeWebView, int resultCode, Intent data){
        if (data!=null){
            Bundle bundle = data.getExtras();
            if(bundle!=null){
                // getString yields null when the child set no "closeData" extra, and that null is
                // what gets forwarded.
                String returnData = bundle.getString("closeData");
                bridgeWebView.callHandler("childActivityCallback", returnData, CommonUtil.callBackFunction());
            }
        }
    }

    /**
     * 支付回调
     * @param bridgeWebView 浏览器端
     * @param returnCode 结果码
     * @param payType 支付类型
     * @param payTradeNo 交易号
     * @param extraParams 额外参数
     * @param returnMsg 错误消息
     */
    public static void payCallback(BridgeWebView bridgeWebView, String returnCode, String payType, String payTradeNo, String extraParams, String returnMsg){
        JSONObject json = new JSONObject();
        try{
            json.put("returnCode", returnCode);
            // For example, returnCode "cancel" sends an empty returnMsg even if a message was
            // passed in.
            json.put("returnMsg", returnCode.equals(PAY_CALLBACK_FAIL)?returnMsg:"");
            json.put("payTradeNo", payTradeNo);
            json.put("extraParams", extraParams);
            json.put("payType", payType);
            LogUtils.d("回传了参数："+json);
            bridgeWebView.callHandler("payCallback", ""+json, CommonUtil.callBackFunction());
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads "font/<lang>.ttf" from assets only for "zh-hy" and "zh-wy"; any other language returns
     * null, and callers then keep the default font.
     */
    public static Typeface getPublicTypeFace(Context context){
        Typeface typeface = null;
        String langStr = CommonUtil.string((String) MyApplication.init().getItem(MyApplication.GLOBAL_LANG));
        switch (langStr){
            case "zh-hy":
            case "zh-wy":
                typeface = Typeface.createFromAsset(context.getAssets(), "font/"+langStr+".ttf");
                break;
        }
        return typeface;
    }

    public static int getPublicTypeFaceResize(int size){
        // Fixed reduction of 4, e.g. 16 becomes 12.
        return size-4;
    }

    /**
     * The return value tells setTextViewFontTypeSize whether a custom typeface was applied and the
     * size should shrink.
     */
    public static boolean setTextViewFontTypeFace(TextView textView, Context context){
        boolean resize = false;
        Typeface typeface = getPublicTypeFace(context);
        if(typeface != null){
            resize = true;
            textView.setTypeface(typeface);
        }
        return resize;
    }

    public static void setTextViewFontTypeSize(boolean resize, TextView textView, Context context){
        if(resize) {
            // The current size is in pixels, so it is converted to sp, reduced by 4 and set back
            // through setTextSize, which reads sp. Calling it twice shrinks the text twice.
            textView.setTextSize(getPublicTypeFaceResize(CommonUtil.pxToSp(context, textView.getTextSize())));
        }
    }

    public static void callPhone(final String tel, final Context context, final MainView mainView){
        mainView.bindPermissionsCallback(MainView.PERMISSIONS_CODE_CALL_PHONE, new MainView.OnPermissionsCallback() {
            @Override
            public void success() {
                callPhone(tel, context, mainView);
            }

            @Override
            public void error() {
                Toast.makeText(context, "您拒绝了拨打电话的权限请求", Toast.LENGTH_SHORT).show();
            }
        });
        if(mainView.checkPermission(Manifest.permission.CALL_PHONE, MainView.PERMISSIONS_CODE_CALL_PHONE, "系统请求直接拨打电话权限")) {
            // tel is parsed as it stands, so it must already be a full URI such as "tel:10086".
            // ACTION_CALL dials directly, which is why CALL_PHONE is checked first.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
            mainView.startActivity(intent);
        }
    }

}
