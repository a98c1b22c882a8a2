/*
 * Runs the online lobby: a table list driven by TableListController, plus buttons for joining
 * seats, buddies, table creation and quitting. Each resume binds to the NetworkProtocol service
 * unless already bound. When the connection arrives, the activity registers receivers for
 * "loadtable", "openlobby" and "UPDATE_PNAMES" and hands the service to the controller. Those
 * receivers open the bridge table, may open the login form, or refresh the list. onStop unbinds
 * and unregisters them, so the next onResume binds and registers again.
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
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solnolor.abridgebaron.LoginBoxActivity;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.lobby.controllers.TableListController;
import com.solnolor.abridgebaron.res.Seat;
import com.solnolor.abridgebaron.table.BridgeTableActivity;

public class OnlineLobbyActivity extends Activity {

	private Intent npIntent = null;
	private NetworkProtocol mService = null;
	/**
	 * Becomes true in onServiceConnected and false only after unbinding; it stays true if the
	 * service disconnects on its own, so onStop still unbinds.
	 */
	private boolean serviceBound=false;
	
    private TableListController tableListController = null;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinelobby);     
        
    	tableListController = new TableListController(this, (RelativeLayout)findViewById(R.id.tablesListView));

    }
        
    @Override
    public void onStop () {
    	super.onStop();
		if (serviceBound) {
			unbindService(mConnection);
		}
		serviceBound=false;
		// Each receiver gets its own try block because they are registered only after the service
		// connects, and a missing one throws; one failure does not skip the others.
		try {
		unregisterReceiver(loadTable);
		} catch (Exception e) {}	
		try {
		unregisterReceiver(updatePlayerNames);
		} catch (Exception e) {}	
		try {
		unregisterReceiver(timeToLoginReceiver);
		} catch (Exception e) {}

    }
    
    @Override
    public void onDestroy() {
		// Unbinds only if onStop has not already done so; the flag prevents a second unbind.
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
	    
	    // When the connection has lasted since the last resume (no onStop in between), the
	    // controller is refreshed directly. Otherwise a new bind is requested and the refresh
	    // happens in onServiceConnected.
	    if (mService != null && serviceBound) {
	    	tableListController.setmService(mService);
	    	tableListController.notifyDataSetChanged();
	    	
	    } else {
	    	bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
    

    
	//JOIN TABLE
	public void joinTable(View view) {
		// Seat buttons carry a Seat in their tag; views without one are ignored.
		Seat seat = (Seat)view.getTag();
		if (seat != null) {
			if (seat.isPlayerID) {//Can't sit there, either a player, show profile 
		    	Intent myIntent = new Intent(getApplicationContext(), PlayerProfileActivity.class);
		    	// The button's label is passed as the player name.
		    	myIntent.putExtra("player", ((Button)view).getText().toString());
		    	startActivity(myIntent);				
			} else {
			    // An open seat sends a join request for its room and seat IDs; the table screen
			    // itself is opened by the "loadtable" receiver.
			    mService.joinGame(seat.roomID, seat.seatID, null);
			}
		}
	}		
	

	//QUIT APPLICATION
	public void quit(View view) {
		mService.disconnectFromServer();
        finish();
	}
	
	//SHOW BUDDIES BUTTON
	public void showBuddies(View view) {
		Intent myIntent = new Intent(getApplicationContext(), PlayerListActivity.class);
		startActivity(myIntent);		
	}
	
	//CREATE TABLE DIALOG
	public void createTable(View view) {
		Intent myIntent = new Intent(getApplicationContext(), TableCreateNewActivity.class);
		startActivity(myIntent);		
	}
	
	//disable the back button when on ONLINE LOBBY SCREEN to avoid exiting the program
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Only the first back event is swallowed; repeats from a held key fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	// Swallow the back press
        } else {
	        return super.onKeyDown(keyCode, event);  
        }
        // Reached only for the swallowed back press.
        return false;
      } 
    
	//SERVICE and this information
	private ServiceConnection mConnection = new ServiceConnection() {
		    public void onServiceConnected(ComponentName className, IBinder service) {
		    	NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder)service;
		        mService = tempBinder.getService();
		        serviceBound = true;

		        registerReceiver(loadTable, new IntentFilter("loadtable")); 
		        registerReceiver(timeToLoginReceiver, new IntentFilter("openlobby")); 		        
		        registerReceiver(updatePlayerNames, new IntentFilter("UPDATE_PNAMES")); 		        
		        

		        //Tell the list adapter who to talk to
		        if (tableListController.mService==null) {
		        	// Here the controller's service is set only if it has none, while onResume's
		        	// bound branch sets it unconditionally.
		        	tableListController.setmService(mService); 
		        }
		        tableListController.notifyDataSetChanged();
		        
		    }

		    public void onServiceDisconnected(ComponentName className) {
		        // Only the reference is cleared; receivers stay registered until onStop.
		        mService = null;
		    }
	};
	

    private BroadcastReceiver timeToLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {  
        	Intent myIntent = new Intent(getApplicationContext(), LoginBoxActivity.class);
        	// A successful login also opens the lobby, without asking for the login form.
        	if(intent.getBooleanExtra("login", false))
        		startActivity(myIntent);
        	// For an ordered broadcast, the result data is cleared before it passes to later
        	// receivers.
        	if(isOrderedBroadcast()) {
        		setResultData(null);
        	}
        }
    };		
	
    
    private BroadcastReceiver loadTable = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {  
        	Intent myIntent = new Intent(getApplicationContext(), BridgeTableActivity.class);
        	startActivity(myIntent);	
        	if(isOrderedBroadcast()) {
        		setResultData(null);
        	}
        }
    };	    
    
    private BroadcastReceiver updatePlayerNames = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {  
        	tableListController.notifyDataSetChanged();       	
        }
    };	    

	

}
