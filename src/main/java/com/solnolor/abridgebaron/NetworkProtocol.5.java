package com.solnolor.abridgebaron;

import android.app.Service;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnolor.abridgebaron.res.DuplicateScore;
import com.solnolor.abridgebaron.res.Hand;
import com.solnolor.abridgebaron.res.RubberScore;
import com.solnolor.abridgebaron.res.oCall;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.ArrayList;
import java.util.Vector;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ObjectMessageRequest;
import sfs2x.client.requests.PublicMessageRequest;

/**
 * Service that keeps the local bridge state (hands, calls, trick history, scores) alongside the
 * engine's JNI calls. It also builds the SmartFox object messages that carry that state between
 * seats.
 */
public class NetworkProtocol extends Service implements IEventListener  {

    public ComputerTurnHandler handlerComputerTurn = new ComputerTurnHandler();
    public SmartFox sfsClient = null;
    public int scoring_Method = BBA.SCORING_METHOD;
    public String dealNumber = "1";
    public Hand [] playerHands = {new Hand("North"), new Hand("East"), new Hand("South"), new Hand("West")};
    public Vector<oCall> calls = new Vector<oCall>(4);
    public Vector<oCall> callsT1 = new Vector<oCall>(4);
    /**
     * One slot per trick, 13 in all. -1 marks a trick not yet recorded. Undo clears these from the
     * end.
     */
    public int [] trickLeaders   = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    public int [] trickWinners   = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    public int [] trickLeadersT1   = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    public int [] trickWinnersT1   = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    public int [] trickLeadersT2   = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    public int [] trickWinnersT2   = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    public boolean[] vulnerability = new boolean[2];
    public int[] tricksTaken      = new int[2];
    public int dealer = 0;
    public int declarer = 0;
    public int dummy = 0;
    public int currentplayer = -1;
    public int trumpsuit = 0;
    public int minimumbid = 0;
    public boolean legalDouble = false;
    public boolean legalReDouble = false;
    public int numberOfPlaysToTrick =0;
    public int numberOfTricks = 0;
    public String T1HTMLcontract;
    public String T2HTMLcontract;
    public String T1contract;
    public String T2contract;
    public DuplicateScore duplicateScore;
    public RubberScore rubberScore;
    public int mySeatID;
    public ArrayList<User> myRoomOwner;
    public boolean inBidding;
    public boolean inPlaying;
    public boolean inDuplicateReplay;
    public boolean standAlone;
    public boolean netServer;
    /**
     * Set to 0 by sendCall and to 1 by sendContract and sendStartPlayPhase. sendHandInProgress
     * uses it to decide how much state to include.
     */
    private int onlinePlayPhase;
    private int undorequester;

    public void sendUndoRequest(int seatid) {
        if(standAlone) {
            if(inDuplicateReplay) return;
            // Pending computer-turn messages are dropped before the engine is rolled back, so no
            // queued turn acts on stale state. The turn handler is restarted at the end of this
            // branch.
            handlerComputerTurn.removeMessages(0);
            int [] undoResult = undoActionJNI(seatid);
            if( undoResult[0] != -1)
            {
                for(int index =0; index < 4; index++)
                    playerHands[index].resetTricks(0, true, true);

                for(int index =0; index < 13; index++)
                    trickLeaders[index] =-1;

                for(int index =0; index < 13; index++)
                    trickWinners[index] =-1;

                for(int index =0; index < 13; index++)
                    trickLeadersT1[index] =-1;

                for(int index =0; index < 13; index++)
                    trickWinnersT1[index] =-1;

                for(int index =0; index < 13; index++)
                    trickLeadersT2[index] =-1;

                for(int index =0; index < 13; index++)
                    trickWinnersT2[index] =-1;

                T1contract ="";
                T1HTMLcontract ="";
                T2contract ="";
                T2HTMLcontract ="";
                //determine if defective opening bids need to be manipulated
                int offset = 0;
                // The offset is the 1-based position of the latest 133 among the first three
                // calls, or 0 if none. Calls are then trimmed from the end until size minus offset
                // equals undoResult[0]. For example, 7 calls with 133 at index 1 give offset 2,
                // and undoResult[0] = 3 trims calls down to 5. The size check stops the trimming
                // on an empty vector.
                if(calls.size()>= 3 && calls.elementAt(2).intValue == 133)
                    offset = 3;
                else if(calls.size()>= 2 && calls.elementAt(1).intValue == 133)
                    offset = 2;
                else if(calls.size()>= 1 && calls.elementAt(0).intValue == 133)
                    offset = 1;
                // undoResult[0] other than -1 means the undo landed in the auction, and the value
                // is the number of calls the engine keeps.
                while(calls.size() > 0 && calls.size()-offset != undoResult[0])
                    calls.removeElementAt(calls.size()-1);
                while(callsT1.size() > 0 && callsT1.size()-offset != undoResult[0])
                    callsT1.removeElementAt(callsT1.size()-1);

                for(int playerIndex = 0; playerIndex < 4; playerIndex++)
                {
                    playerHands[playerIndex].setConvetion(getApplicationContext(), getInterpretationConventionJNI(playerIndex));
                    playerHands[playerIndex].explanation = getInterpretationJNI(playerIndex);
                }


                Intent loadbidding = new Intent("loadbidding");
                loadbidding.putExtra("reset", true);
                sendBroadcast(loadbidding, null);

            }
            else if(undoResult[1] != -1){

                numberOfPlaysToTrick = undoResult[1];
                numberOfTricks = undoResult[2];
                tricksTaken[0] = undoResult[3];
                tricksTaken[1] = undoResult[4];
                currentplayer = undoResult[6];

                // Entries 0..numberOfTricks are kept and later ones are cleared. For example,
                // numberOfTricks = 4 keeps entries 0..4 and clears 5..12, matching
                // resetTricks(numberOfTricks + 1, ...) below.
                for(int index =numberOfTricks + 1; index < 13; index++)
                    trickLeaders[index] =-1;

                for(int index =numberOfTricks + 1; index < 13; index++)
                    trickWinners[index] =-1;

                for(int index =numberOfTricks + 1; index < 13; index++)
                    trickLeadersT1[index] =-1;

                for(int index =numberOfTricks + 1; index < 13; index++)
                    trickWinnersT1[index] =-1;

                for(int index =numberOfTricks + 1; index < 13; index++)
                    trickLeadersT2[index] =-1;

                for(int index =numberOfTricks + 1; index < 13; index++)
                    trickWinnersT2[index] =-1;

                for(int index =0; index < 4; index++)
                    playerHands[index].resetTricks(numberOfTricks + 1, true, true);

                Intent loadplay = new Intent("loadplay");
                loadplay.putExtra("cp", currentplayer);
                loadplay.putExtra("reload", true);
                loadplay.putExtra("nt", numberOfTricks);

                // The dummy flag is only sent once any card has been played. The declarer flag is
                // added only when this device's seat is dummy.
                if(numberOfTricks > 0 || numberOfPlaysToTrick > 0)
                {
                    loadplay.putExtra("dummy", true);

                    if(dummy == mySeatID)
                    {
                        loadplay.putExtra("declarer", true);
                    }
                }

                loadplay.putExtra("contract", T1HTMLcontract);
                sendBroadcast(loadplay,null);


            }
            // Runs after either undo branch, and also when the engine reports nothing to undo.
            handlerComputerTurn.execute(500);

        }
        else{
            // Online, the undo is not applied locally. A message with id 2126 goes only to
            // myRoomOwner.
            SFSObject params = new SFSObject();
            params.putInt("mid", 2126);
            params.putInt("sid", mySeatID);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), myRoomOwner));
        }
    }

    public void processUNDO(){

        if(inDuplicateReplay) return;
        handlerComputerTurn.removeMessages(0);
        int[] status = getEngineStatusJNI();
        int numberofcalls = getNumberOfCallsJNI();
        // Applies the undo for the seat stored in undorequester, not for this device's seat.
        int [] undoResult = undoActionJNI(undorequester);
        if( undoResult[0] != -1)
        {
            inBidding = true;
            inPlaying = false;
            for(int index =0; index < 4; index++)
                playerHands[index].resetTricks(0, true, true);

            for(int index =0; index < 13; index++)
                trickLeaders[index] =-1;

            for(int index =0; index < 13; index++)
                trickWinners[index] =-1;

            for(int index =0; index < 13; index++)
                trickLeadersT1[index] =-1;

            for(int index =0; index < 13; index++)
                trickWinnersT1[index] =-1;

            for(int index =0; index < 13; index++)
                trickLeadersT2[index] =-1;

            for(int index =0; index < 13; index++)
                trickWinnersT2[index] =-1;

            T1contract ="";
            T1HTMLcontract ="";
            T2contract ="";
            T2HTMLcontract ="";
            //determine if defective opening bids need to be manipulated
            int offset = 0;
            if(calls.size()>= 3 && calls.elementAt(2).intValue == 133)
                offset = 3;
            else if(calls.size()>= 2 && calls.elementAt(1).intValue == 133)
                offset = 2;
            else if(calls.size()>= 1 && calls.elementAt(0).intValue == 133)
                offset = 1;
            // Same trimming as the standalone undo. The offset is taken from calls and also
            // applied to callsT1.
            while(calls.size() > 0 && calls.size()-offset != undoResult[0])
                calls.removeElementAt(calls.size()-1);
            while(callsT1.size() > 0 && callsT1.size()-offset != undoResult[0])
                callsT1.removeElementAt(callsT1.size()-1);

            for(int playerIndex = 0; playerIndex < 4; playerIndex++)
            {
                playerHands[playerIndex].setConvetion(getApplicationContext(), getInterpretationConventionJNI(playerIndex));
                playerHands[playerIndex].explanation = getInterpretationJNI(playerIndex);
            }

            // This tests the engine status read before the undo, not the status after it.
            if(status[2] == 6 || status[2] == 7) {
                sendBackToAuctionPhase();
            }
            // status and numberofcalls were read before undoActionJNI changed the engine. The
            // difference is how many calls the undo removed. For example, 5 calls before and 2
            // after give t = 3, so the loop below sends 2 undo-call messages, each carrying the
            // count 2.
            int t = numberofcalls - getNumberOfCallsJNI();
            for(int u = 1; u < t; u++) {
                sendUndoCall(getNumberOfCallsJNI());
            }
            // -1 reports an auction-phase undo, while the play branch reports the remaining trick
            // count.
            sendUndoResult(-1);


        }
        else if(undoResult[1] != -1){
            inBidding = false;
            inPlaying = true;
            numberOfPlaysToTrick = undoResult[1];
            numberOfTricks = undoResult[2];
            tricksTaken[0] = undoResult[3];
            tricksTaken[1] = undoResult[4];
            currentplayer = undoResult[6];

            for(int index =numberOfTricks + 1; index < 13; index++)
                trickLeaders[index] =-1;

            for(int index =numberOfTricks + 1; index < 13; index++)
                trickWinners[index] =-1;

            for(int index =numberOfTricks + 1; index < 13; index++)
                trickLeadersT1[index] =-1;

            for(int index =numberOfTricks + 1; index < 13; index++)
                trickWinnersT1[index] =-1;

            for(int index =numberOfTricks + 1; index < 13; index++)
                trickLeadersT2[index] =-1;

            for(int index =numberOfTricks + 1; index < 13; index++)
                trickWinnersT2[index] =-1;

            for(int index =0; index < 4; index++)
                playerHands[index].resetTricks(numberOfTricks + 1, true, true);

            sendUndoResult(numberOfTricks);
        }
    }

    /**
     * Engine scores are cleared first. Both score objects are then replaced whatever the scoring
     * method, and views are told to reload.
     */
    public void sendScoreClearRequest() {
        resetScoreJNI();
        rubberScore = new RubberScore();
        duplicateScore = new DuplicateScore();
        Intent loadscore = new Intent("loadscore");
        sendBroadcast(loadscore, null);
    }

    public void sendUndoResponse(boolean response) {
        SFSObject params = new SFSObject();
        params.putInt("mid", 2121);
        params.putInt("sid", mySeatID);
        params.putBool("r", response);
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), myRoomOwner));
    }

    public void sendRoomChatMessage(String chatMessage) {
        sfsClient.send( new PublicMessageRequest(chatMessage, null, sfsClient.getLastJoinedRoom()));
    }

    /**
     * Sends the full deal state to a single player. A null player sends nothing.
     */
    public void sendHandInProgress(SFSUser player) {
        if(player != null)
        {
            SFSObject obj = new SFSObject();
            obj.putInt("mid", 1);
            obj.putUtfString("dn",  dealNumber);

            // Only method 1 (rubber) and method 2 (duplicate) attach a JSON score. Any other value
            // sends no "score" key.
            switch(scoring_Method) {
                case 1: {
                    Gson gson = new Gson();
                    obj.putUtfString("score", gson.toJson(rubberScore));
                    break;
                }
                case 2: {
                    Gson gson = new Gson();
                    obj.putUtfString("score", gson.toJson(duplicateScore));
                    break;
                }
                default:
                    break;
            }
            SFSObject obj_original_hand = new SFSObject();
            obj_original_hand.putBool("nsv", vulnerability[0]);
            obj_original_hand.putBool("ewv", vulnerability[1]);
            obj_original_hand.putInt("dp", dealer);
            obj_original_hand.putInt("nc", getOriginalHandJNI(0, 0));
            obj_original_hand.putInt("nd", getOriginalHandJNI(0, 1));
            obj_original_hand.putInt("nh", getOriginalHandJNI(0, 2));
            obj_original_hand.putInt("ns", getOriginalHandJNI(0, 3));
            obj_original_hand.putInt("ec", getOriginalHandJNI(1, 0));
            obj_original_hand.putInt("ed", getOriginalHandJNI(1, 1));
            obj_original_hand.putInt("eh", getOriginalHandJNI(1, 2));
            obj_original_hand.putInt("es", getOriginalHandJNI(1, 3));
            obj_original_hand.putInt("sc", getOriginalHandJNI(2, 0));
            obj_original_hand.putInt("sd", getOriginalHandJNI(2, 1));
            obj_original_hand.putInt("sh", getOriginalHandJNI(2, 2));
            obj_original_hand.putInt("ss", getOriginalHandJNI(2, 3));
            obj_original_hand.putInt("wc", getOriginalHandJNI(3, 0));
            obj_original_hand.putInt("wd", getOriginalHandJNI(3, 1));
            obj_original_hand.putInt("wh", getOriginalHandJNI(3, 2));
            obj_original_hand.putInt("ws", getOriginalHandJNI(3, 3));
            obj.putSFSObject("oh", obj_original_hand);
            SFSArray calls = SFSArray.newInstance();
            for(int i=0; i< this.calls.size(); i++)
                calls.addInt(this.calls.elementAt(i).intValue);
            obj.putSFSArray("calls", calls);
            SFSArray interpretations = SFSArray.newInstance();
            for(int i=0; i< 4; i++) {
                SFSObject obj_int = SFSObject.newInstance();
                obj_int.putUtfString("cn", playerHands[i].convetion);
                obj_int.putUtfString("ci", playerHands[i].explanation);
                interpretations.addSFSObject(obj_int);
            }
            obj.putSFSArray("i", interpretations);
            // Each phase threshold adds more. Above 0 adds the contract, above 1 adds trick
            // history, 2 or 3 adds the seat to move, 3 adds the current hand and trick counts, and
            // 4 adds only the "as" flag.
            if(onlinePlayPhase >0) {
                SFSObject obj_contract = SFSObject.newInstance();
                obj_contract.putUtfString("c", T1HTMLcontract);
                obj_contract.putInt("t", trumpsuit);
                obj_contract.putInt("d", declarer);
                obj_contract.putInt("dh", dummy);
                obj.putSFSObject("contract", obj_contract);
            }
            if(onlinePlayPhase >1) {
                SFSArray trickHistory = SFSArray.newInstance();
                for(int index =0; index < 4; index++) {
                    SFSObject ohand = SFSObject.newInstance();
                    SFSArray cardsforhand = SFSArray.newInstance();
                    for(int t =0; t < 13; t++) {
                        int cardvalue = playerHands[index].trickCardTags[t];
                        // A 0 tag ends the cards recorded for this hand, so only the cards played
                        // so far are sent.
                        if( cardvalue == 0) break;
                        else cardsforhand.addInt(cardvalue);
                    }
                    ohand.putSFSArray("c", cardsforhand);
                    ohand.putInt("m", playerHands[index].trickLeadMap);
                    trickHistory.addSFSObject(ohand);
                }
                obj.putSFSArray("tricks", trickHistory);
            }
            if(onlinePlayPhase >1 && onlinePlayPhase <4) {
                obj.putInt("sp", currentplayer);
            }
            if(onlinePlayPhase == 3) {
                SFSObject obj_currenthand = SFSObject.newInstance();
                obj_currenthand.putInt("np", numberOfPlaysToTrick);
                obj_currenthand.putInt("nt", numberOfTricks);
                obj_currenthand.putInt("nst", tricksTaken[0]);
                obj_currenthand.putInt("ewt", tricksTaken[1]);
                obj_currenthand.putInt("nc", getCurrentHandJNI(0, 0));
                obj_currenthand.putInt("nd", getCurrentHandJNI(0, 1));
                obj_currenthand.putInt("nh", getCurrentHandJNI(0, 2));
                obj_currenthand.putInt("ns", getCurrentHandJNI(0, 3));
                obj_currenthand.putInt("ec", getCurrentHandJNI(1, 0));
                obj_currenthand.putInt("ed", getCurrentHandJNI(1, 1));
                obj_currenthand.putInt("eh", getCurrentHandJNI(1, 2));
                obj_currenthand.putInt("es", getCurrentHandJNI(1, 3));
                obj_currenthand.putInt("sc", getCurrentHandJNI(2, 0));
                obj_currenthand.putInt("sd", getCurrentHandJNI(2, 1));
                obj_currenthand.putInt("sh", getCurrentHandJNI(2, 2));
                obj_currenthand.putInt("ss", getCurrentHandJNI(2, 3));
                obj_currenthand.putInt("wc", getCurrentHandJNI(3, 0));
                obj_currenthand.putInt("wd", getCurrentHandJNI(3, 1));
                obj_currenthand.putInt("wh", getCurrentHandJNI(3, 2));
                obj_currenthand.putInt("ws", getCurrentHandJNI(3, 3));
                obj.putSFSObject("ch", obj_currenthand);
            }
            else if( onlinePlayPhase == 4) {
                obj.putBool("as", true);
            }
            ArrayList<User> users = new ArrayList<User>(1);
            users.add(player);
            sfsClient.send(new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), users));
        }
    }

    public void sendStartGame()
    {
        SFSObject params = new SFSObject();
        params.putInt("mid", 150);
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
    }

    /**
     * Any call resets the online phase to auction.
     */
    public void sendCall(int nc, int seatid, boolean slow_computer) {
        onlinePlayPhase = 0;
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 1300);
        params.putInt("call", nc);
        params.putInt("sid", seatid);
        // Call 266 carries no convention, explanation or slow-computer flag.
        if(nc != 266) {
            params.putUtfString("cn", playerHands[seatid].convetion);
            params.putUtfString("ci", playerHands[seatid].explanation);
            if(slow_computer)
                params.putInt("sc", 1);
        }
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(),sfsClient.getLastJoinedRoom().getPlayerList()));
    }

    public void sendTimeToBid() {
        // Because the call is 266, the seat 0 and slow_computer arguments have no effect on the
        // message sent.
        sendCall(266, 0, true);//nc, seatid, slow_computer
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 1301);
        params.putInt("minc", minimumbid);
        params.putInt("nc", getNumberOfCallsJNI());
        params.putBool("ld", legalDouble);
        params.putBool("lr", legalReDouble);
        // The prompt goes only to the seat to move, looked up by its online id.
        User player = sfsClient.getUserManager().getUserById(playerHands[getcurrentPlayerJNI()].onlinePID);
        if(player != null) {
            ArrayList<User> users = new ArrayList<User>(1);
            users.add(player);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), users));
        }
        else  //did not send bid message because player left the room. Set user to be a permanent computer player and bid them out.
        {
            // The seat becomes a permanent computer player and the handler is run at once so the
            // auction keeps going.
            setPermanentComputerPlayerJNI(getcurrentPlayerJNI());
            handlerComputerTurn.execute(1);
        }
    }

    public void sendContract()
    {
        onlinePlayPhase = 1;
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 1303);
        params.putUtfString("c", T1HTMLcontract);
        params.putInt("t", trumpsuit);
        params.putInt("d", declarer);
        params.putInt("dh", dummy);
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
    }

    public void sendBiddingHint(int playerIndex) {
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 1306);
        // A hint is built only for the seat to move outside duplicate replay. Other requests get t
        // = -1. A hint of 133 sends the message with no "t" key.
        if(playerIndex == getcurrentPlayerJNI() && !inDuplicateReplay)
        {
            int hint = getCallHintJNI(mySeatID);
            if(hint != 133)
            {
                params.putInt("t", hint);
                String convention;
                try {
                    // Convention ids are offset by 2759 into the name array. Any exception, such
                    // as an out-of-range index, falls back to "Natural".
                    convention = getResources().getStringArray(R.array.conventionnames)[getInterpretationConventionJNI(playerIndex)-2759];
                }
                catch (Exception e)
                {
                    convention = "Natural";
                }
                params.putUtfString("c", convention);
                params.putUtfString("i", getInterpretationJNI(playerIndex));
                // The interpretation is read before stepping back, so it describes the hinted call
                // rather than the real auction.
                stepBackFromHintJNI();
            }
        }else {
            params.putInt("t", -1);
        }
        // If the requesting player is no longer found, the hint is dropped silently.
        User player = sfsClient.getUserManager().getUserById(playerHands[playerIndex].onlinePID);
        if(player != null) {
            ArrayList<User> users = new ArrayList<User>(1);
            users.add(player);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), users));
        }
    }

    public void sendStartPlayPhase() {

        // Only the net server broadcasts the start of play, but the computer turn handler runs in
        // every mode.
        if(netServer)
        {
            onlinePlayPhase = 1;
            SFSObject params = new SFSObject();
            params.putInt("mid", 2000);
            params.putInt("cp", currentplayer);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
        }
        handlerComputerTurn.execute(1);

    }
}
