/*
 * Shows the running rubber score for the current table. Every cell is read from the bound
 * NetworkProtocol service's rubberScore, and buttons and menu items move play on. onCreate picks a
 * layout and binds to the service. onServiceConnected then registers the broadcast receiver, sets
 * button visibility for the game mode and fills the score. A "loadscore" broadcast refreshes the
 * cells, while a "loadbidding" broadcast carrying "enabled" or "reset" closes the screen. The
 * button and back-key exits unregister the receiver before finish, and onStop unbinds, so
 * onRestart binds again and the connection callback re-registers the receiver.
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

public class RubberScoreActivity extends Activity {
	
	/**
	 * Built by whichever of onCreate, onNewIntent or onRestart runs first, then reused for every
	 * later bind.
	 */
	private Intent npIntent = null;
	private NetworkProtocol mService = null;
	/**
	 * Set only in onServiceConnected and cleared in onStop. onStop unbinds only when it is true,
	 * and onNewIntent and onRestart bind again when it is false.
	 */
	private boolean serviceBound = false;
	private Display display = null;
	private RelativeLayout mainView = null;
	/**
	 * Optional frame tagged "rf"; it is null when the layout lacks it, so each orientation change
	 * checks it first.
	 */
	private LinearLayout rotateFrame = null;
	
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// cast the IBinder and get the NetworkProtocol instance
			NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder) service;
			// Our service!
			mService = tempBinder.getService();
			serviceBound = true;
			// rubber score to be loaded from service upon request
			registerReceiver(loadscore, new IntentFilter("loadscore"));
			registerReceiver(loadscore, new IntentFilter("loadbidding"));
			// control visibility of buttons
			if (mService.standAlone || mService.myOnlineGame.practice) {
				mainView.findViewWithTag("reset").setVisibility(View.VISIBLE);
				mainView.findViewWithTag("replay").setVisibility(View.VISIBLE);
				mainView.findViewWithTag("nextdeal").setVisibility(View.VISIBLE);
			} else {
				// networked game -- only the server may offer the next deal
				if (mService.netServer) {
					mainView.findViewWithTag("reset").setVisibility(View.INVISIBLE);
					mainView.findViewWithTag("replay").setVisibility(View.INVISIBLE);
					if (mService.rubberScore != null && mService.rubberScore.t1scored) {
						mainView.findViewWithTag("nextdeal").setVisibility(View.VISIBLE);
					} else {
						mainView.findViewWithTag("nextdeal").setVisibility(View.INVISIBLE);
					}
				} else if (mService.netClient) {
					mainView.findViewWithTag("reset").setVisibility(View.INVISIBLE);
					mainView.findViewWithTag("replay").setVisibility(View.INVISIBLE);
					mainView.findViewWithTag("nextdeal").setVisibility(View.INVISIBLE);
				}
			}
			// update the score
			loadScore();
		}
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
		}
	};
	
	// used to capture broadcast events for updating or terminating activity
	private BroadcastReceiver loadscore = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// A "loadbidding" broadcast closes the screen only when it carries "enabled" or
	    	// "reset"; without either extra it does nothing. The only other registered action,
	    	// "loadscore", reloads the cells.
	    	if (intent.getAction().equalsIgnoreCase("loadbidding")) {
	    		if (intent.getBooleanExtra("enabled", false) ||
	    				intent.getBooleanExtra("reset", false)) {
					// clean up and go back to table
	    			try {
	    				// The exception is swallowed so this still runs if another exit path has
	    				// already removed the receiver.
	    				unregisterReceiver(loadscore);
	    			} catch (Exception e) {
	    			}
	    			finish();			
	    		}
	    	} else {
	    		// update the score
	    		loadScore();
	    	}

	    	// clear the result data if the broadcast is ordered
	    	if (this.isOrderedBroadcast()) {
	    		this.setResultData(null);    		    		
	    	}
	    }
	};
	
	/**
	 * Copies each score string from the service into the TextView with the matching tag. The two
	 * cells nsa and ewa go through Html.fromHtml, so their newlines are first turned into <br/>
	 * tags to keep the line breaks. Any exception, such as mService or rubberScore still being
	 * null, stops the copying and leaves the remaining cells with their previous text.
	 */
	private void loadScore() {
		try { 
			((TextView)mainView.findViewWithTag("nsa"))
				.setText(Html.fromHtml(mService.rubberScore.nsa.replace("\n", "<br/>")));
			((TextView)mainView.findViewWithTag("ewa"))
				.setText(Html.fromHtml(mService.rubberScore.ewa.replace("\n", "<br/>")));
			((TextView)mainView.findViewWithTag("nscg1")).setText(mService.rubberScore.nscg1);
			((TextView)mainView.findViewWithTag("nsg1")).setText(mService.rubberScore.nsg1);
			((TextView)mainView.findViewWithTag("nscg2")).setText(mService.rubberScore.nscg2);
			((TextView)mainView.findViewWithTag("nsg2")).setText(mService.rubberScore.nsg2);
			((TextView)mainView.findViewWithTag("nscg3")).setText(mService.rubberScore.nscg3);
			((TextView)mainView.findViewWithTag("nsg3")).setText(mService.rubberScore.nsg3);
			((TextView)mainView.findViewWithTag("ewcg1")).setText(mService.rubberScore.ewcg1);
			((TextView)mainView.findViewWithTag("ewg1")).setText(mService.rubberScore.ewg1);
			((TextView)mainView.findViewWithTag("ewcg2")).setText(mService.rubberScore.ewcg2);
			((TextView)mainView.findViewWithTag("ewg2")).setText(mService.rubberScore.ewg2);
			((TextView)mainView.findViewWithTag("ewcg3")).setText(mService.rubberScore.ewcg3);
			((TextView)mainView.findViewWithTag("ewg3")).setText(mService.rubberScore.ewg3);
			((TextView)mainView.findViewWithTag("nstotal")).setText(mService.rubberScore.nstotal);
			((TextView)mainView.findViewWithTag("ewtotal")).setText(mService.rubberScore.ewtotal);
			((TextView)mainView.findViewWithTag("nsgt")).setText(mService.rubberScore.nsgt);
			((TextView)mainView.findViewWithTag("ewgt")).setText(mService.rubberScore.ewgt);
			((TextView)mainView.findViewWithTag("gtl")).setText(mService.rubberScore.gtl);
		} catch (Exception e) {}
		
	}

	
	@Override
	public void onAttachedToWindow() {
    }
	
	// onClick for skip-deal button
	public void skip(View v) {
		// clean up and go back to table
		try {
			unregisterReceiver(loadscore);
		} catch (Exception e) {}
		// dealNumber is held as a string and parsed here. The increment stops at BBA.MAX_DEAL:
		// from deal 5 this picks deal 6, but at MAX_DEAL the same deal is picked again.
		int t = Integer.parseInt(mService.dealNumber);
		if (t < BBA.MAX_DEAL) t++;
		mService.pickAHand(t);
		finish();
	}
	
	// onClick for replay-deal button
	public void replay(View v) {
		// clean up and go back to table
		try {
			unregisterReceiver(loadscore);
		} catch (Exception e) {}
		// Asks the service to restart the current deal, then returns to the table.
		mService.sendRestartDeal();
		finish();
	}
	
	//	 onClick for next-deal button
	public void nextdeal(View v) {
		// clean up and go back to table
		try {
			unregisterReceiver(loadscore);
		} catch (Exception e) {}
		// Unlike skip, the next number has no upper bound and is sent with the current dealSource;
		// for example, deal 12 asks for deal 13.
		mService.sendHand(Integer.parseInt(mService.dealNumber)+1, mService.dealSource);
		finish();
	}	
	
	// onClick for reset-score button
	public void resetScore(View v) {
		// ask the service to clear the score
		mService.sendScoreClearRequest();
	}	
	

	@Override
    protected void onNewIntent (Intent intent) {
    	super.onNewIntent(intent);
    	if (npIntent == null) npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
    	// A relaunch while still bound just refreshes the cells. Otherwise binding again runs
    	// onServiceConnected, which re-registers the receiver and reloads everything.
    	if (mService == null || !serviceBound) {
    		// Without BIND_AUTO_CREATE this bind does not start the service; the connection
    		// callback arrives only once the service is running.
    		bindService (npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
    	} else {
        	if (mService != null) {
        		loadScore();
        	}    		
    	}
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        display = w.getDefaultDisplay();
        // landscape needs to remove the title bar
        if (display.getWidth() > display.getHeight()) {
        	// Landscape is judged by comparing display width and height. Window features must be
        	// requested before setContentView, so both requests come first.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
        // some devices need a special layout
        if (Build.MODEL.toLowerCase().equalsIgnoreCase("kindle fire") ||
        	Build.PRODUCT.startsWith("NOOK") ||
        	Build.BRAND.equalsIgnoreCase("bn") ||
        	Build.DEVICE.equalsIgnoreCase("s5pv210bena") ||
        	Build.BRAND.equalsIgnoreCase("broncho") ||
        	Build.DEVICE.equalsIgnoreCase("stm803hc")) {
    		// Devices matched by model, product, brand or device name get the alternate
    		// rubberscorespecial layout; all others get the standard one.
    		setContentView(R.layout.rubberscorespecial);    		
        } else {
	        setContentView(R.layout.rubberscore);
        }
		mainView = (RelativeLayout)findViewById(R.id.RubberScoreView);
		rotateFrame = (LinearLayout) mainView.findViewWithTag("rf");
        // can rotate to horizontal for better view
        if (display.getWidth() > display.getHeight() && rotateFrame != null) {
        	// In landscape the frame lays its children side by side instead of stacking them.
        	rotateFrame.setOrientation(LinearLayout.HORIZONTAL);
        }
        // bind to the service
    	if (npIntent == null) npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		bindService (npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Unbinding here pairs with the binds in onCreate, onNewIntent and onRestart. The receiver
        // is also removed so that no broadcast is handled while the screen is stopped.
        if (serviceBound) unbindService(mConnection);
        serviceBound = false;
        try {
			unregisterReceiver(loadscore);
		} catch (Exception e) {};
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
        if (npIntent == null) npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
    	if (mService == null || !serviceBound) {
    		bindService (npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
    	} else {
        	if (mService != null) {
        		loadScore();
        	}    		
    	}
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Later rotations are handled the way onCreate's width check sets the start: portrait
        // stacks the frame, and any other orientation lays it out horizontally.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Back finishes the screen and consumes the key. When the launching intent had
    		// "advance" set and the service is connected, it first requests the next deal, for
    		// example deal 8 after deal 7.
    		if (getIntent().getBooleanExtra("advance", false) && mService != null) {
    			mService.sendHand(Integer.parseInt(mService.dealNumber)+1, mService.dealSource);
    		}
    		try {
    			unregisterReceiver(loadscore);
			} catch (Exception e) {}
    		result = true;
    		this.finish();
            return result;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, MENUES.BACK_TO_TABLE, 0, "Table");
    	// Items are chosen from mService as it stands when the menu is built. Before the service
    	// connects, mService is null, so Skip and Settings are left out and Chat is offered.
    	if (mService != null && (mService.standAlone || mService.myOnlineGame.practice)) {
    		menu.add(0, MENUES.SKIP_DEAL, 0, "Skip");
    	}
    	menu.add(0, MENUES.REVIEW, 0, "Review");
    	menu.add(0, MENUES.INTERPRET, 0, "Interpret");
    	if (mService != null && mService.standAlone) {
    		menu.add(0, MENUES.SETTINGS, 0, "Settings");
    	} else {
    		menu.add(0, MENUES.CHAT, 0, "Chat");
    	}
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	Intent myIntent = null;
    	switch (item.getItemId()) {
        case MENUES.BACK_TO_TABLE:
			try {
				unregisterReceiver(loadscore);
			} catch (Exception e) {}
        	this.finish();
        	break;
        	
        case MENUES.SKIP_DEAL:
        	// Reuses the skip button handler, which unregisters the receiver, picks the deal and
        	// finishes.
        	skip(null);
        	break;
        	
        // The remaining items open another activity on top, while this screen stays beneath with
        // its receiver still registered.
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
        	
        case MENUES.CHAT:
        	// goto chat activity
        	myIntent = new Intent(getApplicationContext(), TableChatActivity.class);
        	startActivity(myIntent);
        	break;
        	
        }
    	return true;
    }
}
