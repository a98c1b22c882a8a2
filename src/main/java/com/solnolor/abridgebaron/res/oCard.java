/*
 * Playing-card button that holds a rank bit, a suit index and a combined tag, and swaps between
 * face and back drawables when enabled or disabled. Touches tint the image while the card is
 * enabled and clickable. Ranks are single bits from 1 for the two up to 4096 for the ace, so
 * several ranks can be OR-ed into one mask.
 */
package com.solnolor.abridgebaron.res;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.R;

public class oCard extends ImageButton {
		public static final int TWO = 1;
		public static final int THREE = 2;
		public static final int FOUR = 4;
		public static final int FIVE = 8;
		public static final int SIX = 16;
		public static final int SEVEN = 32;
		public static final int EIGHT = 64;
		public static final int NINE = 128;
		public static final int TEN = 256;
		public static final int JACK = 512;
		public static final int QUEEN = 1024;
		public static final int KING = 2048;
		public static final int ACE = 4096;
		
		public static final int COMPELETE_SUIT = 0x0F7BD;
		
		public static final int NO_SUIT = 5;
		public static final int CLUBS = 0;
		public static final int CLUB = 0;
		public static final int DIAMONDS = 1;
		/**
		 * DAIMOND, HEART and SPADE equal suit index × 8192, the same shift the constructor uses
		 * for tag, so they can be OR-ed with a rank or compared with a tag's high bits.
		 */
		public static final int DAIMOND = 32 * 256;
		public static final int HEARTS = 2;
		public static final int HEART = 64 * 256;
		public static final int SPADES = 3;
		public static final int SPADE = 96 * 256;
		public static final int NOTRUMPS = 4;
		
		public int rank;
		public int suit;
		public boolean horizontal = true;
		public String cardColor;
		public String cardTitle;
		public String cardName;
		public String cardHTMLName;
		public Integer tag;
		public ViewGroup parentLayout = null;
		public Drawable cardFace;
		public Drawable cardBack;
								
		public oCard(Context context, int cardBackgroundImage, int rank, int suit, String cardTitle, String cardColor, String cardName) {
			super(context);
			setScaleType(ImageView.ScaleType.CENTER_CROP);
			try {
				// cardName must match an R.drawable field; if the face lookup fails the back is
				// skipped too, and both stay null after the error is printed.
				cardFace = getContext().getResources().getDrawable(R.drawable.class.getField(cardName).getInt(null));
				cardBack = getContext().getResources().getDrawable(R.drawable.class.getField("cardback").getInt(null));
			} catch (Exception e) {
				e.printStackTrace();
			}
			setClickable(true);
			setLongClickable(true);
			this.rank = rank;
			this.suit = suit;
			// suit × 32 × 256 is suit × 8192, and since the largest rank, 4096, is below 8192 the
			// two parts never overlap, e.g. the queen of hearts gives 2 × 8192 | 1024 = 17408.
			tag = suit * 32 * 256 | rank;
			this.cardTitle = cardTitle;
			this.cardColor = cardColor;
			this.cardName = cardName;
			this.setPadding(0, 0, 0, 0);
			super.setBackgroundDrawable(null);
			super.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (view.isEnabled()) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (view.isClickable() || view.isLongClickable()) {
								((ImageButton) view).setColorFilter(BBA.tintColor,PorterDuff.Mode.SRC_ATOP);
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							((ImageButton) view).setColorFilter(null);
						}
					}
					return false;
				}
			});
		}
		
		private void addStyle(){
			try {
				R.drawable.class.getField(this.cardName).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Clearing the colour filter on each change drops any tint left from a press, and the
		 * disabled state shows the card back instead of the face.
		 */
		@Override
		public void setEnabled(boolean enbled){
			super.setEnabled(enbled);
			if(enbled){
				//being enabled
				setImageDrawable(cardFace);
				setColorFilter(null);
			}else{
				//being disabled
				setImageDrawable(cardBack);
				setColorFilter(null);
			}
		}
}
