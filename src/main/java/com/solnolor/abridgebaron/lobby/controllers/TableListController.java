/*
 * Shows the client's server room list as a grid of table rows in the view tagged "tables".
 * getCount fetches the room list again on every call and stores it in tables, and getView reads
 * that field. getView therefore relies on getCount having run first, and setmService must come
 * first because getCount dereferences mService. Each row fills four seat buttons from room
 * variables and tags each button with a Seat. It also shows the table name, game type, a skill
 * letter, three flag labels and two text fields.
 */
package com.solnolor.abridgebaron.lobby.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.res.Hand;
import com.solnolor.abridgebaron.res.Seat;

import java.util.Collections;
import java.util.List;

import sfs2x.client.entities.Room;

public class TableListController extends BaseAdapter {
	private Context mContext= null;
	public NetworkProtocol mService=null;

	public RelativeLayout mainView=null;
	public GridView tableslist=null;
	public List<Room> tables=null;
	
	public TableListController(Context _ctx, RelativeLayout mView) {
		mContext=_ctx;
		mainView=mView;
		tableslist=(GridView) mainView.findViewWithTag("tables");  	
	}
	
	public void setmService(NetworkProtocol mService) {
		this.mService = mService;
    	tableslist.setAdapter(this);
	}
	
	@Override
	public int getCount() {
		int retval=0;
		// synchronizedList wraps the returned list rather than copying it, so tables reflects the
		// client's list as it stands.
		tables=Collections.synchronizedList(mService.sfsClient.getRoomList());
		retval=tables.size();
		return retval; 
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View tview=null;
		
		// If the list has shrunk since getCount ran, a position past its end gets a freshly
		// inflated, unfilled row instead of a reused one.
		if (position<tables.size()){
			if (convertView == null) {
				tview=View.inflate(mContext, R.layout.onlinetableslistrow, null);
			}
			else
			{
				tview=convertView;
			}
			
				
			if (position<tables.size()){
				Room sfsRoom=tables.get(position);
				Button seat=(Button) tview.findViewById(R.id.buttonNorthSeatTR);
				// A seat counts as open only when the boolean variable "nsa" exists and is true.
				// An open seat shows "Sit Here" on a blue background, with false in the Seat tag.
				// Otherwise the button shows the string in "nsn" on a transparent background, with
				// true in the tag. East, South and West follow the same pattern with their own
				// keys.
				if (sfsRoom.containsVariable("nsa")&&sfsRoom.getVariable("nsa").getBoolValue()){
					seat.setText("Sit Here");
					seat.setBackgroundResource(R.drawable.buttons_bluegraded);
					seat.setTag(new Seat(Hand.NORTH,sfsRoom.getId(),false));
				}
				else
				{
					seat.setText(sfsRoom.getVariable("nsn").getStringValue());
					seat.setBackgroundColor(Color.TRANSPARENT);
					seat.setTag(new Seat(Hand.NORTH,sfsRoom.getId(),true));
				}
				// The same seat button lookup and tagging repeats for East.
				seat=(Button) tview.findViewById(R.id.buttonEastSeatTR);
				if (sfsRoom.containsVariable("esa")&&sfsRoom.getVariable("esa").getBoolValue()){
					seat.setText("Sit Here");
					seat.setBackgroundResource(R.drawable.buttons_bluegraded);
					seat.setTag(new Seat(Hand.EAST,sfsRoom.getId(),false));
				}
				else
				{
					seat.setText(sfsRoom.getVariable("esn").getStringValue());
					seat.setBackgroundColor(Color.TRANSPARENT);
					seat.setTag(new Seat(Hand.EAST,sfsRoom.getId(),true));
				}
				seat=(Button) tview.findViewById(R.id.buttonSouthSeatTR);
				if (sfsRoom.containsVariable("ssa")&&sfsRoom.getVariable("ssa").getBoolValue()){
					seat.setText("Sit Here");
					seat.setBackgroundResource(R.drawable.buttons_bluegraded);
					seat.setTag(new Seat(Hand.SOUTH,sfsRoom.getId(),false));
				}
				else
				{
					seat.setText(sfsRoom.getVariable("ssn").getStringValue());
					seat.setBackgroundColor(Color.TRANSPARENT);
					seat.setTag(new Seat(Hand.SOUTH,sfsRoom.getId(),true));
				}
				seat=(Button) tview.findViewById(R.id.buttonWestSeatTR);
				if (sfsRoom.containsVariable("wsa")&&sfsRoom.getVariable("wsa").getBoolValue()){
					seat.setText("Sit Here");
					seat.setBackgroundResource(R.drawable.buttons_bluegraded);
					seat.setTag(new Seat(Hand.WEST,sfsRoom.getId(),false));
				}
				else
				{
					seat.setText(sfsRoom.getVariable("wsn").getStringValue());
					seat.setBackgroundColor(Color.TRANSPARENT);
					seat.setTag(new Seat(Hand.WEST,sfsRoom.getId(),true));
				}
				
				((TextView)tview.findViewById(R.id.textViewTableName)).setText(sfsRoom.getName());
				((TextView)tview.findViewById(R.id.textViewGameType)).setText(sfsRoom.getVariable("tn").getStringValue());
				// The integer variable "sl" maps 0 to "B", 1 to "I" and 2 to "A"; any other value
				// also shows "B".
				switch(sfsRoom.getVariable("sl").getIntValue())
				{ 
				case 0 :
					((TextView)tview.findViewById(R.id.textViewSkillLevel)).setText("B");
					break;
				case 1 :
					((TextView)tview.findViewById(R.id.textViewSkillLevel)).setText("I");
					break;
				case 2 :
					((TextView)tview.findViewById(R.id.textViewSkillLevel)).setText("A");
					break;
				default :
					((TextView)tview.findViewById(R.id.textViewSkillLevel)).setText("B");
					break;
				}
				
				// Each flag sets its label's visibility explicitly in both cases, because a
				// recycled row keeps the previous table's visibility. INVISIBLE rather than GONE
				// keeps the label's space in the layout.
				if (sfsRoom.containsVariable("pr")&&sfsRoom.getVariable("pr").getBoolValue()){
					tview.findViewById(R.id.TextViewPractice).setVisibility(View.VISIBLE);
				}
				else {
					tview.findViewById(R.id.TextViewPractice).setVisibility(View.INVISIBLE);
				}
				// Same rule for the "dd" flag and its label.
				if (sfsRoom.containsVariable("dd")&&sfsRoom.getVariable("dd").getBoolValue()){
					tview.findViewById(R.id.TextViewDummy).setVisibility(View.VISIBLE);
				}
				else {
					tview.findViewById(R.id.TextViewDummy).setVisibility(View.INVISIBLE);
				}
				// Same rule for the "slam" flag and its label.
				if (sfsRoom.containsVariable("slam")&&sfsRoom.getVariable("slam").getBoolValue()){
					tview.findViewById(R.id.TextViewSlam).setVisibility(View.VISIBLE);	
				}
				else {
					tview.findViewById(R.id.TextViewSlam).setVisibility(View.INVISIBLE);
				}
				((TextView)tview.findViewById(R.id.textViewNSConventionCard)).setText(sfsRoom.getVariable("nsccfn").getStringValue());
				((TextView)tview.findViewById(R.id.textViewEWConventionCard)).setText(sfsRoom.getVariable("ewccfn").getStringValue());
				
				
			}
			else {
				tview=View.inflate(mContext, R.layout.onlinetableslistrow, null);
				tview.setVisibility(View.VISIBLE);
			}
		}
		else {
			// Positions at or past tables.size() get a blank row so the grid still has a view to
			// draw.
			tview=View.inflate(mContext, R.layout.onlinetableslistrow, null);
			tview.setVisibility(View.VISIBLE);
		}
		
		 
		// tview is non-null on every path, either filled, reused or freshly inflated.
		return tview;

	}  

}
