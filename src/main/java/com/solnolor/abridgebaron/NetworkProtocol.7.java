package com.solnolor.abridgebaron;

import android.app.Service;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnolor.abridgebaron.res.Calls;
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
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.User;
import sfs2x.client.entities.match.MatchExpression;
import sfs2x.client.entities.match.StringMatch;
import sfs2x.client.entities.variables.SFSBuddyVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.FindUsersRequest;
import sfs2x.client.requests.ObjectMessageRequest;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.BuddyMessageRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

/**
 * Service that sends undo, deal, buddy and player requests over the network
 * and restores a saved table from pending data.
 */
public class NetworkProtocol extends Service implements IEventListener
{
    public ComputerTurnHandler handlerComputerTurn = new ComputerTurnHandler();

    public UndoProcessHandler handlerUndoProcess = new UndoProcessHandler();

    public SmartFox sfsClient = null;
    public int scoring_Method = BBA.SCORING_METHOD;
    public RubberScore rubberScore;
    public DuplicateScore duplicateScore;
    public String dealNumber = "1";     //what deal are we playing
    public int dealSource;     //where we got our deal
    /**
     * The seat index runs 0 to 3 as North, East, South, West. The same order is used for the
     * network keys and the native hand calls.
     */
    public Hand[] playerHands = {new Hand("North"), new Hand("East"), new Hand("South"), new Hand("West")};    //All hands are here
    public int tour_scoringmethod;
    public Vector<oCall> calls = new Vector<oCall>(4); //History of calls
    public Vector<oCall> callsT1 = new Vector<oCall>(4); //History of calls

    public boolean netServer;
    public boolean standAlone;
    public boolean inBidding;
    public boolean inPlaying;
    public boolean yourTurn;
    public int mySeatID;

    public void sendUndoResult(int undoresult)
    {
        int t, i;
        int cardvalue;


        acceptstepback = -1;

        SFSObject obj = SFSObject.newInstance();
        obj.putInt("mid", 2123);

        // Any value other than -1 resumes play, so the trick history and current hands are sent. A
        // value of -1 sends only the conventions and explanations.
        if (undoresult != -1) //back to play
        {
            //Put trick Info
            SFSArray trickHistory = SFSArray.newInstance();
            for (i = 0; i < 4; i++)
            {
                SFSObject ohand = SFSObject.newInstance();
                SFSArray cardsforhand = SFSArray.newInstance();
                for (t = 0; t < 13; t++)
                {
                    cardvalue = playerHands[i].trickCardTags[t];
                    // A zero tag ends a seat's trick list, so only the cards before the first zero
                    // are sent. loadTableData writes them back from index 0 in the same order.
                    if (cardvalue == 0) break;
                    cardsforhand.addInt(cardvalue);
                }
                ohand.putSFSArray("c", cardsforhand);
                ohand.putInt("m", playerHands[i].trickLeadMap);
                trickHistory.addSFSObject(ohand);
            }
            obj.putSFSArray("tricks", trickHistory);

            //Put JNI Info
            SFSObject obj_currenthand = SFSObject.newInstance();
            obj_currenthand.putInt("cp", currentplayer);
            obj_currenthand.putInt("np", numberOfPlaysToTrick);
            obj_currenthand.putInt("nt", numberOfTricks);
            // The keys "nst" and "ewt" match what loadTableData reads back into tricksTaken[0] and
            // tricksTaken[1].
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
        else
        {
            //Explanations and Interpretations
            SFSArray interpretations = SFSArray.newInstance();
            for (i = 0; i < 4; i++)
            {
                SFSObject obj_int = SFSObject.newInstance();
                obj_int.putUtfString("cn", playerHands[i].convetion);
                obj_int.putUtfString("ci", playerHands[i].explanation);
                interpretations.addSFSObject(obj_int);
            }
            obj.putSFSArray("i", interpretations);
        }

        sfsClient.send(new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
    }

    public void sendUndoCall(int nc)
    {
        onlinePlayPhase = 0;
        acceptstepback = -1;
        // Queued message 0 on the undo handler is dropped before the undo call goes out.
        handlerUndoProcess.removeMessages(0);
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 2124);
        params.putInt("nc", nc);
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
    }

    public void sendBackToAuctionPhase()
    {
        onlinePlayPhase = 0;
        acceptstepback = -1;
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 2125);
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
    }

    public void sendDummyToTakeOver()
    {
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 3001);
        // The message goes only to the user in the dummy seat. If that user is not in the user
        // manager, nothing is sent.
        User player = sfsClient.getUserManager().getUserById(playerHands[dummy].onlinePID);
        if (player != null)
        {
            ArrayList<User> users = new ArrayList<User>(1);
            users.add(player);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), users));
        }
    }
    public void sendHand(int dealnumber, int dealsource)
    {
        // Only the standalone game or the network host deals. Plain clients return here without
        // changing anything.
        if (!(standAlone || netServer)) return;
        int dn;

        // The scored flags are cleared so the new deal can be scored.
        if (duplicateScore != null)
        {
            duplicateScore.t1scored = false;
            duplicateScore.t2scored = false;
        }

        if (rubberScore != null)
            rubberScore.t1scored = false;

        inDuplicateReplay = false;
        this.dealSource = dealsource;

        // Only deals 1 to BBA.MAX_DEAL are loaded by number. Any other value, including 0 or a
        // negative, loads deal 1.
        if ((dealnumber > 0) && (dealnumber <= BBA.MAX_DEAL))
            dn = loadDealJNI(dealnumber, BBA.BEST_HAND, BBA.DEALER, dealSource, BBA.COMPUTER_CAN_CLAIM);
        else
            dn = loadDealJNI(1, BBA.BEST_HAND, BBA.DEALER, dealSource, BBA.COMPUTER_CAN_CLAIM);

        // A zero result from loadDealJNI leaves all table state and flags untouched, and no
        // broadcast is sent.
        if (dn != 0)
        {
            inScoring = false;
            this.yourTurn = false;
            inBidding = true;
            inPlaying = false;
            T1HTMLcontract = "";
            T2HTMLcontract = "";

            dealNumber = Integer.toString(dn);
            dealer = getDealerJNI();
            vulnerability[0] = isVulnerableJNI(0);
            vulnerability[1] = isVulnerableJNI(1);

            /*Adjust the call list based on the dealer*/
            adjustCalls(dealer);
            // adjustCalls runs first, so the saved game holds the call list for the new dealer.
            saveGame(false);

            if (standAlone)
            {
                Intent intent = new Intent("loadbidding");
                intent.putExtra("reset", true);

                sendBroadcast(intent, null);
                handlerComputerTurn.execute(BBA.DISPLAY_DELAY);
            }
            else if (netServer)
            {
                SFSObject params = new SFSObject();


                params.putInt("mid", 151);
                params.putUtfString("dn", dealNumber);

                params.putBool("nsv", vulnerability[0]);
                params.putBool("ewv", vulnerability[1]);
                params.putInt("dp", dealer);

                // Each key is the seat initial (n, e, s, w) plus the suit letter (c, d, h, s).
                // These follow seat index 0 to 3 and suit index 0 to 3.
                params.putInt("nc", getOriginalHandJNI(0, 0));
                params.putInt("nd", getOriginalHandJNI(0, 1));
                params.putInt("nh", getOriginalHandJNI(0, 2));
                params.putInt("ns", getOriginalHandJNI(0, 3));
                params.putInt("ec", getOriginalHandJNI(1, 0));
                params.putInt("ed", getOriginalHandJNI(1, 1));
                params.putInt("eh", getOriginalHandJNI(1, 2));
                params.putInt("es", getOriginalHandJNI(1, 3));
                params.putInt("sc", getOriginalHandJNI(2, 0));
                params.putInt("sd", getOriginalHandJNI(2, 1));
                params.putInt("sh", getOriginalHandJNI(2, 2));
                params.putInt("ss", getOriginalHandJNI(2, 3));
                params.putInt("wc", getOriginalHandJNI(3, 0));
                params.putInt("wd", getOriginalHandJNI(3, 1));
                params.putInt("wh", getOriginalHandJNI(3, 2));
                params.putInt("ws", getOriginalHandJNI(3, 3));

                sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
            }

        }
    }

    public void sendRestartDeal()
    {
        if (!(standAlone || netServer)) return;
        int dn;

        if (duplicateScore != null)
        {
            duplicateScore.t1scored = false;
            duplicateScore.t2scored = false;
        }

        if (rubberScore != null)
            rubberScore.t1scored = false;

        inDuplicateReplay = false;

        // All-zero arguments are passed here, unlike the BBA defaults used in sendHand. This path
        // does not save the game and sends nothing to other players.
        dn = loadDealJNI(0, 0, 0, 0, BBA.COMPUTER_CAN_CLAIM);
        if (dn != 0)
        {
            inScoring = false;
            this.yourTurn = false;
            inBidding = true;
            inPlaying = false;
            T1HTMLcontract = "";
            T2HTMLcontract = "";

            dealNumber = Integer.toString(dn);
            dealer = getDealerJNI();
            vulnerability[0] = isVulnerableJNI(0);
            vulnerability[1] = isVulnerableJNI(1);

            //Adjust the call list based on the dealer
            adjustCalls(dealer);
            if (standAlone)
            {
                Intent intent = new Intent("loadbidding");
                intent.putExtra("reset", true);
                sendBroadcast(intent, null);
                handlerComputerTurn.execute(BBA.DISPLAY_DELAY);
            }
        }else
            sendHand(Integer.parseInt(dealNumber),dealSource);
        
    }

    public void pickAHand(int dealnumber)
    {
        if (!(standAlone || netServer)) return;
        int dn;

        if (duplicateScore != null)
        {
            duplicateScore.t1scored = false;
            duplicateScore.t2scored = false;
        }

        if (rubberScore != null)
            rubberScore.t1scored = false;

        inDuplicateReplay = false;

        dealSource = 0;
        if ((dealnumber > 0) && (dealnumber <= BBA.MAX_DEAL))
            dn = loadDealJNI(dealnumber, BBA.BEST_HAND, BBA.DEALER, dealSource, BBA.COMPUTER_CAN_CLAIM);
        else
            dn = loadDealJNI(BBA.MAX_DEAL, BBA.BEST_HAND, BBA.DEALER, dealSource, BBA.COMPUTER_CAN_CLAIM);

        // The result of the load is not checked. dealNumber becomes "0" when the load returns 0,
        // and the bidding flags are left as they were.
        dealNumber = Integer.toString(dn);
        dealer = getDealerJNI();
        vulnerability[0] = isVulnerableJNI(0);
        vulnerability[1] = isVulnerableJNI(1);

        sendBroadcast(new Intent("loadtable"), null);
    }

    public void showAllHands(boolean showall, boolean perma)
    {
        Intent tintent = new Intent("showall");
        tintent.putExtra("perma", perma);
        tintent.putExtra("show", showall);
        sendBroadcast(tintent, null);
    }

    public void sendBootPlayer(int playerid)
    {
        SFSObject params = SFSObject.newInstance();
        params.putInt("pid", playerid);
        sfsClient.send(new ExtensionRequest("bootplayer", params));
    }

    public void sendAddBuddy(String playername)
    {
        SFSObject params = new SFSObject();
        params.putUtfString("buddy", playername);
        sfsClient.send(new ExtensionRequest("addbuddy", params));
    }

    public void sendRemoveBuddy(String playername)
    {


        sfsClient.send(new RemoveBuddyRequest(playername));
    }

    public void sendBlockBuddy(String playername)
    {
        SFSObject params = new SFSObject();
        params.putUtfString("buddy", playername);
        sfsClient.send(new ExtensionRequest("blockbuddy", params));
    }

    public void sendUnBlockBuddy(String playername)
    {

        sfsClient.send(new BlockBuddyRequest(playername, false));
    }

    public void sendMessageBuddy(String playername, String message)
    {

        SFSObject params = new SFSObject();
        params.putUtfString("m", message);

        Buddy buddy = sfsClient.getBuddyManager().getBuddyByName(playername);
        if (buddy != null)
        {
            sfsClient.send(new BuddyMessageRequest(message, buddy, params));

            //Add message to buddy
            params.putUtfString("p", sfsClient.getMySelf().getName());
            // The local copy of the message carries the sender name in "p". It is appended to the
            // buddy's "msgs" list, and that list is created on the first message.
            if (buddy.containsVariable("msgs"))
            {
                buddy.getVariable("msgs").getSFSArrayValue().addSFSObject(params);
            } else
            {
                SFSArray t = SFSArray.newInstance();
                t.addSFSObject(params);
                buddy.setVariable(new SFSBuddyVariable("msgs", t, 6));
            }

            Intent intent = new Intent("bmessage");
            intent.putExtra("buddy", playername);
            sendBroadcast(intent, null);
        }
    }


    public void findUser(String criteria, boolean showplayerspanel)
    {
        // Criteria shorter than 4 characters are ignored. Otherwise an exact name match is
        // requested, with at most 1 result.
        if (criteria.length() < 4) return; //not enough search criteria
        MatchExpression exp = new MatchExpression("nn", StringMatch.EQUALS, criteria);
        sfsClient.send(new FindUsersRequest(exp, null, (short) 1));
    }

    public void findUsers(String criteria, boolean showplayerspanel)
    {
        // Any substring is matched here, with no minimum length and at most 20 results.
        MatchExpression exp = new MatchExpression("nn", StringMatch.CONTAINS, criteria);
        sfsClient.send(new FindUsersRequest(exp, null, (short) 20));
    }





    public boolean isInPlayerOriginalHand(int seat, int suit, int rank)
    {
        boolean result = false;
        // Plain clients test their local bitmasks, and the standalone game or host asks the native
        // engine. The rank is a bit tested against the suit's mask.
        if (!(standAlone || netServer))
        {
            int thand = playerHands[seat].originalCards[suit];
            result = ((rank & thand) != 0);
        } else
            result = isInOriginalHandJNI(seat, suit, rank);
        return result;
    }

    public boolean isInPlayerCurrentHand(int seat, int suit, int rank)
    {
        boolean result = false;
        if (!(standAlone || netServer))
        {
            int thand = playerHands[seat].currentCards[suit];
            result = ((rank & thand) != 0);
        } else
            result = isInCurrentHandJNI(seat, suit, rank);
        return result;
    }

    private int onlinePlayPhase;
    private int acceptstepback;
    private boolean isThisTheLeadToTrick;
    private boolean canGoToNextTrick;

    private SFSObject pedingTabledata;
    public int dealer = 0;
    public int declarer = 0;
    public int dummy = 0;
    public boolean inScoring;
    public boolean inDuplicateReplay;
    public int numberOfPlaysToTrick = 0;
    public int currentplayer = -1;

    public String T1contract;
    public String T2contract;
    public String T1HTMLcontract;
    public String T2HTMLcontract;


    public int numberOfTricks = 0;
    /**
     * Index 0 is North-South ("nsv") and index 1 is East-West ("ewv").
     */
    public boolean[] vulnerability = new boolean[2];
    /**
     * Index 0 counts North-South tricks ("nst") and index 1 counts East-West tricks ("ewt").
     */
    public int[] tricksTaken = new int[2];

    /**
     * pedingTabledata must be set before this is called, and the "oh", "calls" and "i" keys are
     * required. The "i" array needs at least 4 entries. Any failure is rethrown wrapped in a new
     * Exception, so the cause is in getCause.
     */
    public boolean loadTableData() throws Exception
    {
        try
        {
            reset();
            SFSObject s_command = pedingTabledata;
            T1HTMLcontract = "";
            T2HTMLcontract = "";
            T1contract = "";
            T2contract =  "";

            if (s_command.containsKey("dn"))
                dealNumber = s_command.getUtfString("dn");
            else
                dealNumber = "";

            if (s_command.containsKey("st"))
                tour_scoringmethod = s_command.getInt("st");

            // The score JSON is chosen by scoring_Method, not by the "st" value just read. Methods
            // other than 1 and 2 leave both score objects untouched.
            switch (scoring_Method)
            {
                case 1:
                {
                    Gson gson = new Gson();
                    rubberScore = gson.fromJson(s_command.getUtfString("score"), RubberScore.class);
                    break;
                }
                case 2:
                {
                    Gson gson = new Gson();
                    duplicateScore = gson.fromJson(s_command.getUtfString("score"), DuplicateScore.class);
                    break;
                }
            }

            SFSObject tobject;
            SFSArray tarray;
            int i;

            tobject = (SFSObject) s_command.getSFSObject("oh");
            vulnerability[0] = tobject.getBool("nsv");
            vulnerability[1] = tobject.getBool("ewv");
            dealer = tobject.getInt("dp");
            setOriginalHand(tobject);

            tarray = (SFSArray) s_command.getSFSArray("calls");
            // Every call is parsed into both call histories.
            for (i = 0; i < tarray.size(); i++) {
                calls.addElement(Calls.getCall(tarray.getInt(i)));
                callsT1.addElement(Calls.getCall(tarray.getInt(i)));
            }

            tarray = (SFSArray) s_command.getSFSArray("i");
            for (i = 0; i < 4; i++) {
                if (tarray.getSFSObject(i).containsKey("cn"))
                    playerHands[i].convetion = tarray.getSFSObject(i).getUtfString("cn");
                if (tarray.getSFSObject(i).containsKey("ci"))
                    playerHands[i].explanation = tarray.getSFSObject(i).getUtfString("ci");
            }


            // Without "contract" the table is still in bidding, and the contract strings stay
            // empty.
            if (s_command.containsKey("contract")) {
                tobject = (SFSObject) s_command.getSFSObject("contract");
                setSuitOrder(tobject.getInt("t"));
                T1HTMLcontract = tobject.getUtfString("c");
                declarer = tobject.getInt("d");
                dummy = tobject.getInt("dh");

                if (s_command.containsKey("tricks")) {
                    tarray = (SFSArray) s_command.getSFSArray("tricks");
                    for (i = 0; i < 4; i++) //Each Player
                    {
                        tobject = (SFSObject) tarray.getSFSObject(i);
                        SFSArray larray = (SFSArray) tobject.getSFSArray("c");
                        for (int j = 0; j < larray.size(); j++) //Each Play in a trick
                        {
                            // The cards are written from index 0, one slot per entry in "c".
                            playerHands[i].trickCardTags[j] = larray.getInt(j);
                        }
                        playerHands[i].trickLeadMap = tobject.getInt("m");
                    }
                }

                // "as" means the deal has reached scoring, so the play state in "ch" is not read.
                if (s_command.containsKey("as")) {
                    inScoring = true;
                    Intent intent = new Intent("loadscore");
                    sendBroadcast(intent, null);
                } else {

                    if (s_command.containsKey("sp")) {
                        currentplayer = s_command.getInt("sp");
                    }
                    // "ch" means play has started. Without it the table goes back to bidding, with
                    // the contract string attached.
                    if (s_command.containsKey("ch")) {
                        inBidding = false;
                        tobject = (SFSObject) s_command.getSFSObject("ch");
                        setCurrentHand(tobject);

                        numberOfPlaysToTrick = tobject.getInt("np");
                        numberOfTricks = tobject.getInt("nt");
                        tricksTaken[0] = tobject.getInt("nst");
                        tricksTaken[1] = tobject.getInt("ewt");

                        // Every case except no trick and no card played counts as a lead in
                        // progress. For example, nt=0 and np=0 gives false, nt=0 and np=2 gives
                        // true, and nt=3 and np=0 gives true.
                        if (((numberOfTricks == 0) && (numberOfPlaysToTrick > 0)) || (numberOfTricks > 0))
                            isThisTheLeadToTrick = true;
                        else
                            isThisTheLeadToTrick = false;

                        // This only ever clears the flag. In every other case canGoToNextTrick
                        // keeps whatever value it held before this load.
                        if ((numberOfTricks > 0) && (numberOfPlaysToTrick == 0))
                            canGoToNextTrick = false;

                        Intent intent = new Intent("loadplay");
                        intent.putExtra("cp", currentplayer);
                        intent.putExtra("reload", true);

                        if ((numberOfTricks > 0) && (numberOfPlaysToTrick == 0))
                            intent.putExtra("nt", numberOfTricks);
                        else
                            intent.putExtra("nt", numberOfTricks); //Zero base

                        if (numberOfPlaysToTrick > 0)
                        {
                            intent.putExtra("dummy", true);
                            if (dummy == mySeatID)
                                intent.putExtra("declarer", true);
                        }

                        intent.putExtra("contract", T1HTMLcontract);
                        sendBroadcast(intent, null);
                    } else {
                        inBidding = true;
                        Intent intent = new Intent("loadbidding");
                        intent.putExtra("contract", T1HTMLcontract);
                        sendBroadcast(intent, null);
                    }
                    // The pending data is cleared only on this path. After an "as" load, or a load
                    // with no "contract", pedingTabledata stays set and can be loaded again.
                    pedingTabledata = null;
                }
            } else {
                inBidding = true;
                Intent intent = new Intent("loadbidding");
                sendBroadcast(intent, null);
            }

            return true;
        }
        catch (Exception e)
        {
            throw new Exception(e);
        }

    }
}
