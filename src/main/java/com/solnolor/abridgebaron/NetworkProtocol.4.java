package com.solnolor.abridgebaron;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import com.solnolor.abridgebaron.res.Game;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.ArrayList;
import java.util.Random;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.User;
import sfs2x.client.entities.invitation.SFSInvitation;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.ObjectMessageRequest;

/**
 * Service that routes each game action either to the local engine through JNI (standAlone) or to
 * the SmartFox server as an object message addressed to myRoomOwner in the last joined room.
 */
public class NetworkProtocol extends Service implements IEventListener {

	public ComputerTurnHandler handlerComputerTurn = new ComputerTurnHandler();
	public ClearTrickHandler handlerClearTrick = new ClearTrickHandler();
	public KeepAliveHandler handlerKeepAlive = new KeepAliveHandler();
	public SmartFox sfsClient = null;
	private String username = null;
	private String password = null;
	public int currentplayer = -1;
	public int numberOfTricks = 0;
	public int numberOfTricksToClaim = 0;
	
	public Game myOnlineGame;
	public int mySeatID;
	public int myRoomID;
    public ArrayList<User> myRoomOwner;
	
	public boolean inBidding;
	public boolean inScoring;
	public boolean inPlaying;
	public boolean inDuplicateReplay;

	public boolean standAlone;
	public boolean netServer;
	public boolean netClient;

	/**
	 * One-shot gate for sendGoToNextTrick: it is cleared on use, so repeated requests for the same
	 * trick do nothing.
	 */
	private boolean canGoToNextTrick;
	private boolean initialized;
	
	private int parnersCleamingTricks;
	private int numberClaimedTricks;
	
	/**
	 * Sends a "ka" request and re-arms handlerKeepAlive with 30000 only while connected, so the
	 * cycle stops by itself once the connection drops.
	 */
	private void keepAlive() {
		if (sfsClient.isConnected()) {
			SFSObject params = new SFSObject();
			sfsClient.send(new ExtensionRequest("ka" , params));
			handlerKeepAlive.execute(30000);
		}
	}

	/**
	 * Builds the client and registers listeners only once. disconnectFromServer nulls sfsClient,
	 * so this must run again before connectToServer or loginToServer is called.
	 */
	private void inilizeSFSClient() {
		// Inilize the sfsClient
		if (sfsClient == null) {
			sfsClient = new SmartFox(true);
			sfsClient.addEventListener("connection",this);
			sfsClient.addEventListener("connectionResume",this);
			sfsClient.addEventListener("connectionLost",this);
			sfsClient.addEventListener("login",this);
			sfsClient.addEventListener("roomJoin", this);
			sfsClient.addEventListener("roomJoinError", this);
			sfsClient.addEventListener("userEnterRoom", this);
			sfsClient.addEventListener("userExitRoom", this);
			sfsClient.addEventListener("publicMessage",this);
			sfsClient.addEventListener("objectMessage", this);
			sfsClient.addEventListener("roomVariablesUpdate", this);
			sfsClient.addEventListener("roomAdd", this);
			sfsClient.addEventListener("roomRemove", this);
			sfsClient.addEventListener("adminMessage",this);
			sfsClient.addEventListener("privateMessage",this);
			sfsClient.addEventListener("userCountChange", this);
			sfsClient.addEventListener("userFindResult",this);
			sfsClient.addEventListener("buddyAdd",this);
			sfsClient.addEventListener("buddyBlock", this);
			sfsClient.addEventListener("buddyOnlineStateChange",this);
			sfsClient.addEventListener("buddyRemove",this);
			sfsClient.addEventListener("buddyVariablesUpdate", this);
			sfsClient.addEventListener("buddyMessage", this);
			sfsClient.enableLagMonitor(true);
		}
	}
	
	public void connectToServer() {
		// Connecting does not log in here; with an open connection, a stored password triggers an
		// automatic re-login, otherwise the lobby is asked to show its login.
		if (sfsClient.isConnected() == false) {
	        sfsClient.connect("play.server.example", 9933);
	    } else {
	    	if (password == null) {
	    		Intent OpenLobby=new Intent("openlobby");
            	OpenLobby.putExtra("login", true);
        		sendBroadcast(OpenLobby,null);	
	    	} else {
	    		loginToServer(username, password, true);
	    	}
	    }
	}
	
	/**
	 * Keep-alive messages are removed first so no "ka" is sent on a closing client. The password
	 * is cleared so a later connectToServer opens the lobby instead of logging in again.
	 */
	public void disconnectFromServer() {
		handlerKeepAlive.removeMessages(0);
		password = null;
    	// Listeners are removed before disconnecting, so this service gets no events from its own
    	// disconnect.
    	sfsClient.removeAllEventListeners();
    	sfsClient.disconnect();
    	sfsClient = null;
	}
	
	public void loginToServer(String aUserName, String someText, boolean reconnect) {
		// Credentials are kept even when not connected, so connectToServer can log in with them
		// once connected. There is no loop, because connectToServer calls back here only when
		// connected.
		username = aUserName;
		password = someText;

		if (sfsClient.isConnected()) {
			SFSObject data = new SFSObject();
			data.putInt("v", 8);
			data.putInt("ibbandroid", 0);
			data.putInt("nut", 3);
			data.putUtfString("nuv", Integer.toString(Build.VERSION.SDK_INT));
			// "rt" is left out, not set to false, for a first login.
			if (reconnect) {
				data.putBool("rt", true);
			}
			sfsClient.send(new LoginRequest(aUserName, someText, "SocialBridgeTables", data));
		} else {
			connectToServer();
		}
	}
	

	/**
	 * Hosts a table. This device acts as both server and client and takes seat 2.
	 */
	public void createGame(Game theGame){
		standAlone = false;
		netServer = true;
		netClient = true;

	    myOnlineGame = theGame;
	    
        // These are global settings; initEngineJNI below reads SCORING_METHOD from here.
        BBA.SCORING_METHOD = myOnlineGame.scoringmethod;
        BBA.SKILL_LEVEL = myOnlineGame.skilllevel;
    	BBA.DOUBLE_DUMMY_CARD_PLAY = myOnlineGame.doubledummy;
    	BBA.NS_CONVENTION_CARD = myOnlineGame.nscc;
    	BBA.EW_CONVENTION_CARD = myOnlineGame.ewcc;
    	mySeatID = 2;
        // The native library must be loaded before the first JNI call on the next lines.
        System.loadLibrary("EngineWrapper");
        Random random = new Random();
        initialized = false;
        // Convention cards load from files named <nscc>.bbp and <ewcc>.bbp in the app files
        // directory. The deal number is 1..MAX_DEAL inclusive; with MAX_DEAL 100, nextInt gives
        // 0..99, plus 1. initialized is passed by value, so the native side cannot change it.
        int EngineStatus = initEngineJNI(BBA.SCORING_METHOD, myOnlineGame.skilllevel, myOnlineGame.doubledummy, this.getApplicationContext().getFilesDir() + "/" + myOnlineGame.nscc + ".bbp", this.getApplicationContext().getFilesDir() + "/" + myOnlineGame.ewcc + ".bbp", random.nextInt(BBA.MAX_DEAL) + 1, initialized);

        // A nonzero status counts as success here. On zero nothing is sent and initialized stays
        // false.
        if (EngineStatus != 0) {
			initialized = true;
			
			inBidding = false;
	        inPlaying = false;
	        inScoring = false;
	        inDuplicateReplay = false;
			
			SFSObject data = new SFSObject();
	        
	        // A null name or one of two characters or fewer falls back to "Table: " plus the
	        // username.
	        if ((myOnlineGame.name != null) && (myOnlineGame.name.length() > 2)) {
	        	data.putUtfString("name",myOnlineGame.name);
	        } else {
				data.putUtfString("name","Table: " + username);
	        }
	        SFSArray variables = new SFSArray();
			SFSObject vart;
			
			// The host's seat variables ("ss*") are private. The three other seats start with name
			// "Computer" and public variables.
			vart = new SFSObject();
        	vart.putUtfString("name", "ssa");
        	vart.putBool("value", false);
            vart.putBool("isPriv", true);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);
			
			vart = new SFSObject();
        	vart.putUtfString("name", "ssn");
        	vart.putUtfString("value", username);
            vart.putBool("isPriv", true);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);
            
			
			vart = new SFSObject();
        	vart.putUtfString("name", "nsa");
        	vart.putBool("value", myOnlineGame.nsa);
            vart.putBool("isPriv", false);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);
			
			vart = new SFSObject();
        	vart.putUtfString("name", "nsn");
        	vart.putUtfString("value", "Computer");
            vart.putBool("isPriv", false);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);
			
			vart = new SFSObject();
        	vart.putUtfString("name", "esa");
        	vart.putBool("value", myOnlineGame.esa);
            vart.putBool("isPriv", false);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);
			
			vart = new SFSObject();
        	vart.putUtfString("name", "esn");
        	vart.putUtfString("value", "Computer");
            vart.putBool("isPriv", false);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);
			
			vart = new SFSObject();
        	vart.putUtfString("name", "wsa");
        	vart.putBool("value", myOnlineGame.wsa);
            vart.putBool("isPriv", false);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);
			
			vart = new SFSObject();
        	vart.putUtfString("name", "wsn");
        	vart.putUtfString("value", "Computer");
            vart.putBool("isPriv", false);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);
	        
	        // One user per seat.
	        data.putInt("maxusers", 4);
			
			vart = new SFSObject();
        	vart.putUtfString("name", "gt");
        	vart.putInt("value", myOnlineGame.scoringmethod);
            vart.putBool("isPriv", true);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);			
	        
			vart = new SFSObject();
        	vart.putUtfString("name", "sl");
        	vart.putInt("value", myOnlineGame.skilllevel);
            vart.putBool("isPriv", true);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);		
			
			vart = new SFSObject();
        	vart.putUtfString("name", "dd");
        	vart.putBool("value", myOnlineGame.doubledummy);
            vart.putBool("isPriv", true);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);			
	        
			vart = new SFSObject();
        	vart.putUtfString("name", "slam");
        	vart.putBool("value", myOnlineGame.slamonly);
            vart.putBool("isPriv", true);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);			
	        
			vart = new SFSObject();
        	vart.putUtfString("name", "pr");
        	vart.putBool("value", myOnlineGame.practice);
            vart.putBool("isPriv", true);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);			
	        
			vart = new SFSObject();
        	vart.putUtfString("name", "nsccfn");
        	vart.putUtfString("value", myOnlineGame.nscc);
            vart.putBool("isPriv", true);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);		
			
			vart = new SFSObject();
        	vart.putUtfString("name", "ewccfn");
        	vart.putUtfString("value", myOnlineGame.ewcc);
            vart.putBool("isPriv", true);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);		
			
			vart = new SFSObject();
        	// Only scoring methods 1 and 2 get a "value". Any other method sends "tn" without one.
        	vart.putUtfString("name", "tn");
        	if (myOnlineGame.scoringmethod == 1) {
				vart.putUtfString("value", "Rubber scoring");		
        	} else if (myOnlineGame.scoringmethod == 2) {
				vart.putUtfString("value", "Duplicate scoring");		
        	}
            vart.putBool("isPriv", true);
            vart.putBool("isPers", true);
            vart.putBool("isG", true);
            variables.addSFSObject(vart);		
	        data.putSFSArray("variables", variables);
  
	        sfsClient.send(new ExtensionRequest("createtable" , data));
        }
	}
	
	public void joinGame(int roomid, int seatid, SFSInvitation aninvitation) {
		// Seat and room are stored before the server answers, so later messages use them right
		// away.
		mySeatID = seatid;
		myRoomID = roomid;
		SFSObject data = new SFSObject();
		data.putInt("tid",roomid);
		data.putInt("sid",seatid);
		sfsClient.send(new ExtensionRequest("jointable" , data));
	}

	public void leaveGame() {

		// Only network games notify the server, but local state is reset in both modes.
		if (!standAlone) {
			SFSObject data = new SFSObject();
			sfsClient.send(new ExtensionRequest("leavetable" , data));
		}
		reset();
	}
	
	public void sendMakeCall(int suggestion) {
		if (standAlone) {
			int[] status = getEngineStatusJNI();
			// A call is accepted only while engine status[2] is 3 or 4. When humanCall[1] is 133,
			// nothing is shown and timeToBid prompts again.
			if (status[2] == 3 || status[2] == 4) {
				int[] humanCall = humanCallJNI(suggestion);
		    	if (humanCall[1] != 133) {
		    		showBid(humanCall);
		    	} else {
		    		timeToBid();
		    	}
	    	}
		} else {
			SFSObject data = new SFSObject();
			data.putInt("mid", 1302);
			data.putInt("sid", mySeatID);
			data.putInt("mc", suggestion);
			sfsClient.send(new ObjectMessageRequest(data, sfsClient.getLastJoinedRoom(), myRoomOwner));
		}
	}
	
	public void sendRequestBiddingHint() {
		if (standAlone) {
			int suggestedCall = getCallHintJNI(mySeatID);
	    	// 133 means no hint, and nothing is broadcast.
	    	if (suggestedCall != 133) {
	    		Intent LoadHint=new Intent("loadhint");
	    		LoadHint.putExtra("biddinghint", suggestedCall);
	    		try  {
	    			// Convention codes are offset by 2759, so code 2759 maps to the first entry of
	    			// conventionnames. A failed lookup falls back to "Natural".
	    			LoadHint.putExtra("biddinghintc", getResources().getStringArray(R.array.conventionnames)[getInterpretationConventionJNI(mySeatID)-2759]);
	    		} catch (Exception e) {
	    			LoadHint.putExtra("biddinghintc", "Natural");
	    		}
	    		LoadHint.putExtra("biddinghinti", getInterpretationJNI(mySeatID));
	    		// Runs after all hint details are read from the engine and before the broadcast.
	    		stepBackFromHintJNI();
	           	sendBroadcast(LoadHint,null);
	    	}
		} else {
			SFSObject data = new SFSObject();
			data.putInt("mid", 1305);
			data.putInt("sid", mySeatID);
			sfsClient.send(new ObjectMessageRequest(data, sfsClient.getLastJoinedRoom(), myRoomOwner));
		}
	}
	
	public void sendMakePlay(int suggestedrank, int suggestedsuit, int firstcardplayed) {
		if (standAlone) {
			int[] status = getEngineStatusJNI();
			// A play is accepted only while status[2] is 6 or 7. When humanPlay[0] is 4, the play
			// is refused and timeToPlay prompts again.
			if (status[2] == 6 || status[2] == 7) {
				int[] humanPlay = humanPlayJNI(suggestedrank,suggestedsuit);
		    	if (humanPlay[0] != 4) {
		    		showPlay(humanPlay, inDuplicateReplay);
		    	} else {
		    		timeToPlay();
		    	}
	    	}
		} else {
			SFSObject data = new SFSObject();
			data.putInt("mid", 2102);
			// Here "sid" carries firstcardplayed, not mySeatID.
			data.putInt("sid", firstcardplayed);
			data.putInt("mpr", suggestedrank);
			data.putInt("mps", suggestedsuit);
			sfsClient.send(new ObjectMessageRequest(data, sfsClient.getLastJoinedRoom(), myRoomOwner));
		}
	}
	
	public void sendRequestPlayHint(int firstcardplayed) {
		if (standAlone) {
			int suggesteCard = getPlayHintJNI(firstcardplayed);
	    	// A negative result means no hint.
	    	if (suggesteCard >= 0) {
	           	Intent LoadHint=new Intent("loadhint");
	        	LoadHint.putExtra("playhint", suggesteCard);
	           	sendBroadcast(LoadHint,null);
	    	}
		} else {
			SFSObject data = new SFSObject();
			data.putInt("mid", 2105);
			data.putInt("sid", firstcardplayed);
			sfsClient.send(new ObjectMessageRequest(data, sfsClient.getLastJoinedRoom(), myRoomOwner));
		}
	}
	
	public void sendGoToNextTrick() {
		if (canGoToNextTrick) {
			canGoToNextTrick = false;
		    // Cancels the timed clear so the trick is not cleared twice.
		    handlerClearTrick.removeMessages(0);
	    	if (standAlone) {
	     		Intent CloseDialog=new Intent("closedialog");
	        	sendBroadcast(CloseDialog,null);
	        	inBidding = false;
	            Intent LoadPlay=new Intent("loadplay");
	        	LoadPlay.putExtra("cp", currentplayer);
	        	LoadPlay.putExtra("nt", numberOfTricks);
	        	LoadPlay.putExtra("clear", true);
	        	sendBroadcast(LoadPlay,null);
	        	handlerComputerTurn.execute(BBA.DISPLAY_DELAY);
	    	} else {
	    		// The host clears the trick itself. A client asks the host with 2103.
	    		if (netServer) {
	    			sendClearTrick();
	    		} else {
	    			SFSObject data = new SFSObject();
	    			data.putInt("mid", 2103);
		        	sfsClient.send(new ObjectMessageRequest(data, sfsClient.getLastJoinedRoom(), myRoomOwner));
	    		}
	    	}
		}
	}
	
	public void sendWhatCanIClaim() {
		if (standAlone) {
			Intent CloseDialog=new Intent("closedialog");
        	sendBroadcast(CloseDialog,null);

        	final	Intent WhatToClaimIntent = new Intent(android.content.Intent.ACTION_VIEW);
			WhatToClaimIntent.putExtra("action", 2);
			WhatToClaimIntent.addCategory("com.solnolor.bridgebaron.popup");
			WhatToClaimIntent.putExtra("t", "Claim calculation");
			// sendIClaim later sends this same count in network games. Any count other than 1,
			// including 0, uses the plural text.
			numberOfTricksToClaim = humanCanClaimJNI(mySeatID);
			if (numberOfTricksToClaim == 1) {
				WhatToClaimIntent.putExtra("m", "You can claim 1 trick");			
			} else {
				WhatToClaimIntent.putExtra("m", "You can claim " + numberOfTricksToClaim + " tricks.");			
			}
			WhatToClaimIntent.putExtra("cb", "Cancel");
			WhatToClaimIntent.putExtra("ob", "Claim");
			WhatToClaimIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
			WhatToClaimIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(WhatToClaimIntent);
		} else {
			SFSObject data = new SFSObject();
			data.putInt("mid", 2114);
			data.putInt("sid", mySeatID);
			sfsClient.send(new ObjectMessageRequest(data, sfsClient.getLastJoinedRoom(), myRoomOwner));
		}
	}
	
	public void sendIClaim() {
		if (standAlone) {
			humanClaimJNI();
			handlerComputerTurn.execute(1);
		} else {
			SFSObject data = new SFSObject();
			data.putInt("mid", 2116);
			data.putInt("sid", mySeatID);
			data.putInt("nt", numberOfTricksToClaim);
			sfsClient.send(new ObjectMessageRequest(data, sfsClient.getLastJoinedRoom(), myRoomOwner));
		}
	}
	
	public void sendClaimResponse(boolean acceptClaim) {
		if (standAlone) {
			if (acceptClaim) {
				// The engine applies the claim only when accepted. In both cases play continues
				// through handlerComputerTurn.
				compClaimJNI();
			}
			handlerComputerTurn.execute(1);
		} else {
			SFSObject data = new SFSObject();
			data.putInt("mid", 2111);
			data.putInt("sid", mySeatID);
			data.putBool("r", acceptClaim);
			sfsClient.send(new ObjectMessageRequest(data, sfsClient.getLastJoinedRoom(), myRoomOwner));
		}
	}
	
	public void processClaim() {
		// Uses the claiming partner and trick count stored in the fields, not arguments.
		processClaimJNI(parnersCleamingTricks, numberClaimedTricks);
		handlerComputerTurn.execute(1);
	}

}
