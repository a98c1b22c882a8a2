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
			// Tints the image on press and clears it on release, only while enabled. Returning
			// false lets the normal click and long-click handling still run.
			super.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg0.isEnabled()) {
						if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
							((ImageButton) arg0).setColorFilter(BBA.tintColor, PorterDuff.Mode.SRC_ATOP);
						} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
							((ImageButton) arg0).setColorFilter(null);
						}
					}
					return false;
				}
			});
		}
}
