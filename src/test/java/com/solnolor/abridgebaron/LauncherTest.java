/*
 * Robolectric tests of the launcher. Each test sets up a fresh BBA, clicks one of its buttons and
 * checks what follows: for the game buttons, the mode extra on the requested service intent, the
 * NetworkProtocol that Host then starts, and the screen the click opened. Where a test depends on
 * preferences, they are committed before the launcher is built, because BBA reads them in
 * onResume.
 */
package com.solnolor.abridgebaron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import com.solnolor.abridgebaron.lobby.OnlineLobbyActivity;
import com.solnolor.abridgebaron.table.BridgeTableActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private BBA launcher() {
		return Robolectric.buildActivity(BBA.class).setup().get();
	}

	/**
	 * Peeks rather than takes the started-service intent, so Host.startedService can still consume
	 * it afterwards.
	 */
	private Intent click(BBA main, int button) {
		main.findViewById(button).performClick();
		return shadowOf(Host.app()).peekNextStartedService();
	}

	@Test
	public void newGameOpensTheTableWithADealAgainstTheComputer() {
		Intent start = click(launcher(), R.id.bNewGame);
		assertTrue(start.getBooleanExtra("standalone", false));
		NetworkProtocol np = Host.startedService();
		BridgeTableActivity table = Host.opened(BridgeTableActivity.class);
		assertTrue(np.standAlone);
		// Thirteen card views in the bottom hand show that a deal was made and handed to the
		// screen player.
		assertEquals(13, table.bottomHand.cardPlacer.getChildCount());
	}

	@Test
	public void onlinePlayOpensTheLobbyAndAsksForALogin() {
		Intent start = click(launcher(), R.id.bOnlinePlay);
		assertTrue(start.getBooleanExtra("netclient", false));
		NetworkProtocol np = Host.startedService();
		Host.opened(OnlineLobbyActivity.class);
		// The login box is only started after the main looper runs, hence the 200 ms idle before
		// it is looked for.
		Host.idle(200);
		assertTrue(np.netClient);
		Host.opened(LoginBoxActivity.class);
	}

	@Test
	public void settingsShowTheSavedValuesAndOpenTheAboutScreen() {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putString("scoringmethod", "Rubber").putString("skilllevel", "Advanced").commit();
		launcher().findViewById(R.id.bSettings).performClick();
		Preferences settings = Host.opened(Preferences.class);
		// Each list preference's title shows the value committed above.
		assertEquals("Rubber", settings.findPreference("scoringmethod").getTitle());
		assertEquals("Advanced", settings.findPreference("skilllevel").getTitle());

		// Clicking the list item at customPref's order position acts as a tap on that row.
		settings.getPreferenceScreen().onItemClick(null, null,
				settings.findPreference("customPref").getOrder(), 0);
		Host.opened(AboutBridgeBaronActivity.class);
	}

	@Test
	@Config(qualifiers = "large")
	public void aLargeScreenShowsTheScoreBesideTheTable() {
		// Duplicate is set explicitly so the panel looked up by the duplicatescoringview tag is
		// the one in use.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("scoringmethod", "Duplicate").commit();
		click(launcher(), R.id.bNewGame);
		Host.startedService();
		BridgeTableActivity table = Host.opened(BridgeTableActivity.class);
		View panel = table.findViewById(R.id.mainFrameRotate).findViewWithTag("duplicatescoringview");
		assertNotNull(panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}
}
