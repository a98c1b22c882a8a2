/*
 * Adapts the chat grid tagged "mgsh" to one of two message sources: a Vector of ChatMessage or an
 * SFSArray of SFSObjects. Each setter clears the other source. setListSource always reattaches the
 * adapter. updateListSource attaches it only when its own source was null, and otherwise just
 * notifies the grid of new data. Each row shows a sender and a text in the views tagged "name" and
 * "msg".
 */
package com.solnolor.abridgebaron.lobby.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.res.ChatMessage;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Vector;

public class PlayerMessagesController extends BaseAdapter {
	private Context mContext= null;
	public NetworkProtocol mService=null;

	public RelativeLayout mainView=null;
	public GridView messagelist=null;
	public Vector<ChatMessage> messages=null;
	public SFSArray buddymessages=null;
	public boolean showBuddies=true;
		
	public PlayerMessagesController(Context _ctx, RelativeLayout mView) {
		mContext=_ctx;
		mainView=mView;
		messagelist=(GridView) mainView.findViewWithTag("mgsh");  	
	}
	public void setListSource(SFSArray mlist){
		messages=null;
		buddymessages=mlist;
    	messagelist.setAdapter(this);
	}	
	public void updateListSource(SFSArray mlist){
		messages=null;
		// The array is null on first load or after the Vector source was in use. In those cases
		// the adapter is attached; otherwise the existing grid is told to redraw.
		if (buddymessages==null){
			buddymessages=mlist;
	    	messagelist.setAdapter(this);
		}
		else
		{
	    	buddymessages=mlist;
		   	notifyDataSetChanged();
		}
	}
	public void setListSource(Vector<ChatMessage> mlist){
		buddymessages=null;
		messages=mlist;
    	messagelist.setAdapter(this);
	}	
	public void updateListSource(Vector<ChatMessage> mlist){
		buddymessages=null;
		// Same rule as the array overload: attach the adapter when switching to this source, and
		// notify when refreshing it.
		if (messages==null){
			messages=mlist;
	    	messagelist.setAdapter(this);
		}
		else
		{
	    	messages=mlist;
		   	notifyDataSetChanged();
		}
	}
		
	@Override
	public int getCount() {
		int retval=0;
		// The Vector is checked first; the setters leave only one source non-null, and with
		// neither the count is 0.
		if (messages!=null)
			retval=messages.size();
		else if (buddymessages!=null)
			retval=buddymessages.size();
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
		View mView;
		if (convertView == null) {
			mView=View.inflate(mContext, R.layout.chatmessagehistory, null);
		}
		else
		{
			// Recycled rows are overwritten only when the message at this position is non-null.
			mView=convertView;
		}
		
		try {
			if (messages!=null){
				ChatMessage  msg=messages.elementAt(position);
				if (msg!=null)
				{					
					((TextView)mView.findViewWithTag("name")).setText(msg.senderName);
					((TextView)mView.findViewWithTag("msg")).setText(msg.message);
				}
			}
			else {
				if (buddymessages!=null){
					// Each array element is an SFSObject whose UTF string "p" fills the name view
					// and "m" fills the message view.
					SFSObject  msg=(SFSObject)buddymessages.getSFSObject(position);
					if (msg!=null)
					{					
						((TextView)mView.findViewWithTag("name")).setText(msg.getUtfString("p"));
						((TextView)mView.findViewWithTag("msg")).setText(msg.getUtfString("m"));
				
					}
				}		
			}
		} 
		catch (Exception e) { 
		}
		// Exceptions from a bad position or a missing key are caught above, and the row comes back
		// unchanged.
		return mView;

	}  

}
