/*
 * Rubber-bridge score text for the two sides, held in public strings and flags that callers set
 * directly; the class itself only edits contract-game text.
 */
package com.solnolor.abridgebaron.res;

public class RubberScore {
	public String nsa = "";//answers 
	public String ewa = "";
	public String ewcg1 = ""; //contract games
	public String ewcg2 = "";
	public String ewcg3 = "";
	public String nscg1 = "";
	public String nscg2 = "";
	public String nscg3 = "";	
	public String nstotal = "0";
	public String ewtotal = "0";
	public String nsgt = "0"; //--grand total
	public String ewgt = "0";
	public String gtl = "Grand Total";
	public String ewg1 = "";// game score
	public String ewg2 = "";
	public String ewg3 = "";	
	public String nsg1 = "";
	public String nsg2 = "";
	public String nsg3 = "";
	public boolean nsr = false;// north south rubber score true/false
	public boolean ewr = false;// east west rubber score true/false
	public boolean t1scored = false;// part of the score process
	
	public RubberScore(){
		
	}
	
	/**
	 * Appends the contract, after two spaces, to the first non-empty contract-game string,
	 * checking the NS fields before the EW ones; e.g. nscg1 "" and nscg2 "2♠" with "3NT" gives
	 * nscg2 "2♠  3NT". With all six empty the call does nothing.
	 */
	public void updateContract(String contract) {
		if (nscg1.length() > 0) {
			nscg1 = nscg1 + "  " + contract;
		} else if (nscg2.length() > 0) {
			nscg2 = nscg2 + "  " + contract;
		} else if (nscg3.length() > 0) {
			nscg3 = nscg3 + "  " + contract;
		}else if (ewcg1.length() > 0) {
			ewcg1 = ewcg1 + "  " + contract;
		} else if (ewcg2.length() > 0) {
			ewcg2 = ewcg2 + "  " + contract;
		} else if (ewcg3.length() > 0) {
			ewcg3 = ewcg3 + "  " + contract;
		}
	 }
}
