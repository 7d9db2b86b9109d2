/*
 * Modal dialog that shows a pending message in a rounded, translucent box. onCreate inflates the
 * layout, styles the box and sets the default text. setMessage then replaces that text, or hides
 * it when given an empty string.
 */
package com.elneria.app.Extend.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.app.R;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.Util.RadiusUtil;

public class PendingDialogView extends Dialog {
	
	private LinearLayout modalPending;
	private TextView textView;
	
	public PendingDialogView(Context context) {
		super(context,R.style.pendingDialogView);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modal_pending);
		RadiusUtil radius = new RadiusUtil(CommonUtil.dpToPx(getContext(), 5.0F), false, 0x99000000);
		
		modalPending = findViewById(R.id.modalPending);
		CommonUtil.setBackgroundDrawable(modalPending, radius);
		
		textView = findViewById(R.id.message);
        textView.setText(R.string.pending);
	}
	
	/**
	 * textView and modalPending are assigned in onCreate, so call this only after the dialog has
	 * been created, for example by show(); a null message throws a NullPointerException.
	 */
	public void setMessage(String message) {
		if(message.equals("")) {
			textView.setVisibility(View.GONE);
			// With the text hidden, a minimum width keeps the box from shrinking to its other
			// content.
			modalPending.setMinimumWidth(90);
		} else {
			textView.setText(message);
		}
	}
	
}
