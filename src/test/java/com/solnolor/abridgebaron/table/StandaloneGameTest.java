package com.solnolor.abridgebaron.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.Host;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.res.Calls;
import com.solnolor.abridgebaron.res.oCall;
import com.solnolor.abridgebaron.res.oCard;
import com.solnolor.abridgebaron.table.controllers.HandController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Play against the computer, from the launcher's New Game (or Load Game) through the table and its
 * screens. A deal follows from its number alone, so each test names the deal it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class StandaloneGameTest {

	/** Time enough for the computer seats to act until the user is asked again (the clock is the looper's). */
	private static final long TURN = 60000;

	private NetworkProtocol np;
	private BridgeTableActivity table;
	private boolean computerClaims;

	@Test
	public void wholeDealFromThePickerToTheScoreAndTheReview() {
		newGame(47); // South deals, North-South vulnerable
		assertEquals(Arrays.asList(133, 133, 133, 266), calls());
		call(19); // 1S; West passes, North raises, East passes
		assertEquals(Arrays.asList(133, 133, 133, 19, 0, 35, 0, 266), calls());
		call(0);
		assertTrue(text(table, "biddingkeyboard", "contract", "text").endsWith("by South"));
		startPlay();
		List<Object[]> played = new ArrayList<>();
		for (int i = 0; i < 30 && !np.inScoring; i++) {
			assertTrue(np.yourTurn);
			int trick = np.numberOfTricks, seat = np.currentplayer;
			played.add(new Object[] {trick, seat, playCard().cardTitle});
		}
		assertEquals(26, played.size()); // South played its cards and dummy's
		DuplicateScoreActivity score = Host.opened(DuplicateScoreActivity.class);
		assertEquals("8", text(score, "t1b"));
		// 2S made: 2 x 30 + 50 for a part score
		assertEquals("110", text(score, "t1t"));
		assertEquals("110", text(score, "ys"));

		shadowOf(score).clickMenuItem(3); // Review
		HandReviewActivity review = Host.opened(HandReviewActivity.class);
		assertTrue(text(review, "contractt1").contains("by South"));
		GridView auction = (GridView) view(review, "biddingboxt1", "calls");
		assertEquals(9, auction.getAdapter().getCount());
		assertSame(Calls.getCall(19).callFace, face(auction, 3));
		assertSame(Calls.getCall(35).callFace, face(auction, 5));
		GridView tricks = (GridView) view(review, "trickst1");
		for (Object[] p : played) {
			View cell = tricks.getAdapter().getView((Integer) p[0] + 1, null, tricks);
			assertEquals(p[2], ((TextView) cell.findViewWithTag((Integer) p[1] == 0 ? "tlt" : "blt")).getText().toString());
		}
	}

	@Test
	public void auctionRefusesAnInsufficientBidHintsInterpretsAndUndoes() {
		newGame(5); // North deals and passes, East opens 1H
		assertEquals(Arrays.asList(133, 0, 18, 266), calls());
		View oneHeart = view(table, "biddingkeyboard", "18");
		assertFalse(oneHeart.isEnabled()); // greyed out; a click that gets through anyway is refused
		oneHeart.performClick();
		Host.idle(TURN);
		assertEquals(Arrays.asList(133, 0, 18, 266), calls()); // refused, South is asked again
		assertEquals(View.INVISIBLE, view(table, "biddingkeyboard", "screen").getVisibility());

		view(table, "biddingkeyboard", "hint").performClick();
		Host.idle(0);
		View hinted = pressed(view(table, "biddingkeyboard", "keyboardplacer"));
		assertNotNull(hinted);
		assertTrue(hinted.isEnabled());
		hinted.performClick();
		Host.idle(0);

		shadowOf(table).clickMenuItem(2); // Interpret, before West's call
		InterpretationActivity meaning = Host.opened(InterpretationActivity.class);
		assertEquals("Pass", text(meaning, "ti")); // North, the partner
		assertTrue(text(meaning, "ri").startsWith("1H")); // East
		assertTrue(text(meaning, "bi").startsWith("2C")); // South
		assertEquals("", text(meaning, "li")); // West has not called yet
		assertEquals("Natural", text(meaning, "bc"));

		Host.idle(TURN);
		// South's 2C stands; West raises to 2H, North and East pass
		assertEquals(Arrays.asList(133, 0, 18, 32, 34, 0, 0, 266), calls());

		click(view(table, "biddingbox"), "Undo");
		Host.idle(TURN);
		assertEquals(Arrays.asList(133, 0, 18, 266), calls());
	}

	@Test
	public void playRefusesARenegeHintsAndUndoes() {
		newGame(5);
		call(0);
		call(0); // West raises East's 1H to 2H, all pass: East declares, South leads
		startPlay();
		playCard(); // West wins, and South is last to play to the second trick
		HandController south = table.bottomHand;
		int led = ((oCard) table.handControllers[np.trickleader].trickCard.getChildAt(0)).suit;
		int tricks = np.numberOfTricks, plays = np.numberOfPlaysToTrick;
		oCard other = null;
		for (oCard c : cards(south)) if (c.suit != led) other = c;
		other.performClick(); // South holds the suit led
		Host.idle(TURN);
		assertTrue(cards(south).contains(other)); // refused, South is asked again
		assertEquals(plays, np.numberOfPlaysToTrick);
		assertTrue(other.isClickable());

		view(table, "playframe", "hint").performClick();
		Host.idle(0);
		oCard hinted = null;
		for (oCard c : cards(south)) if (c.getColorFilter() != null) hinted = c;
		assertEquals(led, hinted.suit);
		hinted.performClick();
		Host.idle(TURN);
		assertFalse(cards(south).contains(hinted));
		assertEquals(tricks + 1, np.numberOfTricks);

		view(table, "playframe", "undo").performClick();
		Host.idle(TURN);
		assertTrue(cards(south).contains(hinted));
		assertEquals(tricks, np.numberOfTricks);
		assertEquals(plays, np.numberOfPlaysToTrick);
		assertEquals(2, np.currentplayer);
	}

	@Test
	public void claimEndsTheDealAndTheNormalReplayScoresTable2() {
		newGame(47);
		call(67); // 4S, all pass
		startPlay(); // West leads, North (dummy) is to play
		click(view(table, "playframe"), "Claim");
		MessagePopperActivity popup = Host.open(MessagePopperActivity.class, shadowOf(Host.app()).getNextStartedActivity());
		assertEquals("You can claim 10 tricks.", popup.message.getText().toString());
		popup.ok.performClick();
		Host.idle(TURN);
		DuplicateScoreActivity score = Host.opened(DuplicateScoreActivity.class);
		assertEquals("10", text(score, "t1b"));
		assertEquals("620", text(score, "t1t")); // 4S made, vulnerable: 120 + 500

		view(score, "score").performClick(); // table 2: the computer plays all four seats
		Host.idle(TURN);
		startPlay();
		score = Host.opened(DuplicateScoreActivity.class);
		assertEquals("10", text(score, "t2b"));
		assertEquals("170", text(score, "t2t")); // 2S + 2: 60 + 50 + 60
		assertEquals("10", text(score, "yi")); // 620 - 170 = 450: 10 IMPs
		assertEquals("10", text(score, "yt"));
	}

	@Test
	public void acceptingAComputerClaimScoresTheDealOnce() {
		computerClaims = true;
		newGame(30);
		call(0);
		call(0); // East declares 2H
		startPlay();
		while (shadowOf(Host.app()).peekNextStartedActivity() == null) playCard();
		MessagePopperActivity popup = Host.open(MessagePopperActivity.class, shadowOf(Host.app()).getNextStartedActivity());
		assertEquals("Claim", popup.title.getText().toString());
		assertEquals("North claims the rest of the tricks.", popup.message.getText().toString());
		popup.ok.performClick();
		for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).runOneTask(); // a popup that answers again loops
		assertEquals(DuplicateScoreActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(Host.app()).getNextStartedActivity()); // the deal was scored once
	}

	@Test
	public void quickScoreResetNextDealAndReplay() {
		newGame(49); // North and East pass
		call(0); // West passes too
		assertEquals("Passed out", text(table, "biddingkeyboard", "contract", "text"));
		startPlay();
		DuplicateScoreActivity score = Host.opened(DuplicateScoreActivity.class);
		assertEquals("0", text(score, "t1t"));
		view(score, "quickscore").performClick();
		Host.idle(0);
		score = Host.opened(DuplicateScoreActivity.class);
		// table 2: South opens 1NT and goes two down, not vulnerable: 100 to the team that passed
		assertEquals("-100", text(score, "t2t"));
		assertEquals("3", text(score, "yi"));
		assertEquals("3", text(score, "yt"));

		shadowOf(score).clickMenuItem(3); // Review
		click(Host.opened(HandReviewActivity.class).getWindow().getDecorView(), "Reset");
		Host.idle(0);
		score = Host.opened(DuplicateScoreActivity.class);
		assertEquals("0", text(score, "yt"));

		view(score, "nextdeal").performClick();
		Host.idle(TURN);
		assertEquals("50", np.dealNumber);
		assertEquals(Arrays.asList(133, 133, 0, 266), calls()); // East deals and passes
		call(0);
		startPlay(); // passed out
		score = Host.opened(DuplicateScoreActivity.class);
		assertEquals("0", text(score, "yt")); // counted from the reset

		view(score, "replay").performClick();
		Host.idle(TURN);
		assertEquals("50", np.dealNumber);
		assertEquals(Arrays.asList(133, 133, 0, 266), calls());
	}

	@Test
	public void loadGameBringsBackTheScoreAndTheNextDeal() {
		newGame(71); // South deals
		call(0); // passed out
		startPlay();
		view(Host.opened(DuplicateScoreActivity.class), "quickscore").performClick();
		Host.idle(0);
		// table 2: South makes 1H + 3 (170): 5 IMPs to East-West's team
		assertEquals("5", text(Host.opened(DuplicateScoreActivity.class), "bt"));
		shadowOf(table).clickMenuItem(6); // Leave Table

		DealNumberActivity picker = start(R.id.bLoadGame);
		shadowOf(Host.app()).clearNextStartedActivities(); // the earlier table opened a picker too
		assertEquals("72", ((EditText) picker.findViewById(R.id.editTextdeal)).getText().toString());
		picker.findViewById(R.id.DealNumberPicker).findViewWithTag("0").performClick();
		Host.idle(TURN);
		shadowOf(table).clickMenuItem(1); // Score
		DuplicateScoreActivity score = Host.opened(DuplicateScoreActivity.class);
		assertEquals("5", text(score, "bt"));
		assertEquals("0", text(score, "yt"));
	}

	/** The launcher's button, the table it opens, and the deal picker that the table opens. */
	private DealNumberActivity start(int button) {
		BBA.DISPLAY_DELAY = 500;
		BBA.CLOSE_TRICK_DELAY = 1000;
		BBA.COMPUTER_CAN_CLAIM = computerClaims;
		BBA.LONG_TOUCH_PLAY = false;
		Robolectric.buildActivity(BBA.class).setup().get().findViewById(button).performClick();
		np = Host.startedService();
		table = Host.opened(BridgeTableActivity.class);
		return Host.opened(DealNumberActivity.class);
	}

	/** New Game, and the given deal played from the picker, up to the user's first call. */
	private void newGame(int deal) {
		DealNumberActivity picker = start(R.id.bNewGame);
		((EditText) picker.findViewById(R.id.editTextdeal)).setText(Integer.toString(deal));
		picker.findViewById(R.id.DealNumberPicker).findViewWithTag("0").performClick();
		Host.idle(TURN);
	}

	private void call(int value) {
		view(table, "biddingkeyboard", Integer.toString(value)).performClick();
		Host.idle(TURN);
	}

	private void startPlay() {
		click(view(table, "ctoolbar"), "Play");
		Host.idle(TURN);
	}

	/** Clicks the first card shown in the hand to play that follows the suit led (else its first card). */
	private oCard playCard() {
		List<oCard> hand = cards(table.handControllers[np.currentplayer]);
		oCard pick = hand.get(0);
		if (np.numberOfPlaysToTrick > 0) {
			oCard lead = (oCard) table.handControllers[np.trickleader].trickCard.getChildAt(0);
			for (int i = hand.size() - 1; i >= 0; i--) if (hand.get(i).suit == lead.suit) pick = hand.get(i);
		}
		pick.performClick();
		Host.idle(TURN);
		return pick;
	}

	private static List<oCard> cards(HandController hand) {
		List<oCard> cards = new ArrayList<>();
		for (int i = 0; i < hand.cardPlacer.getChildCount(); i++) cards.add((oCard) hand.cardPlacer.getChildAt(i));
		return cards;
	}

	/** The auction as the table's grid shows it: 133 before the dealer, 266 for the seat asked. */
	private List<Integer> calls() {
		List<Integer> values = new ArrayList<>();
		for (oCall c : np.calls) values.add(c.intValue);
		return values;
	}

	private static View view(Activity screen, String... tags) {
		View v = screen.getWindow().getDecorView();
		for (String tag : tags) v = v.findViewWithTag(tag);
		return v;
	}

	private static String text(Activity screen, String... tags) {
		return ((TextView) view(screen, tags)).getText().toString();
	}

	private static Object face(GridView grid, int position) {
		return ((ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageViewSmallCell)).getDrawable();
	}

	private static View pressed(View v) {
		if (v.isPressed()) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View p = pressed(((ViewGroup) v).getChildAt(i));
			if (p != null) return p;
		}
		return null;
	}

	/** Clicks the button with this label under root, as the user would. */
	private static void click(View root, String label) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
			v.performClick();
			return;
		}
		throw new AssertionError("no button " + label);
	}
}
