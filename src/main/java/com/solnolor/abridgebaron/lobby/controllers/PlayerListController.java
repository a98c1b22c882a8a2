/*
 * Adapts a grid of player rows to one of two sources at a time: a list of room users or a list of
 * buddies. setListPlayerSource and setListBuddySource each pick a source, clear the other one and
 * set the note below the grid. setmService attaches this adapter to the grid. The user branch of
 * getView reads mService's buddy manager, so mService must be set before those rows are drawn.
 * Tapping a row opens PlayerProfileActivity for that name, and adds invite extras when roomID is
 * non-zero.
 */
package com.solnolor.abridgebaron.lobby.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.lobby.PlayerProfileActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.User;

public class PlayerListController extends BaseAdapter {
	private Context mContext= null;
	public NetworkProtocol mService=null;

	public RelativeLayout mainView=null;
	public GridView playerslist=null;
	public TextView bottomNote=null;
	
	public ArrayList<User> players=null;	
	public List<Buddy> buddies=null;
	public boolean showBuddies=true;
	public int roomID=0;
	public int seatID=0;
	
	public PlayerListController(Context _ctx, RelativeLayout mView) {
		mContext=_ctx;
		mainView=mView;
		playerslist=(GridView) mainView.findViewWithTag("players");  	
		bottomNote=(TextView) mainView.findViewById(R.id.TextViewInfo);
	}
	public void setListPlayerSource(Collection<User> pl){
		buddies=null;
		// Copies the collection into a list so getView can index it by position.
		players=new ArrayList<User>(pl);
		bottomNote.setText("Green light: is in your buddylist.");
	}	
	public void setListBuddySource(List<Buddy> pl){
		players=null;
		buddies=pl;
		bottomNote.setText("Green light: buddy is online.");
	}
	public void setmService(NetworkProtocol mService) {
		this.mService = mService;
    	// The grid shows no rows until this call attaches the adapter.
    	playerslist.setAdapter(this);
	}
	
	@Override
	public int getCount() {
		// Each setter nulls the other source, so at most one branch applies; with neither source
		// set the grid is empty.
		int retval=0;
		if (players!=null)
			retval=players.size();
		else if (buddies!=null)
			retval=buddies.size();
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
		View player;
		// A recycled row keeps the checked state and listener of whatever it showed before, so the
		// indicator is reset below and a new click listener is set.
		if (convertView == null) {
			player=View.inflate(mContext, R.layout.playerlistrow, null);
		}
		else
		{
			player=convertView;
		}
		
		try {
			RadioButton toggleButton=(RadioButton)player.findViewById(R.id.radioButtonOnline);
			// The radio button is only an indicator here and cannot be toggled by the user.
			toggleButton.setClickable(false);
			toggleButton.setChecked(false);
			toggleButton.setVisibility(View.VISIBLE);
			
			if (buddies!=null){
				Buddy sfsBuddy=buddies.get(position);
				if (sfsBuddy!=null)
				{					
					((TextView)player.findViewById(R.id.textViewName)).setText(sfsBuddy.getName());
					// Online buddies show a checked indicator; blocked buddies get a red name
					// (178,34,34) and all others a green name (0,100,0).
					toggleButton.setChecked(sfsBuddy.isOnline());
					if (sfsBuddy.isBlocked())
						((TextView)player.findViewById(R.id.textViewName)).setTextColor(Color.rgb(178,34,34));
					else
						((TextView)player.findViewById(R.id.textViewName)).setTextColor(Color.rgb(0,100,0));
					player.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Intent myIntent = new Intent(mContext,PlayerProfileActivity.class);
							// The name is read back from the tapped row's text view; the key
							// "buddy" here, or "player" in the user branch, marks which list the
							// row came from.
							myIntent.putExtra("buddy",((TextView)v.findViewById(R.id.textViewName)).getText());
							// A roomID of 0 means no table, so no invite extras are added. For
							// example, roomID 5 and seatID 2 give invite=2 and attable=5.
							if (roomID!=0) {
								myIntent.putExtra("invite",seatID);
								myIntent.putExtra("attable",roomID);
							}
							myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							// NEW_TASK lets startActivity run from a context that is not an
							// Activity, and NO_HISTORY keeps the profile out of the back stack.
							myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(myIntent);
						}
					});
				}
			}
			else {
				if (players!=null){
					User sfsUser=players.get(position);	 
					if (sfsUser!=null)
					{					
						((TextView)player.findViewById(R.id.textViewName)).setText(sfsUser.getName());
						// A user in the buddy list gets an unchecked indicator and a red name if
						// blocked, or a checked indicator and a green name if not. Any other user
						// keeps the unchecked reset state and gets a black name.
						if (mService.sfsClient.getBuddyManager().containsBuddy(sfsUser.getName()))
						{
							if (mService.sfsClient.getBuddyManager().getBuddyByName(sfsUser.getName()).isBlocked())
							{
								toggleButton.setChecked(false);
								((TextView)player.findViewById(R.id.textViewName)).setTextColor(Color.rgb(178,34,34));
							}
							else					
							{
								toggleButton.setChecked(true);
								((TextView)player.findViewById(R.id.textViewName)).setTextColor(Color.rgb(0,100,0));
							}
						}
						else
							((TextView)player.findViewById(R.id.textViewName)).setTextColor(Color.rgb(0,0,0));
						player.setOnClickListener(new View.OnClickListener() {
	
							public void onClick(View v) {
								Intent myIntent = new Intent(mContext,PlayerProfileActivity.class);
								myIntent.putExtra("player",((TextView)v.findViewById(R.id.textViewName)).getText());
								if (roomID!=0) {
									myIntent.putExtra("invite",seatID);
									myIntent.putExtra("attable",roomID);
								}
								myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(myIntent);
							}
						});
					}
				}		
			}
		} 		
		catch (Exception e) { 
		}
		// Any exception thrown while filling the row is caught above, and the view is returned as
		// far as it was filled.
		return player;

	}  

}
