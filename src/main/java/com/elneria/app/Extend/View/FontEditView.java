/*
 * Edit field that applies the app's font setup. At construction it sets the typeface through
 * CommonEvent and keeps the returned flag, and once inflation finishes it passes that flag to the
 * font size step.
 */
package com.elneria.app.Extend.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elneria.app.Event.CommonEvent;

@SuppressLint("AppCompatCustomView")
public class FontEditView extends EditText {
	
	private boolean resize;
	private String lang;
	
	public FontEditView(Context context) {
		super(context);
		resize = false;
		init(context);
	}
    
	public FontEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resize = false;
        init(context);
    }
 
    public FontEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resize = false;
        init(context);
    }
    
    private void init(Context context) {
    	resize = CommonEvent.setTextViewFontTypeFace(this,context);
    }
    
	/**
	 * onFinishInflate runs only when the view is inflated from XML, so a view built in code gets
	 * the typeface but not the size step.
	 */
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		CommonEvent.setTextViewFontTypeSize(resize,this,getContext());
	}
}
