/*
 * Shows the table chat history and sends new chat lines through the bound NetworkProtocol service.
 * onCreate builds the list controller and the message box before binding. This order matters
 * because onServiceConnected hands the service's tmessages list to that controller and registers
 * for "showchat" broadcasts, each of which reloads the list from tmessages. Pressing enter in the
 * box sends its text and clears it. onStop unbinds and drops the receiver; onRestart and
 * onNewIntent bind again, which repeats the connection setup.
 */
package com.solnolor.abridgebaron.table;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.Preferences;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.lobby.controllers.PlayerMessagesController;
import com.solnolor.abridgebaron.res.MENUES;

public class TableChatActivity extends Activity {
	
	private Intent npIntent = null;
	private NetworkProtocol mService = null;
	private boolean serviceBound = false;
	private Display display = null;
	private RelativeLayout mainView = null;
	private LinearLayout rotateFrame = null;
	/**
	 * Adapts the service's tmessages list to the view. It is created in onCreate and used only
	 * after the service connects.
	 */
	private PlayerMessagesController playerMessagesController = null;
	private EditText chatmessage = null;
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// cast the IBinder and get the NetworkProtocol instance
			NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder) service;
			// Our service!
			mService = tempBinder.getService();
			// setListSource plus notifyDataSetChanged show the messages already held when the
			// screen opens; later changes come through updateListSource in the receiver.
			serviceBound = true;
			// this is the source array for messages
			playerMessagesController.setListSource(mService.tmessages);
			playerMessagesController.notifyDataSetChanged();
			// chat to be loaded from service upon request
			registerReceiver(updateMessages, new IntentFilter("showchat"));			
		}
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
		}
	};
	
	// used to capture broadcast events for updating the chat list
	private BroadcastReceiver updateMessages = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// refresh the list from the service's table messages
	    	playerMessagesController.updateListSource(mService.tmessages);

	    	// clear the result data if the broadcast is ordered
	    	if (this.isOrderedBroadcast()) {
	    		this.setResultData(null);    		    		
	    	}
	    }
	};
	
	
	// echo soft keyboard 'done' button
	private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent keyEvent) 
		{ 
			// Only the down event of the enter key is consumed, even with an empty box, so enter
			// never reaches the EditText; an empty box sends nothing. The up event and all other
			// keys return false and are handled as usual.
			if (keyEvent.getKeyCode()  == KeyEvent.KEYCODE_ENTER) {
				if(keyEvent.getAction()  == KeyEvent.ACTION_DOWN) { 
					if (chatmessage.getText().length() > 0) { 
						// send the message
						mService.sendRoomChatMessage(chatmessage.getText().toString());
						// clear the box
						chatmessage.setText(""); 
					}
					return true;
				}
			}
			return false; 
		}
	};
	
	@Override
	public void onAttachedToWindow() {
    }
	
	@Override
    protected void onNewIntent (Intent intent) {
    	super.onNewIntent(intent);
    	if (npIntent == null) npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
    	// Binds again only when not connected; an already bound screen ignores the new intent,
    	// since the receiver keeps the list current.
    	if (mService == null || !serviceBound) {
    		bindService (npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
    	}
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        display = w.getDefaultDisplay();

        // The title bar is always removed here. The request comes before setContentView, as the
        // window API requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both branches load the same chathistory layout.
        if (Build.MODEL.toLowerCase().equalsIgnoreCase("kindle fire") ||
        	Build.PRODUCT.startsWith("NOOK")) {
    		setContentView(R.layout.chathistory);    		
        } else {
	        setContentView(R.layout.chathistory);
        }
		mainView = (RelativeLayout)findViewById(R.id.ChatHistoryView);
		rotateFrame = (LinearLayout) mainView.findViewWithTag("rf");
        // can rotate to horizontal for better view
        if (display.getWidth() > display.getHeight() && rotateFrame != null) {
        	rotateFrame.setOrientation(LinearLayout.HORIZONTAL);
        }
		// The controller and the key listener are set up before bindService, so onServiceConnected
		// can use them.
		playerMessagesController = new PlayerMessagesController(getBaseContext(), mainView);
        chatmessage = (EditText)mainView.findViewWithTag("msg");
        chatmessage.setOnKeyListener(onSoftKeyboardDonePress);
        // bind to the service
    	if (npIntent == null) npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		bindService (npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Unbinding and unregistering pair with onRestart, whose bind runs onServiceConnected
        // again and re-registers the receiver.
        if (serviceBound) unbindService(mConnection);
        serviceBound = false;
        try {
			unregisterReceiver(updateMessages);
		} catch (Exception e) {};
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
        if (npIntent == null) npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
    	if (mService == null || !serviceBound) {
    		bindService (npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
    	}
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait stacks the frame vertically; landscape and any other value lay it out
        // horizontally.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	if (rotateFrame != null) {
        		rotateFrame.setOrientation(LinearLayout.VERTICAL);
        	}
        } else {
        	if (rotateFrame != null) {
        		rotateFrame.setOrientation(LinearLayout.HORIZONTAL);
        	}
        }
	}   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, MENUES.BACK_TO_TABLE, 0, "Table");
    	// Depends on mService when the menu is built: before the service connects, Skip and
    	// Settings are left out. No Chat entry is added on this screen.
    	if (mService != null && (mService.standAlone || mService.myOnlineGame.practice)) {
    		menu.add(0, MENUES.SKIP_DEAL, 0, "Skip");
    	}
    	menu.add(0, MENUES.REVIEW, 0, "Review");
    	menu.add(0, MENUES.INTERPRET, 0, "Interpret");
    	if (mService != null && mService.standAlone) {
    		menu.add(0, MENUES.SETTINGS, 0, "Settings");
    	}
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	Intent myIntent = null;
    	switch (item.getItemId()) {
        case MENUES.BACK_TO_TABLE:
			try {
				unregisterReceiver(updateMessages);
			} catch (Exception e) {}
        	this.finish();
        	break;
        	
        case MENUES.INTERPRET:
        	// goto interpret dialog
        	myIntent = new Intent(getApplicationContext(), InterpretationActivity.class);
        	startActivity(myIntent);
        	break;
        	
        case MENUES.REVIEW:
        	// goto hand review activity
        	myIntent = new Intent(getApplicationContext(), HandReviewActivity.class);
        	startActivity(myIntent);
        	break;
        	
        case MENUES.SETTINGS:
        	// goto preferences activity
        	myIntent = new Intent(getApplicationContext(), Preferences.class);
        	startActivity(myIntent);
        	break;

        // Unlike the score screen, Skip here opens DealNumberActivity with the "skip" extra rather
        // than picking a deal directly.
        case MENUES.SKIP_DEAL:
        	// Skip
        	myIntent = new Intent(getApplicationContext(), DealNumberActivity.class);
        	myIntent.putExtra("skip", true);
        	startActivity(myIntent);
        	break;
        	
        }
    	return true;
    }
}
