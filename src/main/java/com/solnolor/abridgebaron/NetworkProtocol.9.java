package com.solnolor.abridgebaron;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.solnolor.abridgebaron.res.Calls;
import com.solnolor.abridgebaron.res.CardDeck;
import com.solnolor.abridgebaron.res.DuplicateScore;
import com.solnolor.abridgebaron.res.Game;
import com.solnolor.abridgebaron.res.Hand;
import com.solnolor.abridgebaron.res.RubberScore;
import com.solnolor.abridgebaron.res.oCall;
import java.util.Vector;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;

@SuppressWarnings("unused")
public class NetworkProtocol extends Service implements IEventListener {
    public boolean standAlone,netServer;
    public int dealSource;
    public SmartFox sfsClient = null;
    public Game myOnlineGame;
    public int mySeatID;
    public String dealNumber = "1";
    
  /**
   * lastCall is read as [0] = seat that called, [1] = call tag and [2] = a status value. A status
   * of 133 keeps the auction going on a timer; any other status treats the auction as closed and
   * records the contract for the table being played.
   */
  private void showBid(int[] lastCall) {
      if (standAlone) {
       addCall(lastCall);
       Intent loadBiddingIntent = new Intent("loadbidding");
       sendBroadcast(loadBiddingIntent, null);	
    } else if (netServer) {
        // The seat must be set before the convention and explanation lookups, because both of them
        // index playerHands by currentplayer.
        currentplayer = lastCall[0];
        playerHands[currentplayer].setConvetion(getApplicationContext(),getInterpretationConventionJNI(currentplayer));
        playerHands[currentplayer].explanation = getInterpretationJNI(currentplayer);
    	sendCall(lastCall[1], lastCall[0], true);   		
    }	       
     if(lastCall[2] == 133){
        	handlerComputerTurn.execute(BBA.DISPLAY_DELAY);
     }else{
        if(inDuplicateReplay){
        	t2HaveContract(lastCall, true);
        }else{
    		t1HaveContract(lastCall);
    	}
    } 
  }

  /**
   * Queues a trailing 266 entry for the human's turn, and never more than one. On an empty vector,
   * lastElement throws, the catch swallows it, and calls stays empty.
   */
  private void timeToBid() {
    inBidding = true;
    yourTurn =  true;
    try {
      if (calls.lastElement().intValue != 266) {
        calls.addElement(Calls.getCall(266));
      }       
    } catch (Exception e) { }
    // Refreshes the legal-bid limits from the engine before the UI or clients are told to enable
    // bidding.
    minimumbid = getminBidJNI();
    legalDouble = isDoubeleLegalJNI();
    legalReDouble = isReDoubeleLegalJNI();
   
    if (standAlone) {
            Intent loadBiddingIntent = new Intent("loadbidding");
        loadBiddingIntent.putExtra("enabled", true);
        sendBroadcast(loadBiddingIntent, null);
    } else if (netServer) {
        sendTimeToBid();
    }
  }

/**
 * lastPlay is read as [0] = player, [1] = card tag, [2] = plays in the current trick, [3] = tricks
 * started, [4] and [5] = tricks taken by each side, and [6] = next player. Player 4 is skipped
 * without any state change.
 */
private void showPlay(int[] lastPlay, boolean inDuplicate) {
    if (lastPlay[0] != 4) {
        int playByPlayer = lastPlay[0];
        int card = lastPlay[1];
        numberOfPlaysToTrick = lastPlay[2];
        numberOfTricks = lastPlay[3];
        tricksTaken[0] = lastPlay[4];
        tricksTaken[1] = lastPlay[5];
        currentplayer = lastPlay[6];
        // The per-trick arrays hold 13 slots, so the index must stay within 0..12.
        if (numberOfTricks >= 0 && numberOfTricks < 13) {
            trickLeaders[numberOfTricks] = getTrickLeaderJNI(numberOfTricks);
            if(inDuplicateReplay){
            	trickLeadersT2[numberOfTricks] = getTrickLeaderJNI(numberOfTricks);
            }else{
            	trickLeadersT1[numberOfTricks] = getTrickLeaderJNI(numberOfTricks);
            }
        }
         
        Intent showPlayIntent = new Intent("loadplay");
        // A play count of 0 with tricks above 0 means this card completed the previous trick. For
        // example, the fourth card of the first trick arrives with tricks = 1 and plays = 0. It is
        // filed under trick 0, and the winner is taken as the leader of trick 1.
        if (numberOfTricks > 0 && numberOfPlaysToTrick == 0) {
            showPlayIntent.putExtra("nt",numberOfTricks-1);
            playerHands[playByPlayer].addCard(CardDeck.getCardByTag(card).tag, numberOfTricks-1, false, inDuplicate);
            trickWinners[numberOfTricks-1] = getTrickLeaderJNI(numberOfTricks);
            if(inDuplicateReplay){
            	trickWinnersT2[numberOfTricks-1] = getTrickLeaderJNI(numberOfTricks);
            }else{
            	trickWinnersT1[numberOfTricks-1] = getTrickLeaderJNI(numberOfTricks);
            }
            canGoToNextTrick = true;
        }else{
        	showPlayIntent.putExtra("nt",numberOfTricks);
            playerHands[playByPlayer].addCard(CardDeck.getCardByTag(card).tag, numberOfTricks,numberOfPlaysToTrick == 1, inDuplicate);
        }
        
        if (numberOfPlaysToTrick == 1) {
            trickleader = playByPlayer;
            isThisTheLeadToTrick = true;
        } else {
            isThisTheLeadToTrick = false;
        }
        showPlayIntent.putExtra("cp", currentplayer);
        showPlayIntent.putExtra("p", playByPlayer);
        // The first card of trick 0 is the opening lead, so the UI is told to show dummy at that
        // point.
        if (numberOfTricks == 0 && numberOfPlaysToTrick == 1) {
        	showPlayIntent.putExtra("dummy", true);
            if (dummy == mySeatID) {
                showPlayIntent.putExtra("declarer", true);
            }
        }
        if (netServer) {
 	   		sendPlay(CardDeck.getCardByTag(lastPlay[1]).cardName,lastPlay[0]);
 	   	}   
        
        
        sendBroadcast(showPlayIntent, null);
        
             
        
        // Only one follow-up is queued. Clearing the trick and the computer's next turn each
        // cancel the other's pending message.
        if(canGoToNextTrick){
        	if(standAlone){
         		handlerClearTrick.execute(BBA.CLOSE_TRICK_DELAY);
        	}else if(netServer){    	
        		handlerClearTrick.execute(3000);
        		// In network mode this records how many users are in the room when the trick
        		// closes.
        		closetrick = sfsClient.getLastJoinedRoom().getUserCount();
            }
        }else{
        	handlerComputerTurn.execute(BBA.DISPLAY_DELAY);
        }
    }
  }

  private void timeToPlay() {
    yourTurn =  true;
    inBidding = false;
    currentplayer = getcurrentPlayerJNI();
    if (standAlone) {    	
      Intent loadPlayIntent = new Intent("loadplay");
      loadPlayIntent.putExtra("cp", currentplayer);
      loadPlayIntent.putExtra("enabled", true);
      sendBroadcast(loadPlayIntent, null);
    } else if (netServer) {
      sendTimeToPlay();
    }
  }
    
    
    
    /**
     * Runs the replay auction and play entirely through the engine without display delays, then
     * scores both tables. Any exception, or a stop inside the auction, makes the method return
     * false.
     */
    public boolean quickDuplicateReplay() {
    	boolean rt = false;
    	try{
    		getEngineStatusJNI();
    		boolean tr = false;
    		if(standAlone){
    			tr = quickDuplicateReplayJNI(BBA.SKILL_LEVEL);
    		}else if(netServer){
    			tr = quickDuplicateReplayJNI(myOnlineGame.skilllevel);
    		}
    		if(tr){
    			inBidding =false;
    			inScoring=true;
    			yourTurn=false;
    			inDuplicateReplay =true;   
    			adjustCalls(dealer);
    			// The rest of the replay runs only when the engine status word [2] equals 3.
    			// Otherwise the method returns false, even though the replay flags have already
    			// been set.
    			if(getEngineStatusJNI()[2]==3){
    			  int[] c;
    			  do{
                    c = computerCallJNI();
                    if(c[1] == 133){
                	    return false;
                    }
                    // Each computer call is recorded through addCall so that the T1/T2 call lists
                    // stay in step with calls.
                    addCall(c);
                  } while(c[2]==133);
                  t2HaveContract(c,false);   
                  if(c[2]!=0){
    				  // Plays continue until the engine returns no card (tag -1) or all 13 tricks
    				  // are counted.
    				  do{
    			        int[] lastPlay = computerPlayJNI();
    			        if(lastPlay[1]==-1){
    				       break;
    			        }
    				    addPlay(lastPlay);
    				    if(lastPlay[3]==13){
    				       break;
    			        }	    
                    } while(true);
                  }
    			  Gson gson = new Gson();
    			  Intent loadClose= new Intent("closedialog");
                  sendBroadcast(loadClose, null);
                  String jsonString = getDuplicateScoreJNI();
                  duplicateScore = gson.fromJson(jsonString, DuplicateScore.class);
                  // The engine's table-2 contract text is appended first. After that, both t1c and
                  // t2c in the score object are replaced with the locally built HTML contract
                  // strings.
                  T2HTMLcontract = T2HTMLcontract+"  "+duplicateScore.t2c;
                  T2contract = T2contract+"  "+duplicateScore.t2c;
                  duplicateScore.t1c = T1HTMLcontract;
                  duplicateScore.t2c = T2HTMLcontract;
                  duplicateScore.t1scored = true;
                  duplicateScore.t2scored = true;
                  if(standAlone){
    			  	// The skill level is reapplied with false as the second argument once the
    			  	// replay has finished.
    			  	setSkillLevelJNI(BBA.SKILL_LEVEL, false);
    			  }else if(netServer){
    				setSkillLevelJNI(myOnlineGame.skilllevel, false);
    			  }
    			  saveGame(true);
    			  SharedPreferences.Editor editor = prefs.edit();
                  editor.putInt("saved_dealnumber", getDealNumberJNI()+1);
                  if(standAlone){
                      Intent loadScore = new Intent("loadscore");
                      sendBroadcast(loadScore, null);
    			  }else if(netServer){
    				  sendDuplicateScore();
    			  }
                  rt = true;
    			} 
  			    
    		}
    		
    	}catch(Exception e){
    		
    	}
    		
    	return rt;
  }
  
  /**
   * Unlike quickDuplicateReplay, this only switches the state into replay mode. The auction and
   * play then run through the computer-turn handler with the normal display delays.
   */
  public boolean normalDuplicateReplay(){
	  try{
		  if(normalDuplicateReplayJNI()){
			  inBidding =false;
			  inScoring=true;
			  yourTurn=false;
			  inDuplicateReplay =true;
			  adjustCalls(dealer);
			  if(netServer){
                  sendDuplicateReplay();
			  }
    		  handlerComputerTurn.execute(BBA.DISPLAY_DELAY);
              return true;
    	  }
	  }catch(Exception e){}
	  return false;
  }
  
  /**
   * Keeps calls, and either callsT1 or callsT2, ending in at most one 266 entry. Any existing
   * trailing 266 is removed before the new call is added, and 266 is appended again only when
   * lastcall[2] is 133.
   */
  private boolean addCall(int[] lastcall){
	currentplayer = lastcall[0];
	if(calls.size()>0 && calls.lastElement().intValue == 266){
		calls.removeElementAt(calls.size()-1);
	}
	calls.addElement(Calls.getCall(lastcall[1]));
	if (calls.lastElement().intValue != 266) {
		if(lastcall[2] == 133){
			calls.addElement(Calls.getCall(266));
		}
	}
	// Table-2 calls are recorded only when SCORING_METHOD is 2 and a duplicate replay is running.
	// Every other case goes to table 1.
	if(BBA.SCORING_METHOD == 2 && inDuplicateReplay){
		if(callsT2.size()>0 && callsT2.lastElement().intValue == 266){
			callsT2.removeElementAt(callsT2.size()-1);
		}
		callsT2.addElement(Calls.getCall(lastcall[1]));
		if (callsT2.lastElement().intValue != 266) {
			if(lastcall[2] == 133){
				callsT2.addElement(Calls.getCall(266));
			}
		}
	}else{
	   if(callsT1.size()>0 && callsT1.lastElement().intValue == 266){
		 callsT1.removeElementAt(callsT1.size()-1);
	   }
	   callsT1.addElement(Calls.getCall(lastcall[1]));
	   if (callsT1.lastElement().intValue != 266) {
	      if(lastcall[2] == 133){
	         callsT1.addElement(Calls.getCall(266));
	      }
	   }
	}
    playerHands[currentplayer].setConvetion(getApplicationContext(),getInterpretationConventionJNI(currentplayer));
    playerHands[currentplayer].explanation = getInterpretationJNI(currentplayer);
    
	return true;  	
  }
  
  /**
   * Applies the same per-trick bookkeeping as showPlay, but sends no broadcast, notifies no
   * clients and schedules nothing. quickDuplicateReplay relies on this to replay a whole hand in
   * one pass.
   */
  private boolean addPlay(int[] lastplay){
    int playByPlayer = lastplay[0];
    int card = lastplay[1];
    numberOfPlaysToTrick = lastplay[2];
    numberOfTricks = lastplay[3];
    tricksTaken[0] = lastplay[4];
    tricksTaken[1] = lastplay[5];
    currentplayer = lastplay[6];
    if (numberOfTricks >= 0 && numberOfTricks < 13) {
        trickLeaders[numberOfTricks] = getTrickLeaderJNI(numberOfTricks);
        if(inDuplicateReplay){
        	trickLeadersT2[numberOfTricks] = getTrickLeaderJNI(numberOfTricks);
        }else{
        	trickLeadersT1[numberOfTricks] = getTrickLeaderJNI(numberOfTricks);
        }
    }
    if (numberOfTricks > 0 && numberOfPlaysToTrick == 0) {
        playerHands[playByPlayer].addCard(CardDeck.getCardByTag(card).tag, numberOfTricks-1, numberOfPlaysToTrick == 1, inDuplicateReplay);
        trickWinners[numberOfTricks-1] = getTrickLeaderJNI(numberOfTricks);
        if(inDuplicateReplay){
        	trickWinnersT2[numberOfTricks-1] = getTrickLeaderJNI(numberOfTricks);
        }else{
        	trickWinnersT1[numberOfTricks-1] = getTrickLeaderJNI(numberOfTricks);
        }
        canGoToNextTrick = true;
    }else{
    	playerHands[playByPlayer].addCard(CardDeck.getCardByTag(card).tag, numberOfTricks,numberOfPlaysToTrick == 1, inDuplicateReplay);
    }
    
    if (numberOfPlaysToTrick == 1) {
        trickleader = playByPlayer;
        isThisTheLeadToTrick = true;
    } else {
        isThisTheLeadToTrick = false;
    } 	
	
    return true;
  }
 
  /**
   * Preferences are written only if the native score save succeeds. The return value is the result
   * of the synchronous commit. With sn set, the stored deal number points to the deal after the
   * current one.
   */
  private boolean saveGame(boolean sn){
     boolean rt = false;
     if(saveScoreToFileJNI(BBA.SCORING_METHOD == 2, getApplicationContext().getFilesDir() + "/score.sav")){
		 SharedPreferences.Editor editor = prefs.edit();
         editor.putInt("saved_besthand", BBA.BEST_HAND);
         editor.putInt("saved_dealer", getDealerJNI());
         editor.putInt("saved_scoringmethod", BBA.SCORING_METHOD);
         if(sn){
        	 editor.putInt("saved_dealnumber", getDealNumberJNI()+1);
         }
         editor.putInt("saved_dealsource", dealSource);
         rt = editor.commit();
    	
     }
     return rt;
  }
  
  /**
   * The saved scoring method is applied to the engine first. If the engine rejects it, the
   * previous method is restored and nothing else is loaded.
   */
  private boolean loadGame(){
	  boolean rt = false;
	  String jsonString = "";
	  int temp = BBA.SCORING_METHOD;
	  BBA.SCORING_METHOD = prefs.getInt("saved_scoringmethod", BBA.SCORING_METHOD);
	  if(!setScoringMethodJNI(BBA.SCORING_METHOD)){
		  BBA.SCORING_METHOD = temp;
	  }else if(loadScoreFromFileJNI(BBA.SCORING_METHOD == 2, getApplicationContext().getFilesDir() + "/score.sav")){
		 dealSource = prefs.getInt("saved_dealsource", dealSource);
         dealer = prefs.getInt("saved_dealer",BBA.DEALER);
         Gson gson = new Gson();  
         if(BBA.SCORING_METHOD == 2){
        	 jsonString = getDuplicateScoreJNI();
        	 duplicateScore = gson.fromJson(jsonString, DuplicateScore.class);
         }else if(BBA.SCORING_METHOD == 1){
          	 jsonString = getRubberScoreJNI();
        	 rubberScore = gson.fromJson(jsonString, RubberScore.class);
         }
         // The fallback deal number comes from dealNumber, so that field must hold a value that
         // Integer.parseInt accepts.
         pickAHand(prefs.getInt("saved_dealnumber", Integer.parseInt(dealNumber)));
         rt = true;
	  }
     return rt;
  }
  	
  	
  	private native boolean saveScoreToFileJNI(boolean method, String path);
    private native boolean loadScoreFromFileJNI(boolean method, String path);
  
  	private native int[] undoActionJNI(int undoplays);  	
    private native boolean setPermanentHumanPlayerJNI(int seat,boolean four_hands);
    public native int getWhoCanClaimRestOfTricksJNI();
    private native boolean setPermanentComputerPlayerJNI(int seat);  
    private native int[] forceCallJNI(int call);
    private native int[] forcePlayJNI(int card);
    private native boolean stepBackFromHintJNI();
    
    
    private native boolean compClaimJNI();
    private native boolean processClaimJNI(int who, int accept);
    
    private native int[] computerCallJNI();
    private native int[] computerPlayJNI();
    
    private native boolean setDoubleDummyJNI(boolean doubledummy);
    private native int loadDealJNI(int dl, int dk, int vu, int dn, boolean dodeal);   
    
    private native int humanCanClaimJNI(int seat);
    private native boolean humanClaimJNI();
    private native int[] humanPlayJNI(int seat, int cardtag);
    private native int[] humanCallJNI(int tag);
    
    private native int getNumberOfCallsJNI();    
    private native int getdealerPlayerJNI(); 
    private native int getdummyPlayerJNI();  
    private native int getcurrentPlayerJNI();
    public native int getTrickLeaderJNI(int trick);   
    private native boolean isDoubeleLegalJNI();
    private native boolean isReDoubeleLegalJNI();
    private native boolean isVulnerableJNI(int tag); 
    
    private native int getminBidJNI();
    private native int getDealNumberJNI();
    private native int getDealerJNI();
    private native int getCallHintJNI(int seat);
    private native int getPlayHintJNI(int seat);
 
    
    private native int getOriginalHandJNI(int seat, int i);  	
    private native int getCurrentHandJNI(int seat, int i);  	
   
    
    private native boolean setPairComputerJNI(int seat, int delay);
    
    private native int getScoreMethodJNI();
    private native int[] getEngineStatusJNI();
    
    private native boolean isInCurrentHandJNI(int seat, int suit, int tag);
    private native boolean isInOriginalHandJNI(int seat, int suit, int tag);
    
    private native String getDuplicateScoreJNI();// returns JSON String to be parsed
    private native String getRubberScoreJNI();// returns JSON String to be parsed
	private native boolean quickDuplicateReplayJNI(int s);
    private native boolean normalDuplicateReplayJNI();
    private native boolean resetScoreJNI();
    
    private native boolean setSkillLevelJNI(int sl, boolean real);
   
	private native boolean setConventionCardJNI(String c, int player);
    private native String getInterpretationJNI(int player);
    private native int getInterpretationConventionJNI(int player);
 
    private native boolean setScoringMethodJNI(int s);

    private native String testStringJNI(String s);
    
  public class KeepAliveHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        keepAlive();
    }
    /**
     * A pending message with what = 0 is removed before posting, so each handler keeps at most one
     * scheduled run. The latest delay always wins.
     */
    public void execute(long timedelay) {
        this.removeMessages(0);
        sendMessageDelayed(obtainMessage(0), timedelay);
    }
  }
  
  public class ClearTrickHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	    	sendGoToNextTrick();
	    }
	    public void execute(long timedelay) {
	    	// Clearing a trick also cancels any pending computer turn, so the next turn cannot run
	    	// against a trick that is still showing.
	    	handlerComputerTurn.removeMessages(0);
	    	this.removeMessages(0);
	    	// delays of 10 seconds or more only cancel the pending messages
	    	if(timedelay<10000){
	           sendMessageDelayed(obtainMessage(0), timedelay);
	    	}
     }
   }
  
  public class ClaimProcessHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	    	processClaim();
	    }
	    public void execute(long timedelay) {
	    	this.removeMessages(0);
	        sendMessageDelayed(obtainMessage(0), timedelay);
	    }
  }
   
  public class ProcessTableDataHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	        try {
				loadTableData();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    public void execute(long timedelay) {
	    	this.removeMessages(0);
	        sendMessageDelayed(obtainMessage(0), timedelay);
	    }
  }
	
  public class UndoProcessHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	    	processUNDO();
	    }
	    /**
	     * Pending trick clearing, computer turns and claim processing are all cancelled first, so
	     * none of them can act on the state that the undo rewinds.
	     */
	    public void execute(long timedelay) {
	    	handlerClearTrick.removeMessages(0);
		    handlerComputerTurn.removeMessages(0);
		   
		    handlerClaimProcess.removeMessages(0);
		    this.removeMessages(0);
	        sendMessageDelayed(obtainMessage(0), timedelay);
	    }
  }

  
  public class ComputerTurnHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        computerTurn();
    }
  
    public void execute(long timedelay) {
  	    this.removeMessages(0);
  	    handlerClearTrick.removeMessages(0);
        sendMessageDelayed(obtainMessage(0), timedelay);
    }
  }
  
  public class ConnectToServerHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	        connectToServer();
    }
  
    public void execute(long timedelay) {
	    this.removeMessages(0);
	    sendMessageDelayed(obtainMessage(0), timedelay);
    }
  }
	  
  public ComputerTurnHandler handlerComputerTurn = new ComputerTurnHandler();
  public ClearTrickHandler    handlerClearTrick = new ClearTrickHandler();
  public ClaimProcessHandler   handlerClaimProcess = new ClaimProcessHandler();
  
  
  public Hand[] playerHands = {new Hand("North"), new Hand("East"),
    new Hand("South"), new Hand("West")};
  private boolean isThisTheLeadToTrick;
  private boolean canGoToNextTrick;
  public Vector<oCall> calls = new Vector<oCall>(4);
  public Vector<oCall> callsT1 = new Vector<oCall>(4);
  public Vector<oCall> callsT2 = new Vector<oCall>(4);
  
  public String T1HTMLcontract, T2HTMLcontract, T2contract;
  /**
   * -1 marks a trick whose leader or winner has not been recorded yet. The T1 and T2 copies keep
   * the two duplicate tables separate.
   */
  public int[] trickLeaders = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,-1, -1, -1};

  public int[] trickWinners = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,-1, -1, -1};
  public int[] trickLeadersT1 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,-1, -1, -1};
  public int[] trickWinnersT1 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,-1, -1, -1};
  public int[] trickLeadersT2= {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,-1, -1, -1};

  public int[] trickWinnersT2 = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,-1, -1, -1};
  
  public int[] tricksTaken = new int[2];
  public int trickleader = 0;
  public int dealer = 0;
  public int dummy = 0;
  public int currentplayer = -1;
  public int minimumbid = 0;
  
  public boolean legalDouble = false;
  public boolean legalReDouble = false;
  
  public int numberOfPlaysToTrick = 0;
  public int numberOfTricks = 0;

  public boolean inBidding, inScoring, yourTurn,inDuplicateReplay;
  
  public DuplicateScore duplicateScore;
  public RubberScore rubberScore;
  
  private int closetrick;
  private SharedPreferences prefs;
  
  public class NP_Binder extends Binder implements IBinder{
      
  	/**
  	 * Returns this service instance to clients that bind within the same process.
  	 */
  	public NetworkProtocol getService(){
  		return NetworkProtocol.this;
  	}
  }
  
}
