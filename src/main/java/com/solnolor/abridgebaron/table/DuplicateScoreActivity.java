/*
 * Shows the duplicate-bridge score for the current deal and offers replay, score, quick score,
 * next-deal and skip actions, all served by a bound NetworkProtocol service. onCreate picks a
 * layout, caches views and binds the service. The connection callback registers one receiver for
 * "loadscore" and "loadbidding" broadcasts, sets button visibility by game mode and fills the
 * table through loadScore. A loadscore broadcast refreshes the table, while a qualifying
 * loadbidding broadcast closes the screen. onStop unbinds and unregisters, and onRestart and
 * onNewIntent rebind or refresh.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.Preferences;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.res.MENUES;

public class DuplicateScoreActivity extends Activity {
	
	/**
	 * Created lazily and reused by every bind call.
	 */
	private Intent npIntent = null;
	/**
	 * Set on connect and cleared on disconnect; the button, key and menu handlers use it directly,
	 * so they rely on the connection having been made first.
	 */
	private NetworkProtocol mService = null;
	/**
	 * Set only in onServiceConnected and cleared in onStop, so it decides whether onStop must
	 * unbind and whether onRestart or onNewIntent rebind.
	 */
	private boolean serviceBound = false;
	
	private Display display = null;
	private RelativeLayout mainView = null;
	/**
	 * Looked up by the "rf" tag, so it may be null; every use checks for that before setting its
	 * orientation.
	 */
	private LinearLayout rotateFrame = null;
	
	private Button scoreB = null;
	private Button quickScoreB = null;
	private Button nextDealB = null;
	
	private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to NetworkProtocol, cast the IBinder and get the service instance
            NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder) service;
            mService = tempBinder.getService();
            serviceBound = true;
            // Both actions are routed to the same receiver, which tells them apart by action name;
            // registering here means broadcasts are handled only once mService is set.
            registerReceiver(loadscore, new IntentFilter("loadscore"));
            registerReceiver(loadscore, new IntentFilter("loadbidding"));
            // In an online, non-practice game, replay and scoring are hidden; the server sees next
            // deal only after team two has scored, and the client never sees it. Stand-alone or
            // practice play shows every control.
            if (mService.standAlone == false && mService.myOnlineGame.practice == false) {
            	if (mService.netServer) {
            		
            		mainView.findViewWithTag("replay").setVisibility(View.INVISIBLE);
            		
            		scoreB.setVisibility(View.INVISIBLE);
            		quickScoreB.setVisibility(View.INVISIBLE);
            		
            		// The null check lets the server open this screen before any score object
            		// exists.
            		if (mService.duplicateScore != null && mService.duplicateScore.t2scored)
            			nextDealB.setVisibility(View.VISIBLE);
            		else
            			nextDealB.setVisibility(View.INVISIBLE);
            	}
            	else if (mService.netClient) {
            		mainView.findViewWithTag("replay").setVisibility(View.INVISIBLE);
            		
            		scoreB.setVisibility(View.INVISIBLE);
            		quickScoreB.setVisibility(View.INVISIBLE);
            		nextDealB.setVisibility(View.INVISIBLE);
            	}
            }
            else {
            	mainView.findViewWithTag("replay").setVisibility(View.VISIBLE);
            	
        		scoreB.setVisibility(View.VISIBLE);
        		quickScoreB.setVisibility(View.VISIBLE);
        		
        		nextDealB.setVisibility(View.VISIBLE);
            }
            // loadScore runs after the visibility settings above and may hide the score buttons
            // again, depending on the scoring state.
            loadScore();
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };
    private BroadcastReceiver loadscore = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	// A loadbidding broadcast closes the screen only when its enabled or reset extra is
        	// true; with both false, nothing changes. Any other action reloads the table.
        	if (intent.getAction().equalsIgnoreCase("loadbidding") == true) {
        		if (intent.getBooleanExtra("enabled", false) == true || intent.getBooleanExtra("reset", false) == true)
        			DuplicateScoreActivity.this.finish();
        	}
        	else
        		loadScore();
        	
        	// For ordered broadcasts, the result data passed on to later receivers is cleared.
        	if (isOrderedBroadcast())
        		setResultData(null);
        }
	};

    
    private void loadScore() {
    	
    	// For seats other than 0 and 2, bs and ys are parsed and negated (a stored "120" shows as
    	// "-120") and the b and y columns are swapped. Any exception, such as a null score or a
    	// non-numeric bs, stops the update partway, and the catch discards it.
    	try {
	    	((TextView)mainView.findViewWithTag("t1c")).setText(Html.fromHtml(mService.T1HTMLcontract));
	    	((TextView)mainView.findViewWithTag("t2c")).setText(Html.fromHtml(mService.T2HTMLcontract));
	    	
	    	((TextView)mainView.findViewWithTag("t1b")).setText(mService.duplicateScore.t1b);
	    	((TextView)mainView.findViewWithTag("t2b")).setText(mService.duplicateScore.t2b);
	    	
	    	((TextView)mainView.findViewWithTag("t1o")).setText(mService.duplicateScore.t1o);
	    	((TextView)mainView.findViewWithTag("t2o")).setText(mService.duplicateScore.t2o);
	    	
    		((TextView)mainView.findViewWithTag("t1t")).setText(mService.duplicateScore.t1t);
    		((TextView)mainView.findViewWithTag("t2t")).setText(mService.duplicateScore.t2t);
	    	
	    	((TextView)mainView.findViewWithTag("t1t")).setText(mService.duplicateScore.t1t);
	    	((TextView)mainView.findViewWithTag("t2t")).setText(mService.duplicateScore.t2t);
	    	
	    	((TextView)mainView.findViewWithTag("nb")).setText(mService.duplicateScore.nb);
	    	
	    	// seats 0 and 2 see the scores as stored, the other seats see them mirrored
	    	if (mService.mySeatID == 0 || mService.mySeatID == 2) {
		    	((TextView)mainView.findViewWithTag("bs")).setText(mService.duplicateScore.bs);
		    	((TextView)mainView.findViewWithTag("ys")).setText(mService.duplicateScore.ys);
		    	((TextView)mainView.findViewWithTag("bi")).setText(mService.duplicateScore.bi);
		    	((TextView)mainView.findViewWithTag("yi")).setText(mService.duplicateScore.yi);
		    	((TextView)mainView.findViewWithTag("bd")).setText(mService.duplicateScore.bd);
		    	((TextView)mainView.findViewWithTag("yd")).setText(mService.duplicateScore.yd);
		    	((TextView)mainView.findViewWithTag("bt")).setText(mService.duplicateScore.bt);
		    	((TextView)mainView.findViewWithTag("yt")).setText(mService.duplicateScore.yt);
	    	}
	    	else {
	    		((TextView)mainView.findViewWithTag("bs")).setText(Integer.toString(Integer.parseInt(mService.duplicateScore.bs)*-1));
	    		((TextView)mainView.findViewWithTag("ys")).setText(Integer.toString(Integer.parseInt(mService.duplicateScore.ys)*-1));
	    		
	    		((TextView)mainView.findViewWithTag("bi")).setText(mService.duplicateScore.yi);
	    		((TextView)mainView.findViewWithTag("yi")).setText(mService.duplicateScore.bi);
	    		((TextView)mainView.findViewWithTag("bd")).setText(mService.duplicateScore.yd);
	    		((TextView)mainView.findViewWithTag("yd")).setText(mService.duplicateScore.bd);
	    		((TextView)mainView.findViewWithTag("bt")).setText(mService.duplicateScore.yt);
	    		((TextView)mainView.findViewWithTag("yt")).setText(mService.duplicateScore.bt);
	    	}
	    	
	    	// The score buttons appear only while team one has scored, team two has not, and no
	    	// replay is running. Otherwise they are set to GONE, which also frees their layout
	    	// space.
	    	if (mService.duplicateScore.t1scored == true && mService.duplicateScore.t2scored == false && mService.inDuplicateReplay == false) {
	    		scoreB.setVisibility(View.VISIBLE);
	    		quickScoreB.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		scoreB.setVisibility(View.GONE);
	    		quickScoreB.setVisibility(View.GONE);
	    	}
    	}catch(Exception e) {}
    	
    	
	}	
    
    @Override
    public void onAttachedToWindow() {

    }
    
    /**
     * The receiver is unregistered before finishing so no broadcast reaches a closing screen; the
     * catch covers a receiver that is already unregistered.
     */
    public void replay(View button) {
    	try { unregisterReceiver(loadscore); } catch(Exception e) {}
    	mService.sendRestartDeal();
    	finish();
    }
    
    public void nextdeal (View v) {
    	try { unregisterReceiver(loadscore); } catch(Exception e) {}
    	// The next deal number is one more than the current one, so "7" becomes 8, sent with the
    	// same deal source.
    	mService.sendHand(Integer.parseInt(mService.dealNumber)+1, mService.dealSource);
    	finish();
    }
    
    /**
     * On success the screen stays open and only the table is refreshed.
     */
    public void quickscore(View v) {
    	if (mService.quickDuplicateReplay())
    		loadScore();
    }
    
    /**
     * The screen closes only when the service reports that the normal replay started.
     */
    public void score(View v) {
    	if (mService.normalDuplicateReplay())
    		finish();
    }
        
    /**
     * Hands over to DealNumberActivity with the skip flag and closes this screen.
     */
    public void skip (View v) {
    	Intent myIntent = new Intent(getApplicationContext(), DealNumberActivity.class);
    	myIntent.putExtra("skip", true);
    	startActivity(myIntent);
    	finish();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	if (npIntent == null)
            npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
    	
    	// Without BIND_AUTO_CREATE, this bind does not create the service, so onServiceConnected,
    	// which loads the scores, fires only while NetworkProtocol is running. When already bound,
    	// the table is reloaded directly.
    	if (mService == null ||serviceBound == false)
    		bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND); // bind np if it isn't bound yet
    	else {
        	if (mService != null) {
        		loadScore();
        	}
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
        
		// Devices matched by model, product, brand or device name get the alternative layout; all
		// others use the standard one.
		if (Build.MODEL.toLowerCase().equalsIgnoreCase("kindle fire") || Build.PRODUCT.startsWith("NOOK") || Build.BRAND.equalsIgnoreCase("bn")
				|| Build.DEVICE.equalsIgnoreCase("s5pv210bena") || Build.BRAND.equalsIgnoreCase("broncho") || Build.DEVICE.equalsIgnoreCase("stm803hc"))
			setContentView(R.layout.duplicatescorespecial);
		else 
			setContentView(R.layout.duplicatescore);
				
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		
		mainView = (RelativeLayout) findViewById(R.id.DuplicateScoreView);
		rotateFrame = (LinearLayout) mainView.findViewWithTag("rf");
		
		scoreB = (Button) mainView.findViewWithTag("score");
		quickScoreB = (Button) mainView.findViewWithTag("quickscore");
		nextDealB = (Button) mainView.findViewWithTag("nextdeal");
		
		// Sets the starting orientation from the screen shape; later rotations are handled in
		// onConfigurationChanged.
		if (display.getWidth() > display.getHeight() && rotateFrame != null) {
			rotateFrame.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		if (npIntent == null)
			npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		
        // Scores are not filled here; that waits for the connection callback.
        bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
        
    }
        
    @Override
    public void onStop() {
    	super.onStop();
    	// Unbinds only when connected, then clears the flag so a restart rebinds. The catch covers
    	// a receiver that was never registered or was already removed.
    	if (serviceBound) {
            unbindService(mConnection);
        }
        serviceBound = false;
        try { unregisterReceiver(loadscore); } catch(Exception e) {}
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    	
    	if (npIntent == null)
            npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
    	
    	// onStop clears serviceBound but leaves mService set, so after a stop this path rebinds
    	// and the callback registers the receiver again.
    	if (mService == null ||serviceBound == false)
    		bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND); // bind np if it isn't bound yet
    	else {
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
       
	    // Portrait stacks the frame vertically; any other orientation lays it out horizontally.
	    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	       if (rotateFrame != null) {
	    	   rotateFrame.setOrientation(LinearLayout.VERTICAL);
	       }
	     }
	     else {
	       if (rotateFrame != null) {
	    	   rotateFrame.setOrientation(LinearLayout.HORIZONTAL);
	       }
	     }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the "advance" extra, back first tries a quick replay, which refreshes the table,
		// and otherwise moves to the next deal. The screen is finished in every case, and the key
		// is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getBooleanExtra("advance", false)) {
				if (mService.quickDuplicateReplay())
					loadScore();
				else
					nextdeal(null);
			}
			else {
				try { unregisterReceiver(loadscore); } catch(Exception e) {}
			}
			finish();
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
		
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// The optional items depend on mService at the moment the menu is built: if it is still
    	// null, Skip is left out and Chat is added instead of Settings.
    	menu.add(0, MENUES.BACK_TO_TABLE, 0, "Table");
    	if (mService != null && (mService.standAlone == true || mService.myOnlineGame.practice == true))
    		menu.add(0, MENUES.SKIP_DEAL, 0, "Skip");
    	menu.add(0, MENUES.REVIEW, 0, "Review");
    	menu.add(0, MENUES.INTERPRET, 0, "Interpret");
    	if (mService != null && mService.standAlone == true)
    		menu.add(0, MENUES.SETTINGS, 0, "Settings");
    	else
    		menu.add(0, MENUES.CHAT, 0, "Chat");
    	return true;
    }
    
    @Override
   	public boolean onOptionsItemSelected(MenuItem item) {
    	Intent myIntent = null;
    	int t;
   		// Skip deal parses the deal number and adds one unless it already equals or exceeds
   		// BBA.MAX_DEAL, so "5" picks hand 6, while a number at the maximum picks the same number
   		// again.
   		switch (item.getItemId()) {
   		case MENUES.BACK_TO_TABLE:
   			// Unregisters before closing, as the replay and next-deal handlers do.
   			try { unregisterReceiver(loadscore); } catch(Exception e) {}
   			finish();
   			break;
   		case MENUES.SKIP_DEAL:
   			finish();
   			t = Integer.parseInt(mService.dealNumber);
			if (t<BBA.MAX_DEAL)
				t++;
   			mService.pickAHand(t);
   			break;
   		case MENUES.REVIEW:
   			myIntent = new Intent(getApplicationContext(), HandReviewActivity.class);
   			startActivity(myIntent);
   			break;
   		case MENUES.INTERPRET:
   			myIntent = new Intent(getApplicationContext(), InterpretationActivity.class);
   			startActivity(myIntent);
   			break;
   		case MENUES.SETTINGS:
   			myIntent = new Intent(getApplicationContext(), Preferences.class);
   			startActivity(myIntent);
   			break;
   		case MENUES.CHAT:
   	    	myIntent = new Intent(getApplicationContext(), TableChatActivity.class);
   	    	startActivity(myIntent);
   	    	break;
   		default: 
   			break;
   		}
   		return true;
   	}
    
    
}
