/*
 * Screen for choosing a deal number and sending it to the bound NetworkProtocol service. onCreate
 * picks a layout and binds the service; only after onServiceConnected stores mService and
 * registers the "loadtable" receiver can the buttons, keys and menu items, which all call
 * mService, work. Increment, decrease and Enter ask the service for a hand with pickAHand, while
 * play and Back (when loadOnBack is set) use sendHand and close the screen. The text field is
 * refilled from mService.dealNumber on connection, on each "loadtable" broadcast and on a new
 * intent; onStop unbinds and unregisters, and onRestart binds again.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.Preferences;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.res.MENUES;

public class DealNumberActivity extends Activity{
	private Intent npIntent = null;
	private NetworkProtocol mService = null;
	/**
	 * Guards unbindService so it is called once per binding; onStop and onDestroy both check it
	 * and reset it to false.
	 */
	private boolean serviceBound = false;
	private Display display = null;
	private RelativeLayout mainView = null;
	private LinearLayout rotateFrame = null;
	private EditText editTextdeal = null; 
	/**
	 * When true, Back sends the shown deal with sendHand before closing; the skip path clears it
	 * and increment or decrease set it again.
	 */
	private boolean loadOnBack = true;
	
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {  
            //This is called when the connection with the service has been established, getService returns the Service object we can use to interact with the service.  
            //because we're only running in-process service we can use the actual service instance and casting this is our typical use; otherwise we would use Messages and handlers  
            NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder) service;  
            mService = tempBinder.getService();
            serviceBound = true;
            // Registered here rather than in onCreate, so it is only live while the service is
            // bound; onStop unregisters it.
            registerReceiver(loaddeal, new IntentFilter("loadtable"));
            Intent temp = getIntent();
            // With the "skip" extra the field shows the service's deal plus one, capped at
            // BBA.MAX_DEAL, e.g. "12" shows "13"; dealNumber must then parse as an integer or
            // parseInt throws.
            if(temp.getBooleanExtra("skip", false)){
            	loadOnBack = false;
            	int t = Integer.parseInt(mService.dealNumber);
            	if(t < BBA.MAX_DEAL){
            		t++;
            	}
            	editTextdeal.setText(Integer.toString(t));
            }else{
            	editTextdeal.setText(mService.dealNumber);
            }
        }  
          
        @Override
        public void onServiceDisconnected(ComponentName className) {  
               //This should never happen  
        	mService = null;  
        }  
    };
    
	private BroadcastReceiver loaddeal = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes the field from the service's current deal; for an ordered broadcast the
			// result data is also cleared.
			editTextdeal.setText(mService.dealNumber);
			if(isOrderedBroadcast()){
				setResultData(null);
			}
		}
	};
	
	private View.OnKeyListener onSoftKeyboardKeyPressed = new View.OnKeyListener() { 
        @Override 
        public boolean onKey(View v, int keyCode, KeyEvent event) { 
        	boolean state = false;
            // Both keys act on the down event only; the up event is consumed with it.
            if(event.getKeyCode()== KeyEvent.KEYCODE_ENTER){ 
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    // Enter sends the validated number to pickAHand but keeps the screen open,
                    // unlike Enter in onKeyDown, and then hides the soft keyboard.
                    mService.pickAHand(validateDealNumber(editTextdeal.getText().toString()));
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextdeal.getApplicationWindowToken(), 0);
                }
                state = true;
            }else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        		if(event.getAction() == KeyEvent.ACTION_DOWN){
        			if(loadOnBack){
        				mService.sendHand(validateDealNumber(editTextdeal.getText().toString()), 0);
        			}
        			finish();
        		}
        		state = true;
            }
            return (state); 
        } 
    };

    @Override
    public void onAttachedToWindow(){
    	
    }
    
	public void close(View view){
		finish();
	}
	
	public void increment(View view){
		loadOnBack = true;
    	// The fallback 100 is sent unchanged when the field does not parse, since the exception
    	// skips the increment. The field itself is not rewritten here, only from
    	// mService.dealNumber elsewhere.
    	int t= 100;
    	try{
    		t = Integer.parseInt(editTextdeal.getText().toString());
    		// Moves up to BBA.MAX_DEAL, as the skip path does.
    		if(t < BBA.MAX_DEAL){
    			t++;
    		}
    	}catch(Exception e){}
        mService.pickAHand(t);
	}
	
	public void decrease(View view){
		loadOnBack = true;
    	// Same fallback as increment: unparsable text sends deal 100.
    	int t = 100;
    	try{
    		t = Integer.parseInt(editTextdeal.getText().toString());
    		// Moves down to deal 1.
    		if(t > 1){
    			t--;
    		}
    	}catch(Exception e){}
        mService.pickAHand(t);
	}

	public void playdeal(View view){
		if(view != null){
			// The button's tag must be a numeric string and becomes sendHand's second argument;
			// the menu path has no view and sends 0.
			mService.sendHand(validateDealNumber(editTextdeal.getText().toString()), Integer.parseInt((String)view.getTag()));
		}else{
			mService.sendHand(validateDealNumber(editTextdeal.getText().toString()), 0);
		}
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextdeal.getApplicationWindowToken(), 0);
        finish();
	}
	
	public void showall(View view){
		// The tag holds the next action: "true" shows all hands and relabels the button Hide,
		// anything else hides them and relabels it Show.
		if(((String)view.getTag()).equalsIgnoreCase("true")){
			((Button)view).setText("Hide");
			view.setTag("false");
			mService.showAllHands(true, true);
		}else{
			((Button)view).setText("Show");
			view.setTag("true");
			mService.showAllHands(false, true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);   
		   // A fixed list of model, product, brand and device strings selects the
		   // dealpickerspecial layout; both layouts must provide DealNumberPicker and
		   // editTextdeal, while the "rf" frame is optional.
		   if (Build.MODEL.toLowerCase().equalsIgnoreCase("kindle fire") 
	    		|| Build.PRODUCT.startsWith("NOOK")
	    		|| Build.BRAND.equalsIgnoreCase("bn")
	    		|| Build.DEVICE.equalsIgnoreCase("s5pv210bena")
	    		|| Build.BRAND.equalsIgnoreCase("broncho")
	    		|| Build.DEVICE.equalsIgnoreCase("stm803hc")){
	    	setContentView(R.layout.dealpickerspecial);
    	}else{	
			setContentView(R.layout.dealpicker);
	    }
		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
    	mainView = ((RelativeLayout)findViewById(R.id.DealNumberPicker));
    	rotateFrame = (LinearLayout)mainView.findViewWithTag("rf");
		editTextdeal = (EditText)mainView.findViewById(R.id.editTextdeal);
		// Landscape-shaped displays lay the frame out horizontally at start;
		// onConfigurationChanged keeps this in step afterwards.
		if(display.getWidth() > display.getHeight() && rotateFrame != null){
			rotateFrame.setOrientation(LinearLayout.HORIZONTAL);
		}
        editTextdeal.setOnKeyListener(onSoftKeyboardKeyPressed);
		
		if(npIntent == null){
			npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		}
		// mService stays null until onServiceConnected runs, so nothing here may call it yet.
		bindService(npIntent, mConnection, BIND_DEBUG_UNBIND); 
	}
	
	@Override
	public void onStop(){
		super.onStop();
		if(serviceBound){
			unbindService(mConnection);
		}
		serviceBound = false;
		// Unregistering throws when the receiver was never registered, e.g. if the screen stops
		// before the connection arrives, so the error is ignored.
		try{
		unregisterReceiver(loaddeal);
		}catch(Exception e){
			
		}
	}

	@Override
	public void onDestroy() {
		// Unbinds only if the binding is still held, since onStop normally has released it
		// already.
		if(serviceBound){
			unbindService(mConnection);
		}
		serviceBound = false;
		super.onDestroy();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		if(npIntent == null){
			npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
		}
		// Rebinding runs onServiceConnected again, which re-registers the receiver and reloads the
		// field, pairing with the cleanup in onStop.
		if(mService == null || !serviceBound){
			bindService(npIntent, mConnection, BIND_DEBUG_UNBIND); 
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Assumes the service is connected; mService is null before onServiceConnected.
		editTextdeal.setText(mService.dealNumber);
	}
	
	// Allow for auto rotation
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			if(rotateFrame != null){
				rotateFrame.setOrientation(LinearLayout.VERTICAL);
			}
 		}else{
 			if(rotateFrame != null){
 				rotateFrame.setOrientation(LinearLayout.HORIZONTAL);
 			}
 		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = true;
		// When the edit field has focus its key listener consumes Enter and Back first, so this
		// handles them otherwise; only the first press is handled here, and repeats and other keys
		// go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) && event.getRepeatCount() == 0) {
			if(event.getKeyCode()== KeyEvent.KEYCODE_ENTER){ 
				mService.pickAHand(validateDealNumber(editTextdeal.getText().toString()));
				finish();
	        }else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	    		if(loadOnBack){
	    			mService.sendHand(validateDealNumber(editTextdeal.getText().toString()), 0);
	    		}
	    		finish();
	        }
		}else{
			state = super.onKeyDown(keyCode, event);
		}
		return(state);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids come from MENUES so onOptionsItemSelected can switch on them.
		menu.add(0,MENUES.CANCEL,0,"Cancel");
		menu.add(0,MENUES.INC_DEAL_NUMBER,0,"Next Deal");
		menu.add(0,MENUES.DEC_DEAL_NUMBER,0,"Previous Deal");
		menu.add(0,MENUES.PLAY_DEAL_NUMBER,0,"Play this deal");
		menu.add(0,MENUES.SETTINGS,0,"Settings");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent;
		switch(item.getItemId()){
			case MENUES.INC_DEAL_NUMBER:
				increment(null);
				break;
			case MENUES.DEC_DEAL_NUMBER:
				decrease(null);
				break;
			case MENUES.CANCEL:
				finish();
				break;
			case MENUES.PLAY_DEAL_NUMBER:
				playdeal(null);
				break;
			case MENUES.SETTINGS:
				myIntent = new Intent(getApplicationContext(),Preferences.class);
				startActivity(myIntent);
				break;
		}
	    // Returns true for every id, including ones not handled above.
	    return(true);
	}

	/**
	 * Clamps values below 1 up to 1 and maps unparsable text to 100, with no upper limit; e.g. "0"
	 * gives 1, "-5" gives 1, "abc" gives 100 and "900" stays 900.
	 */
	private int validateDealNumber(String number){
		int t = 100;
		try{
			t = Integer.parseInt(number);
			if(t < 1){
				t = 1;
			}
		}catch(Exception e){
			
		}
		return(t);
	}
}
