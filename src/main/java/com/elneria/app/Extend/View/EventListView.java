/*
 * A single touch listener tracks the adapter position under the finger across events: the current
 * one, the previous one, and the one where the gesture went down. Down and move events over an
 * item report onDown for it. An up over the item where the gesture began reports onUp, and an up
 * elsewhere reports onCancel. When the finger leaves an item, that item gets onCancel.
 */
package com.elneria.app.Extend.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that reports touch down, up and cancel for the item under the finger.
 */ 
public class EventListView extends ListView {

	/**
	 * Positions from this event, the previous event and the last down event; all three start as
	 * INVALID_POSITION.
	 */
	private int touchIndex = INVALID_POSITION;
	private int beforeIndex = INVALID_POSITION;
	private int startIndex = INVALID_POSITION;

	public EventListView(Context context) {
		super(context);
	}

	public EventListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EventListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Installs a touch listener and replaces any listener set before; each callback gets the row
	 * view and its adapter position.
	 */
	public void setOnItemClickedListener(final OnItemClickedListener listener) {
		
        setOnTouchListener(new OnTouchListener() {
        	
        	public boolean onTouch(final View v, MotionEvent event) {
        		final boolean up;
        		
        		beforeIndex = touchIndex;
        		// pointToPosition returns INVALID_POSITION when no item is under the point. Positions
        		// are the adapter's; the row's child index is the position less the first visible one.
        		touchIndex = pointToPosition((int) event.getX(), (int) event.getY());
        		
        		if (event.getAction() == MotionEvent.ACTION_UP)  {
        			up = true;
        		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			up = false;
        			startIndex = touchIndex;
        		} else {
        			up = false;
        		}
        		
        		if(touchIndex > INVALID_POSITION) {
        			if (up) {
        				// For example, a down at position 3 and an up at position 5 report
        				// onCancel for 5, while a down and an up both at 3 report onUp for 3.
        				if (startIndex == touchIndex) {
        					listener.onUp(getChildAt(touchIndex - getFirstVisiblePosition()), touchIndex);
        				} else {
        					listener.onCancel(getChildAt(touchIndex - getFirstVisiblePosition()), touchIndex);
        				}
        			} else {
        				listener.onDown(getChildAt(touchIndex - getFirstVisiblePosition()), touchIndex);
        			}
        		}
        		// the finger left the previous item
        		if (beforeIndex > INVALID_POSITION) {
	        		if (beforeIndex != touchIndex) {
	        			listener.onCancel(getChildAt(beforeIndex - getFirstVisiblePosition()), beforeIndex);
	        		}
        		}
        		
        		// Returning true consumes every event, so the list's own touch handling, such as
        		// scrolling, does not run.
        		return true;
        	}
        	
        });
        

	}

	public interface OnItemClickedListener {
		public void onUp(View v, int index);

		public void onDown(View v, int index);
		
		public void onCancel(View v, int index);
	}

}
