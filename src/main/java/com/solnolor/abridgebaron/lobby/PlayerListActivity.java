/*
 * Lists either the user's buddies or online players found by a name search, through a
 * PlayerListController. Each resume binds to the NetworkProtocol service unless already bound. On
 * connection the activity registers a "findplayers" receiver, gives the controller the service and
 * shows the buddy list. A search, from the button or the Enter key, asks the service to find
 * users; the "findplayers" broadcast then swaps the list to the service's users-by-name map.
 * onStop unbinds and unregisters, so the buddy list is shown again after the next connection.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.lobby.controllers.PlayerListController;

import java.util.Collections;

public class PlayerListActivity extends Activity {

	private Intent npIntent = null;
	private NetworkProtocol mService = null;
	private boolean serviceBound=false;
	
	private EditText criteria = null;
	
    private PlayerListController listController = null;
    
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playerlist);     
        
    	listController = new PlayerListController(getBaseContext(), (RelativeLayout)findViewById(R.id.PlayersListView));
    	
    	//do we need to sit down?
    	listController.roomID = getIntent().getIntExtra("attable", 0);
    	// Both "attable" and "invite" default to 0 when the extra is absent; they are stored on
    	// the controller as room and seat IDs.
    	listController.seatID = getIntent().getIntExtra("invite", 0);
    	criteria = (EditText)findViewById(R.id.EditText1);
    	// Enter presses in the search field start a search through onSoftKeyboardDonePress.
    	criteria.setOnKeyListener(onSoftKeyboardDonePress);
        
    	this.setTitle("Online Players");
    }
    
    @Override
    public void onStop () {
    	super.onStop();
		if (serviceBound) {
			unbindService(mConnection);
		}
		serviceBound=false;
		// The receiver exists only after the service connects, so unregistering may throw; the
		// exception is ignored.
		try {
			unregisterReceiver(updatePlayerNames);
		} catch (Exception e) {}	

    }
    
    @Override
    public void onDestroy() {
		if (serviceBound) {
			unbindService(mConnection);
		}
		serviceBound = false;
    	super.onDestroy();
    }
    
	@Override
	public void onRestart() {
		super.onRestart();
	}
   
    
	@Override
	public void onResume() {
		super.onResume();
	  
	    if (npIntent == null) {
		 npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
	    }		
	    
	    // Refreshes only when the connection has lasted since the last resume; otherwise it binds
	    // again and lets onServiceConnected rebuild the list.
	    if (mService != null && serviceBound) {
	    	listController.notifyDataSetChanged();
	    	
	    } else {
	    	bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
    


	//SHOW MY BUDDIES BUTTON
	public void togglePlayersBuddies(View view) {
		//Swap the list controllers info
		this.setTitle("My Buddies");
	    // Needs a connected service, since mService is dereferenced here. The wrapper makes the
	    // controller's access to the buddy list go through one lock.
	    listController.setListBuddySource(Collections.synchronizedList(mService.sfsClient.getBuddyManager().getBuddyList()));	    
		listController.notifyDataSetChanged();
		
	}
	
	//FIND PLAYERS BUTTON
	public void findPlayers(View view) {
		//Perform the search and swap the list controllers info
       mService.findUsers(criteria.getText().toString(), false);
	}
	
	//QUIT BUTTON
	public void quit(View view) {
        // Disconnects the client directly rather than through a NetworkProtocol method, then
        // closes this screen.
        mService.sfsClient.disconnect();
        finish();
	}
	
	  /**
     * Find players when they hit the ime/enterkey
     */
	private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener() {
	    // Only an Enter key-down starts a search and hides the keyboard, and returning true
	    // consumes it. Every other event returns false and reaches the field as normal typing.
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
	        // If the event is a key-down event on the "enter" button
	        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
	            (event.getAction() == KeyEvent.ACTION_DOWN)) {
	        	
	           mService.findUsers(criteria.getText().toString(), false);
	           InputMethodManager imm = (InputMethodManager)getSystemService(
	        		      Context.INPUT_METHOD_SERVICE);
	        		imm.hideSoftInputFromWindow(criteria.getApplicationWindowToken(), 0);
	            return true;
	        }
	        return false;
	    }
	};	
    
	
	//SERVICE and this information
	private ServiceConnection mConnection = new ServiceConnection() {
		    public void onServiceConnected(ComponentName className, IBinder service) {
		    	NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder)service;
		        mService = tempBinder.getService();
		        serviceBound = true;
		        registerReceiver(updatePlayerNames, new IntentFilter("findplayers")); 		        
		        
		        //Tell the list adapter who to talk to
	        	listController.setmService(mService);
	        	
	        	// A new connection always resets the view to the buddy list, whatever was shown
	        	// before.
	        	PlayerListActivity.this.setTitle("My Buddies");
	    	    listController.setListBuddySource(Collections.synchronizedList(mService.sfsClient.getBuddyManager().getBuddyList()));	    
		        listController.notifyDataSetChanged();
		    }

		    public void onServiceDisconnected(ComponentName className) {
		        mService = null;
		    }
	};
    
	private BroadcastReceiver updatePlayerNames = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {  
        	PlayerListActivity.this.setTitle("Online Players");
    	    // The values come from a synchronized view backed by usersByName, so the list reflects
    	    // the map's later contents.
    	    listController.setListPlayerSource(Collections.synchronizedMap(mService.usersByName).values());	    
    	    listController.notifyDataSetChanged();  
        }
    };	    
	

}
