/*
 * Shows a login form, prefilled from default shared preferences, and sends the typed name and
 * password to the bound NetworkProtocol service. The service is bound in onStart and released in
 * onStop. Only once the service connects does the activity listen for the "openlobby" broadcast,
 * which closes the form. Other buttons close the form or open WebViewActivity in its
 * account-creation mode.
 */
package com.solnolor.abridgebaron;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class LoginBoxActivity extends Activity{

	private EditText mTextUsername;
	private EditText mTextPassword;
	
	private NetworkProtocol mService;
	/**
	 * Set true only by onServiceConnected; it guards both the login call and the unbind in onStop.
	 */
	private Boolean serviceBound=false;		
	private ServiceConnection mConnection = new ServiceConnection() {
			    public void onServiceConnected(ComponentName className, IBinder service) {
			    	NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder)service;
			        mService = tempBinder.getService();
			        serviceBound = true;
			        // Registered here rather than in onCreate, so the form listens for the lobby
			        // signal only after a service connection exists.
			        registerReceiver(openlobby, new IntentFilter("openlobby")); 
			    }

		    public void onServiceDisconnected(ComponentName className) {
		        mService = null;
		        serviceBound = false;
		    }
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// Without BIND_AUTO_CREATE among the flags, the connection is delivered only once the
		// service is already running.
		bindService(new Intent(getApplicationContext(), NetworkProtocol.class), mConnection, Context.BIND_DEBUG_UNBIND);
	}

	@Override
	public void onStop () {
		super.onStop();
		if (serviceBound) {
			unbindService(mConnection);
		}
		serviceBound=false;
		try {
		// The receiver is registered only after the service connects, so it may be absent here;
		// the exception unregisterReceiver then throws is ignored.
		unregisterReceiver(openlobby);
		} catch (Exception e) {}
	}
	
	public void bActionLogin(View view) { 
		// The user name is saved on every press, even when the service is not bound and no login
		// is sent.
		SharedPreferences.Editor  prefedit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		prefedit.putString("user", mTextUsername.getText().toString());
		// The password is not kept on the device; the service keeps it for this session only.
		prefedit.remove("pass");
		prefedit.commit();
		if (serviceBound)
			mService.loginToServer(mTextUsername.getText().toString(), mTextPassword.getText().toString(), false);		
	} 
	
	public void bActionClose(View view) { 
		// Close this dialog 
		finish(); 		
	}
	
	/**
	 * Same effect as bActionClose: it finishes without logging in.
	 */
	public void bActionPass(View view) {
		finish();			
	}
	
	public void bActionCreate(View view) {
		Intent myIntent = new Intent(getApplicationContext(), WebViewActivity.class);
		myIntent.putExtra("createaccount", true);
		startActivity(myIntent);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);		  
		  requestWindowFeature(Window.FEATURE_LEFT_ICON);

		  setContentView(R.layout.loginbox);
		  mTextUsername = (EditText) findViewById(R.id.editText_username);
		  mTextPassword = (EditText) findViewById(R.id.editText_password);
		  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		  mTextUsername.setText(prefs.getString("user", ""));
		  // After any login press, "pass" has been removed, so this reads the empty default.
		  mTextPassword.setText(prefs.getString("pass", ""));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reload the layout for the new configuration
		super.onConfigurationChanged(newConfig);
	    setContentView(R.layout.loginbox);
	}

    private BroadcastReceiver openlobby = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {  
        	finish();
        }
    };		

	
}
