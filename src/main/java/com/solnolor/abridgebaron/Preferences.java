/*
 * Builds the settings screen from the preferences XML and makes the "customPref" entry open
 * AboutBridgeBaronActivity. It also titles the scoring-method and skill-level entries with their
 * stored values.
 */
package com.solnolor.abridgebaron;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Preferences extends PreferenceActivity {
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  addPreferencesFromResource(R.xml.preferences);
	  Preference customPref = findPreference("customPref");
	  customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	                  public boolean onPreferenceClick(Preference preference) {
	    	  		          Intent myIntent = new Intent(getApplicationContext(), AboutBridgeBaronActivity.class);
	    	  		          startActivity(myIntent);	                     	      		          	      	
	  		      // Returning true marks the click as handled.
	  		      return true;
	      }
	 });	
	  
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	  if(prefs != null) {
		  // Titles are read once at creation; with nothing stored, they show the defaults
		  // "Duplicate" and "Intermediate".
		  findPreference("scoringmethod").setTitle(prefs.getString("scoringmethod", "Duplicate"));
	  }

	  if(prefs != null) {
		  findPreference("skilllevel").setTitle(prefs.getString("skilllevel", "Intermediate"));
	  }
	   	
	}
	
}
