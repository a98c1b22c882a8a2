/*
 * Acts as the launcher screen. Its buttons start the NetworkProtocol service in one of three modes
 * (standalone, standalone with loadgame, or netclient) and then open the table or the lobby, open
 * the settings screen, or stop the service and close. The public static fields hold game and
 * display settings. onResume rereads five of them from the default shared preferences each time
 * the screen comes back, so edits made in Preferences reach the next game. onCreate writes the
 * preference defaults and calls Calls.init and CardDeck.init with the application context before
 * any button can be tapped.
 */
package com.solnolor.abridgebaron;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import com.solnolor.abridgebaron.lobby.OnlineLobbyActivity;
import com.solnolor.abridgebaron.res.Calls;
import com.solnolor.abridgebaron.res.CardDeck;
import com.solnolor.abridgebaron.table.BridgeTableActivity;

public class BBA extends Activity {

	//Game Settings, loaded from the preferences each time the launcher shows
	public static int SCORING_METHOD = NetworkProtocol.DUPLICATE;
	public static int SKILL_LEVEL = 1;
	public static boolean DOUBLE_DUMMY_CARD_PLAY = true;
	public static String NS_CONVENTION_CARD = "SAYC - Basic";
	public static String EW_CONVENTION_CARD = "SAYC - Basic";
	public static final int MAX_DEAL = 100;
	public static int BEST_HAND = 0;
	public static int DEALER = 0;
	public static boolean COMPUTER_CAN_CLAIM = true;

	//Display Settings
	public static int DISPLAY_DELAY = 500;
	public static int CLOSE_TRICK_DELAY = 1000;
	public static boolean LONG_TOUCH_PLAY = false;
	public static boolean SHOW_ARROW = true;
	public static boolean SPLIT_VIEW = false;
	public static int tintColor = 0x8000C000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Calls.init(getApplicationContext());
		CardDeck.init(getApplicationContext());
		// Written before any game, so that opening the settings later changes nothing.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// New Game and Load Game differ only in the loadgame extra: both run the service in
		// standalone mode and open the bridge table.
		findViewById(R.id.bNewGame).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startGame(new Intent(BBA.this, NetworkProtocol.class).putExtra("standalone", true), BridgeTableActivity.class);
			}
		});
		findViewById(R.id.bLoadGame).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startGame(new Intent(BBA.this, NetworkProtocol.class).putExtra("standalone", true).putExtra("loadgame", true), BridgeTableActivity.class);
			}
		});
		findViewById(R.id.bOnlinePlay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startGame(new Intent(BBA.this, NetworkProtocol.class).putExtra("netclient", true), OnlineLobbyActivity.class);
			}
		});
		findViewById(R.id.bSettings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(BBA.this, Preferences.class));
			}
		});
		findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A started service keeps running after its starter closes, so Exit stops it
				// explicitly before finishing.
				stopService(new Intent(BBA.this, NetworkProtocol.class));
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Any stored value other than Rubber, in any letter case, gives DUPLICATE.
		SCORING_METHOD = prefs.getString("scoringmethod", "Duplicate").equalsIgnoreCase("Rubber") ? NetworkProtocol.RUBBER : NetworkProtocol.DUPLICATE;
		String skill = prefs.getString("skilllevel", "Intermediate");
		// Beginner maps to 0 and Advanced to 2, compared ignoring case; Intermediate and any
		// unrecognised string map to 1, so "advanced" gives 2 and "Expert" gives 1.
		SKILL_LEVEL = skill.equalsIgnoreCase("Beginner") ? 0 : skill.equalsIgnoreCase("Advanced") ? 2 : 1;
		NS_CONVENTION_CARD = prefs.getString("nsconventioncard", "SAYC - Basic");
		EW_CONVENTION_CARD = prefs.getString("ewconventioncard", "SAYC - Basic");
		DOUBLE_DUMMY_CARD_PLAY = prefs.getBoolean("doubledummy", true);
	}

	/**
	 * Shared by the three game buttons: each passes a service intent carrying its mode extras and
	 * the class of the screen to show after the service is started.
	 */
	private void startGame(Intent service, Class<?> screen) {
		startService(service);
		startActivity(new Intent(this, screen));
	}
}
