package com.solnolor.abridgebaron;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solnolor.abridgebaron.res.Calls;
import com.solnolor.abridgebaron.res.ChatMessage;
import com.solnolor.abridgebaron.res.DuplicateScore;
import com.solnolor.abridgebaron.res.Game;
import com.solnolor.abridgebaron.res.Hand;
import com.solnolor.abridgebaron.res.RubberScore;
import com.solnolor.abridgebaron.res.oCall;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.Vector;
import sfs2x.client.core.IEventListener;

/**
 * Android service holding the state of one deal, bidding, play and score, for up to two tables.
 * Engine results are routed either to local broadcasts (standAlone) or to the server (netServer).
 */
public class NetworkProtocol extends Service implements IEventListener{


	
	// Handlers to process time delayed messages
	public ComputerTurnHandler handlerComputerTurn = new ComputerTurnHandler();	
	public ClearTrickHandler handlerClearTrick = new ClearTrickHandler();
	
	// table hand information

	// dealNumber
	public String dealNumber = "1";

	// the baron table is a zero based array
	// 0 is always North
	// 1 is always east
	// 2 is always South
	// 3 is always West

	// this is the sorting order for each suit
	public int[] suitorder;

	public Hand[] playerHands = {new Hand("North"), new Hand("East"), new Hand("South"), new Hand("West")};
	
	// player names
	public String[] playerNames = {"North", "East", "South", "West"};
	
	// bids
	// this 3 arrays keeps track of bids for the entire deal
	public Vector<oCall> calls = new Vector<oCall>(4);	
	/**
	 * Table 1 and table 2 call histories. calls holds the auction currently being shown.
	 */
	public Vector<oCall> callsT1 = new Vector<oCall>(4);	
	public Vector<oCall> callsT2 = new Vector<oCall>(4);	
	
	// trick leaders and winners for each table, cleared before each deal
	public int[] trickLeadersT1 = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int[] trickWinnersT1 = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int[] trickLeadersT2 = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int[] trickWinnersT2 = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};

	// scoring and bidding information
	
	public boolean[] vulnerability = new boolean[2];	
	public int[] tricksTaken = new int[2];	
	public int trickleader = 0;	
	public int dealer =0;	
	public int declarer = 0;	
	public int dummy =0;	
	public DuplicateScore duplicateScore;
	public RubberScore rubberScore;

	public int currentplayer = -1;
	public int currentCotract = 0;
	public int trumpsuit = 0;
	public int minimumbid = 0;

	public int tour_scoringmethod;
	public String T1HTMLcontract;
	public String T2HTMLcontract;
	public String T1contract;
	public String T2contract;
	public Vector<ChatMessage> tmessages;
	public boolean legalDouble = false;
	public boolean legalReDouble = false;
	public int numberOfPlaysToTrick = 0;
	public int numberOfTricks = 0;
	public int numberOfTricksToClaim = 0;
	private boolean isThisTheLeadToTrick;
	public Game myOnlineGame;
	
	// game phase flags
	public boolean inBidding = false;
	public boolean inScoring = false;
	public boolean inPlaying = false;
	public boolean yourTurn = false;	
	public boolean inDuplicateReplay = false;
	public boolean standAlone;
    public boolean netServer;
	
	private SharedPreferences prefs;

	private boolean canGoToNextTrick = false;
	private int onlinePlayPhase = 0;
	private int closetrick;
	private int parnersCleamingTricks;
	private int numberClaimedTricks;
	private int acceptclaim;	


	/**
	 * Clears all per-deal and per-game state. suitorder and tmessages must already exist before
	 * this runs.
	 */
	private void reset(){

		// table hand information
		dealNumber = "";

		// This is the same order setSuitOrder gives for a trump value outside 0..2.
		suitorder[0] = 3;
		suitorder[1] = 2;
		suitorder[2] = 0;
		suitorder[3] = 1;

		playerHands[0].reset(true, true);
		playerHands[1].reset(true, true);
		playerHands[2].reset(true, true);
		playerHands[3].reset(true, true);

		// bids

		calls.removeAllElements();
		callsT1.removeAllElements();
		callsT2.removeAllElements();

		// scoring and bidding information
		vulnerability[0] = false;
		vulnerability[1] = false;
		tricksTaken[0] = 0;
		tricksTaken[1] = 0;
		trickleader = 0;
		dealer = 0;
		declarer = 0;
		dummy = 0;

		currentplayer = -1;
		currentCotract = 0;
		trumpsuit = 0;
		minimumbid = 0;
		legalDouble = false;
		legalReDouble = false;
		numberOfPlaysToTrick = 0;
		numberOfTricks = 0;
		numberOfTricksToClaim = 0;

		T1HTMLcontract = "";
		T2HTMLcontract = "";
		T1contract = "";
		T2contract = "";
		tour_scoringmethod = 0;
		isThisTheLeadToTrick = false;
		// Resetting to -1 marks that no trick close or claim is pending.
		tmessages.removeAllElements();
		onlinePlayPhase = 0;
		closetrick = -1;
		parnersCleamingTricks = -1;
		numberClaimedTricks = -1;
		acceptclaim = -1;	

	}

	/**
	 * Each key is read twice, so original and current cards start out equal. The first letter of a
	 * key picks the seat in table order and the second letter the slot.
	 */
	private void setOriginalHand(SFSObject data) {
		playerHands[0].originalCards[0] = data.getInt("nc");
		playerHands[0].originalCards[1] = data.getInt("nd");
		playerHands[0].originalCards[2] = data.getInt("nh");
		playerHands[0].originalCards[3] = data.getInt("ns");

		playerHands[1].originalCards[0] = data.getInt("ec");
		playerHands[1].originalCards[1] = data.getInt("ed");
		playerHands[1].originalCards[2] = data.getInt("eh");
		playerHands[1].originalCards[3] = data.getInt("es");

		playerHands[2].originalCards[0] = data.getInt("sc");
		playerHands[2].originalCards[1] = data.getInt("sd");
		playerHands[2].originalCards[2] = data.getInt("sh");
		playerHands[2].originalCards[3] = data.getInt("ss");

		playerHands[3].originalCards[0] = data.getInt("wc");
		playerHands[3].originalCards[1] = data.getInt("wd");
		playerHands[3].originalCards[2] = data.getInt("wh");
		playerHands[3].originalCards[3] = data.getInt("ws");

		playerHands[0].currentCards[0] = data.getInt("nc");
		playerHands[0].currentCards[1] = data.getInt("nd");
		playerHands[0].currentCards[2] = data.getInt("nh");
		playerHands[0].currentCards[3] = data.getInt("ns");

		playerHands[1].currentCards[0] = data.getInt("ec");
		playerHands[1].currentCards[1] = data.getInt("ed");
		playerHands[1].currentCards[2] = data.getInt("eh");
		playerHands[1].currentCards[3] = data.getInt("es");

		playerHands[2].currentCards[0] = data.getInt("sc");
		playerHands[2].currentCards[1] = data.getInt("sd");
		playerHands[2].currentCards[2] = data.getInt("sh");
		playerHands[2].currentCards[3] = data.getInt("ss");

		playerHands[3].currentCards[0] = data.getInt("wc");
		playerHands[3].currentCards[1] = data.getInt("wd");
		playerHands[3].currentCards[2] = data.getInt("wh");
		playerHands[3].currentCards[3] = data.getInt("ws");

	}


	private void setCurrentHand(SFSObject data) {


		playerHands[0].currentCards[0] = data.getInt("nc");
		playerHands[0].currentCards[1] = data.getInt("nd");
		playerHands[0].currentCards[2] = data.getInt("nh");
		playerHands[0].currentCards[3] = data.getInt("ns");

		playerHands[1].currentCards[0] = data.getInt("ec");
		playerHands[1].currentCards[1] = data.getInt("ed");
		playerHands[1].currentCards[2] = data.getInt("eh");
		playerHands[1].currentCards[3] = data.getInt("es");

		playerHands[2].currentCards[0] = data.getInt("sc");
		playerHands[2].currentCards[1] = data.getInt("sd");
		playerHands[2].currentCards[2] = data.getInt("sh");
		playerHands[2].currentCards[3] = data.getInt("ss");

		playerHands[3].currentCards[0] = data.getInt("wc");
		playerHands[3].currentCards[1] = data.getInt("wd");
		playerHands[3].currentCards[2] = data.getInt("wh");
		playerHands[3].currentCards[3] = data.getInt("ws");

	}

	/**
	 * Restores every hand to the cards first dealt, using the originals saved by setOriginalHand.
	 */
	private void resetCurrentHand(){


		playerHands[0].currentCards[0] = playerHands[0].originalCards[0];
		playerHands[0].currentCards[1] = playerHands[0].originalCards[1];
		playerHands[0].currentCards[2] = playerHands[0].originalCards[2];
		playerHands[0].currentCards[3] = playerHands[0].originalCards[3];

		playerHands[1].currentCards[0] = playerHands[1].originalCards[0];
		playerHands[1].currentCards[1] = playerHands[1].originalCards[1];
		playerHands[1].currentCards[2] = playerHands[1].originalCards[2];
		playerHands[1].currentCards[3] = playerHands[1].originalCards[3];

		playerHands[2].currentCards[0] = playerHands[2].originalCards[0];
		playerHands[2].currentCards[1] = playerHands[2].originalCards[1];
		playerHands[2].currentCards[2] = playerHands[2].originalCards[2];
		playerHands[2].currentCards[3] = playerHands[2].originalCards[3];

		playerHands[3].currentCards[0] = playerHands[3].originalCards[0];
		playerHands[3].currentCards[1] = playerHands[3].originalCards[1];
		playerHands[3].currentCards[2] = playerHands[3].originalCards[2];
		playerHands[3].currentCards[3] = playerHands[3].originalCards[3];			

	}

	
	
	/**
	 * For trump values 0 to 3, suitorder[0] always ends up equal to trump. Any value outside 0..2
	 * falls to the same default order that reset() uses.
	 */
	private void setSuitOrder(int trump) {
		trumpsuit = trump;
		if (trump == 2){
			suitorder[0] = 2;
			suitorder[1] = 3;
			suitorder[2] = 1;
			suitorder[3] = 0;
		}  
		else if (trump == 1){
			suitorder[0] = 1;
			suitorder[1] = 3;
			suitorder[2] = 2;
			suitorder[3] = 0;
		}
		else if (trump == 0){
			suitorder[0] = 0;
			suitorder[1] = 2;
			suitorder[2] = 3;
			suitorder[3] = 1;
		}
		else{
			suitorder[0] = 3;
			suitorder[1] = 2;
			suitorder[2] = 0;
			suitorder[3] = 1;
		}

	}

	
	/**
	 * Prepares a new deal. In duplicate replay, table 1's trick record and calls are kept and only
	 * table 2 is cleared, so the first table's result stays available to score against.
	 */
	private void adjustCalls(int dealer){

		// clear tricks
		for (int i = 0;i<13;i++){			
			this.trickLeadersT2[i] = -1;
			this.trickWinnersT2[i] = -1;
           if (!inDuplicateReplay){
   			this.trickLeadersT1[i] = -1;
			this.trickWinnersT1[i] = -1;          	   
           }
		}

		if (inDuplicateReplay){
			for (int i = 0;i<4;i++) playerHands[i].resetTricks(0, false, true);
		}else{
			for (int i = 0;i<4;i++) playerHands[i].resetTricks(0, true, true);
		}

		// purge handler
		handlerClearTrick.removeMessages(0);
		handlerComputerTurn.removeMessages(0);
		

		// clear or set bids

		canGoToNextTrick = false;
		calls.removeAllElements();
		if (inDuplicateReplay){
			callsT2.removeAllElements();
		}
		else {			
			callsT2.removeAllElements();
			callsT1.removeAllElements();
		}
		
		// Seeds the auction with one 133 entry per seat before the dealer's turn, then one 266
		// entry. Dealer 2 gives 133,133,133,266 (four entries), and dealer 3 gives just 266. Any
		// other dealer value leaves the lists empty.
		switch (dealer){
		case 0:
			calls.addElement(Calls.getCall(133));
			calls.addElement(Calls.getCall(266));
			if (inDuplicateReplay){
				callsT2.addElement(Calls.getCall(133));
				callsT2.addElement(Calls.getCall(266));
			}
			else{
				callsT1.addElement(Calls.getCall(133));
				callsT1.addElement(Calls.getCall(266));
			}
			break;
		case 1:
			calls.addElement(Calls.getCall(133));
			calls.addElement(Calls.getCall(133));
			calls.addElement(Calls.getCall(266));
			if (inDuplicateReplay){
				callsT2.addElement(Calls.getCall(133));
				callsT2.addElement(Calls.getCall(133));
				callsT2.addElement(Calls.getCall(266));
			}
			else {
				callsT1.addElement(Calls.getCall(133));
				callsT1.addElement(Calls.getCall(133));
				callsT1.addElement(Calls.getCall(266));
			}
			break;
		case 2:
			calls.addElement(Calls.getCall(133));
			calls.addElement(Calls.getCall(133));
			calls.addElement(Calls.getCall(133));
			calls.addElement(Calls.getCall(266));
			if (inDuplicateReplay){
				callsT2.addElement(Calls.getCall(133));
				callsT2.addElement(Calls.getCall(133));
				callsT2.addElement(Calls.getCall(133));
				callsT2.addElement(Calls.getCall(266));
			}
			else {
				callsT1.addElement(Calls.getCall(133));
				callsT1.addElement(Calls.getCall(133));
				callsT1.addElement(Calls.getCall(133));
				callsT1.addElement(Calls.getCall(266));
			}
			break;
		case 3:
			calls.addElement(Calls.getCall(266));
			if (inDuplicateReplay){
				callsT2.addElement(Calls.getCall(266));
			}
			else{
				callsT1.addElement(Calls.getCall(266));
			}
			break;
	}


		playerHands[0].resetInterpret();
		playerHands[1].resetInterpret();
		playerHands[2].resetInterpret();
		playerHands[3].resetInterpret();

	}

	
	/**
	 * cd[2] is the contract call id (0 means passed out), cd[3] the trump passed to setSuitOrder,
	 * cd[4] is 1 for doubled and 2 for redoubled, cd[5] the declarer and cd[6] the dummy.
	 */
	private void t1HaveContract(int [] cd){

		yourTurn = false;

		setSuitOrder(cd[3]);
		declarer = cd[5];
		dummy = cd[6];

		if (cd[2] == 0){
			T1HTMLcontract = "Passed out";
			T1contract = "Passed out";
		}
		else {
			if (cd[4] == 1){

				T1HTMLcontract = Calls.getCall(cd[2]).ltitle +
				Calls.getCall(cd[2]).htmlstitle + 
				" Dbld by " + playerNames[declarer];

				T1contract = Calls.getCall(cd[2]).title +
				" Dbld by " + playerNames[declarer];
			}
			else if (cd[4] == 2){

				T1HTMLcontract = Calls.getCall(cd[2]).ltitle +
				Calls.getCall(cd[2]).htmlstitle + 
				" Rdbld by " + playerNames[declarer];

				T1contract = Calls.getCall(cd[2]).title +
				" Rdbld by " + playerNames[declarer];
			}
			else {

				T1HTMLcontract = Calls.getCall(cd[2]).ltitle +
				Calls.getCall(cd[2]).htmlstitle + 
				" by " + playerNames[declarer];

				T1contract = Calls.getCall(cd[2]).title +
				" by " + playerNames[declarer];
			}
		}
		
		// Only one route is taken. Stand-alone play broadcasts to the local screens, a net server
		// sends to the room, and with neither flag set nothing is sent.
		if (standAlone){
			  Intent ldBidding = new Intent("loadbidding");
			  ldBidding.putExtra("contract", T1HTMLcontract);
			  sendBroadcast(ldBidding, null);			
		}
		
		else if (this.netServer){
			sendContract();
		}
	}


	/**
	 * Same decoding as t1HaveContract but writes the table 2 strings. It leaves yourTurn alone and
	 * broadcasts only when asked.
	 */
	private void t2HaveContract(int [] cd, boolean broadcast){

		setSuitOrder(cd[3]);
		declarer = cd[5];
		dummy = cd[6];

		if (cd[2] == 0){

			T2HTMLcontract = "Passed out";
			T2contract = "Passed out";
		}
		else {
			if (cd[4] == 1){

				T2HTMLcontract = Calls.getCall(cd[2]).ltitle +
				Calls.getCall(cd[2]).htmlstitle + 
				" Dbld by " + playerNames[declarer];

				T2contract = Calls.getCall(cd[2]).title +
				" Dbld by " + playerNames[declarer];
			}
			else if (cd[4] == 2){

				T2HTMLcontract = Calls.getCall(cd[2]).ltitle +
				Calls.getCall(cd[2]).htmlstitle + 
				" Rdbld by " + playerNames[declarer];

				T2contract = Calls.getCall(cd[2]).title +
				" Rdbld by " + playerNames[declarer];
			}
			else {

				T2HTMLcontract = Calls.getCall(cd[2]).ltitle +
				Calls.getCall(cd[2]).htmlstitle + 
				" by " + playerNames[declarer];

				T2contract = Calls.getCall(cd[2]).title +
				" by " + playerNames[declarer];
			}
		}
		
		if (broadcast){
		  Intent ldBidding = new Intent("loadbidding");
		  ldBidding.putExtra("contract", T2HTMLcontract);
		  sendBroadcast(ldBidding, null);
		}
	}

	public void computerTurn(){

		// status[1] selects the engine phase. In case 2, status[2] tells whether the computer must
		// call (3 or 4) or play (6 or 7).
		int [] status = getEngineStatusJNI();

		switch (status[1]){

		case 0:	

			inBidding = true;
			inPlaying = false;
			inScoring = false;
			timeToBid();
			break;

		case 1:	

			inBidding = false;
			inPlaying = true;
			inScoring = false;

			timeToPlay();
			break;

		case 2:

			// computer has to bid
			if (status[2] == 3 || status[2] == 4){
				inBidding = true;
				inScoring = false;
				yourTurn = false;
				showBid(computerCallJNI());
			}
			// computer has to play
			else if (status[2] == 6 || status[2] == 7){
				yourTurn = false;
				inBidding = false;
				inPlaying = true;
				inScoring = false;

				// The start-of-play notice goes out only for status 6, before the card is chosen.
				if (status[2] == 6){
					yourTurn = false;
					inBidding = false;
					currentplayer = getcurrentPlayerJNI();
					if (standAlone){
						Intent playIntent = new Intent("loadplay");
						playIntent.putExtra("cp", currentplayer);
						sendBroadcast(playIntent, null);
					}
					else if (netServer){
						sendStartPlayPhase();
					}
				}

				// Checked only after more than six tricks, so from the seventh trick on. Only a
				// result of 1 or 3 raises the claim popup, and otherwise the computer plays a
				// card.
				if (BBA.COMPUTER_CAN_CLAIM && numberOfTricks > 6
						&& (getWhoCanClaimRestOfTricksJNI() == 1 || getWhoCanClaimRestOfTricksJNI() == 3)){
					showComputerClaim(getcurrentPlayerJNI());
				}
				else {
					showPlay(computerPlayJNI(), inDuplicateReplay);
				}
			}
			break;

		case 18:	

			inScoring = true;
			inBidding = true;
			inPlaying = false;
			
			Gson gson = new Gson();

			// Only methods 1 and 2 parse a score. Any other value skips scoring, but the game is
			// still saved and the score screen still loads.
			switch (BBA.SCORING_METHOD){

			case 1:
				sendBroadcast(new Intent("closedialog"), null);
				rubberScore = gson.fromJson(getRubberScoreJNI(), RubberScore.class);
				rubberScore.updateContract(T1contract);
				break;

			case 2:
				sendBroadcast(new Intent("closedialog"), null);
				String dp = getDuplicateScoreJNI();
				if (inDuplicateReplay){
					duplicateScore = gson.fromJson(dp, DuplicateScore.class);
					T2HTMLcontract += "  " + duplicateScore.t2c;
					T2contract += "  " + duplicateScore.t2c;

					duplicateScore.t1c = T1HTMLcontract;
					// The engine's score text must be appended to the contracts before t1c and t2c
					// are overwritten here, because the lines above read duplicateScore.t2c and
					// duplicateScore.t1c first.
					duplicateScore.t2c = T2HTMLcontract;
					
					duplicateScore.t1scored = true;
					duplicateScore.t2scored = true;
				}
				else{
					duplicateScore = gson.fromJson(dp, DuplicateScore.class);
					T1HTMLcontract += "  " + duplicateScore.t1c;
					T1contract += "  " + duplicateScore.t1c;
					duplicateScore.t1c = T1HTMLcontract;
					duplicateScore.t2c = "";
					duplicateScore.t1scored = true;
					duplicateScore.t2scored = false;
				}
				break;
			}
			
			// The game is saved before the score screen or the server is told.
			saveGame(true);
			prefs.edit().putInt("saved_dealnumber", getDealNumberJNI() +1); 

			if (standAlone){

				Intent scoreIntent = new Intent("loadscore");
				scoreIntent.putExtra("advance", true);
				sendBroadcast(scoreIntent, null);
				
			}
			
			else if (netServer){
				
				// A non-practice online duplicate game goes straight to the replay instead of
				// sending a score.
				if (myOnlineGame.scoringmethod == 1){

					sendRubberScore();
				}

				else if (myOnlineGame.scoringmethod == 2){

					if (!myOnlineGame.practice){

						quickDuplicateReplay(); 
					}
					else {
						sendDuplicateScore();
					}
				}
			}
			break;
		}
	}

	private void showComputerClaim(int player){
		sendBroadcast(new Intent("closedialog"), null);
		sendBroadcast(new Intent("showall"), null);
		Intent popup = new Intent(android.content.Intent.ACTION_VIEW);
		popup.putExtra("action", 0);
		popup.addCategory("com.solnolor.bridgebaron.popup");
		popup.putExtra("t", "Claim");
		// The current player indexes R.array.computerClaims, so that array needs an entry for
		// every seat 0 to 3.
		popup.putExtra("m", getApplicationContext().getResources().getStringArray(R.array.computerClaims)[player]);
		popup.putExtra("cb", "Cancel");
		popup.putExtra("ob", "Claim");
		popup.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					                                       
		startActivity(popup);
	}

	
}
