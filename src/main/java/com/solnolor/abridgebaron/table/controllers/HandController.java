/*
 * Keeps one seat's cards on screen. It asks the shared NetworkProtocol which cards of every suit
 * and rank belong to the seat's original or current hand, collects them in suit order, and
 * re-parents those card views into a LinearLayout with overlapping margins. Changing the seat or a
 * visibility flag can trigger a reload. During play, timeToPlay arms the card views with listeners
 * that send one play and then disarm every card. setmService must be called first: the hand
 * loaders return early without it, while the trick and chat methods read from it directly.
 */
package com.solnolor.abridgebaron.table.controllers;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.res.CardDeck;
import com.solnolor.abridgebaron.res.oCard;

import java.util.Vector;

public final class HandController {
	// Group of layouts and such to make it easy to move a controller to a new hand
	
	/*
	 * Layout params used to place the cards of a hand close together
	 */
	public static LinearLayout.LayoutParams params_vertical_midScreen;
	/**
	 * Shared by every controller through these static fields. This class does not create them, so
	 * they must be assigned before any hand is displayed. displayHand rewrites the horizontal
	 * one's leftMargin in place.
	 */
	public static LinearLayout.LayoutParams params_horizontal_midScreen;
	public static LinearLayout.LayoutParams params_verticalfirst_midScreen;
	public static LinearLayout.LayoutParams params_horizontalfirst_midScreen;

	
	/**
	 * Source of hand contents and trick state; loadOriginalHand, loadCurrentHand and displayHand
	 * do nothing while it is null.
	 */
	private NetworkProtocol mService = null;
	
	
	
	public ImageView arrow = null;
	public TextView label = null;
	public RelativeLayout trickCard = null;
	public TextView lastTrickCard = null;
	public TextView chatView = null;
	
	/**
	 * Rebuilt from scratch on every load, ordered by mService.suitorder and then by rank index 0
	 * to 12; a capacity of 13 holds a full hand.
	 */
	private Vector<oCard> cards=new Vector<oCard>(13);
	
	public LinearLayout cardPlacer = null;
	
	/**
	 * Seat index used to pick mService.playerHands entries and to compare against trick leaders.
	 */
	private int position;
	private boolean permaVisible; // if true, cards are always shown enabled
	private boolean visible;
	/**
	 * If any of permaVisible, visible or dummy is true, the cards are enabled when displayed.
	 */
	private boolean dummy;
	
	public HandController(int p, LinearLayout cp, boolean pvis){
		position = p;
		cardPlacer = cp;
		permaVisible = pvis;
		visible = pvis;
		dummy = false;
	}
	
	
	/**
	 * Uses the protocol's original-hand test, so cards already played still appear;
	 * setVisibleWithOriginal redraws through this method.
	 */
	public void loadOriginalHand(){
		if(mService == null) return;
		cards.removeAllElements();
	   	// run through the suits, collect the cards of the original hand
		for(int s = 0;s<4;s++){
		   for(int r = 0;r<=12;r++){
			   oCard t = CardDeck.allCards[mService.suitorder[s]][r];
			   // Null deck slots are skipped.
			   if(t!=null && mService!=null && mService.isInPlayerOriginalHand(position, mService.suitorder[s], t.rank)){
				   cards.addElement(t);
			   }
		   }
		}
		
		displayHand();
	}
	
	public void loadCurrentHand(){
		if(mService==null) return; 
		cards.removeAllElements();
	   	// run through the suits, collect the cards still in the hand
		for(int s = 0;s<4;s++){
		   for(int r = 0;r<=12;r++){
			   oCard t = CardDeck.allCards[mService.suitorder[s]][r];
			   if(t!=null && mService!=null && mService.isInPlayerCurrentHand(position, mService.suitorder[s], t.rank)){
				   cards.addElement(t);
			   }
		   }
		}
		displayHand();
	}
	
	
	private void displayHand(){
		if(mService==null) return;
		cardPlacer.removeAllViews();
		// The first card gets its own params, so only the cards after it take the shared spacing.
		if(cardPlacer.getOrientation()==LinearLayout.VERTICAL){
			   for(int j = 0;j < cards.size();j++){
						oCard c = cards.elementAt(j);
						// Clears any tint left from an earlier state before the card is re-added.
						c.setColorFilter(null);  
						c.setEnabled(visible || dummy || permaVisible);
						if(j > 0){
							c.setLayoutParams(params_vertical_midScreen);
						}else{
							c.setLayoutParams(params_verticalfirst_midScreen);
						}
						// An Android view can have only one parent, so the card is first detached
						// from wherever it was last shown, such as another hand or a trick slot.
						if(c.parentLayout != null) 	c.parentLayout.removeView(c);
						c.parentLayout = cardPlacer;
						cardPlacer.addView(cards.elementAt(j));
			   }											
		} else {
			// device specific overlap of the cards
			if(Build.MODEL.toLowerCase().equalsIgnoreCase("kindle fire") || Build.DEVICE.equalsIgnoreCase("s5pv210bena") || Build.MODEL.equalsIgnoreCase("mid") || Build.BRAND.equalsIgnoreCase("broncho") || Build.DEVICE.equalsIgnoreCase("stm803hc")){
				// The negative margin overlaps the cards and loosens as the hand empties: with 13
				// cards this branch gives -14, and with 6 cards it gives 7*2-14 = 0.
				params_horizontal_midScreen.leftMargin = (13-cards.size())*2-14;
			} else if(Build.DEVICE.equalsIgnoreCase("gt-i5800")){
				params_horizontal_midScreen.leftMargin = (13-cards.size())*2-9;
			} else if(cardPlacer.getTag() != null && ((String)cardPlacer.getTag()).equalsIgnoreCase("small")){
				params_horizontal_midScreen.leftMargin = (13-cards.size())*2-9;
			} else params_horizontal_midScreen.leftMargin = (13-cards.size())*2-18;
			
			// Caps the spread for very short hands: one card under the default rule gives 24-18 =
			// 6, which is clipped to 5.
			if(params_horizontal_midScreen.leftMargin>5) params_horizontal_midScreen.leftMargin=5;
			
		   for(int j = 0;j < cards.size();j++){
					oCard c = cards.elementAt(j);
					c.setColorFilter(null);  
					c.setEnabled(visible || dummy || permaVisible);
					if(j > 0){
						c.setLayoutParams(params_horizontal_midScreen);
					}else{
						c.setLayoutParams(params_horizontalfirst_midScreen);
					}
					if(c.parentLayout != null) 	c.parentLayout.removeView(c);
					c.parentLayout = cardPlacer;
					cardPlacer.addView(c);
		   }	
		}
	   
	}

	/**
	 * Redraws from the current hand, so a seat change also replaces any original-hand view.
	 */
	public void setPosition(int pos){
		position = pos;
		loadCurrentHand();
	}
	
	public int getPosition(){
		return position;
	}
	
	/**
	 * With redraw false only the flag is stored, and it takes effect on the next load.
	 */
	public void setPermaVisible(boolean v, boolean redraw ){
		permaVisible = v;
		if(redraw) loadCurrentHand();
	}
	public boolean isPermaVisible(){
		return permaVisible;
	}
	public void setVisible(boolean v, boolean redraw){
		visible = v;
		if(redraw) loadCurrentHand();
	}
	public void setVisibleWithOriginal(boolean v, boolean redraw){
		visible = v;
		if(redraw) loadOriginalHand();
	}
	public boolean isVisible(){
		return visible;
	}
	public void setDummy(boolean d, boolean redraw){
		dummy = d;
		if(redraw) loadCurrentHand();
	}
	public boolean isDummy(){
		return dummy;
	}
	
	public void setmService(NetworkProtocol pmService){
		mService = pmService;
	}
	
	// dumps a new card in the trick
	public void displayTrick(int nt){
		trickCard.removeAllViews();
		oCard c = null;
		if(nt>=0 && nt < 13) {
			c = CardDeck.getCardByTag(mService.playerHands[position].trickCardTags[nt]);
		} else if (nt== 13) {
			c = CardDeck.getCardByTag(mService.playerHands[position].trickCardTags[12]);
		}
		if(c!=null){
			c.setEnabled(true);
			if(c.parentLayout != null)	c.parentLayout.removeView(c);				
			c.parentLayout = trickCard;
			// Stops the card sitting in the trick slot from triggering makePlay.
			c.setLongClickable(false);
			trickCard.addView(c);
		}
		// set up last trick card banner
		if(nt > 0 && nt <= 13){
			c = CardDeck.getCardByTag(mService.playerHands[position].trickCardTags[nt-1]);
			if(c!=null){
				lastTrickCard.setText(c.cardTitle);
				lastTrickCard.setTextColor(Color.parseColor(c.cardColor));
			}
		}
		// Reloading the hand drops the card just played from the seat's row.
		loadCurrentHand();
	}
	
	/**
	 * Empties the trick slot and shows trick nt-1 in the banner, shaded gray when this seat led
	 * that trick; nt 0 blanks the banner text.
	 */
	public void clearTrick(int nt){
		trickCard.removeAllViews();
		if(nt > 0 && nt <= 13){
			oCard c = CardDeck.getCardByTag(mService.playerHands[position].trickCardTags[nt-1]);
			if(c!=null){
				lastTrickCard.setText(c.cardTitle);
				lastTrickCard.setTextColor(Color.parseColor(c.cardColor));
				int trickleader = mService.trickLeaders[nt-1];
				if(trickleader ==position){
					lastTrickCard.setBackgroundColor(Color.argb(80, 155, 155, 155));
				} else lastTrickCard.setBackgroundColor(Color.TRANSPARENT);
			} else lastTrickCard.setBackgroundColor(Color.TRANSPARENT);
		} else if(nt == 0){
			lastTrickCard.setText("");
		}
	}
	  /**
	   * Long-press play, active only when BBA.LONG_TOUCH_PLAY is set. Every card in the row is
	   * disarmed before sending, which allows one play per turn until timeToPlay runs again.
	   * Returning false leaves the event unconsumed.
	   */
	  private View.OnLongClickListener makePlay = new View.OnLongClickListener() {
			@Override
			public boolean  onLongClick(View v) {
				
				if(v.isLongClickable()  && BBA.LONG_TOUCH_PLAY){
					for(int i=0;i < cardPlacer.getChildCount();i++){
						cardPlacer.getChildAt(i).setLongClickable(false);
						cardPlacer.getChildAt(i).setClickable(false);
					}
					mService.sendMakePlay(((oCard)v).rank, ((oCard)v).suit, position);
				} 
				return false;
			}
		};
		
		/**
		 * Tap play, used when LONG_TOUCH_PLAY is off; it disarms the row in the same way before
		 * sending.
		 */
		private View.OnClickListener makeQuickPlay = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isClickable() && !BBA.LONG_TOUCH_PLAY){
					for(int i = 0;i < cardPlacer.getChildCount();i++){
						cardPlacer.getChildAt(i).setClickable(false);
						cardPlacer.getChildAt(i).setLongClickable(false);
					}
					mService.sendMakePlay(((oCard)v).rank, ((oCard)v).suit, position);
				}			
			}
		};
		
		/**
		 * Arms only the views currently in cardPlacer, so the hand must be displayed first.
		 */
		public void timeToPlay(){
			for(int i = 0;i < cardPlacer.getChildCount();i++){
				cardPlacer.getChildAt(i).setOnLongClickListener(makePlay);
				cardPlacer.getChildAt(i).setLongClickable(true);
				cardPlacer.getChildAt(i).setOnClickListener(makeQuickPlay);
				cardPlacer.getChildAt(i).setClickable(true);
			}		
		}
		
		/**
		 * Sets the text, shows the view at once, and posts a runnable that hides it 3000 ms later;
		 * does nothing when chatView is null.
		 */
		public void showChat(String m){
			if(chatView != null) {
				Runnable specialEffects = new Runnable(){
					@Override
					public void run(){
						chatView.setVisibility(View.GONE);
					}
				};
				chatView.postDelayed(specialEffects, 3000);
				chatView.setText(m);
				chatView.setVisibility(View.VISIBLE);
			}
		}
}
