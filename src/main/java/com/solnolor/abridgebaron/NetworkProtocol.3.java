package com.solnolor.abridgebaron;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;

import com.google.gson.Gson;
import com.solnolor.abridgebaron.res.Calls;
import com.solnolor.abridgebaron.res.CardDeck;
import com.solnolor.abridgebaron.res.DuplicateScore;
import com.solnolor.abridgebaron.res.Hand;
import com.solnolor.abridgebaron.res.RubberScore;
import com.solnolor.abridgebaron.res.oCall;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.Vector;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;

/**
 * Service that receives SmartFox messages and keeps the bridge table state for the UI, which it
 * notifies through broadcasts such as "loadtable", "loadbidding", "loadplay", "loadhint" and
 * "loadscore". When netServer is set, this instance runs the engine calls and counts peer replies.
 * Otherwise it mostly mirrors the state the server sends.
 */
public class NetworkProtocol extends Service implements IEventListener 
{
public ComputerTurnHandler handlerComputerTurn = new ComputerTurnHandler();
public ClearTrickHandler handlerClearTrick = new ClearTrickHandler();
public ClaimProcessHandler handlerClaimProcess = new ClaimProcessHandler();
public UndoProcessHandler handlerUndoProcess = new UndoProcessHandler();

public SmartFox sfsClient = null;

public String dealNumber = "1";
public Hand[] playerHands = new Hand[] { new Hand("North"), new Hand("East"), new Hand("South"), new Hand("West") };

/**
 * Auction histories. callsT2 is only appended to during a duplicate replay.
 */
public Vector<oCall> calls = new Vector<oCall>(4);
public Vector<oCall> callsT1 = new Vector<oCall>(4);
public Vector<oCall> callsT2 = new Vector<oCall>(4);
/**
 * Index 0 is North-South ("nsv"), index 1 is East-West ("ewv"). tricksTaken below uses the same
 * order ("nst", "ewt").
 */
public boolean[] vulnerability = new boolean[2];
public int[] tricksTaken = new int[2];

public int trickleader = 0;
public int dealer = 0;
public int declarer = 0;
public int dummy = 0;
/**
 * -1 means no player is set. Case 152 restores it at the start of a new auction.
 */
public int currentplayer = -1;
public int  currentCotract = 0;
public int  trumpsuit = 0;
public int  minimumbid = 0;
public boolean legalDouble = false;
public boolean legalReDouble = false;

public int numberOfPlaysToTrick = 0;
public int numberOfTricks = 0;
public int numberOfTricksToClaim = 0;

public String T1HTMLcontract;
public String T2HTMLcontract;

public DuplicateScore duplicateScore;
public RubberScore rubberScore;

public int mySeatID;
public boolean inBidding;
public boolean inScoring;
public boolean inPlaying;
public boolean yourTurn;
public boolean inDuplicateReplay;
public boolean netServer;
private boolean isThisTheLeadToTrick;
private boolean canGoToNextTrick;
private boolean canGoToNextTrickInterupt;
/**
 * Reply counters. A value of -1 means no round is open, and the message handlers test for it
 * before counting.
 */
private int closetrick;
private int acceptclaim;
private int acceptstepback;
private int undorequester;
/**
 * Holds the whole mid 1 message so loadTableData can read it.
 */
private SFSObject pedingTabledata;

// Dispatches a server message according to its "mid" message id
private void process_ObjectMessage(SFSObject s_command)  
{
switch(s_command.getInt("mid"))
   {
	case 1:
		{
		yourTurn=false;
		// pending dispatch
		pedingTabledata = s_command;
		// If loadTableData throws, the "loadtable" broadcast is skipped and the exception is only
		// printed.
		try {
			loadTableData();
			Intent intent = new Intent("loadtable");
			sendBroadcast(intent, null);
			} 
		catch (Exception e) {
			e.printStackTrace();
			}
		break;
		}
	case 150:
		{
		inScoring = false;
		yourTurn = false;

		if(s_command.containsKey("dn"))		
			dealNumber = s_command.getUtfString("dn");
		else
			dealNumber = "";
		Intent intenta = new Intent("loadtable");
		sendBroadcast(intenta, null);
		break;
		}
	case 151:
		{
		inScoring = false;		
		yourTurn = false;		
		dealNumber = s_command.getUtfString("dn");
		T1HTMLcontract = "";
		T2HTMLcontract = "";

		if(s_command.containsKey("dn"))		
			dealNumber = s_command.getUtfString("dn");
		else
			dealNumber = "";
		vulnerability[0]=s_command.getBool("nsv");
		vulnerability[1]=s_command.getBool("ewv");
		dealer = s_command.getInt("dp");
		setOriginalHand(s_command);
		// Runs after dealer is read from "dp", because the call lists are laid out from the
		// dealer.
		adjustCalls(dealer);
		inBidding=true;
				
		Intent intent = new Intent("loadbidding");
		intent.putExtra("reset", true);
		sendBroadcast(intent, null);
		// Only the host queues the computer turn, so computer seats are driven from one place.
		if(netServer)
			handlerComputerTurn.execute(1L);
		break;
		}
	case 152:
		{
		inScoring = false;		
		yourTurn = false;
		T1HTMLcontract = "";
		T2HTMLcontract = "";

		// Resets per-deal play state for a redeal. Dealer and vulnerability are kept.
		tricksTaken[0] = 0;
		tricksTaken[1] = 0;
		trickleader = 0;
		declarer = 0;
		dummy = 0;
		currentplayer = -1;
		currentCotract = 0;
		minimumbid = 0;
		legalDouble = false;
		legalReDouble = false;
		numberOfPlaysToTrick = 0;
		numberOfTricks = 0;
		numberOfTricksToClaim = 0;
		adjustCalls(dealer);
		inBidding=true;
		resetCurrentHand();
		setSuitOrder(4);

		Intent intent = new Intent("loadbidding");
		intent.putExtra("reset", true);
		sendBroadcast(intent, null);
		if(netServer)
			handlerComputerTurn.execute(1L);
		break;
		}
	case 1300:
		{
		inBidding = true;
		yourTurn = false;
		// A trailing 266 entry is dropped before the received call is appended, so at most one 266
		// ever sits at the end of each list.
		if(calls.size()> 0 && calls.lastElement().intValue == 266)
			calls.removeElementAt(calls.size()-1);
			calls.addElement(Calls.getCall( s_command.getInt("call") ) );
		if(callsT1.size()> 0 && callsT1.lastElement().intValue == 266)
			callsT1.removeElementAt(callsT1.size()-1);
		callsT1.addElement(Calls.getCall( s_command.getInt("call") ) );

		if(inDuplicateReplay)
			{
			if(callsT2.size()> 0 && callsT2.lastElement().intValue == 266)
				callsT2.removeElementAt(callsT2.size()-1);
				callsT2.addElement(Calls.getCall( s_command.getInt("call") ) );
			}

		// Load Hint data when received
		if(s_command.containsKey("cn") && isSeat(s_command.getInt("sid")))
			playerHands[s_command.getInt("sid")].convetion = s_command.getUtfString("cn");
		if(s_command.containsKey("ci") && isSeat(s_command.getInt("sid")))
			playerHands[s_command.getInt("sid")].explanation = s_command.getUtfString("ci");
		Intent intent = new Intent("loadbidding");

        sendBroadcast(intent, null);
		break;
		}
	case 1301:
		{
		inBidding = true;
		yourTurn = true;
		// Assumes calls is non-empty, because Vector.lastElement throws NoSuchElementException on
		// an empty list. The 266 entry appended here is what case 1300 replaces.
		if(calls.lastElement().intValue != 266)
			calls.addElement(Calls.getCall(266) );
		minimumbid =  s_command.getInt("minc");
		legalDouble = s_command.getBool("ld");
		legalReDouble = s_command.getBool("lr");
		Intent intent = new Intent("loadbidding");
		intent.putExtra("enabled", true);

        sendBroadcast(intent, null);

	    // MediaPlayer.create returns null when it cannot load the sound. The empty catch then
	    // absorbs the failure, so a missing sound never stops the turn prompt. The player releases
	    // itself when playback completes.
	    try {
	        MediaPlayer mp= MediaPlayer.create(getApplicationContext(), R.raw.tink);
	        mp.start();
	        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	             @Override
	             public void onCompletion(MediaPlayer mp) {
	                mp.release();
	             }
	          });        
	     }catch (Exception e) {
	     }
		break;
		}
	case 1302:
		{
		currentplayer = getcurrentPlayerJNI();
		if(s_command.containsKey("sid"))
			currentplayer = s_command.getInt("sid");
		if(netServer)
			{
			int[] currentState = getEngineStatusJNI();
			// The human call is applied only when the sending seat is the engine's current player
			// and the engine reports state 3 or 4. Any other message is ignored.
			if( currentplayer == getcurrentPlayerJNI() &&
					(currentState[2] == 3 || 
					currentState[2] == 4 ) )
				{
				int[] currentCall = humanCallJNI(s_command.getInt("mc"));
				if(currentCall[1] != 133)
					showBid(currentCall); 
				else
					timeToBid();								
				} 
			}
		break;
		}
	case 1303:
		{
		yourTurn = false;
		setSuitOrder(s_command.getInt("t"));
		declarer = s_command.getInt("d");
		dummy = s_command.getInt("dh");

		Intent intent = new Intent("loadbidding");
		if(inDuplicateReplay)
			{
			T1HTMLcontract = s_command.getUtfString("c");
			intent.putExtra("contract", T2HTMLcontract);
			}
		else
			{
			T2HTMLcontract = s_command.getUtfString("c");
			intent.putExtra("contract", T2HTMLcontract);
			}
		sendBroadcast(intent, null);
		break;
		}
	case 1305:
		{
		if(netServer)
			sendBiddingHint(s_command.getInt("sid"));
		break;
		}
	case 1306:
		{
		Intent intent = new Intent("loadhint");
		intent.putExtra("biddinghint", s_command.getInt("t") );
		intent.putExtra("biddinghintc", s_command.getUtfString("c"));
		intent.putExtra("biddinghinti", s_command.getUtfString("i"));		

        sendBroadcast(intent, null);
		break;
		}
	case 2000:
		{
			yourTurn=false;
			inBidding = false;
			currentplayer = s_command.getInt("cp");
			setSuitOrder(trumpsuit);
			Intent intent = new Intent("loadplay");
			intent.putExtra("cp", currentplayer	);	

	        sendBroadcast(intent, null);
		break;
		}
	case 2100:
		{
		if(!netServer)
			{
				yourTurn=false;
				inBidding = false;
				setCurrentHand(s_command);

				numberOfPlaysToTrick = s_command.getInt("np");
				numberOfTricks = s_command.getInt("nt");
				tricksTaken[0]= s_command.getInt("nst");
				tricksTaken[1]= s_command.getInt("ewt");
				currentplayer = s_command.getInt("cp");

				Intent intent = new Intent("loadplay");
				// When the plays-to-trick count is 0 after a card, that card completed a trick, so
				// it is filed under the previous trick. For example, nt=3 and np=0 stores the card
				// in trick slot 2 and allows moving to the next trick.
				if(numberOfTricks > 0 && numberOfPlaysToTrick == 0)
					{
					intent.putExtra("nt", numberOfTricks-1	);
					setTrickCard(s_command.getInt("sid"), numberOfTricks-1, s_command.getUtfString("cn"));
					canGoToNextTrick = true; 
					}
				else
					{  
					intent.putExtra("nt", numberOfTricks	);
					setTrickCard(s_command.getInt("sid"), numberOfTricks, s_command.getUtfString("cn"));
					}
				// A play count of 1 means this card led the trick, so its seat becomes the trick
				// leader.
				if(numberOfPlaysToTrick == 1)
					{
					trickleader = s_command.getInt("sid");
					isThisTheLeadToTrick = true;
					}
				else
					{
					isThisTheLeadToTrick = false;
					}
		
				intent.putExtra("cp", currentplayer);	
				intent.putExtra("p", s_command.getInt("sid") );

				// This is the opening lead of the deal, which is when the dummy hand is revealed.
				if(numberOfTricks==0 && numberOfPlaysToTrick == 1)
					{
					intent.putExtra("dummy",true);
			
					if(dummy == mySeatID)
						intent.putExtra("declarer", true);			
					}
				sendBroadcast(intent, null);
			}
		break;
		}
	case 2101:
		{
		yourTurn=true;
		inBidding = false;
		currentplayer = s_command.getInt("sid");
		Intent intent = new Intent("loadplay");
		intent.putExtra("cp", currentplayer	);	
		intent.putExtra("enabled", true);
		sendBroadcast(intent, null);
	    try {
	        MediaPlayer mp= MediaPlayer.create(getApplicationContext(), R.raw.tink);
	        mp.start();
	        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	             @Override
	             public void onCompletion(MediaPlayer mp) {
	                mp.release();
	             }
	          });        
	     }catch (Exception e) {
	     }
		break;
		}
	case 2102:
		{
		// Plays are not applied to the engine during a duplicate replay.
		if(netServer && !inDuplicateReplay)
			{
			int[] currentState = getEngineStatusJNI();
			if(currentState[2] == 6 || 
					currentState[2] == 7)
				{
				int[] description = humanPlayJNI(s_command.getInt("mpr"), s_command.getInt("mps"));
				if(description[0] != 4)
					showPlay(description,inDuplicateReplay);
				else
					timeToPlay();
				}						
			}
		break;
		}
	case 2103:
		{
		if(netServer)
			{
			// Counts down trick-close acknowledgements. At 0 it is parked at -1 and the trick is
			// cleared once. Further messages push it below -1, so they never reach 0 again until
			// it is reset.
			closetrick--;
			if(closetrick==0)
				{
				closetrick = -1;
				sendClearTrick();
				}
			}
		break;
		}
	case 2104:
		{
		// The trick on the table is being cleared, so the next-trick shortcut set in case 2100 no
		// longer applies.
		canGoToNextTrick = false;
		Intent intenta = new Intent("closedialog");
		sendBroadcast(intenta, null);

		inBidding = false;
		currentplayer = s_command.getInt("cp");
		Intent intent = new Intent("loadplay");
		intent.putExtra("cp", currentplayer	);	
		intent.putExtra("nt", numberOfTricks	);
		intent.putExtra("clear", true	);
		sendBroadcast(intent, null);
		if(netServer)
			handlerComputerTurn.execute(500L);
		break;
		}
	case 2105:
		{
		sendPlayHint(s_command.getInt("sid"));
		break;
		}
	case 2106:
		{
		Intent intent = new Intent("loadhint");
		intent.putExtra("playhint",s_command.getInt("t"));
		sendBroadcast(intent, null);
		break;
		}
	case 2107:
		{
		if(!netServer)
			{
			inBidding = false;
			inScoring = true;
			yourTurn = false;
			inDuplicateReplay = true;
			adjustCalls(dealer);
			}
		break; 
		}

	case 2110:
		{
		Intent intentz = new Intent("closedialog");
		sendBroadcast(intentz, null);
		int player = s_command.getInt("sid");
		// Seat ids outside 0..3 are ignored here before they can index playerHands.
		if( player >= 0 && player < 4)
			{
			Intent intentR = new Intent("showall");
			sendBroadcast(intentR, null);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("action",0);
			intent.addCategory("com.solnolor.bridgebaron.popup");
			intent.putExtra("t","Claim" );
			intent.putExtra("m",playerHands[player].name + " claims the remaining tricks.");
			intent.putExtra("cb","Refuse");
			intent.putExtra("ob","Accept");										
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			}
		break;
		}
	case 2111:
		if(netServer)
			{
			// Replies are counted only while a claim round is open. Each acceptance decrements the
			// counter, and the claim runs when it reaches 0. A refusal during an open round closes
			// the round, withdraws the queued claim and notifies the table.
			if(acceptclaim==-1 || s_command.getBool("r") )
				{
				if(acceptclaim>=0)
					{
					acceptclaim--;
					if(acceptclaim==0)
						{
						acceptclaim=-1;
						handlerClaimProcess.execute(1L);
						}
					}
				}
			else
				{
				acceptclaim=-1;
				handlerClaimProcess.removeMessages(0);
				sendClaimRefused_Notification(s_command.getInt("sid"));
				}
			}
		break;

	case 2112:
		{
		Intent intentu = new Intent("closedialog");
		sendBroadcast(intentu, null);
		int pId = s_command.getInt("sid");
		Intent intenty = new Intent(Intent.ACTION_VIEW);
		intenty.addCategory("com.solnolor.bridgebaron.popup");
		// An out-of-range seat id is this message's way of reporting that claiming is not yet
		// allowed. That matches the five-trick rule in case 2114. The claimant's own refusal gets
		// a popup with only the OK button.
		if( pId >= 0 && pId < 4)
			{
			if(pId!=mySeatID)
				{
				intenty.putExtra("t",playerHands[pId].pname);
				intenty.putExtra("m","Refused the claim");
				}
			}
		else
			{
			intenty.putExtra("t","Claim");
			intenty.putExtra("m","You can claim after the 5th trick");					
			}
		intenty.putExtra("eb","OK");										
		intenty.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intenty.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intenty);			
		break;
		}
	case 2113:
		{
		Intent intenta = new Intent("closedialog");
		sendBroadcast(intenta, null);
		int pClaim = s_command.getInt("sid");	
		if( pClaim >= 0 && pClaim < 4)
			{	
			Intent intenty = new Intent(Intent.ACTION_VIEW);
			intenty.addCategory("com.solnolor.bridgebaron.popup");
			intenty.putExtra("t","Claim by " + playerHands[pClaim].name);
			intenty.putExtra("m","Waiting for response ...");
			intenty.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intenty.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intenty);			
			}
		break;
		}
	case 2114:
		{
		int nTricks = humanCanClaimJNI(s_command.getInt("sid"));
		// A claim needs at least 5 completed tricks (the sum of both sides is above 4) and a
		// non-negative count from the engine.
		if(nTricks>-1 && tricksTaken[0]+tricksTaken[1] > 4)
			sendYouCanClaim(nTricks, s_command.getInt("sid"));
		else
			sendYouCanNotClaim(s_command.getInt("sid"));
		break;
		}
	case 2115:
		{
		Intent intent = new Intent("closedialog");
		sendBroadcast(intent, null);

		intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("action",2);
		intent.addCategory("com.solnolor.bridgebaron.popup");
		intent.putExtra("t","Claim calculation" );
		numberOfTricksToClaim = s_command.getInt("nt");
		if( numberOfTricksToClaim == 1)
			intent.putExtra("m","You can claim 1 trick");
		else
			intent.putExtra("m", "You can claim " + numberOfTricksToClaim + " tricks.");
		intent.putExtra("cb","Cancel");
		intent.putExtra("ob","Claim");										
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);			
		break;
		}
	case 2116:
		if(netServer)
			sendHumanClaims(humanCanClaimJNI(s_command.getInt("sid")), s_command.getInt("sid"));
		break;
	case 2117:
		{
		Intent intenZ = new Intent("closedialog");
		sendBroadcast(intenZ, null);
		int pIdZ = s_command.getInt("sid");
		if( pIdZ >= 0 && pIdZ < 4)
			{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("action",0);
			intent.addCategory("com.solnolor.bridgebaron.popup");
			int clm = s_command.getInt("nt");
			if( clm == 1)
				intent.putExtra("m", "I claim 1 trick");
			else if( clm == 14 && (numberOfTricks + clm) == 13)
				intent.putExtra("m", "I claim the remaining tricks");				
			else
				intent.putExtra("m", "I claim " + clm + " tricks");				
			intent.putExtra("t",playerHands[pIdZ].pname);
			intent.putExtra("cb","Refuse");
			intent.putExtra("ob","Accept");										
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);			
			}
		break;
		}
	case 2121:
		if(netServer && !inDuplicateReplay)
			{
			// Undo round, mirroring the claim round. Any refusal cancels the queued undo.
			// Acceptances count down, and at 0 the undo is queued at once.
			if(!s_command.getBool("r") && acceptstepback != -1)
				{
				handlerUndoProcess.removeMessages(0);
				acceptstepback=-1;
				sendUndoRefused_Notification(s_command.getInt("sid"));
				}
			else if(s_command.getBool("r") && acceptstepback != -1)
				{
				acceptstepback--;
				if(acceptstepback == 0)
					{
					acceptstepback = -1;
					handlerUndoProcess.execute(10L);
					}
				}
			}
		else if(netServer && inDuplicateReplay)
			{
			// In a duplicate replay an undo reply only cancels any pending undo.
			handlerUndoProcess.removeMessages(0);
			acceptstepback=-1;
			}
		break;
	case 2122:
		{
		Intent intentx = new Intent("closedialog");
		sendBroadcast(intentx, null);
		int pIdX = s_command.getInt("sid");	
		if( pIdX >= 0 && pIdX < 4)
			{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory("com.solnolor.bridgebaron.popup");
			intent.putExtra("t",playerHands[pIdX].pname);
			intent.putExtra("m","I refuse the undo.");
			intent.putExtra("eb","OK");										
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);			
			}
		break;
		}
	case 2123:
		{
		Intent intenta1 = new Intent("closedialog");
		sendBroadcast(intenta1, null);
		if(!netServer)
			{
			if(s_command.containsKey("cp"))
				currentplayer = s_command.getInt("cp");
			// Resync. At most four seat entries are read, and trick cards are copied only up to
			// the shorter of the received list and trickCardTags.
			if(s_command.containsKey("i"))
				{
				SFSArray tarray = (SFSArray)s_command.getSFSArray("i");
				for(int i=0;i<4 && i<tarray.size();i++)
					{
					if( tarray.getSFSObject(i).containsKey("cn"))
						playerHands[i].convetion = tarray.getSFSObject(i).getUtfString("cn");
					if( tarray.getSFSObject(i).containsKey("ci"))
						playerHands[i].explanation = tarray.getSFSObject(i).getUtfString("ci");
					}
				}
			for(int i=0;i<4;i++)
				{
				playerHands[i].resetTricks(0,true, true);			
				}
			if(s_command.containsKey("tricks"))
				{
				SFSArray tarray = (SFSArray)s_command.getSFSArray("tricks");
				for(int i=0;i<4 && i<tarray.size();i++)
					{
					SFSObject tobject = (SFSObject) tarray.getSFSObject(i);
					SFSArray larray = (SFSArray)tobject.getSFSArray("c");
					for(int j=0;j<larray.size() && j<playerHands[i].trickCardTags.length;j++)
						playerHands[i].trickCardTags[j] = larray.getInt(j);
					playerHands[i].trickLeadMap = tobject.getInt("m");
					}
				}
			// Play state is restored only when "ch" is present outside bidding. Otherwise the
			// client falls back to the auction screen.
			if(s_command.containsKey("ch") && !inBidding )
				{
				SFSObject tobject = (SFSObject) s_command.getSFSObject("ch");
				setCurrentHand(tobject);
				numberOfPlaysToTrick = tobject.getInt("np");
				numberOfTricks = tobject.getInt("nt");
				tricksTaken[0]= tobject.getInt("nst");
				tricksTaken[1]= tobject.getInt("ewt");

				// Any trick already finished, or any card already played to the first trick, marks
				// this as a lead position.
				if( (numberOfTricks == 0 && numberOfPlaysToTrick > 0) || numberOfTricks > 0)
					isThisTheLeadToTrick = true;
				else
					isThisTheLeadToTrick = false;

				if(numberOfTricks > 0 && numberOfPlaysToTrick == 0)
					canGoToNextTrick = false;
				
				Intent intent = new Intent("loadplay");
				intent.putExtra("cp", currentplayer	);	
				intent.putExtra("reload", true	);	
				if(numberOfTricks > 0 && numberOfPlaysToTrick == 0)
					intent.putExtra("nt", numberOfTricks-1	);
				else
					intent.putExtra("nt", numberOfTricks	);

				if(numberOfPlaysToTrick > 0)
					{
					intent.putExtra("dummy",true);

					if(dummy == mySeatID)
						intent.putExtra("declarer", true);			
					}
				inBidding=false;
				sendBroadcast(intent, null);
				
				}
			else
				{
				inBidding=true;
				resetCurrentHand();
				setSuitOrder(4);

				Intent intent = new Intent("loadbidding");
				intent.putExtra("reset", true);		
				sendBroadcast(intent, null);
				}
			}
		else if(netServer)
			{
			// The host has no state to load; it re-broadcasts its own screen and requeues the
			// computer turn.
			if(inPlaying)
				{
					Intent intent = new Intent("loadplay");
					intent.putExtra("cp", currentplayer	);	
					intent.putExtra("reload", true	);	
					intent.putExtra("nt", numberOfTricks );
					if(numberOfTricks > 0 || numberOfPlaysToTrick >0)
						{
						intent.putExtra("dummy",true);
						if(dummy == mySeatID)
							intent.putExtra("declarer", true);			
						}
					intent.putExtra("contract", T1HTMLcontract);	

					sendBroadcast(intent, null);
				
				}
			else if(inBidding)
				{
				Intent intent = new Intent("loadbidding");
				intent.putExtra("reset", true);		
				sendBroadcast(intent, null);
				}
			handlerComputerTurn.execute(500L);		
			}
		break;				
		}
	case 2124:									
		if(!netServer)
			{
			// Removes the 266 entry, then the last real call, undoing one call. An empty list is
			// left unchanged.
			if(calls.size()> 0 && calls.lastElement().intValue == 266)
				calls.removeElementAt(calls.size()-1);
			if(calls.size() > 0 )
				calls.removeElementAt(calls.size()-1);
			}
		break;
	case 2125:
		{
		inBidding = true;
		resetCurrentHand();
		setSuitOrder(4);
		Intent intent = new Intent("loadbidding");
		intent.putExtra("reset", true);		
		sendBroadcast(intent, null);									
		break;
		}
	case 2126:
		// A second undo request is ignored while one is open. The next-trick flag is saved, then
		// cleared, and pending trick-clear, computer-turn and claim work is cancelled so nothing
		// advances during the vote.
		if(acceptstepback==-1 && netServer) 
			{
			canGoToNextTrickInterupt = canGoToNextTrick;
			canGoToNextTrick = false;
			handlerClearTrick.removeMessages(0);
			handlerComputerTurn.removeMessages(0);
			handlerClaimProcess.removeMessages(0);
			undorequester = s_command.getInt("sid");
			// Every other connected user must accept. For example, 4 users give 3 acceptances
			// needed; each true reply takes the count 3→2→1→0, and then the undo runs. With only
			// one user the count is 0 and the undo runs immediately.
			acceptstepback = sfsClient.getUserManager().getUserCount()-1;
			if(acceptstepback == 0)
				{
				acceptstepback = -1;
				handlerUndoProcess.execute(10L);
				}
			else
				{
				sendUndoRequest_broadcast(s_command.getInt("sid"));
				// The undo is queued with the long 20000 argument. It is withdrawn through
				// removeMessages(0) if anyone refuses.
				handlerUndoProcess.execute(20000L);
				}
			}
		break;
	case 2127:
		{
		sendBroadcast(new Intent("closedialog"), null);
		int pUndo = s_command.getInt("sid");
		if( pUndo >= 0 && pUndo < 4 && pUndo != mySeatID)
			{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("action",1);
			intent.addCategory("com.solnolor.bridgebaron.popup");
			intent.putExtra("t",playerHands[pUndo].pname);
			intent.putExtra("m","Please let me undo my last bid/play");
			intent.putExtra("cb","Deny");
			intent.putExtra("ob","Allow");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			}
		else if(pUndo == mySeatID)
			{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory("com.solnolor.bridgebaron.popup");
			intent.putExtra("t","Undo request");
			intent.putExtra("m","Waiting for response ...");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			}
		break;
		}
	case 2301:
		{
		inScoring = true;
		sendBroadcast(new Intent("closedialog"), null);
		inBidding=true;
		Gson gson = new Gson();
		// Gson throws JsonSyntaxException on malformed "s", and the exception propagates out of
		// this handler.
		duplicateScore = gson.fromJson(s_command.getUtfString("s"), DuplicateScore.class);
		
		Intent intent = new Intent("loadscore");
		sendBroadcast(intent, null);
		break;
		}
	case 2302:
		{
		inScoring = true;
		sendBroadcast(new Intent("closedialog"), null);
		inBidding=true;
		Gson gson = new Gson();
		rubberScore = gson.fromJson(s_command.getUtfString("s"), RubberScore.class);
		// Marks the rubber score just received as scored. Gson returns null for null or empty
		// JSON, which would make this line throw.
		rubberScore.t1scored = true;
		
		Intent intent = new Intent("loadscore");
		sendBroadcast(intent, null);
		break;
		}
	case 3001:
		{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory("com.solnolor.bridgebaron.popup");
		intent.putExtra("t","Server message" );
		intent.putExtra("m","Your partner had left the table. Please take over the hand play!");
		intent.putExtra("eb","OK");										
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		break;
		}
	default:
		// unhandled message type
		break;
   }
}

/**
 * Guards every index into playerHands that comes from a message "sid".
 */
private boolean isSeat(int seat)
{
return seat >= 0 && seat < playerHands.length;
}

/**
 * Silently ignores a seat or trick index outside the hand's trickCardTags array.
 */
private void setTrickCard(int seat, int trick, String cardName)
{
if(isSeat(seat) && trick >= 0 && trick < playerHands[seat].trickCardTags.length)
	playerHands[seat].trickCardTags[trick] = CardDeck.getCardByName(cardName).tag;
}

}
