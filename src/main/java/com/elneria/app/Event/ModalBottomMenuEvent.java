/*
 * Shows a bottom-anchored popup menu over the web view, built from a title, a cancel label and a
 * JSON array of options, and reports the user's choice to the page through the bridge handler
 * "modalBottomClickCallback". The config constructor stores the three values and calls execute(),
 * which inflates the layout, fills the list, sets up the title and cancel button, and finally
 * shows the popup. Item taps and the cancel button only record the outcome in type and
 * clickPosition and then dismiss. The dismiss listener undims the window and sends either the
 * chosen item or "cancel".
 */
package com.elneria.app.Event;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneria.app.Adapter.ModalBottomMenuAdapter;
import com.elneria.app.Config.BottomMenuConfig;
import com.elneria.app.Extend.View.EventListView;
import com.elneria.app.R;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONArray;

public class ModalBottomMenuEvent extends Event {

    //按钮类型常量
    private static int TYPE_CANCEL = 0;
    /**
     * The two outcomes the dismiss listener can report: a chosen item or a cancel.
     */
    private static int TYPE_CLICK = 1;

    private String titleText,
                   cancelText;

    /**
     * Starts as TYPE_CANCEL, so a dismissal not caused by an item tap, such as an outside touch or
     * back press, reports "cancel".
     */
    private int type = TYPE_CANCEL;

    //弹出时的父容器
    private View contentView;
    private PopupWindow popup;
    //内容区域
    private EventListView listView;
    private ModalBottomMenuAdapter adapter;
    private JSONArray options;
    //点击事件当前位置
    private int clickPosition;

    /**
     * Sets no menu data and shows nothing. titleText and cancelText must be set through the
     * setters before execute(), because initTitle and initCancelButton call equals on them.
     */
    public ModalBottomMenuEvent(Context context, MainView activity, BridgeWebView locationView) {
        super(context, activity, locationView);
    }

    public ModalBottomMenuEvent(Context context, MainView activity, BridgeWebView locationView, BottomMenuConfig params) {
        this(context, activity, locationView);
        setCancel(params.getCancel());
        setOptions(params.getList());
        setTitle(params.getTitle());
        execute();
    }

    /**
     * initList and the button listeners refer to popup before initPopupWindow assigns it. This
     * works because those listeners only fire after the popup is shown at the end of this
     * sequence.
     */
    public void execute() {
        //初始化模板
        contentView = View.inflate(context, R.layout.modal_bottom_menu, null);
        //内容区域初始化
        listView = contentView.findViewById(R.id.list);
        //适配器初始化
        adapter = new ModalBottomMenuAdapter(context);
        initList();
        initTitle();
        initCancelButton();
        initPopupWindow();
    }

    public ModalBottomMenuEvent setOptions(JSONArray options) {
        this.options = options;
        return this;
    }

    public ModalBottomMenuEvent setTitle(String title) {
        // The title passes through CommonUtil.string, while setCancel stores its text exactly as
        // given.
        this.titleText = CommonUtil.string(title);
        return this;
    }

    public ModalBottomMenuEvent setCancel(String text) {
        this.cancelText = text;
        return this;
    }

    //初始化标题
    private void initTitle() {
        TextView title = contentView.findViewById(R.id.title);
        View titleLine = contentView.findViewById(R.id.titleLine);

        // An empty title hides both the title and its divider line, so no blank header row is
        // left.
        if (titleText.equals("")) {
            title.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(titleText);
            titleLine.setVisibility(View.VISIBLE);
        }
    }

    //初始化取消按钮
    private void initCancelButton() {
        TextView cancel = contentView.findViewById(R.id.cancel);
        View line       = contentView.findViewById(R.id.line);

        // An empty cancel label hides the button and its line. The click listener below is still
        // attached either way.
        if (cancelText.equals("")) {
            cancel.setVisibility(View.GONE);
            line  .setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The type must be set before dismiss(), because the dismiss listener reads it to
                // choose the reply.
                type = TYPE_CANCEL;
                popup.dismiss();
            }
        });
    }

    private void initList() {
        listView.setAdapter(adapter);
        // The value later sent to the page is adapter.getItem(clickPosition), so list positions
        // must line up with the order of this array.
        adapter.addData(options);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickPosition = position;
                type = TYPE_CLICK;
                popup.dismiss();
            }
        });

        // EventListView's own touch callbacks: onDown highlights the row, onUp clears it and
        // selects that row exactly like a normal item click, and onCancel only clears the
        // highlight.
        listView.setOnItemClickedListener(new EventListView.OnItemClickedListener() {
            public void onDown(View view, int position) {
                adapter.setItemEffect(view, position, true);
            }

            public void onUp(View view, int position) {
                adapter.setItemEffect(view, position, false);
                clickPosition = position;
                type = TYPE_CLICK;
                popup.dismiss();
            }

            public void onCancel(View view, int position) {
                adapter.setItemEffect(view, position, false);
            }
        });
    }

    private void initPopupWindow() {
        //构建弹出窗
        popup = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //设置动画
        popup.setAnimationStyle(R.style.PopupAnimation3);
        // Focusable plus outside-touchable with a background drawable lets a touch outside the
        // menu dismiss it. That path leaves type at TYPE_CANCEL.
        popup.setClippingEnabled(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        //弹出
        popup.showAtLocation(locationView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);

        //弹出时背景特效
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Dims the whole activity window to half opacity while the menu is open. The dismiss
        // listener restores it to 1.0.
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);

        //关闭时特效撤销,回传结果
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);

                if (type == TYPE_CLICK) {
                    // Concatenating with "" turns the adapter item into its string form before it
                    // is sent.
                    locationView.callHandler("modalBottomClickCallback", "" + adapter.getItem(clickPosition) , CommonUtil.callBackFunction());
                } else {
                    locationView.callHandler("modalBottomClickCallback", "cancel" , CommonUtil.callBackFunction());
                }
            }
        });
    }
}
