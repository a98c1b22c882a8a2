/*
 * Builds the fifty-two card objects once, stores them in a suit-by-rank grid, and indexes the same
 * objects by each card's tag and by its card name. The first index is the suit (0 clubs, 1
 * diamonds, 2 hearts, 3 spades) and the second the rank, from the ace at 0 down to the two at 12.
 * init must be called with a Context before any lookup. Until then getCard returns null and the
 * map getters find nothing.
 */
package com.solnolor.abridgebaron.res;

import android.content.Context;

import com.solnolor.abridgebaron.R;

import java.util.LinkedHashMap;

// Accesses all cards, as 4x13 array, or by Tag, or byCardName 

public final class CardDeck {
    /**
     * Cells are filled only by init; each holds the same object that the two maps point to.
     */
    public static oCard [][] allCards = new oCard[4][13];
	public static LinkedHashMap<Integer, oCard> allCardsByTag = new LinkedHashMap<Integer,oCard>(52);
	public static LinkedHashMap<String, oCard> allCardsByName = new LinkedHashMap<String,oCard>(52);

	public static void init( Context c) {
		// The third argument halves from 4096 for the ace to 1 for the two, that is 1 << (12 -
		// rank index); for the ten at index 4 that is 1 << 8 = 256. The thirteen values occupy
		// bits 0 to 12 and sum to 8191, so one int can hold a whole suit as a bitmap. The fourth
		// argument repeats the row's suit index.
		allCards[0][0] =  new oCard(c, R.drawable.ca, 4096, 0, "A\u2663", "black","ca");
		allCards[0][1] =  new oCard(c, R.drawable.ck, 2048, 0, "K\u2663", "black","ck");
		allCards[0][2] =  new oCard(c, R.drawable.cq, 1024, 0, "Q\u2663", "black","cq");
		allCards[0][3] =  new oCard(c, R.drawable.cj, 512, 0, "J\u2663", "black","cj");
		allCards[0][4] =  new oCard(c, R.drawable.ct, 256, 0, "10\u2663", "black","ct");
		allCards[0][5] =  new oCard(c, R.drawable.c9, 128, 0, "9\u2663", "black","c9");
		allCards[0][6] =  new oCard(c, R.drawable.c8, 64, 0, "8\u2663", "black","c8");
		allCards[0][7] =  new oCard(c, R.drawable.c7, 32, 0, "7\u2663", "black","c7");
		allCards[0][8] =  new oCard(c, R.drawable.c6,  16, 0, "6\u2663", "black","c6");
		allCards[0][9] =  new oCard(c, R.drawable.c5,  8, 0, "5\u2663", "black","c5");
		allCards[0][10] = new oCard(c, R.drawable.c4,  4, 0, "4\u2663", "black","c4");
		allCards[0][11] = new oCard(c, R.drawable.c3,  2, 0, "3\u2663", "black","c3");
		allCards[0][12] = new oCard(c, R.drawable.c2,  1, 0, "2\u2663", "black","c2");
		allCards[1][0] =  new oCard(c, R.drawable.da, 4096, 1, "A\u2666", "red","da");
		allCards[1][1] =  new oCard(c, R.drawable.dk, 2048, 1, "K\u2666", "red","dk");
		allCards[1][2] =  new oCard(c, R.drawable.dq, 1024, 1, "Q\u2666", "red","dq");
		allCards[1][3] =  new oCard(c, R.drawable.dj, 512, 1, "J\u2666", "red","dj");
		allCards[1][4] =  new oCard(c, R.drawable.dt, 256, 1, "10\u2666", "red","dt");
		allCards[1][5] =  new oCard(c, R.drawable.d9, 128, 1, "9\u2666", "red","d9");
		allCards[1][6] =  new oCard(c, R.drawable.d8, 64, 1, "8\u2666", "red","d8");
		allCards[1][7] =  new oCard(c, R.drawable.d7, 32, 1, "7\u2666", "red","d7");
		allCards[1][8] =  new oCard(c, R.drawable.d6, 16, 1, "6\u2666", "red","d6");
		allCards[1][9] =  new oCard(c, R.drawable.d5,  8, 1, "5\u2666", "red","d5");
		allCards[1][10] = new oCard(c, R.drawable.d4,  4, 1, "4\u2666", "red","d4");
		allCards[1][11] = new oCard(c, R.drawable.d3,  2, 1, "3\u2666", "red","d3");
		allCards[1][12] = new oCard(c, R.drawable.d2,  1, 1, "2\u2666", "red","d2");
		allCards[2][0] =  new oCard(c, R.drawable.ha, 4096, 2, "A\u2665", "red","ha");
		allCards[2][1] =  new oCard(c, R.drawable.hk, 2048, 2, "K\u2665", "red","hk");
		allCards[2][2] =  new oCard(c, R.drawable.hq, 1024, 2, "Q\u2665", "red","hq");
		allCards[2][3] =  new oCard(c, R.drawable.hj, 512, 2, "J\u2665", "red","hj");
		allCards[2][4] =  new oCard(c, R.drawable.ht, 256, 2, "10\u2665", "red","ht");
		allCards[2][5] =  new oCard(c, R.drawable.h9, 128, 2, "9\u2665", "red","h9");
		allCards[2][6] =  new oCard(c, R.drawable.h8, 64, 2, "8\u2665", "red","h8");
		allCards[2][7] =  new oCard(c, R.drawable.h7, 32, 2, "7\u2665", "red","h7");
		allCards[2][8] =  new oCard(c, R.drawable.h6, 16, 2, "6\u2665", "red","h6");
		allCards[2][9] =  new oCard(c, R.drawable.h5,  8, 2, "5\u2665", "red","h5");
		allCards[2][10] = new oCard(c, R.drawable.h4,  4, 2, "4\u2665", "red","h4");
		allCards[2][11] = new oCard(c, R.drawable.h3,  2, 2, "3\u2665", "red","h3");
		allCards[2][12] = new oCard(c, R.drawable.h2,  1, 2, "2\u2665", "red","h2");
		allCards[3][0] =  new oCard(c, R.drawable.sa, 4096, 3, "A\u2660", "black","sa");
		allCards[3][1] =  new oCard(c, R.drawable.sk, 2048, 3, "K\u2660", "black","sk");
		allCards[3][2] =  new oCard(c, R.drawable.sq, 1024, 3, "Q\u2660", "black","sq");
		allCards[3][3] =  new oCard(c, R.drawable.sj, 512, 3, "J\u2660", "black","sj");
		allCards[3][4] =  new oCard(c, R.drawable.st, 256, 3, "10\u2660", "black","st");
		allCards[3][5] =  new oCard(c, R.drawable.s9, 128, 3, "9\u2660", "black","s9");
		allCards[3][6] =  new oCard(c, R.drawable.s8, 64, 3, "8\u2660", "black","s8");
		allCards[3][7] =  new oCard(c, R.drawable.s7, 32, 3, "7\u2660", "black","s7");
		allCards[3][8] =  new oCard(c, R.drawable.s6,  16, 3, "6\u2660", "black","s6");
		allCards[3][9] =  new oCard(c, R.drawable.s5,  8, 3, "5\u2660", "black","s5");
		allCards[3][10] = new oCard(c, R.drawable.s4,  4, 3, "4\u2660", "black","s4");
		allCards[3][11] = new oCard(c, R.drawable.s3,  2, 3, "3\u2660", "black","s3");
		allCards[3][12] = new oCard(c, R.drawable.s2,  1, 3, "2\u2660", "black","s2");

		// Suits outer, ranks inner, so map iteration runs clubs ace to two, then diamonds, hearts
		// and spades. A repeated tag or name would let the later card replace the earlier map
		// entry.
		for (int s = 0; s < 4;s++ ) {
			for (int r = 0; r < 13;r++ ) {
				allCardsByTag.put(allCards[s][r].tag, allCards[s][r]);
				allCardsByName.put(allCards[s][r].cardName, allCards[s][r]);
			}
		}	
	}

	/**
	 * Returns null for a tag not in the map rather than throwing.
	 */
	public static oCard getCardByTag(int tag) {
		return allCardsByTag.get(tag);
	}	

	public static oCard getCardByName(String name) {
		return allCardsByName.get(name);
	}	

	/**
	 * No range check: a suit outside 0..3 or a rank outside 0..12 throws
	 * ArrayIndexOutOfBoundsException. Rank 0 is the ace, not the two.
	 */
	public static oCard getCard(int suit, int rank)	{
		return allCards[suit][rank];
	}
}
