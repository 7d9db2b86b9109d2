/*
 * Provides the native dialogs a web page can request through the bridge: an alert, a two-button
 * confirm, a toast, and one "pending" progress dialog that can be started, updated and closed.
 * Alert and confirm inflate a layout into an AlertDialog and give their buttons rounded
 * backgrounds through setEffect. On dismissal they call the handlers "alertOkCallback",
 * "confirmOkCallback" or "confirmCancelCallback" with empty data. The pending dialog is tracked
 * across calls in modalPending and modalPendingLock, so pendingStart opens at most one dialog at a
 * time.
 */
package com.elneria.app.Event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elneria.app.Config.ModalAlertConfig;
import com.elneria.app.Config.ModalConfirmConfig;
import com.elneria.app.Config.ModalPendingConfig;
import com.elneria.app.Config.ModalPendingUpdateConfig;
import com.elneria.app.Config.ModalToastConfig;
import com.elneria.app.Extend.View.PendingDialogView;
import com.elneria.app.R;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.Util.RadiusUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class ModalEvent extends Event {

    //按钮类型常量
    private static int TYPE_CANCEL  = 0;
    /**
     * Tells confirm's dismiss listener which button closed the dialog.
     */
    private static int TYPE_CONFIRM = 1;

    //按钮圆角参数
    private static int RADIUS = 5;

    //等待窗口
    private PendingDialogView modalPending;

    private int type = TYPE_CANCEL;
    /**
     * True from pendingStart until pendingClose, or until pendingUpdate finds the dialog no longer
     * showing. While it is true, pendingStart does nothing.
     */
    private boolean modalPendingLock = false;

    /**
     * No activity is passed to the base class, so nothing here may use it.
     */
    public ModalEvent(Context context, BridgeWebView locationView) {
        super(context, null, locationView);
    }

    /**
     * Any way of closing the alert, whether by its button or otherwise, ends in the single
     * "alertOkCallback".
     */
    public void alert(ModalAlertConfig params) {
        //初始化模板
        View view = View.inflate(context, R.layout.modal_alert, null);

        TextView showMessage     = view.findViewById(R.id.showMessage);
        Button   buttonConfirm      = view.findViewById(R.id.buttonConfirm);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();  //获取AlertDialog对象

        String okVal = params.getOkVal();
        // An empty okVal keeps the label defined in the layout.
        if (!okVal.equals("")) {
            buttonConfirm.setText(okVal);
        }

        // An empty align falls back to centered text. Any value other than left, right or center
        // leaves the layout's own gravity unchanged.
        String align = params.getAlign();
        if (align.equals("")) {
            align = "center";
        }

        switch (align) {
            case "left"  : showMessage.setGravity(Gravity.LEFT);   break;
            case "right" : showMessage.setGravity(Gravity.RIGHT);  break;
            case "center": showMessage.setGravity(Gravity.CENTER); break;
        }

        String message = params.getMessage();
        showMessage.setText(message);

        // A 1 in the array marks a corner to round and a 0 marks a square one. The alert's single
        // button rounds the last two corners in RadiusUtil.setRadius order.
        setEffect(buttonConfirm, false, new int[]{0, 0, 1, 1});

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Returning false leaves the event unconsumed, so the click listener still fires. DOWN
        // paints the pressed color and UP restores white.
        buttonConfirm.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setEffect(v, true, new int[]{0, 0, 1, 1});
                        break;
                    case MotionEvent.ACTION_UP:
                        setEffect(v, false, new int[]{0, 0, 1, 1});
                        break;
                }
                return false;
            }
        });
        // show() comes before setContentView because AlertDialog builds its own layout when first
        // shown, which would replace content set earlier.
        alertDialog.show();
        alertDialog.setContentView(view);

        //关闭时回传结果
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                locationView.callHandler("alertOkCallback" , "" , CommonUtil.callBackFunction());
            }
        });
    }

    public void confirm(ModalConfirmConfig params) {
        // Resets any choice left by a previous confirm on this instance, so only a tap on the
        // confirm button in this dialog reports OK.
        type = TYPE_CANCEL;
        //初始化模板
        View view = View.inflate(context, R.layout.modal_confirm, null);

        TextView showMessage     = view.findViewById(R.id.showMessage);
        Button   buttonConfirm   = view.findViewById(R.id.buttonConfirm);
        Button   buttonCancel    = view.findViewById(R.id.cancel);
        final AlertDialog confirmDialog = new AlertDialog.Builder(context).create();  //获取AlertDialog对象

        String okVal = params.getOkVal();
        if (!okVal.equals("")) {
            buttonConfirm.setText(okVal);
        }

        String cancelVal = params.getCancelVal();
        if (!cancelVal.equals("")) {
            buttonCancel.setText(cancelVal);
        }

        String align = params.getAlign();
        if (align.equals("")) {
            align = "center";
        }
        switch (align) {
            case "left"  : showMessage.setGravity(Gravity.LEFT);   break;
            case "right" : showMessage.setGravity(Gravity.RIGHT);  break;
            case "center": showMessage.setGravity(Gravity.CENTER); break;
        }

        String message = params.getMessage();
        showMessage.setText(message);

        // The two buttons each round one opposite corner, {0,0,0,1} and {0,0,1,0}, so together
        // they fill the dialog's bottom edge.
        setEffect(buttonConfirm, false, new int[]{0, 0, 0, 1});
        setEffect(buttonCancel,  false, new int[]{0, 0, 1, 0});

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                type = TYPE_CONFIRM;
                confirmDialog.dismiss();
            }
        });
        buttonConfirm.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setEffect(v, true, new int[]{0, 0, 0, 1});
                        break;
                    case MotionEvent.ACTION_UP:
                        setEffect(v, false, new int[]{0, 0, 0, 1});
                        break;
                }
                return false;
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                type = TYPE_CANCEL;
                confirmDialog.dismiss();
            }
        });
        buttonCancel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setEffect(v, true, new int[]{0, 0, 1, 0});
                        break;
                    case MotionEvent.ACTION_UP:
                        setEffect(v, false, new int[]{0, 0, 1, 0});
                        break;
                }
                return false;
            }
        });
        confirmDialog.show();
        confirmDialog.setContentView(view);

        //关闭时回传结果
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the confirm button sets TYPE_CONFIRM (confirm() resets it). Every other way
                // of closing reports confirmCancelCallback.
                if (type == TYPE_CONFIRM) {
                    locationView.callHandler("confirmOkCallback" , "" , CommonUtil.callBackFunction());
                } else {
                    locationView.callHandler("confirmCancelCallback" , "" , CommonUtil.callBackFunction());
                }
            }
        });
    }

    public void toast(ModalToastConfig params) {
        // getLong chooses between the long and short toast durations.
        if (params.getLong()) {
            Toast.makeText(context, params.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, params.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void pendingStart(ModalPendingConfig params) {
        pendingStart(params.getMessage());
    }

    public void pendingStart(String message) {
        // A start while the lock is set is ignored completely, including its message. Use
        // pendingUpdate to change the text of an open dialog.
        if (!modalPendingLock) {
            modalPendingLock = true;
            modalPending = new PendingDialogView(context);
            // Only outside touches are blocked here. The dialog is otherwise closed through
            // pendingClose.
            modalPending.setCanceledOnTouchOutside(false);
            modalPending.show();
            // The message is set after show(), on the dialog that is now displayed.
            modalPending.setMessage(message);
        }
    }

    public void pendingUpdate(ModalPendingUpdateConfig params) {
        pendingUpdate(params.getMessage());
    }

    public void pendingUpdate(String message) {
        if (modalPending != null) {
            // Re-syncs the lock with the real dialog state. If the dialog was closed some other
            // way, the next pendingStart can open a new one.
            modalPendingLock = modalPending.isShowing();
            modalPending.setMessage(message);
        }
    }

    public void pendingClose() {
        if (modalPending != null) {
            // modalPending is kept after dismissal, so later pendingUpdate calls still reach the
            // closed dialog but now set the lock to false.
            modalPendingLock = false;
            modalPending.dismiss();
        }
    }

    /**
     * The radius array is rewritten in place: each 1 becomes RADIUS dp in pixels and everything
     * else becomes 0. For example, at 3x density {0,0,1,1} becomes {0,0,15,15}. Reusing the array
     * would turn 15 into 0, which is why every caller passes a fresh literal.
     */
    private void setEffect(View view, boolean isActive, int[] radius) {
        RadiusUtil radiusUtil = new RadiusUtil(0, false, 0);
        // The pressed state uses a light grey fill and the normal state uses white.
        radiusUtil.setColor(isActive ? "#F3F3F3" : "#FFFFFF");
        if (radius.length > 0) {
            int mRadius = CommonUtil.dpToPx(context, RADIUS);
            for (int i = 0; i < radius.length; i++) {
                if (radius[i] == 1) {
                    radius[i] = mRadius;
                } else {
                    radius[i] = 0;
                }
            }
            radiusUtil.setRadius(radius[0], radius[1], radius[2], radius[3]);
        }
        CommonUtil.setBackgroundDrawable(view, radiusUtil);
    }
}
