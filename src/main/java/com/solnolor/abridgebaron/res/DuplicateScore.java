package com.solnolor.abridgebaron.res;

// holds scoring info

public class DuplicateScore {

	public String t1c = " ";    // contract
	public String t2c = " ";    // contract
	public String t1b = " ";    // tricks taken
	public String t1t = " ";    // total 
	public String t1o = " ";    // overtricks
	public String t2b = " ";    // tricks taken
	public String t2t = " ";    // total 
	public String t2o = " ";    // overtricks
	public String yi = " ";     // is vulnerable
	public String bi = " ";     // is vulnerable
	public String yd = " ";     // declarer relationship
	public String bd = " ";     // declarer relationship
	/**
	 * Unlike the blank text fields, the score and old score fields start as "0", so they read as a
	 * number before anything is scored.
	 */
	public String ys = "0";     // score scored / allowed
	public String bs = "0";     // score scored / allowed
	public String yt = "0";     // old score
	public String bt = "0";     // old score
	public String nb = "Total Score: ";
	public boolean t1scored = false;
	public boolean t2scored = false;
	
	public DuplicateScore() {
	
	}

}
