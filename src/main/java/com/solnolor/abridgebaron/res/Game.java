/*
 * Holds one game's settings as public fields with defaults; the constructor sets only name, so
 * callers assign the rest directly afterwards.
 */
package com.solnolor.abridgebaron.res;

public class Game {  
	
	public int scoringmethod = 2;
	public int dealer = 0;
	public int besthand = 0;
	public int skilllevel = 1;
	public String dealnumber = "1";
	public String score = "";
	public String name = "";
	public String nscc = "";
	public String ewcc = "";
	public boolean nsa = true;
	public boolean esa = true;
	public boolean wsa = true;
	public boolean ssa = false;
	public boolean practice = false;
	public boolean slamonly = false;
	public boolean doubledummy = false;
	
	public Game( String n) {
       name = n;
	}
	
}
