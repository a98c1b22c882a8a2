/*
 * Shows one player's won and lost counts, the buddy-list buttons that fit that player, and the
 * messages exchanged with them. onResume binds to the NetworkProtocol service. Once it connects,
 * the connection callback reads the name from the launch extras, fills the screen through
 * updateBuddyScreen, and registers two receivers that refresh stats and messages. The name shown
 * in pln is the shared key: the receivers match incoming broadcasts against it, and the service
 * calls send it. onStop unbinds and unregisters, so each return to the screen binds and registers
 * again.
 */
package com.solnolor.abridgebaron.lobby;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.lobby.controllers.PlayerMessagesController;
import com.smartfoxserver.v2.entities.data.SFSArray;

import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.User;

public class PlayerProfileActivity extends Activity {
	/**
	 * Built once in onResume and reused for every later bind.
	 */
	private Intent npIntent=null;
	private NetworkProtocol mService=null;
	/**
	 * Set true only in onServiceConnected; onStop clears it and onDestroy checks it before
	 * unbinding.
	 */
	private boolean serviceBound=false;
	private RelativeLayout mainView=null;
	private TextView rw=null;
	private TextView rl=null;
	private TextView iw=null;
	private TextView il=null;
	private TextView pln=null;
	private Button bp=null;
	private Button ip=null;
	private Button bb=null;
	private Button ub=null;
	private Button ab=null;
	private Button rb=null;
	/**
	 * Room user id of the shown player, set only by updateBuddyScreen in table mode; bootPlayer
	 * sends it, and it stays 0 if the player was never found in the room.
	 */
	private int playerid=0;
	private PlayerMessagesController playerMessagesController=null;
	private EditText chatmessage=null;
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder) service;
			// Broadcasts reach receivers on the main thread, the same thread that runs this
			// callback, so mService is assigned before updateStats can run.
			registerReceiver(updateStats, new IntentFilter("findplayers"));
			mService = tempBinder.getService();
			serviceBound = true;
			// update screen with whether player is in buddy list or not
			// and set rw, rl, etc from variables
			String name=getIntent().getStringExtra("buddy");
			// A "buddy" extra takes priority over a "player" extra.
			if(name==null) {
				name=getIntent().getStringExtra("player");
			}
			if(name!=null) {
				pln.setText(name);
			} else {
				pln.setText("Select Player");
			}
			// True only when the player is in the buddy list and, with the "table" extra, was also
			// found in the last joined room.
			if(updateBuddyScreen(name,true)) {
				// buddy in list so update message window with its messages
				if(mService.sfsClient.getBuddyManager().getBuddyByName(name).containsVariable("msgs")) {
					// The whole list source is replaced with the buddy's "msgs" array, and
					// notifyDataSetChanged redraws the list.
					playerMessagesController.setListSource((SFSArray)mService.sfsClient.getBuddyManager().getBuddyByName(name).getVariable("msgs").getSFSArrayValue());
					playerMessagesController.notifyDataSetChanged();
				}
			}
			// Registered after the first load, so later "bmessage" broadcasts update a list that
			// is already filled.
			registerReceiver(updateMessages, new IntentFilter("bmessage"));
		}
		public void onServiceDisconnected(ComponentName className) {
			// serviceBound is left as it is, but onResume binds again because mService is now
			// null.
			mService=null;
		}
	};
	private android.view.View.OnKeyListener onSoftKeyboardDonePress=new android.view.View.OnKeyListener() {
	    public boolean onKey(View view, int keyCode, KeyEvent event) {
	    	boolean result=false;	    	
	    	// The send happens on ACTION_DOWN only; the matching ACTION_UP of Enter is also
	    	// consumed, so one press sends one message. An empty field sends nothing, but the key
	    	// is still consumed.
	    	if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
	    		if(event.getAction()==KeyEvent.ACTION_DOWN) {
	    			if(chatmessage.getText().length()>0) {
	    			// The recipient is whatever name pln currently shows.
	    			mService.sendMessageBuddy(pln.getText().toString(), chatmessage.getText().toString());
	    			chatmessage.setText(""); // here it clears edittext
	    			// Hides the soft keyboard after a message is sent.
	    			InputMethodManager imm = (InputMethodManager)getSystemService(
	    				      Context.INPUT_METHOD_SERVICE);
	    				imm.hideSoftInputFromWindow(chatmessage.getApplicationWindowToken(), 0);
	    			}
		    		result=true;
	    		}
	    	}
	    	return result;
	    }
	};
	/**
	 * Only a message of the displayed player, who is then in the buddy list with a "msgs"
	 * variable, updates the list.
	 */
	private BroadcastReceiver updateMessages = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Stats or messages for any other player are ignored; only the shown name updates the
			// list.
			if(pln.getText().toString().equals(intent.getStringExtra("buddy")))
				playerMessagesController.updateListSource((SFSArray)
						mService.sfsClient.getBuddyManager().getBuddyByName(intent.getStringExtra("buddy")).getVariable("msgs").getSFSArrayValue());
			// For an ordered broadcast, clears the result data that later receivers would see.
			if (isOrderedBroadcast()) {
				setResultData(null);
			}
		}
	};
	private BroadcastReceiver updateStats = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// search=false here, so a search result that still finds nobody does not start another
			// search. Only news of the displayed player updates the screen.
			if(pln.getText().toString().equals(intent.getStringExtra("playername")))
				updateBuddyScreen(intent.getStringExtra("playername"), false);
			if (isOrderedBroadcast()) {
				setResultData(null);
			}
		}
	};

	/**
	 * Views are looked up by tag inside the inflated layout. The "invite" and "boot" extras pick
	 * which of the ip and bp buttons starts out visible; updateBuddyScreen hides both again once
	 * the service connects.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playerprofile);
        mainView=(RelativeLayout)findViewById(R.id.PlayerProfileView);
        playerMessagesController=new PlayerMessagesController(getBaseContext(),mainView);
        rw=(TextView)mainView.findViewWithTag("rw");
    	rl=(TextView)mainView.findViewWithTag("rl");
    	iw=(TextView)mainView.findViewWithTag("iw");
    	il=(TextView)mainView.findViewWithTag("il");
    	pln=(TextView)mainView.findViewWithTag("pln");
    	bp=(Button)mainView.findViewWithTag("bp");
    	ip=(Button)mainView.findViewWithTag("ip");
    	bb=(Button)mainView.findViewWithTag("bb");
    	ub=(Button)mainView.findViewWithTag("ub");
    	ab=(Button)mainView.findViewWithTag("ab");
    	rb=(Button)mainView.findViewWithTag("rb");
    	// If both extras are present, "invite" wins.
    	if(getIntent().getStringExtra("invite")!=null) {
    		ip.setVisibility(View.VISIBLE);
    		bp.setVisibility(View.INVISIBLE);
    	} else if(getIntent().getStringExtra("boot")!=null) {
    		bp.setVisibility(View.VISIBLE);
    		ip.setVisibility(View.INVISIBLE);
    	} else {
    		bp.setVisibility(View.INVISIBLE);
    		ip.setVisibility(View.INVISIBLE);
    	}
    	chatmessage=(EditText)mainView.findViewWithTag("msg");
    	chatmessage.setOnKeyListener(onSoftKeyboardDonePress);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The binding is released even if it has not connected yet. The receivers are registered
		// only after the service connects, so they may not be registered yet. unregisterReceiver
		// then throws, and that is ignored.
		try {
			unbindService(mConnection);
		} catch(Exception e) {} // not a bound connection
		serviceBound=false;
		try {
			unregisterReceiver(updateStats);
		} catch(Exception e) {} // not a registered receiver
		try {
			unregisterReceiver(updateMessages);
		} catch(Exception e) {} // not a registered receiver
	}
	
	@Override
	public void onDestroy() {
		// onStop has already cleared serviceBound, so this unbind runs only if onDestroy comes
		// without an onStop first.
		if(serviceBound) unbindService(mConnection);
		serviceBound=false;
		super.onDestroy();
	}
	@Override
	public void onRestart() {
		super.onRestart();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(npIntent==null) npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		// Without BIND_AUTO_CREATE the binding connects only while the service is already running;
		// otherwise onServiceConnected does not run, and no receivers are registered.
		if(mService==null || !serviceBound) bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
	}
	private void updatePlayerScreen() {    	
    	rw.setText("rwon");
    	rl.setText("rlost");
    	iw.setText("iwon");
    	il.setText("ilost");
    	pln.setText("P Name");
    }
	
	/**
	 * Hides all six buttons, then shows the ones that fit the case. The shown player can be
	 * yourself (no buttons, your own counts), a buddy (remove and block, or only unblock if
	 * blocked), or a stranger (add and block). Counters come from room user variables in table
	 * mode, from the buddy's "$" variables otherwise, and from a service user lookup last. If that
	 * lookup fails, the counters are blanked and, when search is true, findUsers is started.
	 */
	private boolean updateBuddyScreen(String buddyname, boolean search) {    	
		bp.setVisibility(View.INVISIBLE);
		ip.setVisibility(View.INVISIBLE);
		ab.setVisibility(View.INVISIBLE);
		bb.setVisibility(View.INVISIBLE);
		rb.setVisibility(View.INVISIBLE);
		ub.setVisibility(View.INVISIBLE);
		// The match ignores case: with a login of "Ann", the name "ann" shows your own counts.
		if(!mService.sfsClient.getMySelf().getName().equalsIgnoreCase(buddyname)) {
			Buddy mybuddy=mService.sfsClient.getBuddyManager().getBuddyByName(buddyname);
			if(mybuddy!=null) {
				rb.setVisibility(View.VISIBLE);
				ab.setVisibility(View.INVISIBLE);
				if(mybuddy.isBlocked()) {
					ub.setVisibility(View.VISIBLE);
					bb.setVisibility(View.INVISIBLE);
					rb.setVisibility(View.INVISIBLE);
				} else {
					bb.setVisibility(View.VISIBLE);
					ub.setVisibility(View.INVISIBLE);
				}
			} else {
				ab.setVisibility(View.VISIBLE);
				rb.setVisibility(View.INVISIBLE);
				bb.setVisibility(View.VISIBLE);
				ub.setVisibility(View.INVISIBLE);
			}
			// Any nonzero "attable" extra shows the invite button.
			if(getIntent().getIntExtra("attable",0)!=0) ip.setVisibility(View.VISIBLE);
			if(getIntent().getBooleanExtra("table",false)) {
				// In table mode, a player missing from the room skips every branch below, so the
				// method returns false and the counters keep their old text.
				User player=mService.sfsClient.getLastJoinedRoom().getUserByName(buddyname);
				if(player!=null) {
					// The boot button appears only when the service's netServer flag is set.
					if(mService.netServer) bp.setVisibility(View.VISIBLE);
					playerid=player.getId();
					rw.setText(Integer.toString(player.getVariable("rw").getIntValue()));
					rl.setText(Integer.toString(player.getVariable("rl").getIntValue()));
					iw.setText(Integer.toString(player.getVariable("iw").getIntValue()));
					il.setText(Integer.toString(player.getVariable("il").getIntValue()));
					if(mybuddy!=null) {
						return true;
					} else return false;
				}
			} else if(mybuddy!=null) {
				rw.setText(Integer.toString(mybuddy.getVariable("$rw").getIntValue()));
				rl.setText(Integer.toString(mybuddy.getVariable("$rl").getIntValue()));
				iw.setText(Integer.toString(mybuddy.getVariable("$iw").getIntValue()));
				il.setText(Integer.toString(mybuddy.getVariable("$il").getIntValue()));
				return true;
			} else {
				
				User player=mService.getUserByName(buddyname);				
				if(player!=null && !getIntent().getBooleanExtra("table",false)) {
					rw.setText(Integer.toString(player.getVariable("rw").getIntValue()));
					rl.setText(Integer.toString(player.getVariable("rl").getIntValue()));
					iw.setText(Integer.toString(player.getVariable("iw").getIntValue()));
					il.setText(Integer.toString(player.getVariable("il").getIntValue()));
				} else {
					rw.setText("");
					rl.setText("");
					iw.setText("");
					il.setText("");
					// Callers pass search=true only on the first load.
					if(search) mService.findUsers(buddyname, false);
				}
			}
		} else {
			rw.setText(Integer.toString(mService.sfsClient.getMySelf().getVariable("rw").getIntValue()));
			rl.setText(Integer.toString(mService.sfsClient.getMySelf().getVariable("rl").getIntValue()));
			iw.setText(Integer.toString(mService.sfsClient.getMySelf().getVariable("iw").getIntValue()));
			il.setText(Integer.toString(mService.sfsClient.getMySelf().getVariable("il").getIntValue()));			
		}   
		// Reached for yourself, for a stranger, and in table mode when the player is not in the
		// room.
		return false;
    }
    @Override
    public void onPause() {
        super.onPause(); 
    }
    
    /**
     * Add, remove, block and unblock all use the displayed name.
     */
    public void addToBuddy(View view) {
    	mService.sendAddBuddy(pln.getText().toString());
    }
    public void removeFromBuddy(View view) {
    	mService.sendRemoveBuddy(pln.getText().toString());
    }
    public void blockPlayer(View view) {
    	mService.sendBlockBuddy(pln.getText().toString());
    }
    public void unblockPlayer(View view) {
    	mService.sendUnBlockBuddy(pln.getText().toString());
    }
    /**
     * Closes the screen without calling the service.
     */
    public void invitePlayer(View view) {
    	finish();
    }
    public void bootPlayer(View view) {
    	// Sends 0 if the player was never found in the room.
    	mService.sendBootPlayer(playerid);
    	finish();
    }
    public void sendMessageToPlayer(View view) {
    	// Unlike the Enter key path, this sends even empty text and leaves the field as it is.
    	mService.sendMessageBuddy(pln.getText().toString(), chatmessage.getText().toString());
    }
}
