/*
 * Integer IDs for options-menu items, used as the item id in Menu.add and matched in
 * onOptionsItemSelected switches. Each value from 0 to 18 is used once, so a new item needs an
 * unused number to stay distinguishable.
 */
package com.solnolor.abridgebaron.res;

public final class MENUES {
	public final static int BACK_TO_TABLE = 0;
	public final static int SCORE = 1;
	public final static int INTERPRET= 2;
	public final static int REVIEW = 3;
	public final static int SETTINGS = 4;
	public final static int CHAT = 5;
	public final static int LEAVE_TABLE = 6;
	public final static int BUDDIES = 7;
	public final static int TABLE_MESSAGE = 8;
	public final static int BUDDIE_MESSAGE = 9;
	public final static int TABLE_LOBBY = 10;
	public final static int SKIP_DEAL = 11;
	public final static int CANCEL = 12;
	public final static int INC_DEAL_NUMBER = 13;
	public final static int DEC_DEAL_NUMBER = 14;
	public final static int PLAY_DEAL_NUMBER = 15;
	public final static int NEW_GAME = 16;
	public final static int EXIT_BB = 17;
	public final static int LOAD_GAME = 18;
}
