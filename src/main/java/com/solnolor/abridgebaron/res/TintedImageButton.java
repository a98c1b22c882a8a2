/*
 * Image button that gives press feedback by tinting its image with BBA.tintColor on touch-down and
 * clearing the tint on touch-up, only while it is enabled.
 */
package com.solnolor.abridgebaron.res;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.solnolor.abridgebaron.BBA;

public class TintedImageButton extends ImageButton{
		public TintedImageButton(Context context, AttributeSet attrs) {
			super(context, attrs);
			super.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (view.isEnabled()) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageButton) view).setColorFilter(BBA.tintColor, PorterDuff.Mode.SRC_ATOP);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							((ImageButton) view).setColorFilter(null);
						}
					}
					// Returning false leaves the event unconsumed, so normal press and click
					// handling still run after the tint change.
					return false;
				}
			});
		}
}
