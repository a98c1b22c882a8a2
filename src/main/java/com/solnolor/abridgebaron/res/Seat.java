/*
 * Plain record of a seat ID, room ID and player flag; the empty constructor leaves 0, 0 and false.
 */
package com.solnolor.abridgebaron.res;

public class Seat {
	public int seatID;
	public int roomID;
	public boolean isPlayerID;
	
	public Seat(int seatID, int roomID, boolean isPlayerID){
		this.seatID = seatID;
		this.roomID = roomID;
		this.isPlayerID = isPlayerID;
	}
	public Seat(){
	}
}
