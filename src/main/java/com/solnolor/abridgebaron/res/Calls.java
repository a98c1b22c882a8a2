/*
 * Builds a fixed table of forty bridge calls and indexes it two ways, by each call's intValue and
 * by a short text tag. The forty are pass, double, redouble, two special entries and the
 * thirty-five level and strain bids. init must run with a Context before any getter; until then
 * the array holds nulls and both maps are empty. The String-returning getters dereference the
 * looked-up call directly, so an unknown value or tag throws NullPointerException, while getCall
 * returns null instead.
 */
package com.solnolor.abridgebaron.res;

import android.content.Context;

import java.util.LinkedHashMap;

public final class Calls {
	
    /**
     * Array order is pass/double/redouble, the two special entries, then clubs, spades, no-trump,
     * diamonds and hearts, so an index here does not follow bidding rank.
     */
    public static oCall [] allCalls = new oCall[40];

	/**
	 * Indexed 0 clubs to 3 spades, the same suit order CardDeck uses for its first array index.
	 */
	public static final String[] suitnames = {"clubs","diamonds","hearts","spades"};
	/**
	 * Both maps are LinkedHashMaps, so iterating them yields calls in allCalls insertion order
	 * rather than sorted by key.
	 */
	public static LinkedHashMap<Integer, oCall> allCallsByValue = new LinkedHashMap<Integer,oCall>(40);
	public static LinkedHashMap<String, oCall> allCallsByTitle = new LinkedHashMap<String,oCall>(40);

	/**
	 * Re-running replaces every entry under the same keys, so neither map grows past forty. For
	 * the bids the numeric argument is 16 times the level plus a strain number (0 clubs, 1
	 * diamonds, 2 hearts, 3 spades, 4 no-trump); for example 3 hearts gets 3*16+2 = 50 and 7 NT
	 * gets 7*16+4 = 116.
	 */
	public static void init(Context c) {
		allCalls[0] = new oCall(c, 0, "Pass","Black", "","","pass");
		allCalls[1] = new oCall(c, 1, "Dbl","Black", "","","dbl"); 
		allCalls[2] = new oCall(c, 2, "Rdbl","Black", "","","rdbl"); 
		allCalls[3] = new oCall(c, 133, "Invalid","Black", "","",null);
		allCalls[4] = new oCall(c, 266, "","Black", "","","???");
				
		allCalls[5]  = new oCall(c, 16, "1\u2663","Black", "\u2663", "1", "1c");
		allCalls[6]  = new oCall(c, 32, "2\u2663","Black", "\u2663", "2", "2c");
		allCalls[7]  = new oCall(c, 48, "3\u2663","Black", "\u2663", "3", "3c");
		allCalls[8]  = new oCall(c, 64, "4\u2663","Black", "\u2663", "4", "4c");
		allCalls[9]  = new oCall(c, 80, "5\u2663","Black", "\u2663", "5", "5c");
        allCalls[10] = new oCall(c, 96, "6\u2663","Black", "\u2663", "6", "6c");
        allCalls[11] = new oCall(c, 112, "7\u2663","Black", "\u2663", "7", "7c");
		
        allCalls[12] = new oCall(c, 19, "1\u2660","Black", "\u2660", "1", "1s");
        allCalls[13] = new oCall(c, 35, "2\u2660","Black", "\u2660", "2", "2s");
        allCalls[14] = new oCall(c, 51, "3\u2660","Black", "\u2660", "3", "3s");
        allCalls[15] = new oCall(c, 67, "4\u2660","Black", "\u2660", "4", "4s");
        allCalls[16] = new oCall(c, 83, "5\u2660","Black", "\u2660", "5", "5s");
        allCalls[17] = new oCall(c, 99, "6\u2660","Black", "\u2660", "6", "6s");
        allCalls[18] = new oCall(c, 115, "7\u2660","Black", "\u2660", "7", "7s");
		
		allCalls[19] = new oCall(c, 20, "1 NT","Black", "NT", "1", "1nt");
		allCalls[20] = new oCall(c, 36, "2 NT","Black", "NT", "2", "2nt");
		allCalls[21] = new oCall(c, 52, "3 NT","Black", "NT", "3", "3nt");
		allCalls[22] = new oCall(c, 68, "4 NT","Black", "NT", "4", "4nt");
		allCalls[23] = new oCall(c, 84, "5 NT","Black", "NT", "5", "5nt");
		allCalls[24] = new oCall(c, 100, "6 NT","Black", "NT", "6", "6nt");
		allCalls[25] = new oCall(c, 116, "7 NT","Black", "NT", "7", "7nt");

		allCalls[26] = new oCall(c, 17, "1\u2666","Red", "\u2666", "1","1d");
        allCalls[27] = new oCall(c, 33, "2\u2666","Red", "\u2666", "2","2d");
        allCalls[28] = new oCall(c, 49, "3\u2666","Red", "\u2666", "3","3d");
        allCalls[29] = new oCall(c, 65, "4\u2666","Red", "\u2666", "4","4d");
        allCalls[30] = new oCall(c, 81, "5\u2666","Red", "\u2666", "5","5d");
        allCalls[31] = new oCall(c, 97, "6\u2666","Red", "\u2666", "6","6d");
        allCalls[32] = new oCall(c, 113, "7\u2666","Red", "\u2666", "7","7d");
	      
        allCalls[33] = new oCall(c, 18, "1\u2665","Red", "\u2665", "1","1h");
        allCalls[34] = new oCall(c, 34, "2\u2665","Red", "\u2665", "2","2h");
        allCalls[35] = new oCall(c, 50, "3\u2665","Red", "\u2665", "3","3h");
        allCalls[36] = new oCall(c, 66, "4\u2665","Red", "\u2665", "4","4h");
        allCalls[37] = new oCall(c, 82, "5\u2665","Red", "\u2665", "5","5h");
        allCalls[38] = new oCall(c, 98, "6\u2665","Red", "\u2665", "6","6h");
        allCalls[39] = new oCall(c, 114, "7\u2665","Red", "\u2665", "7","7h");

       // Keyed by intValue; if two calls shared one, put would keep only the later call.
       for (int i=0; i<allCalls.length; i++)
			allCallsByValue.put(allCalls[i].intValue, allCalls[i]);

		// These tags differ from the last constructor argument: pass is "p" not "pass", double is
		// "x", no-trump uses "1n" rather than "1nt", and "empty" reaches the Invalid entry. Any
		// lookup by String must use these tags, or it fails as described above.
		allCallsByTitle.put("p", allCalls[0]);
		allCallsByTitle.put("x", allCalls[1]);
		allCallsByTitle.put("r", allCalls[2]);
		allCallsByTitle.put("empty", allCalls[3]);
		allCallsByTitle.put("?", allCalls[4]);

		allCallsByTitle.put("1c", allCalls[5]);
		allCallsByTitle.put("2c", allCalls[6]);
		allCallsByTitle.put("3c", allCalls[7]);
		allCallsByTitle.put("4c", allCalls[8]);
		allCallsByTitle.put("5c", allCalls[9]);
		allCallsByTitle.put("6c", allCalls[10]);
		allCallsByTitle.put("7c", allCalls[11]);
		
        allCallsByTitle.put("1s", allCalls[12]);
		allCallsByTitle.put("2s", allCalls[13]);
		allCallsByTitle.put("3s", allCalls[14]);
		allCallsByTitle.put("4s", allCalls[15]);
		allCallsByTitle.put("5s", allCalls[16]);
		allCallsByTitle.put("6s", allCalls[17]);
		allCallsByTitle.put("7s", allCalls[18]);

        allCallsByTitle.put("1n", allCalls[19]);
		allCallsByTitle.put("2n", allCalls[20]);
		allCallsByTitle.put("3n", allCalls[21]);
		allCallsByTitle.put("4n", allCalls[22]);
		allCallsByTitle.put("5n", allCalls[23]);
		allCallsByTitle.put("6n", allCalls[24]);
		allCallsByTitle.put("7n", allCalls[25]);
		
        allCallsByTitle.put("1d", allCalls[26]);
		allCallsByTitle.put("2d", allCalls[27]);
		allCallsByTitle.put("3d", allCalls[28]);
		allCallsByTitle.put("4d", allCalls[29]);
		allCallsByTitle.put("5d", allCalls[30]);
		allCallsByTitle.put("6d", allCalls[31]);
		allCallsByTitle.put("7d", allCalls[32]);

		allCallsByTitle.put("1h", allCalls[33]);
		allCallsByTitle.put("2h", allCalls[34]);
		allCallsByTitle.put("3h", allCalls[35]);
		allCallsByTitle.put("4h", allCalls[36]);
		allCallsByTitle.put("5h", allCalls[37]);
		allCallsByTitle.put("6h", allCalls[38]);
		allCallsByTitle.put("7h", allCalls[39]);
	}
	
	
	public static String getTitle(int callValue) {
		return allCallsByValue.get(callValue).title;
	}

	public static String getName(int callValue) {
		return allCallsByValue.get(callValue).name;
	}
	
	public static String getSuitTitle(int callValue) {
		return allCallsByValue.get(callValue).stitle;
	}
	
    public static String getHTMLTitle(int callValue) {
    	// Makes two map lookups of the same call and joins its level text with its HTML suit text.
    	return allCallsByValue.get(callValue).ltitle + allCallsByValue.get(callValue).htmlstitle;
    }
    
    /**
     * Takes a tag such as "3n" from allCallsByTitle, not a numeric call value.
     */
    public static String getHTMLTitle(String callTag) {
    	return allCallsByTitle.get(callTag).ltitle + allCallsByTitle.get(callTag).htmlstitle;
    }
	
	public static int getValue(String title) {
		return allCallsByTitle.get(title).intValue;
	}	

	/**
	 * Always 40, the array length, whether or not init has filled the array yet.
	 */
	public static int bidCount() {
		return allCalls.length;
	}
	
	public static oCall getCall(int callValue) {
		return allCallsByValue.get(callValue);
	}

	public static oCall getCall(String title) {
		return allCallsByTitle.get(title);
	}	
}
