/*
 * Describes one bridge call: its numeric code, display titles, an HTML fragment for the short
 * title and a drawable loaded by resource name. Bid codes follow level × 16 plus a suit index
 * (clubs 0, diamonds 1, hearts 2, spades 3, no trump 4), so three hearts is 3 × 16 + 2 = 50, while
 * pass, double and redouble sit below 16.
 */
package com.solnolor.abridgebaron.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.solnolor.abridgebaron.R;

public class oCall{
	
		// Passed Out and Doubling Constants 
		public final static int PASS = 0;
		public final static int DBL = 1;
		public final static int REDOUBLE = 2;
		
		// Clubs Constants
		public final static int ONE_CLUB = 16;
		public final static int TWO_CLUBS = 32;
		public final static int THREE_CLUBS = 48;
		public final static int FOUR_CLUBS = 64;
		public final static int FIVE_CLUBS = 80;
		public final static int SIX_CLUBS = 96;
		public final static int SEVEN_CLUBS = 112;
		
		// Diamonds Constants
		public final static int ONE_DIAMOND = 17;
		public final static int TWO_DIAMONDS = 33;
		public final static int THREE_DIAMONDS = 49;
		public final static int FOUR_DIAMONDS = 65;
		public final static int FIVE_DIAMONDS = 81;
		public final static int SIX_DIAMONDS = 97;
		public final static int SEVEN_DIAMONDS = 113;
		
		// Hearts Constants
		public final static int ONE_HEART = 18;
		public final static int TWO_HEARTS = 34;
		public final static int THREE_HEARTS = 50;
		public final static int FOUR_HEARTS = 66;
		public final static int FIVE_HEARTS = 82;
		public final static int SIX_HEARTS = 98;
		public final static int SEVEN_HEARTS = 114;
		
		// Spades Constants
		public final static int ONE_SPADE = 19;
		public final static int TWO_SPADES = 35;
		public final static int THREE_SPADES = 51;
		public final static int FOUR_SPADES = 67;
		public final static int FIVE_SPADES = 83;
		public final static int SIX_SPADES = 99;
		public final static int SEVEN_SPADES = 115;
		
		// No Trump Constants
		public final static int ONE_NOTRUMP = 20;
		public final static int TWO_NOTRUMPS = 36;
		public final static int THREE_NOTRUMPS = 52;
		public final static int FOUR_NOTRUMPS = 68;
		public final static int FIVE_NOTRUMPS = 84;
		public final static int SIX_NOTRUMPS = 100;
		public final static int SEVEN_NOTRUMPS = 116;
		
		public final static int INVALID_BID = 133;	
		
		public int intValue;
		public String title;
		public String name; //resource png file name
		public String stitle = "";
		public String htmlstitle = "";
		public String ltitle = "";
		public LinearLayout parentLayout = null;
		/**
		 * Null when image is null or the drawable lookup fails, so users of the call must allow
		 * for a missing face.
		 */
		public Drawable callFace;
		public String borderColor; 
		
		/**
		 * An image of "???" in any case selects the generic bid drawable; any other non-null value
		 * is looked up by reflection as field "b" + image in R.drawable, and a missing field is
		 * printed and leaves callFace null. stitle must be non-null because it is compared below.
		 */
		public oCall(Context context, int intValue, String title, String imageColor, String stitle, String ltitle, String image) {
			try{
				if (image != null){
					if(image.equalsIgnoreCase("???")){
						callFace = context.getResources().getDrawable(R.drawable.bid);	
					}else{
						callFace = context.getResources().getDrawable(R.drawable.class.getField("b" + image).getInt(null));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			this.intValue = intValue;
			this.title = title; //m c p or an integer value (2 - 7)
			this.name = image; // resource png file name
			this.stitle = stitle;
			this.ltitle = ltitle;
			//bid is passed as short/long title
	    	if(stitle.equalsIgnoreCase("♣")){
	    		htmlstitle = "<font color='Black' >&clubs;</font>";
	    	}else if(stitle.equalsIgnoreCase("♦")){
	    		htmlstitle = "<font color='#E42217'>&diams;</font>";
	    	}else if(stitle.equalsIgnoreCase("♥")){
	    		htmlstitle = "<font color='#E42217' >&hearts;</font>";
	    	}else if(stitle.equalsIgnoreCase("♠")){
	    		htmlstitle = "<font color='Black' >&spades;</font>";
	    	}else if(stitle.equalsIgnoreCase("Pass")){
	    		htmlstitle = "Passed out";
	    	}else if(stitle.equalsIgnoreCase("Dbl")){
	    		htmlstitle = "Double";
	    	}else if(stitle.equalsIgnoreCase("Rdbl")){
	    		htmlstitle = "Re-Double";
	    	}else if(stitle.equalsIgnoreCase("NT")){
	    		htmlstitle = "NT";
	    	}
		}
}
