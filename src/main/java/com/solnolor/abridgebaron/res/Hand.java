/*
 * Holds one seat's cards as four per-suit bitmaps and records, for each trick 0 to 12, the tag of
 * the card it played plus a bitmask of the tricks it led. addCard writes to the main record and to
 * one of two extra copies, T1 or T2, chosen by the global scoring method. reset and resetTricks
 * clear these records. The class also keeps the seat's display label and its bidding-convention
 * text.
 */
package com.solnolor.abridgebaron.res;

import android.content.Context;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;

public class Hand { 

	/**
	 * Pairs are 0 and 1 and seats run 0 to 3 as North, East, South, West, so a seat's pair is seat
	 * % 2.
	 */
	public static final int NORTH_SOUTH = 0;
	public static final int EAST_WEST = 1;
	public static final int NORTH = 0;
	public static final int EAST = 1;
	public static final int SOUTH = 2;
	public static final int WEST = 3;

	public int[] originalCards = { 0, 0, 0, 0 };  // holds 4 bitmaps, one for each suit
	public int[] currentCards = { 0, 0, 0, 0 }; // holds 4 bitmaps, for all cards remaining
	public int[] trickCardTags  = new int[13];
	public int   trickLeadMap = 0;  
	public int[] trickCardTagsT1 = new int[13];
	public int   trickLeadMapT1 = 0;  
	public int[] trickCardTagsT2 = new int[13];
	public int   trickLeadMapT2 = 0;  

	public String convetion = "";
	public String explanation = ""; 
	public String name = "";
	public String initil = "";
	public String pname = "";
	public String label = "";
	public int    onlinePID = 0;
	
	public Hand( String n) {
		name = n;
	}
	
	/**
	 * trick must be 0..12 or the arrays throw. Leading trick 3 sets bit 1 << 3 = 8. The copy goes
	 * to T2 only when scoring is DUPLICATE and perspective_in_dub is true; otherwise it goes to
	 * T1.
	 */
	public void addCard(int cardtag, int trick, boolean isleader, boolean perspective_in_dub) {
		trickCardTags[trick] = cardtag;
		if (isleader)
			trickLeadMap = trickLeadMap | (1 << trick);
		if (BBA.SCORING_METHOD == NetworkProtocol.DUPLICATE && perspective_in_dub)   {
		  trickCardTagsT2[trick] = cardtag;
		  if (isleader)
				trickLeadMapT2 = trickLeadMapT2 | (1 << trick);
		}
		else {
			trickCardTagsT1[trick] = cardtag;
			if (isleader)
				trickLeadMapT1 = trickLeadMapT1 | (1 << trick);
		}
	}
	
	public void reset(boolean alsoT1, boolean alsoT2) {
		originalCards[0] = 0;
		originalCards[1] = 0;
		originalCards[2] = 0;
		originalCards[3] = 0;
		currentCards[0] = 0;
		currentCards[1] = 0;
		currentCards[2] = 0;
		currentCards[3] = 0;
		convetion = "";
		explanation = "";
		// Starting at trick 0 clears every main trick and lead bit; T1 and T2 are cleared only
		// when their flag is set.
		resetTricks(0, alsoT1, alsoT2);
	}
	
	/**
	 * Unlike reset, keeps both card bitmaps and the T1 and T2 records.
	 */
	public void resetInterpret() {
		convetion = "";
		explanation = "";
		resetTricks(0, false, false);
	}
	
	/**
	 * Clears tricks nt to 12, with their lead bits.
	 */
	public void resetTricks(int nt, boolean alsoT1, boolean alsoT2) {
		for (int i = nt; i < 13; i++) {
		  trickCardTags[i] = 0;
		  if (alsoT1)
			  trickCardTagsT1[i] = 0;
		  if (alsoT2)
			  trickCardTagsT2[i] = 0;
		}
		// (1 << nt) - 1 keeps the lead bits of tricks before nt. nt = 3 gives mask 7, keeping
		// tricks 0 to 2; nt = 0 clears all; nt = 13 keeps all, and the loop above does nothing.
		trickLeadMap &= (1 << nt) - 1;
		if (alsoT1)
			  trickLeadMapT1 &= (1 << nt) - 1;
		if (alsoT2)
			  trickLeadMapT2 &= (1 << nt) - 1;
	}
	
	public void setLabel(String prefix, String n) {
		pname = n;
        initil = prefix;
		// For example prefix "N" and name "Bot" give the label "N : Bot".
		label = initil + " : " + pname;
	}	
	
	// convention ids start at 2759
	public void setConvetion(Context c, int convID) {
		// ID 2761 selects array entry 2. An ID below 2759 or past the array's end throws and falls
		// back to "Natural", as does any other failure reading the resource.
		try {
			convetion = c.getResources().getStringArray(R.array.conventionnames)[convID - 2759];
		}
		catch (Exception e) {
			convetion = "Natural";
		}
	}	
	
	/**
	 * Clears the prefix so the label is the bare name.
	 */
	public void setName(String n) {
		pname = n;
        initil = "";
		label = n;
	}	
	
}
