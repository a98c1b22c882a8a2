/*
 * Shows each of the four seats' convention name and explanation around a table, rotated so the
 * viewer's own seat sits at the bottom. onCreate starts and binds the NetworkProtocol service;
 * once it connects, the activity registers a receiver for "loadbidding" broadcasts and fills the
 * views. The lifecycle methods, the receiver and the menu all share the service reference and the
 * bound flag. onStop undoes the binding and the registration, and a restart or new intent either
 * redraws at once or binds again. The options menu leads to the table, score, review, settings,
 * chat or a skipped deal.
 */
package com.solnolor.abridgebaron.table;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.Preferences;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.res.MENUES;

public class InterpretationActivity extends Activity {

	//Networking
	private Intent npIntent = null;
	/**
	 * Set when the service connects and cleared on disconnect; loadInterpretation and the menu
	 * read it.
	 */
	private NetworkProtocol mService = null;
	/**
	 * Becomes true only in onServiceConnected, so onStop and onDestroy unbind only a connection
	 * that was actually made.
	 */
	private boolean serviceBound = false;
	
	private Display display = null;
	private RelativeLayout mainView = null;
	private LinearLayout rotateFrame = null;
	
	@Override
	public void onAttachedToWindow() {
	}
	
	/**
	 * Takes a View so it has the shape of a click handler; it just ends the activity.
	 */
	public void close(View view) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
		setContentView(R.layout.interpretation);
		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		mainView = (RelativeLayout) findViewById(R.id.InterpretationView);
		rotateFrame = (LinearLayout) mainView.findViewWithTag("rf");

		//Networking
		if (npIntent == null) {
			npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		}
		// In a fresh instance mService is still null here, so the service is started and keeps
		// running independently of this binding.
		if (mService == null) {
			startService(npIntent);
		}
		
		// Without BIND_AUTO_CREATE the bind does not create the service, so it relies on the
		// startService call above.
		bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (serviceBound) {
			unbindService(mConnection);
		}
		serviceBound = false;
		// The receiver is registered only after a connection, so unregistering can throw
		// IllegalArgumentException when none was made.
		try {
			unregisterReceiver(loadinterpretation);
		}
		catch (Exception exc) {
			//in case this was never registered
		}
	}
	
	@Override
	public void onDestroy() {
        // After onStop the flag is already false, so this unbinds only if the activity is
        // destroyed without a prior stop.
        if (serviceBound) {
        	unbindService(mConnection);
        }
		serviceBound = false;
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (npIntent == null) {
			npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		}
		// onStop always clears serviceBound, so a restart after a stop takes the else branch; the
		// new connection registers the receiver again and redraws.
		if (mService != null && serviceBound) {
			loadInterpretation();
		}
		else {
			bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (npIntent == null) {
			npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		}
		// When bound while visible, the new intent just redraws from the current service data.
		if (mService != null && serviceBound) {
			loadInterpretation();
		}
		else {
			bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
		}
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {

		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Because we have bound to an explicit
			// service that is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder) service;
			// The receiver is registered here rather than in onCreate, which ties its lifetime to
			// the binding; onStop undoes both.
			mService = tempBinder.getService();
			serviceBound = true;
			registerReceiver(loadinterpretation, new IntentFilter("loadbidding"));
			// Runs after mService is set, because loadInterpretation reads it.
			loadInterpretation();
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			// Only the reference is cleared; serviceBound stays true, so onStop still unbinds.
			mService = null;
		}
	};
	
	private BroadcastReceiver loadinterpretation = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
		  	    if (intent.getAction().equalsIgnoreCase("loadbidding")) {
		  	    	// A true "enabled" or "reset" extra closes the screen. With both false or
		  	    	// absent, a "loadbidding" broadcast changes nothing here.
		  	    	if (intent.getBooleanExtra("enabled", false) ||
		  	    			intent.getBooleanExtra("reset", false)) {
		  	    		finish();
		  	    	}
		  	    }
		  	    else {
		  	    	loadInterpretation();
		  	    }
		  	
		  	// For ordered broadcasts, the result data passed to later receivers is cleared to
		  	// null.
		  	if(isOrderedBroadcast()) {
		        setResultData(null);
		    }
		}
	};
	
	/**
	 * Maps seats to positions relative to mySeatID s. Top shows (s+2)%4, right (s+3)%4, bottom s,
	 * left (s+1)%4. For s=1: top 3, right 0, bottom 1, left 2. Each position has a "c" view for
	 * the convention and an "i" view for the explanation.
	 */
	private void loadInterpretation() {
		try {
			// A seat outside 0..3 matches no case and leaves every view unchanged. An exception,
			// such as from a null service, stops the filling partway; views already set keep their
			// new text.
			switch (mService.mySeatID) {
				case 0:
					((TextView) mainView.findViewWithTag("tc")).setText(mService.playerHands[2].convetion);
					((TextView) mainView.findViewWithTag("ti")).setText(Html.fromHtml(mService.playerHands[2].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("rc")).setText(mService.playerHands[3].convetion);
					((TextView) mainView.findViewWithTag("ri")).setText(Html.fromHtml(mService.playerHands[3].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("bc")).setText(mService.playerHands[0].convetion);
					((TextView) mainView.findViewWithTag("bi")).setText(Html.fromHtml(mService.playerHands[0].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("lc")).setText(mService.playerHands[1].convetion);
					((TextView) mainView.findViewWithTag("li")).setText(Html.fromHtml(mService.playerHands[1].explanation.replace("</br>", "<br/>")));
					break;
				case 1:
					((TextView) mainView.findViewWithTag("tc")).setText(mService.playerHands[3].convetion);
					((TextView) mainView.findViewWithTag("ti")).setText(Html.fromHtml(mService.playerHands[3].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("rc")).setText(mService.playerHands[0].convetion);
					((TextView) mainView.findViewWithTag("ri")).setText(Html.fromHtml(mService.playerHands[0].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("bc")).setText(mService.playerHands[1].convetion);
					((TextView) mainView.findViewWithTag("bi")).setText(Html.fromHtml(mService.playerHands[1].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("lc")).setText(mService.playerHands[2].convetion);
					((TextView) mainView.findViewWithTag("li")).setText(Html.fromHtml(mService.playerHands[2].explanation.replace("</br>", "<br/>")));
					break;
				case 2:
					((TextView) mainView.findViewWithTag("tc")).setText(mService.playerHands[0].convetion);
					((TextView) mainView.findViewWithTag("ti")).setText(Html.fromHtml(mService.playerHands[0].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("rc")).setText(mService.playerHands[1].convetion);
					((TextView) mainView.findViewWithTag("ri")).setText(Html.fromHtml(mService.playerHands[1].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("bc")).setText(mService.playerHands[2].convetion);
					((TextView) mainView.findViewWithTag("bi")).setText(Html.fromHtml(mService.playerHands[2].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("lc")).setText(mService.playerHands[3].convetion);
					((TextView) mainView.findViewWithTag("li")).setText(Html.fromHtml(mService.playerHands[3].explanation.replace("</br>", "<br/>")));
					break;
				case 3:
					((TextView) mainView.findViewWithTag("tc")).setText(mService.playerHands[1].convetion);
					((TextView) mainView.findViewWithTag("ti")).setText(Html.fromHtml(mService.playerHands[1].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("rc")).setText(mService.playerHands[2].convetion);
					((TextView) mainView.findViewWithTag("ri")).setText(Html.fromHtml(mService.playerHands[2].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("bc")).setText(mService.playerHands[3].convetion);
					((TextView) mainView.findViewWithTag("bi")).setText(Html.fromHtml(mService.playerHands[3].explanation.replace("</br>", "<br/>")));
					
					((TextView) mainView.findViewWithTag("lc")).setText(mService.playerHands[0].convetion);
					((TextView) mainView.findViewWithTag("li")).setText(Html.fromHtml(mService.playerHands[0].explanation.replace("</br>", "<br/>")));
					break;
			}
		}
		catch (Exception e) {
			
		}
	}

	/**
	 * Opens the score screen that matches BBA.SCORING_METHOD. Other values, or a null service,
	 * open nothing.
	 */
	private void show_score() {
    	if (mService != null) {
    		switch (BBA.SCORING_METHOD) {
    		case NetworkProtocol.RUBBER:
    			startActivity(new Intent(getApplicationContext(), RubberScoreActivity.class));
    			break;
    		case NetworkProtocol.DUPLICATE:
    			Intent myIntent = new Intent(getApplicationContext(), DuplicateScoreActivity.class);
    			startActivity(myIntent);
    			break;
    		}
    	}
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENUES.BACK_TO_TABLE, 0, "Table");
		// Skip appears only in standalone or practice play. Short-circuiting means myOnlineGame is
		// not read when standAlone is true.
		if (mService != null && (mService.standAlone || mService.myOnlineGame.practice)) {
			menu.add(0, MENUES.SKIP_DEAL, 0, "Skip");
		}
		menu.add(0, MENUES.REVIEW, 0, "Review");
		menu.add(0, MENUES.SCORE, 0, "Score");
		// With no service, Chat is offered rather than Settings.
		if (mService != null && mService.standAlone) {
			menu.add(0, MENUES.SETTINGS, 0, "Settings");
		}
		else {
			menu.add(0, MENUES.CHAT, 0, "Chat");
		}
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case MENUES.BACK_TO_TABLE:
			finish();
			break;
		case MENUES.SCORE:
			// In split view, score and review are requested by broadcast for a receiver elsewhere
			// to show, instead of starting an activity here.
			if (BBA.SPLIT_VIEW) {
				Intent intent = new Intent("loadscore");
		  		sendBroadcast(intent, null);
			}
			else {
				show_score();
			}
			break;
		case MENUES.REVIEW:
			if (BBA.SPLIT_VIEW) {
				Intent intent = new Intent("loadreview");
	  			sendBroadcast(intent, null);
			}
			else {
				Intent myIntent = new Intent(getApplicationContext(), HandReviewActivity.class);
				startActivity(myIntent);
			}
			break;
		case MENUES.SETTINGS:
			Intent myIntent = new Intent(getApplicationContext(), Preferences.class);
			startActivity(myIntent);
			break;
		case MENUES.CHAT:
			 Intent intent = new Intent(getApplicationContext(), TableChatActivity.class);
			 startActivity(intent);
			break;
		// Opens the deal-number screen with skip=true and closes this one, so Back does not return
		// here.
		case MENUES.SKIP_DEAL: //SKIP
			Intent skip = new Intent(getApplicationContext(), DealNumberActivity.class);
			skip.putExtra("skip", true);
			startActivity(skip);
			finish();
			break;
		}
		// Every item, including unknown ids, is reported as handled.
		return true;
	}
}
