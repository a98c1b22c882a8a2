package com.solnolor.abridgebaron;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;
import com.solnolor.abridgebaron.res.ChatMessage;
import com.solnolor.abridgebaron.res.Game;
import com.solnolor.abridgebaron.res.Hand;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSBuddy;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSBuddyVariable;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;

// Network service: handles SmartFox client events for online bridge tables.
public class NetworkProtocol extends Service implements IEventListener {
    public ComputerTurnHandler handlerComputerTurn = new ComputerTurnHandler();
    public KeepAliveHandler handlerKeepAlive = new KeepAliveHandler();
    public SmartFox sfsClient = null;

    private String  username = null,
                    password = null;
    /**
     * Index order is N, E, S, W, and every seat ID in this class indexes this array.
     */
    public Hand[]   playerHands = {new Hand("North"),new Hand("East"),new Hand("South"),new Hand("West")};
    public int      declarer = 0,
                    dummy = 0;

    public Vector<ChatMessage> tmessages; //Table Messages
    public HashMap<String,User> usersByName;
    public HashMap<Integer, User> usersByID;
    public Game myOnlineGame; //Current Game Information
    /**
     * Index into playerHands, or -1 after a failed room join.
     */
    public int      mySeatID;
    public int      myRoomID;
    public ArrayList<User>   myRoomOwner;
    public boolean  inDuplicateReplay;
    /**
     * netServer is set on the host of the table and netClient on a guest. Event handling branches
     * on these.
     */
    public boolean  netServer,
                    netClient;
    private boolean keepalive;

    // Called when events occur
    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        SFSObject s_command = null;

        if (event.getType().equalsIgnoreCase("objectMessage")) {
            // Any object message counts as traffic from the server. In this class the flag is only
            // ever set to true here.
            keepalive = true;
            s_command = (SFSObject) event.getArguments().get("message");
            process_ObjectMessage(s_command);
        }
        else if(event.getType().equalsIgnoreCase("connection")) {
            if(event.getArguments().get("success").equals(true)) {
                // A null password means the user is not logged in yet, so the lobby opens with the
                // login form. Otherwise the stored credentials log in again automatically.
                if (password == null) {
                    Intent intent = new Intent("openlobby");
                    intent.putExtra("login", true);
                    sendBroadcast(intent, null);
                }
                else {
                    loginToServer(username, password, true);
                }
            }
        }
        else if (event.getType().equalsIgnoreCase("connectionLost")) {
            // The connection-error popup is shown only when the user was logged in with
            // credentials.
            if (password != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("com.solnolor.bridgebaron.popup");
                intent.putExtra("action", 4);
                intent.putExtra("t", "Internet");
                intent.putExtra("m", "Connection Error");
                intent.putExtra("cb", "Close");
                intent.putExtra("ob", "Connect");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        else if (event.getType().equalsIgnoreCase("login")) {
            authenticate();

            Intent intent = new Intent("openlobby");
            sendBroadcast(intent, null);

            // The buddy list is requested only after the lobby broadcast has been sent.
            sfsClient.send(new InitBuddyListRequest());
            // Keep-alive starts only after a successful login. It is scheduled 30000 ms (30 s)
            // out.
            handlerKeepAlive.execute(30000L);
        }
        else if (event.getType().equalsIgnoreCase("loginError")) {
            // Clear the rejected password so that the next "connection" event opens the login form
            // instead of retrying the same credentials.
            password = null;
            Intent intent = new Intent("openlobby");
            intent.putExtra("login", true);
            sendBroadcast(intent, null);
            sendOrderedBroadcast(new Intent(event.getType()), null);
        }
        else if(event.getType().equalsIgnoreCase("roomJoin")) {
            // mySeatID must already be 0..3 here. It is -1 after a roomJoinError, which would not
            // index playerHands.
            playerHands[mySeatID].onlinePID = sfsClient.getMySelf().getId();
            // Index order 0..3 is N, E, S, W, matching how playerHands is built. The seat labels
            // come from the room variables "nsn", "esn", "ssn" and "wsn".
            playerHands[0].setLabel("N",sfsClient.getLastJoinedRoom().getVariable("nsn").getStringValue());
            playerHands[1].setLabel("E",sfsClient.getLastJoinedRoom().getVariable("esn").getStringValue());
            playerHands[2].setLabel("S",sfsClient.getLastJoinedRoom().getVariable("ssn").getStringValue());
            playerHands[3].setLabel("W",sfsClient.getLastJoinedRoom().getVariable("wsn").getStringValue());

            if(netServer) {
                myRoomOwner.add(sfsClient.getMySelf());

                Random rand = new Random();

                // The deal number is drawn from 1..BBA.MAX_DEAL inclusive. Practice tables pick
                // the hand locally, while other tables send it, with mode 4 only for slam-only
                // tables using scoring method 2.
                if(myOnlineGame.practice)
                    pickAHand(rand.nextInt(BBA.MAX_DEAL)+1);
                else if(myOnlineGame.slamonly && myOnlineGame.scoringmethod == 2 )
                    sendHand(rand.nextInt(BBA.MAX_DEAL)+1,4);
                else
                    sendHand(rand.nextInt(BBA.MAX_DEAL)+1,0);

                sendBroadcast(new Intent("loadtable"), null);
            }
            else {

                // Reset first, because a guest rebuilds all game state from the joined room's
                // variables below.
                reset();
                // The global scoring method and myOnlineGame.scoringmethod are both read from the
                // room variable "gt" and must agree.
                BBA.SCORING_METHOD = sfsClient.getLastJoinedRoom().getVariable("gt").getIntValue();

                int ownerID = ((Room)event.getArguments().get("room")).getVariable("owner").getIntValue();
                myRoomOwner.add(sfsClient.getUserManager().getUserById(ownerID));
                // The room owner always sits at index 2 (South). userEnterRoom skips seat 2 for
                // the same reason, and a guest closes the table when seat 2 leaves.
                playerHands[2].onlinePID = ownerID;

                // This replaces any previous Game object, so every field it needs is filled from
                // the room right after.
                myOnlineGame = new Game(((Room)event.getArguments().get("room")).getName());

                myOnlineGame.nsa = sfsClient.getLastJoinedRoom().getVariable("nsa").getBoolValue();
                myOnlineGame.esa = sfsClient.getLastJoinedRoom().getVariable("esa").getBoolValue();
                myOnlineGame.ssa = sfsClient.getLastJoinedRoom().getVariable("ssa").getBoolValue();
                myOnlineGame.wsa = sfsClient.getLastJoinedRoom().getVariable("wsa").getBoolValue();
                myOnlineGame.practice = sfsClient.getLastJoinedRoom().getVariable("pr").getBoolValue();
                myOnlineGame.scoringmethod = sfsClient.getLastJoinedRoom().getVariable("gt").getIntValue();
                myOnlineGame.skilllevel = sfsClient.getLastJoinedRoom().getVariable("sl").getIntValue();
                myOnlineGame.nscc = sfsClient.getLastJoinedRoom().getVariable("nsccfn").getStringValue();
                myOnlineGame.ewcc = sfsClient.getLastJoinedRoom().getVariable("ewccfn").getStringValue();
                myOnlineGame.slamonly = sfsClient.getLastJoinedRoom().getVariable("slam").getBoolValue();
            }
            // Toast must be shown from a Looper thread, so it is posted to the main looper instead
            // of being shown from inside dispatch.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),"Loading Bridge Table", Toast.LENGTH_SHORT).show();
                }
            });
        }
        else if (event.getType().equalsIgnoreCase("roomJoinError")) {
            // -1 marks that no seat and no room are held after a failed join.
            mySeatID = -1;
            myRoomID = -1;
        }
        else if (event.getType().equals("userEnterRoom")) {
            SFSUser user = (SFSUser) event.getArguments().get("user");
            if(netServer) {
                //Deal with player getting ready to seat in my game
                int seat = user.getVariable("sid").getIntValue();
                // Seat 2 belongs to the host and is never handed to a joining player. The bounds
                // check also guards the playerHands index against an out-of-range "sid".
                if(seat != 2 && seat >= 0 && seat < playerHands.length) {
                    playerHands[user.getVariable("sid").getIntValue()].onlinePID = user.getId();
                    // Cancel any pending computer move before the seat turns human, so the
                    // computer does not play for the arriving player. The hand in progress is sent
                    // next, and computer turns resume 10 ms later once the new seat is marked
                    // human.
                    handlerComputerTurn.removeMessages(0);
                    setPermanentHumanPlayerJNI(user.getVariable("sid").getIntValue(), inDuplicateReplay);
                    sendHandInProgress(user);
                    try {
                        // Sound is optional, so any failure here is swallowed. MediaPlayer.create
                        // returns null on failure, and the resulting exception is caught. The
                        // player releases itself when playback completes.
                        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.ping);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {

                    }
                    handlerComputerTurn.execute(10L);
                }
            }
            else {
                try {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.ping);
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer	mp) {
                            mp.release();
                        }
                    });
                } catch (Exception e) {

                }
            }
        }
        else if (event.getType().equals("userExitRoom")) {
            try {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.pop);
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer	mp) {
                         mp.release();
                    }
                });
            } catch (Exception e) {

            }

            User user = (User) event.getArguments().get("user");
            if(netServer) {
                // When the declarer leaves, play is handed to the dummy.
                if (user.getVariable("sid").getIntValue() == declarer)
                    sendDummyToTakeOver();
                //If the exiting player is the currentPlayer (and not dummy), switch the player to computer
                if (user.getVariable("sid").getIntValue() != dummy && user.getVariable("sid").getIntValue() == getcurrentPlayerJNI()) {
                    setPermanentComputerPlayerJNI(user.getVariable("sid").getIntValue());
                    // The computer takes over the seat and its move is triggered after 1 ms.
                    handlerComputerTurn.execute(1L);
                }
            }
            else {
                // Only a guest reacts here. The host's seat leaving ends the table for everyone
                // else.
                if (netClient && user.getVariable("sid").getIntValue() == 2) {
                    sendBroadcast(new Intent("closetable"));
                }
            }
        }
        else if (event.getType().equals("userCountChange")) {
            sendBroadcast(new Intent("UPDATE_PNAMES"));
        }
        else if (event.getType().equals("roomVariablesUpdate")) {
            if (sfsClient.getLastJoinedRoom() != null) {
                playerHands[0].setLabel("N", sfsClient.getLastJoinedRoom().getVariable("nsn").getStringValue());
                playerHands[1].setLabel("E", sfsClient.getLastJoinedRoom().getVariable("esn").getStringValue());
                playerHands[2].setLabel("S", sfsClient.getLastJoinedRoom().getVariable("ssn").getStringValue());
                playerHands[3].setLabel("W", sfsClient.getLastJoinedRoom().getVariable("wsn").getStringValue());
            }
            sendBroadcast(new Intent("UPDATE_PNAMES"));
        }
        else if (event.getType().equals("roomGroupSubscribe")) {
            sendBroadcast(new Intent("UPDATE_PNAMES"));
        }
        else if ((event.getType().equals("roomAdd"))) {
            sendBroadcast(new Intent("UPDATE_PNAMES"));
        }
        else if (event.getType().equals("roomRemove")) {
            sendBroadcast(new Intent("UPDATE_PNAMES"));
        }
        else if(event.getType().equals("publicMessage")) {
            Intent intent = new Intent("showchat");
            // The sender's seat ID, not their name, tells the table where to show the bubble. The
            // name is kept in tmessages.
            intent.putExtra("p", ((User) event.getArguments().get("sender")).getVariable("sid").getIntValue());
            intent.putExtra("m", event.getArguments().get("message").toString());
            sendBroadcast(intent, null);
            tmessages.addElement(new ChatMessage(((User)event.getArguments().get("sender")).getName(),
                    event.getArguments().get("message").toString()));
        }
        else if (event.getType().equals("userFindResult")) {
            Iterator<User> itr = ((ArrayList<User>)event.getArguments().get("users")).iterator();
            while (itr.hasNext()) {
                User testu = itr.next();
                // Results are cached by name and by ID. A later search overwrites entries with the
                // same key.
                usersByName.put(testu.getName(),testu);
                usersByID.put(new Integer(testu.getId()), testu);
            }

            Intent intent = new Intent("findplayers");
            // A player name is attached only when the search found exactly one user.
            if (((ArrayList<User>) event.getArguments().get("users")).size() == 1) {
                intent.putExtra("playername", ((ArrayList<User>) event.getArguments().get("users")).get(0).getName());
            }
            sendBroadcast(intent, null);
        }
        else if (event.getType().equals("buddyAdd") || event.getType().equals("buddyBlock") || event.getType().equals("buddyRemove") ||
            event.getType().equals("buddyVariablesUpdate")) {
            Intent intent = new Intent("findplayers");
            intent.putExtra("playername", ((Buddy) event.getArguments().get("buddy")).getName());
            sendBroadcast(intent, null);
        }
        else if(event.getType().equals("buddyOnlineStateChange")) {
            Intent intent = new Intent("findplayers");
            sendBroadcast(intent, null);
        }
        else if(event.getType().equals("buddyMessage")) {
            final SFSBuddy buddy = (SFSBuddy) event.getArguments().get("buddy");
            final SFSObject params = (SFSObject) event.getArguments().get("data");
            if (buddy != null) {
                // The sender's name is stored under "p" before the message is kept. The buddy's
                // "msgs" array is created on the first message and appended to afterwards.
                params.putUtfString("p", buddy.getName());
                if (buddy.containsVariable("msgs")) {
                    buddy.getVariable("msgs").getSFSArrayValue().addSFSObject(params);
                }
                else {
                    SFSArray t = SFSArray.newInstance();
                    t.addSFSObject(params);
                    buddy.setVariable(new SFSBuddyVariable("msgs",t,6));
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), buddy.getName() + ":\n" + params.getUtfString("m"), Toast.LENGTH_LONG).show();
                    }
                });
                Intent intent = new Intent("bmessage");
                intent.putExtra("buddy", buddy.getName());
                sendBroadcast(intent, null);
            }
        }
        else if(event.getType().equals("adminMessage")) {
            // Admin messages are not handled here
        }
    }

    /**
     * Returns null for a name that no userFindResult has cached.
     */
    public User getUserByName(String name) {
        return usersByName.get(name);
    }

    /**
     * Returns null for an ID that no userFindResult has cached.
     */
    public User getUserByID(int id) {
        return usersByID.get(new Integer(id));
    }

    private void process_AdminMessage(SFSObject s_command, String message) {
        // Message IDs 200 and 201 both open the same server-message popup, and any other ID is
        // ignored.
        switch(s_command.getInt("mid")) {
            case 200: {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("com.solnolor.bridgebaron.popup");
                intent.putExtra("t", "Server message");
                intent.putExtra("m", message);
                intent.putExtra("eb", "Connect");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            case 201: {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("com.solnolor.bridgebaron.popup");
                intent.putExtra("t", "Server message");
                intent.putExtra("m", message);
                intent.putExtra("eb", "Connect");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
