/*
 * Collects the settings for a new online table and hands them to the NetworkProtocol service.
 * onCreate binds to the service and lays the form out horizontally on wide screens. startTable
 * reads the tagged name field, spinners and checkboxes into a Game, passes it to
 * mService.createGame and closes the screen; it needs the service to be connected first. onStop
 * unbinds and unregisters the "showchat" receiver, and onRestart or onNewIntent bind again. The
 * options menu opens other table screens.
 */
package com.solnolor.abridgebaron.lobby;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.Preferences;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.res.Game;
import com.solnolor.abridgebaron.res.MENUES;
import com.solnolor.abridgebaron.table.DealNumberActivity;
import com.solnolor.abridgebaron.table.HandReviewActivity;
import com.solnolor.abridgebaron.table.InterpretationActivity;

public class TableCreateNewActivity extends Activity {
	
	private Intent npIntent=null;
	private NetworkProtocol mService=null;
	private boolean serviceBound=false;
	private Display display=null;
    private RelativeLayout mainView=null;
    private LinearLayout rotateFrame=null;
    
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder) service;
			mService = tempBinder.getService();
			serviceBound = true;
			// The receiver is registered only after the service connects, so onStop may find it
			// not registered.
			registerReceiver(tableCreated, new IntentFilter("showchat"));
		}
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	/**
	 * Does nothing with the broadcast except clear the result data of an ordered one.
	 */
	private BroadcastReceiver tableCreated = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			
			if (isOrderedBroadcast()) {
				setResultData(null);
			}
		}
	};

	
	public void cancel(View view) {
    	finish();
    }
	private android.view.View.OnKeyListener onSoftKeyboardDonePress=new android.view.View.OnKeyListener() {
	    public boolean onKey(View view, int keyCode, KeyEvent event) {
	    	boolean result=false;
	    	if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
		    		// Every Enter event, down or up, is reported as consumed, and nothing else
		    		// happens.
		    		result=true;
	    	}	    	
	    	return result;
	    }
	};
	
	public void startTable(View view) {
		// The text of the "tn" field becomes the Game's name.
		Game myGame=new Game(((EditText)mainView.findViewWithTag("tn")).getText().toString());
		Spinner nsSpinner=(Spinner)mainView.findViewWithTag("ns");
		// The match ignores case: "Anyone" sets nsa to true, and any other entry sets it to false.
		// The same holds for esa and wsa.
		myGame.nsa=((String)nsSpinner.getAdapter().getItem(nsSpinner.getSelectedItemPosition())).equalsIgnoreCase("anyone");
		Spinner esSpinner=(Spinner)mainView.findViewWithTag("es");
		myGame.esa=((String)esSpinner.getAdapter().getItem(esSpinner.getSelectedItemPosition())).equalsIgnoreCase("anyone");		
		Spinner wsSpinner=(Spinner)mainView.findViewWithTag("ws");
		myGame.wsa=((String)wsSpinner.getAdapter().getItem(wsSpinner.getSelectedItemPosition())).equalsIgnoreCase("anyone");
		Spinner smSpinner=(Spinner)mainView.findViewWithTag("sm");
		// Any entry other than "duplicate" gives RUBBER.
		if(((String)smSpinner.getAdapter().getItem(smSpinner.getSelectedItemPosition())).equalsIgnoreCase("duplicate")) {
			myGame.scoringmethod=NetworkProtocol.DUPLICATE;
		} else {
			myGame.scoringmethod=NetworkProtocol.RUBBER;
		}
		Spinner slSpinner=(Spinner)mainView.findViewWithTag("sl");
		String skill=((String)slSpinner.getAdapter().getItem(slSpinner.getSelectedItemPosition()));
		// "beginner" maps to 0 and "advanced" to 2; any other entry maps to 1.
		if(skill.equalsIgnoreCase("beginner")) {
			myGame.skilllevel=0;
		} else if(skill.equalsIgnoreCase("advanced")) {
			myGame.skilllevel=2;
		} else {
			myGame.skilllevel=1;
		}
		Spinner nsccSpinner=(Spinner)mainView.findViewWithTag("nscc");
		// The selected spinner text is stored as it is.
		myGame.nscc=(String)nsccSpinner.getAdapter().getItem(nsccSpinner.getSelectedItemPosition());
		Spinner ewccSpinner=(Spinner)mainView.findViewWithTag("ewcc");
		myGame.ewcc=(String)ewccSpinner.getAdapter().getItem(ewccSpinner.getSelectedItemPosition());
		CheckBox sh=(CheckBox)mainView.findViewWithTag("sh");
		myGame.slamonly=sh.isChecked();
		CheckBox pt=(CheckBox)mainView.findViewWithTag("pt");
		myGame.practice=pt.isChecked();
		CheckBox dd=(CheckBox)mainView.findViewWithTag("dd");
		myGame.doubledummy=dd.isChecked();
		// create the new table on the server
		mService.createGame(myGame);
		// The screen closes right after the request is sent, without waiting for a reply.
		finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(npIntent==null) npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		// Binds only when there is no live connection, which covers a new intent that arrives
		// after onStop has unbound.
		if(mService==null || !serviceBound) bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
	}
    public void onAttachedToWindow() {
    }

	@SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both branches load the same layout.
        if(Build.MODEL.toLowerCase().equalsIgnoreCase("kindle fire") || Build.PRODUCT.startsWith("NOOK")) {
        	setContentView(R.layout.newonlinetable);
        } else {
        	setContentView(R.layout.newonlinetable);
        }
        mainView=(RelativeLayout)findViewById(R.id.NewOnlineTable);
        rotateFrame=(LinearLayout)mainView.findViewWithTag("rf");
        // Width greater than height, for example 1280x800, switches the "rf" frame to horizontal.
        // A square display keeps the layout's own orientation.
        if(display.getWidth()>display.getHeight() && rotateFrame!=null) rotateFrame.setOrientation(LinearLayout.HORIZONTAL);
        if(npIntent==null) npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		// Without BIND_AUTO_CREATE the binding connects only while the service is already running.
		bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		try {
			// Unbinding clears the connection, so onRestart has to bind again.
			unbindService(mConnection);
		} catch(Exception e) {} // not a bound connection
		serviceBound=false;
		try {
			unregisterReceiver(tableCreated);
		} catch(Exception e) {} // not a registered receiver
	}	

	@Override
	public void onRestart() {
		super.onRestart();
		if(npIntent==null) npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		// onStop unbound the service, so a restarted screen binds here.
		if(mService==null || !serviceBound) bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		  if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			  if(rotateFrame!=null) rotateFrame.setOrientation(LinearLayout.VERTICAL);
		  } else {
			  if(rotateFrame!=null) rotateFrame.setOrientation(LinearLayout.HORIZONTAL);
		  }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Every item is reported as consumed.
		menu.add(0,MENUES.BACK_TO_TABLE,0,"Table");
		menu.add(0,MENUES.SKIP_DEAL,0,"Skip");
		menu.add(0,MENUES.REVIEW,0,"Review");
		menu.add(0,MENUES.INTERPRET,0,"Interpret");
		menu.add(0,MENUES.SETTINGS,0,"Settings");
    	// Returning true makes the menu display.
    	return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		// Every id, including unknown ones, returns true. Only BACK_TO_TABLE closes this screen;
		// it unregisters the receiver first and ignores the error if it is not registered.
		switch(item.getItemId()) {
    	default:
    		break;
		case MENUES.BACK_TO_TABLE:
			try {
				unregisterReceiver(tableCreated);
			} catch(Exception e) {} // not a registered receiver
			finish();
			break;
		case MENUES.INTERPRET:
			Intent myIntent = new Intent(getApplicationContext(), InterpretationActivity.class);
			startActivity(myIntent);
    		break;
		case MENUES.REVIEW:
			Intent reviewIntent = new Intent(getApplicationContext(), HandReviewActivity.class);
			startActivity(reviewIntent);
    		break;
		case MENUES.SETTINGS:
			Intent settingsIntent = new Intent(getApplicationContext(), Preferences.class);
			startActivity(settingsIntent);
    		break;
		case MENUES.SKIP_DEAL:
			Intent skipIntent = new Intent(getApplicationContext(), DealNumberActivity.class);
			// The "skip" flag tells DealNumberActivity it was opened through Skip.
			skipIntent.putExtra("skip", true);
			startActivity(skipIntent);
			break;
    	}
    	return true;
	}
}
