/*
 * Drives online play against StandInServer, which is reset before each test. The screen player
 * goes from the launcher through Online Play, the lobby and the login box, using real activities
 * held in Robolectric controllers. Other players are extra NetworkProtocol instances that Host
 * starts and that the tests call directly. The helpers share state: launcher, lobby and box hold
 * the screen player's controllers, and turns caps the steps that auction and turn may take across
 * one test. Table tests seat the players with hostTable, sitWest, hostService or join; the tests
 * that play a deal then drive it with auction and turn, idling the main looper after each step so
 * that messages and started screens are processed.
 */
package com.solnolor.abridgebaron.lobby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.Host;
import com.solnolor.abridgebaron.LoginBoxActivity;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.Preferences;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.WebViewActivity;
import com.solnolor.abridgebaron.res.CardDeck;
import com.solnolor.abridgebaron.res.Game;
import com.solnolor.abridgebaron.res.oCall;
import com.solnolor.abridgebaron.res.oCard;
import com.solnolor.abridgebaron.table.BridgeTableActivity;
import com.solnolor.abridgebaron.table.DuplicateScoreActivity;
import com.solnolor.abridgebaron.table.HandReviewActivity;
import com.solnolor.abridgebaron.table.MessagePopperActivity;
import com.solnolor.abridgebaron.table.RubberScoreActivity;
import com.solnolor.abridgebaron.table.TableChatActivity;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import sfs2x.client.StandInServer;

/**
 * Online play from the launcher's Online Play, against the stand-in server: one player through its
 * screens, the other through its own NetworkProtocol, called as its screens would call it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {

	/**
	 * Seat index passed to joinGame and used to pick West's hand controller.
	 */
	private static final int WEST = 3;
	/**
	 * Kept as controllers, not activities, so the helpers and tests can move each screen through
	 * pause, resume and destroy.
	 */
	private ActivityController<BBA> launcher;
	private ActivityController<OnlineLobbyActivity> lobby;
	private ActivityController<LoginBoxActivity> box;

	/**
	 * BBA's settings are statics that outlive a test, so DISPLAY_DELAY is zeroed and computer
	 * claims are turned off before each test; otherwise computerClaim's setting to true would
	 * carry into later tests.
	 */
	@Before
	public void setUp() {
		StandInServer.reset();
		BBA.DISPLAY_DELAY = 0;
		BBA.COMPUTER_CAN_CLAIM = false;
	}

	// ---- log in, lobby, buddies

	@Test
	public void logsInFromTheLoginBox() {
		NetworkProtocol np = online();
		click(Robolectric.buildActivity(LoginBoxActivity.class).create().get(), "Login"); // tapped before its service connects
		// This login goes through the box that online() opened, after the separate box above was
		// tapped with no connected service.
		login("Alice");
		assertTrue(box.get().isFinishing());
		assertEquals("Alice", np.sfsClient.getMySelf().getName());
		// A login through the box leaves no pass key in the default shared preferences.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(Host.app()).contains("pass"));
		assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void refusedLoginBringsTheFormBack() {
		NetworkProtocol np = online();
		login("");
		assertTrue(box.get().isFinishing());
		// The refusal starts a new login box as the next screen; it replaces the finished one in
		// the box field so that login() fills the new one.
		box = Robolectric.buildActivity(LoginBoxActivity.class, next(LoginBoxActivity.class)).setup();
		login("Alice");
		assertEquals("Alice", np.sfsClient.getMySelf().getName());
	}

	@Test
	public void createAccountOpensTheAccountPageAndTheBoxStillLogsIn() {
		online();
		click(box.get(), "Create Account");
		assertEquals("Create Account", Host.opened(WebViewActivity.class).getTitle().toString());
		box.pause().stop().restart().resume(); // the account page covered the box, then closed
		// Runs whatever the box's restart posted on the main looper before the login is typed.
		Host.idle(0);
		login("Alice");
		assertTrue(box.get().isFinishing());
	}

	@Test
	public void lobbyListsAnotherUsersTableWithItsSeats() {
		Game game = new Game("Bob's table");
		game.esa = false;
		// Bob's service creates the table before Alice signs in, so it is already in the room list
		// when her lobby first loads.
		player("Bob").createGame(game);
		Host.idle(100);
		signIn("Alice");
		// The first grid child is the row of the only table.
		View row = ((GridView) view(lobby.get(), "tables")).getChildAt(0);
		assertEquals("Bob's table", text(row.findViewById(R.id.textViewTableName)));
		assertEquals("Sit Here", text(row.findViewById(R.id.buttonNorthSeatTR)));
		assertEquals("Computer", text(row.findViewById(R.id.buttonEastSeatTR)));
		assertEquals("Bob", text(row.findViewById(R.id.buttonSouthSeatTR)));
		assertEquals("Sit Here", text(row.findViewById(R.id.buttonWestSeatTR)));
	}

	@Test
	public void findsAPlayerAndAddsMessagesBlocksUnblocksAndRemovesTheBuddy() {
		player("Bob");
		NetworkProtocol carol = player("Carol");
		NetworkProtocol np = signIn("Alice");
		// Alice and Carol add each other, so Carol becomes a buddy whose message and disconnection
		// reach Alice while Bob's profile is open.
		np.sendAddBuddy("Carol");
		carol.sendAddBuddy("Alice");
		click(lobby.get(), "Players");
		PlayerListActivity list = Host.opened(PlayerListActivity.class);
		((EditText) list.findViewById(R.id.EditText1)).setText("Bo");
		click(list, "Find");
		((GridView) view(list, "players")).getChildAt(0).performClick();
		PlayerProfileActivity profile = Host.opened(PlayerProfileActivity.class);
		assertEquals("Bob", text(view(profile, "pln")));
		assertEquals("0", text(view(profile, "iw")));
		click(profile, "Add Buddy");
		assertShown(profile, "rb", "bb");
		input(profile).setText("Hi Bob");
		click(profile, "Send");
		assertTrue(shows(view(profile, "mgsh"), "Hi Bob"));
		carol.sendMessageBuddy("Alice", "Hi Alice"); // another buddy's message and going offline leave Bob's profile
		StandInServer.dropConnection("Carol");
		Host.idle(100);
		assertTrue(shows(view(profile, "mgsh"), "Hi Bob"));
		assertShown(profile, "rb", "bb");
		click(profile, "Block");
		assertShown(profile, "ub");
		click(profile, "Unblock");
		assertShown(profile, "rb", "bb");
		click(profile, "Remove");
		assertShown(profile, "ab", "bb");
	}


	@Test
	public void serverMessageShowsForItsIdsAndNoOther() {
		signIn("Alice");
		// Discards the screens started during sign-in, so the popup below is the next started
		// activity.
		drain();
		SFSObject data = new SFSObject();
		data.putInt("mid", 5);
		StandInServer.adminMessage("Not for the app", data);
		// The same data object is sent again with mid changed; the null check below proves that
		// the mid 5 message started no screen.
		data.putInt("mid", 200);
		StandInServer.adminMessage("The server restarts at noon", data);
		Host.idle(0);
		MessagePopperActivity popup = Host.open(MessagePopperActivity.class, shadowOf(Host.app()).getNextStartedActivity());
		assertEquals("Server message", text(view(popup, "title")));
		assertEquals("The server restarts at noon", text(view(popup, "text")));
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void lostConnectionShowsTheErrorAndConnectLogsInAgain() {
		player("Bob").createGame(new Game("Bob's table"));
		Host.idle(100);
		signIn("Alice");
		GridView tables = (GridView) view(lobby.get(), "tables");
		// While Alice is connected, Bob's table is the lobby's one entry.
		assertEquals(1, tables.getAdapter().getCount());
		StandInServer.dropConnection("Alice");
		Host.idle(0);
		assertEquals(0, tables.getAdapter().getCount()); // out of the server
		// The Connect button of the Connection Error popup logs in again, after which the table
		// list refills.
		click(Host.open(MessagePopperActivity.class, popup("Connection Error")), "Connect");
		Host.idle(100);
		assertEquals(1, tables.getAdapter().getCount());
	}

	@Test
	public void closingTheConnectionErrorGoesBackToTheLauncherWhereOnlinePlayLogsInAgain() {
		signIn("Alice");
		StandInServer.dropConnection("Alice");
		Host.idle(0);
		MessagePopperActivity popup = Host.open(MessagePopperActivity.class, popup("Connection Error"));
		lobby.pause().stop(); // under the popup
		click(popup, "Close");
		assertTrue((next(BBA.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		lobby.destroy(); // cleared from above the launcher
		// signIn reuses the launcher controller this test began with, so Online Play is clicked on
		// that same launcher.
		NetworkProtocol np = signIn("Alice");
		assertEquals("Alice", np.sfsClient.getMySelf().getName());
	}

	@Test
	public void settingsChangedAfterQuittingOnlinePlayReachTheNextNewGame() {
		signIn("Alice");
		click(lobby.get(), "Quit");
		lobby.pause().stop().destroy(); // back on the launcher
		launcher.get().findViewById(R.id.bSettings).performClick();
		((ListPreference) Host.opened(Preferences.class).findPreference("scoringmethod")).setValue("Rubber");
		Host.idle(0);
		// Pausing and resuming the launcher runs onResume, which rereads the scoring method;
		// without it, SCORING_METHOD would still be Duplicate when New Game starts the deal.
		launcher.pause().resume().get().findViewById(R.id.bNewGame).performClick();
		Host.startedService();
		shadowOf(Host.opened(BridgeTableActivity.class)).clickMenuItem(1); // Score
		Host.opened(RubberScoreActivity.class);
	}

	// ---- at a table

	@Test
	public void hostCreatesATableAndTheComputerSeatsCall() {
		NetworkProtocol np = signIn("Alice");
		lobby.pause().stop().restart().start().resume(); // back from another screen
		BridgeTableActivity table = hostTable();
		assertNull(shadowOf(Host.app()).getNextStartedActivity()); // the table opens once
		assertFalse(np.dealNumber.isEmpty());
		np.sendHand(4, 0); // board 4, as Next Deal deals it: West deals, so the three computer seats call before South
		Host.idle(100);
		// calls() leaves out two values, so this counts the three computer calls; the grid's
		// adapter is compared with the unfiltered np.calls.
		assertEquals(3, calls(np.calls).size());
		assertEquals(np.calls.size(), ((GridView) view(table, "calls")).getAdapter().getCount());
		assertTrue(np.yourTurn);
	}

	@Test
	public void guestTakesAFreeSeatSeesTheDealAndAuctionAndItsCallReachesTheHost() {
		NetworkProtocol host = hostService("Alice");
		NetworkProtocol guest = signIn("Bob");
		BridgeTableActivity table = sitWest();
		// Compares both services' view of every card: four seats, four suits and the thirteen rank
		// bits 1, 2, 4 up to 4096. This proves the guest received the same deal as the host.
		for (int seat = 0; seat < 4; seat++)
			for (int suit = 0; suit < 4; suit++)
				for (int rank = 1; rank <= 4096; rank <<= 1)
					assertEquals(host.isInPlayerOriginalHand(seat, suit, rank), guest.isInPlayerOriginalHand(seat, suit, rank));
		assertEquals(13, table.bottomHand.cardPlacer.getChildCount());
		drain();
		table.handControllers[2].label.performClick(); // South, at the right of the turned table
		assertEquals("Alice", next(PlayerProfileActivity.class).getStringExtra("player"));
		assertEquals(calls(host.calls), calls(guest.calls));
		// The host passes for South with call 0, which should hand the turn to the guest.
		host.sendMakeCall(0);
		Host.idle(100);
		assertTrue(guest.yourTurn);
		call(table, 0);
		assertEquals(4, calls(host.calls).size()); // East, South, West and North passed: passed out
		assertEquals(calls(host.calls), calls(guest.calls));
		// the host scores table 1 and replays the deal at table 2 (Play, then Score on its score screen)
		host.sendStartPlayPhase();
		Host.idle(100);
		assertTrue(host.normalDuplicateReplay());
		// The longer idle lets the delayed work of the table 2 replay, including its auction, run
		// before both copies are compared.
		Host.idle(2000);
		assertEquals(calls(host.callsT2), calls(guest.callsT2));
		assertEquals(4, calls(guest.callsT1).size()); // table 1's auction keeps table 1's calls only
		assertEquals(host.T1HTMLcontract, guest.T1HTMLcontract); // and table 1's contract
	}

	@Test
	public void hostWhoLeftHerTableIsAGuestAtTheNext() {
		NetworkProtocol bob = hostService("Bob");
		NetworkProtocol alice = signIn("Alice");
		shadowOf(hostTable()).clickMenuItem(6); // Leave Table
		Host.idle(100);
		sitWest();
		// Having left her own table, Alice no longer acts as server, and Bob's user is her room
		// owner.
		assertFalse(alice.netServer);
		assertEquals(Arrays.asList(bob.sfsClient.getMySelf()), alice.myRoomOwner);
	}

	@Test
	public void guestWhoSitsDownDuringPlayPlaysACard() {
		NetworkProtocol host = hostService("Alice");
		NetworkProtocol guest = signIn("Bob");
		// The guest has not sat down yet, so only the host bids, with the value 116, and the
		// computer seats pass.
		auction(host, guest, 116);
		host.sendStartPlayPhase();
		turn(host, guest, false); // the computer at West leads
		BridgeTableActivity table = sitWest();
		// Steps the table until the guest, now at West, is to play; with clearTricks false each
		// step idles only 100 ms.
		while (!guest.yourTurn) {
			turn(host, guest, false);
		}
		int seat = guest.currentplayer;
		int played = cards(host);
		View card = null;
		// Clicks the guest's cards from the left until the host's card count rises, which shows
		// that a click was accepted; a refused card leaves the count unchanged.
		for (int i = 0; cards(host) == played; i++) {
			card = table.handControllers[seat].cardPlacer.getChildAt(i);
			card.performClick();
			Host.idle(0);
		}
		// The accepted card view must now be in that seat's trick area.
		assertTrue(table.handControllers[seat].trickCard.getChildAt(0) == card);
	}

	@Test
	public void chatAtTheTableReachesTheOtherPlayerAndTheChatScreen() {
		NetworkProtocol guest = player("Bob");
		signIn("Alice");
		BridgeTableActivity table = hostTable();
		join(guest);
		guest.sendRoomChatMessage("Hello Alice");
		Host.idle(0);
		// The guest sits at WEST, so its message shows in the West hand controller's chat view.
		assertEquals("Hello Alice", text(table.handControllers[WEST].chatView));
		// Menu item 5 opens the table chat screen checked below.
		shadowOf(table).clickMenuItem(5);
		TableChatActivity chat = Host.opened(TableChatActivity.class);
		assertTrue(shows(view(chat, "mgsh"), "Hello Alice"));
		EditText message = input(chat);
		message.setText("Hello Bob");
		// Pressing Enter in the message field sends the text, which then appears as the guest's
		// last table message.
		message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Host.idle(0);
		assertEquals("Hello Bob", guest.tmessages.lastElement().message);
	}

	@Test
	public void undoThatTheOtherPlayerAcceptsAndOneThatItRefuses() {
		NetworkProtocol guest = player("Bob");
		NetworkProtocol host = signIn("Alice");
		BridgeTableActivity table = hostTable();
		join(guest);
		host.sendHand(3, 0); // board 3: South deals
		Host.idle(100);
		// Alice taps the keyboard button tagged 16; it is the only unfiltered call, hence the
		// count of 1.
		call(table, 16);
		assertEquals(1, calls(host.calls).size());
		click(table, "Undo");
		// With the guest's yes, the call is removed and South is to call again.
		guest.sendUndoResponse(true);
		Host.idle(1000);
		assertEquals(0, calls(host.calls).size());
		assertTrue(host.yourTurn);
		call(table, 16);
		click(table, "Undo");
		guest.sendUndoResponse(false);
		Host.idle(1000);
		// With the guest's no, Alice gets a popup whose m extra is the refusal text, and her call
		// stays.
		assertEquals("I refuse the undo.", popup("I refuse the undo.").getStringExtra("m"));
		assertEquals(1, calls(host.calls).size());
	}

	@Test
	public void claimThatTheOtherPlayerRefusesAndOneThatItAccepts() {
		NetworkProtocol guest = player("Bob");
		NetworkProtocol host = signIn("Alice");
		BridgeTableActivity table = hostTable();
		join(guest);
		auction(host, guest, 116);
		click(table, "Play");
		// Plays with clearTricks, idling 4000 ms per step, until five tricks have been taken in
		// all.
		while (host.tricksTaken[0] + host.tricksTaken[1] < 5) {
			turn(host, guest, true);
		}
		claim(guest, "Refuse");
		assertNotNull(popup("Refused the claim"));
		// The refused claim leaves the deal in play, so scoring has not begun; the accepted claim
		// below ends it.
		assertFalse(host.inScoring);
		claim(guest, "Accept");
		Host.idle(100);
		assertTrue(host.inScoring);
	}

	@Test
	public void finishedDealReportsItsResultAndShowsTheScore() {
		NetworkProtocol guest = player("Bob");
		NetworkProtocol host = signIn("Alice");
		BridgeTableActivity table = hostTable();
		join(guest);
		host.sendHand(1, 0); // board 1, as Next Deal deals it
		Host.idle(100);
		auction(host, guest, 116);
		click(table, "Play");
		// Plays to the end of the deal, then opens the score screen that the host started.
		while (!host.inScoring) {
			turn(host, guest, true);
		}
		DuplicateScoreActivity score = Host.opened(DuplicateScoreActivity.class);
		// The bi field holds the IMPs as padded text, so it is trimmed before parsing.
		int imps = Integer.parseInt(host.duplicateScore.bi.trim());
		assertTrue(imps > 0);
		assertEquals(Integer.toString(imps), text(view(score, "bi")));
		// The same IMPs are stored as a user variable on each player: iw on the guest and il on
		// the host.
		assertEquals(imps, guest.sfsClient.getMySelf().getVariable("iw").getIntValue());
		assertEquals(imps, host.sfsClient.getMySelf().getVariable("il").getIntValue());
		assertEquals(host.T1HTMLcontract, guest.T1HTMLcontract); // the guest's score shows both contracts with their results
		assertEquals(host.T2HTMLcontract, guest.T2HTMLcontract);
	}

	@Test
	public void computersClaimThatTheHumanOpponentAcceptsEndsTheDealOnBothPhones() {
		NetworkProtocol guest = player("Bob");
		NetworkProtocol host = signIn("Alice");
		BridgeTableActivity table = hostTable();
		join(guest);
		Intent claim = computerClaim(table, host, guest);
		// Read before accepting; the guest's t1b field must show this count once the claim gives
		// every remaining trick to East-West.
		int declarersTricks = host.tricksTaken[0];
		click(Host.open(MessagePopperActivity.class, claim), "Accept");
		Host.idle(100);
		assertTrue(host.inScoring);
		assertTrue(guest.inScoring);
		assertEquals(Integer.toString(declarersTricks), guest.duplicateScore.t1b.trim()); // East-West took the rest
	}

	@Test
	public void computersClaimThatTheHumanOpponentRefusesLetsTheComputerPlayOn() {
		NetworkProtocol guest = player("Bob");
		NetworkProtocol host = signIn("Alice");
		BridgeTableActivity table = hostTable();
		join(guest);
		Intent claim = computerClaim(table, host, guest);
		int played = cards(host);
		click(Host.open(MessagePopperActivity.class, claim), "Refuse");
		Host.idle(100);
		// The t extra of the guest's popup carries the name of the player who refused, Alice.
		assertEquals("Alice", popup("Refused the claim").getStringExtra("t")); // the guest is told
		assertEquals(played + 1, cards(host)); // East's card; South is to play
		assertTrue(host.yourTurn);
	}

	@Test
	public void guestsReviewShowsTheTricksPlayed() {
		NetworkProtocol host = hostService("Alice");
		NetworkProtocol guest = signIn("Bob");
		BridgeTableActivity table = sitWest();
		auction(host, guest, 116);
		host.sendStartPlayPhase();
		// Plays two full tricks, eight cards, before the review is opened.
		while (cards(host) < 8) {
			turn(host, guest, true);
		}
		drain();
		shadowOf(table).clickMenuItem(3); // Review
		GridView tricks = (GridView) view(Host.opened(HandReviewActivity.class), "trickst1");
		for (int trick = 0; trick < 2; trick++) {
			// Trick n is read at adapter position n + 1, so positions 1 and 2 are compared and
			// position 0 is not.
			View cell = tricks.getAdapter().getView(trick + 1, null, tricks);
			for (int seat = 0; seat < 4; seat++)
				assertEquals(CardDeck.getCardByTag(host.playerHands[seat].trickCardTagsT1[trick]).cardTitle,
						text(cell.findViewWithTag("trbl".charAt(seat) + "lt")));
		}
		assertArrayEquals(host.trickLeadersT1, guest.trickLeadersT1);
		assertArrayEquals(host.trickWinnersT1, guest.trickWinnersT1);
	}

	@Test
	public void humanWhoPlaysHisComputerPartnersCardsGetsAHint() {
		NetworkProtocol guest = player("Bob");
		NetworkProtocol host = signIn("Alice");
		BridgeTableActivity table = hostTable();
		join(guest);
		host.sendHand(1, 0); // board 1: South passes throughout, North declares 1H, and South, dummy, plays North's cards
		Host.idle(100);
		auction(host, guest, 0);
		click(table, "Play");
		// Plays on until the host is to play for seat 0.
		while (!(host.yourTurn && host.currentplayer == 0)) {
			turn(host, guest, true);
		}
		click(table, "Hint");
		Intent hint = null;
		// The hint arrives as a loadhint broadcast; the loop keeps the last one sent, and its
		// playhint extra is a card tag.
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents())
			if (i.getAction().equals("loadhint"))
				hint = i;
		oCard card = CardDeck.getCardByTag(hint.getIntExtra("playhint", -1));
		// The hinted card must still be in seat 0's current hand.
		assertTrue(host.isInPlayerCurrentHand(0, card.suit, card.rank));
	}

	// ---- helpers

	/** Launcher -> Online Play -> lobby; the connection opens the login box (a dialog) over it. */
	private NetworkProtocol online() {
		// Built once per test and reused, so each later online() or signIn clicks the same
		// launcher.
		if (launcher == null)
			launcher = Robolectric.buildActivity(BBA.class).setup();
		launcher.get().findViewById(R.id.bOnlinePlay).performClick();
		// Host.startedService hands a repeated start to the service already running in this app,
		// so a second online() in a test gets the same NetworkProtocol.
		NetworkProtocol np = Host.startedService();
		lobby = Robolectric.buildActivity(OnlineLobbyActivity.class, next(OnlineLobbyActivity.class)).setup();
		// The login box is only started after the looper runs, hence the idle before it is taken
		// from the started screens.
		Host.idle(100);
		box = Robolectric.buildActivity(LoginBoxActivity.class, next(LoginBoxActivity.class)).setup();
		// Paused because the box is in front of it; signIn resumes it after the login.
		lobby.pause();
		return np;
	}

	private void login(String name) {
		((EditText) box.get().findViewById(R.id.editText_username)).setText(name);
		((EditText) box.get().findViewById(R.id.editText_password)).setText("pw");
		// Every login uses the password pw; only the name varies between tests.
		click(box.get(), "Login");
	}

	private NetworkProtocol signIn(String name) {
		NetworkProtocol np = online();
		login(name);
		// Resuming the lobby after the login acts as the box closing and the lobby coming back in
		// front.
		lobby.resume();
		Host.idle(100);
		return np;
	}

	/** Another player, started from its launcher, through its own service, logged in as its login box would. */
	private static NetworkProtocol player(String name) {
		// Sets up a launcher first so its onCreate runs Calls.init, CardDeck.init and the
		// preference defaults before this service is used.
		Robolectric.buildActivity(BBA.class).setup();
		NetworkProtocol np = Host.startService(new Intent(Host.app(), NetworkProtocol.class).putExtra("netclient", true));
		np.loginToServer(name, "pw", false);
		Host.idle(100);
		return np;
	}

	/** The player hosts a practice table through its service, as the create-table screen would, and deals board 2 (East deals). */
	private NetworkProtocol hostService(String name) {
		NetworkProtocol host = player(name);
		Game game = new Game(name + "'s table");
		// A practice table, unlike the one hostTable creates through the form.
		game.practice = true;
		host.createGame(game);
		Host.idle(100);
		host.sendHand(2, 0);
		Host.idle(100);
		return host;
	}

	/** The screen player creates a table from the lobby and sits at it. */
	private BridgeTableActivity hostTable() {
		click(lobby.get(), "New Table");
		TableCreateNewActivity form = Host.opened(TableCreateNewActivity.class);
		((EditText) view(form, "tn")).setText("Alice's table");
		click(form, "Create Table");
		BridgeTableActivity table = Host.opened(BridgeTableActivity.class);
		// Lets the table's first deal and the computer seats' work run before the caller inspects
		// the table.
		Host.idle(100);
		return table;
	}

	/** The screen player takes West at the table in the lobby. */
	private BridgeTableActivity sitWest() {
		((GridView) view(lobby.get(), "tables")).getChildAt(0).findViewById(R.id.buttonWestSeatTR).performClick();
		// Runs the seat click's work so that the table screen has been started before it is taken.
		Host.idle(0);
		BridgeTableActivity table = Host.opened(BridgeTableActivity.class);
		Host.idle(100);
		return table;
	}

	/** The guest service takes West at the screen player's table; the broadcasts of its service are not the screen's. */
	private void join(NetworkProtocol guest) {
		guest.joinGame(guest.sfsClient.getRoomList().get(0).getId(), WEST, null);
		Host.idle(100);
		// Discards the screens started while joining, so later next() and popup() calls see only
		// screens started afterwards.
		drain();
	}

	/** South bids `bid` (or passes) once and everyone passes from then on, until the contract stands. */
	private void auction(NetworkProtocol host, NetworkProtocol guest, int bid) {
		// Loops until T1HTMLcontract is filled, which marks the end of the auction. South makes
		// bid only while the filtered auction lacks it, and the guest always passes. With bid 116,
		// South's first turn calls 116 and every later call is 0; with bid 0, every call is 0.
		while (host.T1HTMLcontract.isEmpty()) {
			// Shares the turns budget with turn(), so a stuck table fails with stalled instead of
			// looping forever.
			assertTrue("stalled", turns++ < 300);
			if (guest.yourTurn) {
				guest.sendMakeCall(0);
			} else if (host.yourTurn) {
				host.sendMakeCall(calls(host.calls).contains(bid) ? 0 : bid);
			}
			Host.idle(100);
		}
	}

	/**
	 * Counts steps across both auction and turn within one test, so the cap of 300 covers the
	 * whole test rather than each loop.
	 */
	private int turns;

	/**
	 * Board 3 (South deals) with computer claims on: South's 7NT is played until East, a computer,
	 * claims the rest. Returns the claim that the host, South, is to answer; the guest, East's
	 * partner, is told to wait.
	 */
	private Intent computerClaim(BridgeTableActivity table, NetworkProtocol host, NetworkProtocol guest) {
		// Turned on for this deal only; setUp turns claims off again before the next test.
		BBA.COMPUTER_CAN_CLAIM = true;
		host.sendHand(3, 0);
		Host.idle(100);
		auction(host, guest, 116);
		click(table, "Play");
		// Stops once a step leaves the card count unchanged, which is when play waits for the
		// claim to be answered.
		for (int played = -1; played != cards(host); ) {
			played = cards(host);
			turn(host, guest, true);
		}
		// popup() consumes earlier screens, so the guest's Waiting for response popup must be
		// started before East's claim message.
		assertEquals("Claim by East", popup("Waiting for response").getStringExtra("t"));
		return popup("East claims the remaining tricks.");
	}

	/** The player whose turn it is plays the first card the host accepts; then the table runs on. */
	private void turn(NetworkProtocol host, NetworkProtocol guest, boolean clearTricks) {
		assertTrue("stalled", turns++ < 300);
		// The guest plays its own seat; the host plays only when it is to play an even seat
		// (currentplayer % 2 == 0). Otherwise a computer is to play, and the step only idles.
		NetworkProtocol player = guest.yourTurn ? guest : host.yourTurn && host.currentplayer % 2 == 0 ? host : null;
		if (player != null) {
			int seat = player.currentplayer, played = cards(host);
			// Tries suits from 0 and ranks from 1 upward and stops as soon as the host's card
			// count rises, so the first card in that order that the host accepts is played.
			for (int suit = 0; suit < 4 && cards(host) == played; suit++)
				for (int rank = 1; rank <= 4096 && cards(host) == played; rank <<= 1)
					if (player.isInPlayerCurrentHand(seat, suit, rank)) {
						player.sendMakePlay(rank, suit, seat);
						Host.idle(0);
					}
		}
		// 4000 ms when clearTricks is set, otherwise 100 ms.
		Host.idle(clearTricks ? 4000 : 100);
	}

	/** The guest claims as its table and popup would (asks how many, then claims them); the host answers on the popup it gets. */
	private void claim(NetworkProtocol guest, String answer) {
		guest.sendWhatCanIClaim();
		Host.idle(0);
		guest.sendIClaim();
		Host.idle(0);
		click(Host.open(MessagePopperActivity.class, popup("I claim")), answer);
	}

	private static int cards(NetworkProtocol host) {
		// Counts cards played so far: four per finished trick plus the plays in the current one; 2
		// tricks and 3 plays give 11.
		return host.numberOfTricks * 4 + host.numberOfPlaysToTrick;
	}

	private static ArrayList<Integer> calls(List<oCall> calls) {
		ArrayList<Integer> values = new ArrayList<Integer>();
		// The values 133 and 266 are left out, so auctions are counted and compared without them.
		for (oCall c : calls)
			if (c.intValue != 133 && c.intValue != 266)
				values.add(c.intValue);
		return values;
	}

	private static void call(BridgeTableActivity table, int value) {
		// The bidding keyboard's buttons are tagged with the call's int value as a string.
		view(table, "keyboardplacer").findViewWithTag(Integer.toString(value)).performClick();
		Host.idle(100);
	}

	/** The next popup started whose message begins with `message`; other started screens before it are passed over. */
	private static Intent popup(String message) {
		// Consumes every started activity up to and including the match, so the same popup cannot
		// be found twice; throws when none matches.
		for (Intent i; (i = shadowOf(Host.app()).getNextStartedActivity()) != null; )
			if (i.getStringExtra("m") != null && i.getStringExtra("m").startsWith(message))
				return i;
		throw new AssertionError("no popup " + message);
	}

	/**
	 * Empties the started-activity queue so that only screens started afterwards are seen.
	 */
	private static void drain() {
		while (shadowOf(Host.app()).getNextStartedActivity() != null);
	}

	private static Intent next(Class<? extends Activity> screen) {
		// Takes the next started screen and checks its class; if none was started, getComponent on
		// null throws.
		Intent intent = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static View view(Activity screen, String tag) {
		// Returns the first view in the window with this tag.
		return screen.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** The screen's one text field. */
	private static EditText input(Activity screen) {
		// Looks only among the window's touchable views and returns the first EditText, or null
		// when there is none.
		for (View v : screen.getWindow().getDecorView().getTouchables())
			if (v instanceof EditText)
				return (EditText) v;
		return null;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static boolean shows(View list, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches any view whose text contains the given text, so a longer message line still
		// counts.
		list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	private static void assertShown(Activity screen, String... tags) {
		// Checks all four of ab, rb, bb and ub: the given tags must be visible and every other one
		// not, so assertShown(profile, "ub") also proves the other three hidden.
		for (String tag : new String[] {"ab", "rb", "bb", "ub"}) {
			assertEquals(tag, Arrays.asList(tags).contains(tag), view(screen, tag).getVisibility() == View.VISIBLE);
		}
	}

	/** Clicks the view that shows exactly this text, as the user touches it. */
	private static void click(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			// findViewsWithText also returns views whose text only contains the search string, so
			// exact equality picks the intended label; the idle then runs what the click posted.
			if (text(v).equals(text)) {
				v.performClick();
				Host.idle(0);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}
}
