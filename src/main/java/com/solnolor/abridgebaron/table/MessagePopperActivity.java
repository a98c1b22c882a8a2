package com.solnolor.abridgebaron.table;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;

/**
 * Dialog-style screen driven by intent extras: "t" is the title, "m" the message, "cb"/"ob" the
 * cancel and ok labels, "eb" a single close label, and "action" selects what the buttons do.
 */
public class MessagePopperActivity extends Activity {

	//Networking
	private Intent npIntent = null;
	private NetworkProtocol mService = null;
	private boolean serviceBound = false; 
	
	public RelativeLayout mainView = null;
	public TextView title = null;
	public TextView message = null;
	public LinearLayout confirm = null;
	public Button close = null;
	public Button ok = null;
	public Button cancel = null;
	
	@Override
	public void onStop() {
		super.onStop();
		// Also releases a binding that has not connected yet.
		try {
			unbindService(mConnection);
		}
		catch (Exception exc) {
			//in case this was never bound
		}
		serviceBound = false;
		mConnection = null;
		try {
			unregisterReceiver(closethis);
		}
		catch (Exception exc) {
			//in case this was never registered
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagepopper);
		mainView = (RelativeLayout) findViewById(R.id.MessagePopper);
		title = (TextView) mainView.findViewWithTag("title");
		title.setText(getIntent().getStringExtra("t"));
		message = (TextView) mainView.findViewWithTag("text");
		setText(getIntent().getStringExtra("m"));
		confirm = (LinearLayout) mainView.findViewWithTag("confirm");
		close = (Button) mainView.findViewWithTag("close");
		ok = (Button) mainView.findViewWithTag("ok");
		cancel = (Button) mainView.findViewWithTag("cancel");
		// If either "cb" or "ob" is present, the confirm row is shown with only the labelled
		// buttons and close is hidden. If only "eb" is present, only close is shown. With none of
		// these, the layout's defaults are kept.
		if (getIntent().getStringExtra("cb") != null || getIntent().getStringExtra("ob") != null) {
			if (getIntent().getStringExtra("cb") != null) {
				cancel.setText(getIntent().getStringExtra("cb"));
				cancel.setVisibility(View.VISIBLE);
			}
			else {
				cancel.setVisibility(View.GONE);
			}
			if (getIntent().getStringExtra("ob") != null) {
				ok.setText(getIntent().getStringExtra("ob"));
				ok.setVisibility(View.VISIBLE);
			}
			else {
				ok.setVisibility(View.GONE);
			}
			confirm.setVisibility(View.VISIBLE);
			close.setVisibility(View.GONE);
		}
		else if (getIntent().getStringExtra("eb") != null) {
			close.setText(getIntent().getStringExtra("eb"));
			confirm.setVisibility(View.GONE);
			close.setVisibility(View.VISIBLE);
		}
				
		//Networking
		if (npIntent == null) {
			npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		}
		
		// The "closedialog" receiver is registered only once the connection arrives.
		bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);

	}
    
	public void setText(String t) {
		if (message != null) {
			message.setText(t);
		}
		else {
			message.setText("");
		}
	}
	
	private BroadcastReceiver closethis = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// An outside close follows the cancel path whenever a cancel label exists, so a
			// refusal is sent instead of silently dismissing. A popup already answered is
			// finishing and answers no more.
			if (isFinishing()) {
				return;
			}
			if (getIntent().getStringExtra("cb") != null) {
				cancel(null);
			}
			else {
				close(null);
			}
		}
	};
	
	private ServiceConnection mConnection = new ServiceConnection() {

		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Because we have bound to an explicit
			// service that is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder) service;
			mService = tempBinder.getService();
			serviceBound = true;
			registerReceiver(closethis, new IntentFilter("closedialog"));
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
			mService = null;
		}
	};
	
	/**
	 * Action codes are 0 for claim, 1 for undo, 2 to restart claiming, 4 to connect, and 6 to open
	 * the store listing. A missing extra reads as -1 and just finishes. Each service call is
	 * skipped when not connected, and the dialog closes either way.
	 */
	public void accept(View view) {
		switch (getIntent().getIntExtra("action", -1)) {
			case NetworkProtocol.ACTION_CLAIM: //claim request
				if (mService != null) {
					mService.sendClaimResponse(true);
				}
				break;
			case NetworkProtocol.ACTION_UNDO: //undo request
				if (mService != null) {
					mService.sendUndoResponse(true);
				}
				break;
			case NetworkProtocol.ACTION_WHATTOCLAIM: //restart claiming
				if (mService != null) {
					mService.sendIClaim();
				}
				break;
			case NetworkProtocol.ACTION_CONNECT:
				if (mService != null) {
					mService.connectToServer();
				}
				break;
			case 6: //rate this app
			    final Intent intent = new Intent(Intent.ACTION_VIEW);
			    // Kindle devices get the Amazon store page; other devices get the market scheme.
			    if (Build.MODEL.toLowerCase().startsWith("kindle")) {
			    	intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.solnolor.abridgebaron"));
			    }
			    else {
			    	intent.setData(Uri.parse("market://details?id=com.solnolor.abridgebaron"));
			    }
			    startActivity(intent);
				finish();
				break;
		}
		finish();
	}
	
	/**
	 * Actions 0 and 1 send a refusal and 4 disconnects and returns to the launcher. Actions 2 and 6
	 * only finish.
	 */
	public void cancel(View view) {
		switch (getIntent().getIntExtra("action", -1)) {
			case NetworkProtocol.ACTION_CLAIM: //claim request
				if (mService != null) {
					mService.sendClaimResponse(false);
				}
				break;
			case NetworkProtocol.ACTION_UNDO: //undo request
				if (mService != null) {
					mService.sendUndoResponse(false);
				}
				break;
			case NetworkProtocol.ACTION_CONNECT:
				if (mService != null) {
					mService.disconnectFromServer();
					// Offline, the online screens under this popup give way to the launcher, as
					// after the lobby's Quit.
					startActivity(new Intent(this, BBA.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
				break;
			case 6: //rate this app: declined, so the store stays closed
				break;
		}
		finish();
	}
	
	/**
	 * Only action 6 does anything here; every other action just finishes.
	 */
	public void close(View view) {
		switch (getIntent().getIntExtra("action", -1)) {
			case 6: //rate this app
			    final Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse("market://details?id=com.solnolor.abridgebaron"));
			    startActivity(intent);
				break;
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back mirrors the visible choice: it cancels when a cancel label exists, otherwise it
	    // closes. Repeated key events go to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	if (getIntent().getStringExtra("cb") != null) {
	    		cancel(null);
	    	}
	    	else {
	    		close(null);
	    	}
	    	return false;
	    }
	    return super.onKeyDown(keyCode, event);
    }
}
