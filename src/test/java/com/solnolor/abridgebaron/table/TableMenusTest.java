package com.solnolor.abridgebaron.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.Host;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.lobby.TableCreateNewActivity;
import com.solnolor.abridgebaron.res.MENUES;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** The menus of the table's screens, in a stand-alone game started from the launcher's New Game. */
@RunWith(RobolectricTestRunner.class)
public class TableMenusTest {

	private NetworkProtocol np;
	private BridgeTableActivity table;

	private void newGame() {
		Robolectric.buildActivity(BBA.class).setup().get().findViewById(R.id.bNewGame).performClick();
		np = Host.startedService();
		table = Host.opened(BridgeTableActivity.class);
	}

	private static void settings(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString(key, value).commit();
		Host.idle(0);
	}

	/** Picks the menu item of a screen and opens the screen that it starts. */
	private static <T extends Activity> T menu(Activity screen, int id, Class<T> next) {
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
		assertEquals("41", np.dealNumber);
	}

	@Test
	public void settingsChangeReachesTheGame() {
		newGame();
		settings("scoringmethod", "Rubber");
		settings("skilllevel", "Advanced");
		assertEquals(2, BBA.SKILL_LEVEL);
		menu(table, MENUES.SCORE, RubberScoreActivity.class);
	}

	@Test
	public void nextAndPreviousDealMoveFromEveryDeal() {
		newGame();
		DealNumberActivity picker = menu(table, MENUES.SKIP_DEAL, DealNumberActivity.class);
		int[][] steps = {{1, MENUES.INC_DEAL_NUMBER, 2}, {2, MENUES.INC_DEAL_NUMBER, 3}, {2, MENUES.DEC_DEAL_NUMBER, 1},
				{1, MENUES.DEC_DEAL_NUMBER, 1}, {BBA.MAX_DEAL, MENUES.INC_DEAL_NUMBER, BBA.MAX_DEAL}};
		for (int[] step : steps) {
			((EditText) picker.findViewById(R.id.editTextdeal)).setText(Integer.toString(step[0]));
			picker.onOptionsItemSelected(new RoboMenuItem(step[1]));
			Host.idle(0);
			assertEquals(Integer.toString(step[2]), shown(picker));
		}
	}

	@Test
	public void interpretationScoreIsRubberAndSkipProposesTheNextDeal() {
		settings("scoringmethod", "Rubber");
		newGame();
		playDeal41();
		InterpretationActivity interpretation = menu(table, MENUES.INTERPRET, InterpretationActivity.class);
		menu(interpretation, MENUES.SCORE, RubberScoreActivity.class);
		assertEquals("42", shown(menu(interpretation, MENUES.SKIP_DEAL, DealNumberActivity.class)));
	}

	@Test
	public void chatAndTableFormSkipProposeTheNextDeal() {
		newGame();
		playDeal41();
		TableChatActivity chat = menu(table, MENUES.CHAT, TableChatActivity.class);
		RoboMenu offered = new RoboMenu(chat);
		chat.onCreateOptionsMenu(offered);
		assertNotNull(offered.findItem(MENUES.SKIP_DEAL));
		assertEquals("42", shown(menu(chat, MENUES.SKIP_DEAL, DealNumberActivity.class)));
		TableCreateNewActivity form = Robolectric.buildActivity(TableCreateNewActivity.class).setup().get();
		assertEquals("42", shown(menu(form, MENUES.SKIP_DEAL, DealNumberActivity.class)));
	}
}
