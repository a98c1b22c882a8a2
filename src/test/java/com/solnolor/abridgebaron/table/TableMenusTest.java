/*
 * Drives the table's option menus and the deal picker through Robolectric in a stand-alone game.
 * Each test builds the launcher, clicks New Game, and keeps the NetworkProtocol service and the
 * BridgeTableActivity that Host reports as started. Menu items are picked by calling
 * onOptionsItemSelected with a RoboMenuItem; the main looper is then idled and the screen of the
 * expected class is fetched through Host.opened. Settings are written straight into the default
 * shared preferences, so the tests can check that a change reaches the running game or the next
 * one, for instance Rubber scoring making Score open RubberScoreActivity. Deal numbers are read
 * back from the picker's edit text as strings.
 */
package com.solnolor.abridgebaron.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.Host;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.Preferences;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.lobby.TableCreateNewActivity;
import com.solnolor.abridgebaron.res.MENUES;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** The menus of the table's screens, in a stand-alone game started from the launcher's New Game. */
@RunWith(RobolectricTestRunner.class)
public class TableMenusTest {

	private NetworkProtocol np;
	private BridgeTableActivity table;

	/**
	 * Builds a fresh launcher on each call, so a second call after Leave Table starts a new game
	 * from scratch with whatever preferences are stored at that moment.
	 */
	private void newGame() {
		Robolectric.buildActivity(BBA.class).setup().get().findViewById(R.id.bNewGame).performClick();
		np = Host.startedService();
		table = Host.opened(BridgeTableActivity.class);
	}

	/**
	 * commit writes the preference synchronously; the idle then lets any main-looper work queued
	 * by the change run before the test goes on.
	 */
	private static void settings(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString(key, value).commit();
		Host.idle(0);
	}

	/** Picks the menu item of a screen and opens the screen that it starts. */
	private static <T extends Activity> T menu(Activity screen, int id, Class<T> next) {
		// Drains every start already queued by earlier steps, so the screen fetched below is one
		// that this menu item started.
		while (shadowOf(Host.app()).getNextStartedActivity() != null) {
		}
		screen.onOptionsItemSelected(new RoboMenuItem(id));
		Host.idle(0);
		return Host.opened(next);
	}

	private static String shown(DealNumberActivity picker) {
		return ((EditText) picker.findViewById(R.id.editTextdeal)).getText().toString();
	}

	/** Plays deal 41 from the deal picker that the table's Skip opens. */
	private void playDeal41() {
		DealNumberActivity picker = menu(table, MENUES.SKIP_DEAL, DealNumberActivity.class);
		((EditText) picker.findViewById(R.id.editTextdeal)).setText("41");
		picker.onOptionsItemSelected(new RoboMenuItem(MENUES.PLAY_DEAL_NUMBER));
		Host.idle(0);
		// dealNumber is held as a String, so the check compares text.
		assertEquals("41", np.dealNumber);
	}

	@Test
	public void settingsChangeReachesTheGame() {
		newGame();
		// A new game leaves the default convention card's file, non-empty, in the service's files
		// directory; choosing another East-West card must produce that card's file as well.
		assertTrue(new File(np.getFilesDir(), "SAYC - Basic.bbp").length() > 0); // the engine's convention cards
		settings("ewconventioncard", "2 over 1 Game Force");
		assertTrue(new File(np.getFilesDir(), "2 over 1 Game Force.bbp").length() > 0);
		settings("scoringmethod", "Rubber");
		settings("skilllevel", "Advanced");
		// The test expects Advanced to map to skill level 2.
		assertEquals(2, BBA.SKILL_LEVEL);
		menu(table, MENUES.SCORE, RubberScoreActivity.class);
	}

	@Test
	public void settingsChosenFromTheLauncherReachTheNextGameAndOpeningThemChangesNothing() {
		// The launcher is paused while the preference changes and resumed before New Game is
		// clicked, so the choice must be read when the game starts, not only when the launcher is
		// created.
		ActivityController<BBA> launcher = Robolectric.buildActivity(BBA.class).setup().pause();
		settings("scoringmethod", "Rubber");
		launcher.resume().get().findViewById(R.id.bNewGame).performClick();
		np = Host.startedService();
		table = Host.opened(BridgeTableActivity.class);
		playDeal41();
		// South passes on deal 41, and the idle gives the computer seats a minute of looper time
		// to make their calls.
		table.getWindow().getDecorView().findViewWithTag("biddingkeyboard").findViewWithTag("0").performClick();
		Host.idle(60000);
		// The auction length before Settings is opened must be the same afterwards, and no further
		// screen start may be queued.
		int calls = np.calls.size();
		menu(table, MENUES.SETTINGS, Preferences.class);
		assertEquals(calls, np.calls.size());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		menu(table, MENUES.SCORE, RubberScoreActivity.class);
	}

	@Test
	public void settingsChangedAfterLeavingTheTableReachTheNextNewGame() {
		newGame();
		// Leaves by the menu, so the preference below changes while no table is open.
		table.onOptionsItemSelected(new RoboMenuItem(MENUES.LEAVE_TABLE));
		settings("scoringmethod", "Rubber");
		newGame();
		menu(table, MENUES.SCORE, RubberScoreActivity.class);
	}

	@Test
	public void nextAndPreviousDealMoveFromEveryDeal() throws Exception {
		newGame();
		DealNumberActivity picker = menu(table, MENUES.SKIP_DEAL, DealNumberActivity.class);
		// the picker on top takes the next deal itself
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, picker.getPackageManager().getActivityInfo(picker.getComponentName(), 0).launchMode);
		// Each row holds the shown deal, the menu item and the expected shown deal: 2 up gives 3
		// and 2 down gives 1, and the bounds hold, so 1 down stays 1 and MAX_DEAL up stays
		// MAX_DEAL.
		int[][] steps = {{1, MENUES.INC_DEAL_NUMBER, 2}, {2, MENUES.INC_DEAL_NUMBER, 3}, {2, MENUES.DEC_DEAL_NUMBER, 1},
				{1, MENUES.DEC_DEAL_NUMBER, 1}, {BBA.MAX_DEAL, MENUES.INC_DEAL_NUMBER, BBA.MAX_DEAL}};
		for (int[] step : steps) {
			((EditText) picker.findViewById(R.id.editTextdeal)).setText(Integer.toString(step[0]));
			picker.onOptionsItemSelected(new RoboMenuItem(step[1]));
			Host.idle(0);
			assertEquals(Integer.toString(step[2]), shown(picker));
		}
		// Enter is sent as a down event and an up event; counting loadtable broadcasts before and
		// after proves that the pair loads one deal, not two.
		int loads = loadtables();
		picker.findViewById(R.id.editTextdeal).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		picker.findViewById(R.id.editTextdeal).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(loads + 1, loadtables()); // one press picks once
	}

	/**
	 * Counts every loadtable broadcast the app has sent since the test began, so callers compare
	 * two counts rather than read one.
	 */
	private static int loadtables() {
		int n = 0;
		for (Intent sent : shadowOf(Host.app()).getBroadcastIntents())
			if ("loadtable".equals(sent.getAction()))
				n++;
		return n;
	}

	@Test
	public void interpretationScoreIsRubberAndSkipProposesTheNextDeal() {
		settings("scoringmethod", "Rubber");
		newGame();
		playDeal41();
		// The interpretation screen carries its own Score and Skip items, and its Skip must
		// propose 42, the deal after 41.
		InterpretationActivity interpretation = menu(table, MENUES.INTERPRET, InterpretationActivity.class);
		menu(interpretation, MENUES.SCORE, RubberScoreActivity.class);
		assertEquals("42", shown(menu(interpretation, MENUES.SKIP_DEAL, DealNumberActivity.class)));
	}

	@Test
	public void chatAndTableFormSkipProposeTheNextDeal() {
		newGame();
		playDeal41();
		TableChatActivity chat = menu(table, MENUES.CHAT, TableChatActivity.class);
		// Builds the chat screen's options menu into a RoboMenu to check that Skip is offered
		// there, not only handled.
		RoboMenu offered = new RoboMenu(chat);
		chat.onCreateOptionsMenu(offered);
		assertNotNull(offered.findItem(MENUES.SKIP_DEAL));
		assertEquals("42", shown(menu(chat, MENUES.SKIP_DEAL, DealNumberActivity.class)));
		// A table-create form built on its own, without the table, also proposes 42 from its Skip.
		TableCreateNewActivity form = Robolectric.buildActivity(TableCreateNewActivity.class).setup().get();
		assertEquals("42", shown(menu(form, MENUES.SKIP_DEAL, DealNumberActivity.class)));
	}
}
