/*
 * Runs a bridge game as an Android bound service, either alone on the device against the native
 * engine or at an online SmartFox table as host or guest. onStartCommand and createGame pick the
 * mode. Standalone play and the host drive the engine through the JNI methods, while a guest sends
 * requests to the table owner and mirrors the state carried by the numbered "mid" object messages
 * that process_ObjectMessage decodes. Engine steps are spaced out by delayed Handler messages
 * (computer turn, trick clear, claim, undo, keep-alive), and each handler cancels the steps that
 * must not run at the same time; computerTurn reads the engine status and routes to bidding,
 * playing or scoring. Results reach the screens as broadcast intents and popup activities, and all
 * game state sits in public fields shared by the engine path, the network path and the activities
 * bound through NP_Binder.
 */
package com.solnolor.abridgebaron;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;
import com.solnolor.abridgebaron.res.COMMAND;
import com.solnolor.abridgebaron.res.ChatMessage;
import com.solnolor.abridgebaron.res.DuplicateScore;
import com.solnolor.abridgebaron.res.ENGINE_STATE;
import com.solnolor.abridgebaron.res.Game;
import com.solnolor.abridgebaron.res.Hand;
import com.solnolor.abridgebaron.res.RubberScore;
import com.solnolor.abridgebaron.res.oCall;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.User;
import android.media.MediaPlayer;
import android.os.Looper;
import com.google.gson.Gson;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.solnolor.abridgebaron.res.Calls;
import com.solnolor.abridgebaron.res.CardDeck;
import java.util.Iterator;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSBuddy;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.invitation.SFSInvitation;
import sfs2x.client.entities.match.MatchExpression;
import sfs2x.client.entities.match.StringMatch;
import sfs2x.client.entities.variables.SFSBuddyVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.FindUsersRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.ObjectMessageRequest;
import sfs2x.client.requests.PublicMessageRequest;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.BuddyMessageRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

/**
 * Implements IEventListener so inilizeSFSClient can register this one object for every SmartFox
 * event type it listens to; activities reach the same instance through NP_Binder and read its
 * public fields directly.
 */
public class NetworkProtocol extends Service implements IEventListener {

	//Broadcast Intent Constants
	public static final String UPDATE_MESSAGE = "bmessage";
	/**
	 * Receivers filter on these action strings. dispatch and process_ObjectMessage often build
	 * their intents from the same literal text ("openlobby", "loadtable", "UPDATE_PNAMES") instead
	 * of the constants, so a value changed here has to be changed in those literals too.
	 */
	public static final String UPDATE_PNAMES = "UPDATE_PNAMES";
	public static final String OPEN_LOBBY = "openlobby";
	public static final String FIND_RESULT = "findplayers";
	public static final String LOAD_TABLE = "loadtable";
	public static final String LOAD_BIDDING = "loadbidding";
	public static final String LOAD_PLAY = "loadplay";
	public static final String LOAD_SCORE = "loadscore";
	public static final String LOAD_REVIEW = "loadreview";
	public static final String LOAD_INTERP = "loadinterp";
	public static final String LOAD_HINT = "loadhint";
	public static final String SHOW_ALL = "showall";
	public static final String CLOSE_TABLE = "closetable";
	public static final String CLOSE_DIALOG_ACTIVITY = "closedialog";
	public static final String SHOW_CHAT = "showchat";
	/**
	 * Scoring method codes. They are passed to setScoringMethodJNI, compared with
	 * BBA.SCORING_METHOD and sent as the room variable gt; the score switches in this class only
	 * handle 1 and 2.
	 */
	public static final int RUBBER = 1;
	public static final int DUPLICATE = 2;
	public static final int TOURNAMENTS = 3;
	
	//Server Communication Constants
	private static final String SERVER_ADDRESS = "onlineplay.example";
	/**
	 * The zone goes into every LoginRequest, and the port is used with the server host in
	 * connectToServer.
	 */
	private static final String SFS_ZONE = "SocialBridgeTables";
	private static final int SERVER_SOCKET = 9933;
	
	//User Action Constants
	public final static int ACTION_CLAIM = 0;
	/**
	 * Popup action codes: the claim, undo, claim calculation and connection popups built in this
	 * class each carry one of these in their action extra so the popup can tell which prompt it is
	 * showing.
	 */
	public final static int ACTION_UNDO = 1;
	public final static int ACTION_WHATTOCLAIM = 2;
	
	public final static int ACTION_CONNECT = 4;
	public final static int ACTION_RATE = 5;
	public final static int ACTION_PURCHASE = 6;

	// Short device id built from the lengths of the device's build properties
	public static final String DEVIDSHORT = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
			+ Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
			+ Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
			+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
			+ Build.TYPE.length() % 10 + Build.USER.length() % 10;
	
	private HttpClient connector;
	
	//Protocol Handlers
	public ComputerTurnHandler handlerComputerTurn = new ComputerTurnHandler();
	/**
	 * One handler per delayed step. They are built as fields while the service is constructed on
	 * the main thread, so their messages run on the main looper. Each execute replaces its own
	 * pending message, and several also cancel other handlers' pending messages, so the newest
	 * scheduled step is the one that runs.
	 */
	public ClearTrickHandler handlerClearTrick = new ClearTrickHandler();
	public ConnectToServerHandler handlerConnectToServer = new ConnectToServerHandler();
	public ClaimProcessHandler handlerClaimProcess = new ClaimProcessHandler();
	public UndoProcessHandler handlerUndoProcess = new UndoProcessHandler();
	public KeepAliveHandler handlerKeepAlive = new KeepAliveHandler();
	public ProcessTableDataHandler handlerProcessTableData = new ProcessTableDataHandler();
	
	//SFS Objects
	public SmartFox sfsClient = null;
	/**
	 * The credentials are kept after login so the connection event and connectToServer can log in
	 * again on their own; a null password means there is nothing to restore, and those paths open
	 * the login screen instead.
	 */
	private String username = null;
	private String password = null;

	//Game Objects
	public int scoring_Method=BBA.SCORING_METHOD;
	/**
	 * Deal number as text. An empty string means no deal at the table: reset and a 150 message
	 * without dn leave it so, and the preference listener and loadGame test for that before
	 * calling Integer.parseInt.
	 */
	public String dealNumber="1";
	/**
	 * Indexed by seat 0..3 in the order North, East, South, West, the same order used by the seat
	 * letters of the hand keys (n, e, s, w) and by the seat argument of getOriginalHandJNI and
	 * getCurrentHandJNI.
	 */
	public Hand playerHands[] = {new Hand("North"),new Hand("East"),new Hand("South"),new Hand("West") };
	public String playerNames[] = {"North","East","South","West"};
	/**
	 * Auction shown on screen. adjustCalls starts it with INVALID_BID pads according to the dealer
	 * (dealer 0 one pad, 1 two, 2 three, 3 none), which lines the first call up under a row that
	 * begins with seat 3, and a trailing 266 entry may sit at the end while the auction continues.
	 */
	public Vector<oCall>calls = new Vector<oCall>(4);
	/**
	 * In duplicate, callsT1 keeps the first table's auction and callsT2 the replay's; addCall and
	 * the 1300 handler write one or the other according to inDuplicateReplay, while calls always
	 * follows the auction in progress.
	 */
	public Vector<oCall>callsT1 = new Vector<oCall>(4);
	public Vector<oCall>callsT2 = new Vector<oCall>(4);
	/**
	 * Thirteen slots, one per trick, with -1 for a trick whose leader or winner is not yet known.
	 * The T1 and T2 copies split the first table from the duplicate replay, as the call lists do,
	 * and the undo paths clear them from the trick after the current one onward.
	 */
	public int trickLeaders[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int trickWinners[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int trickLeadersT1[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int trickWinnersT1[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int trickLeadersT2[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int trickWinnersT2[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	/**
	 * Index 0 is North-South and 1 is East-West, matching isVulnerableJNI(0/1) and the nsv/ewv
	 * message keys.
	 */
	public boolean vulnerability[]=new boolean[2];
	/**
	 * Tricks won so far by each pair, index 0 North-South and 1 East-West as in the nst/ewt keys;
	 * the 2114 handler adds both to decide whether a claim may be offered yet.
	 */
	public int tricksTaken[]=new int[2];
	public int trickleader=0;
	public int dealer=0;
	public int declarer=0;
	public int dummy=0;
	/**
	 * -1 until a seat is to act; reset puts it back to -1, and the engine result arrays, sid and
	 * cp message keys set it during the hand.
	 */
	public int currentplayer=-1;
	public int currentCotract=0;
	public int trumpsuit=0;
	/**
	 * The lowest bid allowed and whether double or redouble is legal, copied from the engine in
	 * timeToBid or from the minc, ld and lr keys of a 1301 message, for the bidding screen to
	 * enable its buttons.
	 */
	public int minimumbid=0;
	public boolean legalDouble=false;
	public boolean legalReDouble=false;
	/**
	 * Cards played to the current trick and tricks completed, as the engine reports them after
	 * each play. A value of 0 here together with numberOfTricks above 0 means a trick has just
	 * been completed, the case showPlay, addPlay and the 2100 handler test to file the card under
	 * the previous trick.
	 */
	public int numberOfPlaysToTrick=0;
	public int numberOfTricks=0;
	/**
	 * Filled by the claim calculation (humanCanClaimJNI in standalone play or the nt key of a 2115
	 * reply) and sent back as nt in the 2116 claim.
	 */
	public int numberOfTricksToClaim=0;
	/**
	 * Display order of the four suits. setSuitOrder rewrites it so the trump suit comes first;
	 * 3,2,0,1 is the order used for any value other than 0, 1 or 2, including the 4 passed when
	 * the contract is cleared.
	 */
	public int suitorder[]={3,2,0,1};

	/**
	 * Set only from the st key of table data and cleared by reset; the score parsing in
	 * loadTableData does not read it.
	 */
	public int tour_scoringmethod=0;
	/**
	 * Contract text for the first table (T1) and the duplicate replay (T2). The HTML form goes to
	 * the screens and into messages, the plain form to RubberScore.updateContract, and scoring
	 * appends the engine's score text to both forms.
	 */
	public String T1HTMLcontract="";
	public String T2HTMLcontract="";
	public String T1contract="";
	public String T2contract="";

	//Scoring Objects
	public DuplicateScore duplicateScore=null;
	public RubberScore rubberScore=null;

	/**
	 * Room chat history: publicMessage events append to it and reset empties it.
	 */
	public Vector<ChatMessage> tmessages = new Vector<ChatMessage>(0);

	//User Objects
	public HashMap<String, User> usersByName = new HashMap<String, User>();
	/**
	 * Filled from userFindResult events only; entries are added or overwritten but not removed,
	 * and getUserByName and getUserByID read them.
	 */
	public HashMap<Integer, User> usersByID = new HashMap<Integer, User>();
	/**
	 * Table settings. createGame sets them on the host and roomJoin rebuilds them from room
	 * variables for a guest; standalone play leaves the field as it was.
	 */
	public Game myOnlineGame = null;
	/**
	 * -1 until a seat is chosen. Standalone play and the host sit South, a guest takes the seat
	 * given to joinGame, and roomJoinError sets it back to -1. roomJoin indexes playerHands with
	 * it, so it must be 0..3 by then.
	 */
	public int mySeatID = -1;
	public int myRoomID = -1;
	/**
	 * Recipient list for every request a guest sends: each ObjectMessageRequest built in the send
	 * methods goes only to the users here. roomJoin adds one user per join and leaveGame clears
	 * it.
	 */
	public ArrayList<User> myRoomOwner = new ArrayList<User>(1);

	//Protocol Settings Objects
	public boolean inBidding=true;
	public boolean inScoring=false;
	public boolean inPlaying=false;
	public boolean yourTurn=false;
	public boolean inDuplicateReplay=false;
	/**
	 * Mode flags: standalone, host (netServer, which createGame and onStartCommand also pair with
	 * netClient) or guest (netClient alone). Most methods branch on them in that order, and the
	 * host path both runs the engine and messages the room.
	 */
	public boolean standAlone = true;
	public boolean netServer = false;
	public boolean netClient = false;

	/**
	 * Deal source passed to loadDealJNI and saved with the game. pickAHand forces 0, and roomJoin
	 * deals slam-only duplicate tables with 4 and other online tables with 0.
	 */
	public int dealSource=1;
	/**
	 * True right after the first card of a trick has been recorded, false after any other card.
	 */
	private boolean isThisTheLeadToTrick=false;
	/**
	 * Set when a trick has its fourth card and cleared once the trick is cleared;
	 * sendGoToNextTrick and sendClearTrick act only while it is true. canGoToNextTrickInterupt
	 * saves it while an undo vote is open, so a refused undo can put it back.
	 */
	private boolean canGoToNextTrick=false;
	private boolean canGoToNextTrickInterupt=false;
	private boolean keepalive=true;
	private boolean initialized=false;
	/**
	 * How far the host's hand has gone, used by sendHandInProgress to choose what a newcomer is
	 * sent: 0 auction (sendCall), 1 contract known (sendContract), 2 play started
	 * (sendStartPlayPhase), 3 cards played (sendPlay), 4 scored (the score senders).
	 */
	private int onlinePlayPhase=0;
	/**
	 * Count of 2103 acknowledgements the host still waits for before clearing a trick; showPlay
	 * loads it with the room's user count and -1 means no count is running.
	 */
	private int closetrick=-1;
	/**
	 * Claim arguments saved by sendComputerClaim or sendHumanClaims and handed to processClaimJNI
	 * once the claim goes through.
	 */
	private int parnersCleamingTricks=-1;
	private int numberClaimedTricks=-1;
	/**
	 * Number of online opponents whose claim reply is still awaited: -1 when no claim round is
	 * open, 0 while a round is being set up or after it ended with every acceptance counted.
	 */
	private int acceptclaim=-1;
	/**
	 * Undo vote counter, kept like acceptclaim but for undo requests; -1 means no vote is open.
	 * undorequester is the seat whose last action processUNDO rolls back.
	 */
	private int acceptstepback=-1;
	private int undorequester=-1;
	/**
	 * Table snapshot from message 1, read by loadTableData; it is cleared there once the play or
	 * bidding state has been restored.
	 */
	private SFSObject pedingTabledata=null;
	

	private HttpPost urlPostRequest = null;
	private final String httpaddress = "https://tournaments.example/";
	private String sessionKey = null;

	/**
	 * Created on the first bind and reused, so every bound client gets the same binder and through
	 * it this one service.
	 */
	private IBinder mBinder=null;
	
	//*****Service*****
	public NetworkProtocol() {
	}

	/**
	 * getService hands bound activities this service instance directly, so they call its public
	 * methods and read its fields in the same process.
	 */
	public class NP_Binder extends Binder implements IBinder
	{
		public NetworkProtocol getService() {
			return NetworkProtocol.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		if (mBinder==null) mBinder = new NP_Binder();			
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every mode calls the engine (the preference listener does in all of them), so its
		// library is loaded before any start.
		System.loadLibrary("EngineWrapper");
		// Standalone is the default until onStartCommand or createGame picks another mode, and
		// each hand gets its seat name.
		standAlone=true;
		netServer=false;
		netClient=false;
		playerHands[0].setName("North");
		playerHands[1].setName("East");
		playerHands[2].setName("South");
		playerHands[3].setName("West");
	}

	/**
	 * Copies the asset <convention>.bbp into the app's private files directory under the same
	 * name, 1 KB at a time, replacing any earlier copy. The output file is opened before the
	 * asset, so a missing asset leaves an empty file behind; errors are only printed.
	 */
	private void createCCFile(String convention){

		// Only file.getName() is used below; openFileOutput writes into getFilesDir(), so the
		// result lands at the same path the engine is later given.
		File file = new File(this.getApplicationContext().getFilesDir() + "/" +convention +".bbp");
		// The engine runs in this app, so the file stays private to it.
		try (FileOutputStream filetoWrite = this.getApplicationContext().openFileOutput(file.getName(), Context.MODE_PRIVATE);
			InputStream ccfile = this.getApplicationContext().getAssets().open(convention + ".bbp")) {
			byte[] buffer = new byte[1024];
			int length;
			while((length=ccfile.read(buffer))>0){filetoWrite.write(buffer,0,length);}
		} catch (FileNotFoundException e) {e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();}			
	}

	/**
	 * Chooses the mode from the intent's boolean extras, tested in the order standalone,
	 * netserver, netclient. It returns START_STICKY once the chosen branch, or none, has run
	 * without throwing; an exception anywhere, a null intent included, is swallowed and
	 * START_NOT_STICKY returned.
	 */
	public 	int onStartCommand(Intent intent, int flags, int startID) {
		int returnValue=START_NOT_STICKY;
		try{
			// The preference listener is registered once per service instance; onDestroy
			// unregisters it.
			if(prefs==null) {
				prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
			}
			if(intent.getBooleanExtra("standalone",false)){
				standAlone=true;
				netServer=false;
				netClient=false;
				// The standalone game uses the scoring method this instance holds:
				// BBA.SCORING_METHOD as read at construction, or the last method chosen in the
				// preferences since.
				BBA.SCORING_METHOD=scoring_Method;
				mySeatID=Hand.SOUTH;
				// One Random supplies both the engine's starting deal number and, separately, the
				// first hand picked, so the two numbers can differ.
				Random rand = new Random();
				// The cards the engine is given are copied from the assets first.
				createCCFile(BBA.NS_CONVENTION_CARD);
				createCCFile(BBA.EW_CONVENTION_CARD);
				// A status of 0 means the engine did not start: nothing is dealt and nothing is
				// broadcast, but the method still returns START_STICKY.
				int EngineStatus = initEngineJNI(BBA.SCORING_METHOD, BBA.SKILL_LEVEL,BBA.DOUBLE_DUMMY_CARD_PLAY,
						getApplicationContext().getFilesDir() + "/" + BBA.NS_CONVENTION_CARD + ".bbp",
						getApplicationContext().getFilesDir() + "/" + BBA.EW_CONVENTION_CARD + ".bbp",
						rand.nextInt(BBA.MAX_DEAL)+1,initialized);
				if (EngineStatus!=0){
					initialized=true;
					inBidding=false;
					inPlaying=false;
					inScoring=false;
					inDuplicateReplay=false;
					// With loadgame set, the saved score and deal are restored; if loadGame fails,
					// a random deal in 1..MAX_DEAL is picked instead.
					if(intent.getBooleanExtra("loadgame",false)) 	{				
						if(!loadGame()) pickAHand(rand.nextInt(BBA.MAX_DEAL)+1);	
					}else 	pickAHand(rand.nextInt(BBA.MAX_DEAL)+1);//game pool random number					
					// adjustCalls empties the auction and pads it for the dealer that pickAHand or
					// loadGame has just read from the engine.
					adjustCalls(dealer);
					sendBroadcast(new Intent(UPDATE_PNAMES));					
					Toast.makeText(this, "Loading Bridge Baron!", Toast.LENGTH_LONG).show();
				}
			} else if (intent.getBooleanExtra("netserver",false)){
				// Only the flags are set here; the engine for a hosted table is started by
				// createGame.
				standAlone=false;
				netServer=true;
				netClient=true;
			} else if (intent.getBooleanExtra("netclient",false)){
				// The client is created now, and the connection attempt is queued on the handler
				// 100 ms later instead of being made inline.
				standAlone=false;
				netServer=false;
				netClient=true;
				inilizeSFSClient();
				handlerConnectToServer.execute(100);
			}
			// Reached by all three mode branches and by an intent with none of the extras.
			returnValue = START_STICKY;
		}catch(Exception e){
			//TODO: put proper execption code in here
		}
		return returnValue;
	}

	@Override
	public void onDestroy() {
		// Balances the registration made in the first onStartCommand; prefs is still null if no
		// start command ever ran.
		if(prefs!=null) prefs.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		super.onDestroy();
	}
	
	private boolean authenticate(){
		return true;
	}
	
	public void getDataFrom(String sourcePHP){
		
	}

	/**
	 * SFS Connection Handler
	 */
	public class ConnectToServerHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			connectToServer();
		}
		/**
		 * Each execute drops this handler's pending message 0 before posting a new one, so
		 * repeated calls within the delay collapse into one run after the last delay.
		 */
		public void execute(long time){
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), time);
		}
	}

	/**
	 * SFS Process Table Process Handler
	 */
	public class ProcessTableDataHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Exceptions from loadTableData are printed and dropped here, unlike the direct call
			// in the message 1 handler, which also skips its table broadcast.
			try {loadTableData();} catch (Exception e) {e.printStackTrace();}
		}
		public void execute(long time){
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), time);
		}
	}	

	/**
	 * SFS Send To Next Trick Handler
	 */
	public class ClearTrickHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			sendGoToNextTrick();
		}
		/**
		 * Cancels a pending computer turn first, so the engine does not move on while the finished
		 * trick is still shown. A delay of 10000 ms or more only cancels and posts nothing.
		 */
		public void execute(long time){
			handlerComputerTurn.removeMessages(0);
			this.removeMessages(0);
			if(time<10000)this.sendMessageDelayed(this.obtainMessage(0), time);
		}
	}

	/**
	 * SFS Computers Turn Handler
	 */
	public class ComputerTurnHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			computerTurn();
		}
		/**
		 * The mirror of the trick handler: scheduling a computer turn cancels a pending trick
		 * clear.
		 */
		public void execute(long time){
			this.removeMessages(0);
			handlerClearTrick.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), time);
		}
	}

	/**
	 * SFS Undo Process Handler
	 */
	public class UndoProcessHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			processUNDO();
		}
		/**
		 * Cancels every pending game step (trick clear, computer turn, claim) before the undo, so
		 * nothing runs against engine state that the undo is about to roll back.
		 */
		public void execute(long time){
			handlerClearTrick.removeMessages(0);
			handlerComputerTurn.removeMessages(0);
			handlerClaimProcess.removeMessages(0);
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), time);
		}
	}

	/**
	 * SFS Send Claim Handler
	 */
	public class ClaimProcessHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			processClaim();
		}
		public void execute(long time){
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), time);
		}
	}

	/**
	 * SFS Keep Alive Handler
	 */
	public class KeepAliveHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			keepAlive();

		}
		/**
		 * keepAlive reposts itself every 30 s while connected, so one execute starts the cycle;
		 * disconnectFromServer removes the pending message to stop it.
		 */
		public void execute(long time){
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), time);
		}
	}

	/**
	 * Default shared preferences, fetched in the first onStartCommand. It is null before that, so
	 * saveGame, loadGame, the preference listener and the scoring step need a start command to
	 * have run first.
	 */
	private SharedPreferences prefs=null;

	/**
	 * Each engine setting change is pushed to the engine and then the current deal is loaded again
	 * through sendHand, which restarts the hand in standalone or host mode and does nothing for a
	 * guest.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {		
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// The preference holds the card's file base name; the card is copied from the assets
			// and its path handed to the engine for the North-South pair, and the same is done for
			// East-West below.
			if(key.equalsIgnoreCase("nsconventioncard")) {
				createCCFile(prefs.getString("nsconventioncard","SAYC - Basic"));
				setConventionCardJNI(getApplicationContext().getFilesDir()+"/"
						+ prefs.getString("nsconventioncard","SAYC - Basic") + ".bbp",Hand.NORTH_SOUTH);		
				// The deal on the table is sent again; with none there (dealNumber is blank after a
				// table is left), nothing is dealt.
				if (!dealNumber.isEmpty()) sendHand(Integer.parseInt(dealNumber),dealSource);	
			}else if(key.equalsIgnoreCase("ewconventioncard")){					
				createCCFile(prefs.getString("ewconventioncard","SAYC - Basic"));
				setConventionCardJNI(getApplicationContext().getFilesDir()+"/"
						+ prefs.getString("ewconventioncard","SAYC - Basic") + ".bbp",Hand.EAST_WEST);	
				if (!dealNumber.isEmpty()) sendHand(Integer.parseInt(dealNumber),dealSource);
			}else if(key.equalsIgnoreCase("scoringmethod")){	
				// The score screen is told to refresh before the method changes. Duplicate and
				// Rubber each start a fresh Java score object and switch the engine; any other
				// value leaves the method unchanged but still deals the hand again.
				Intent i = new Intent(LOAD_SCORE);
				i.putExtra("vu", true);
				sendBroadcast(i, null);
				String scoringtype=prefs.getString("scoringmethod","");
				if(scoringtype.equalsIgnoreCase("Duplicate")){
					duplicateScore = new DuplicateScore();
					setScoringMethodJNI(DUPLICATE);
					scoring_Method=DUPLICATE;
					BBA.SCORING_METHOD=DUPLICATE;
				}else if(scoringtype.equalsIgnoreCase("Rubber")){
					rubberScore = new RubberScore();
					setScoringMethodJNI(RUBBER);
					scoring_Method=RUBBER;
					BBA.SCORING_METHOD=RUBBER;
				}
				if (!dealNumber.isEmpty()) sendHand(Integer.parseInt(dealNumber),dealSource);
			}else if(key.equalsIgnoreCase("doubledummy")) {			
				setDoubleDummyJNI(prefs.getBoolean("doubledummy", true));
				if (!dealNumber.isEmpty()) sendHand(Integer.parseInt(dealNumber),dealSource);
			}else if(key.equalsIgnoreCase("skilllevel")){
				// Reads the service's prefs field rather than the listener's argument, which
				// should be the same default preferences. Text other than the three level names
				// falls back to level 1, the same as Intermediate.
				String skill=NetworkProtocol.this.prefs.getString("skilllevel","");
				if(skill.equalsIgnoreCase("Beginner")){
					setSkillLevelJNI(0, true);
					BBA.SKILL_LEVEL=0;
				}else if(skill.equalsIgnoreCase("Intermediate")){		
					setSkillLevelJNI(1, true);
					BBA.SKILL_LEVEL=1;
				}else if(skill.equalsIgnoreCase("Advanced")){
					setSkillLevelJNI(2, true);
					BBA.SKILL_LEVEL=2;
				} else {
					setSkillLevelJNI(1, true);
					BBA.SKILL_LEVEL=1;
				}
				if (!dealNumber.isEmpty()) sendHand(Integer.parseInt(dealNumber),dealSource);
			}			
		}
	};

    // Called when events occur
    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        // Event types are compared by name, case-insensitively for the connection and login events
        // and exactly for the others. A registered type with no branch here, such as
        // connectionResume or privateMessage, passes through with no effect.
        SFSObject s_command = null;

        // Every object message sets keepalive and hands its body to process_ObjectMessage, which
        // switches on the mid key.
        if (event.getType().equalsIgnoreCase("objectMessage")) {
            keepalive = true;
            s_command = (SFSObject) event.getArguments().get("message");
            process_ObjectMessage(s_command);
        }
        else if(event.getType().equalsIgnoreCase("connection")) {
            // A successful connection with no stored password opens the lobby in login mode; with
            // one, which is a reconnect, the saved credentials are sent again with the reconnect
            // flag. A failed connection does nothing here.
            if(event.getArguments().get("success").equals(true)) {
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
            // The reconnect popup appears only for a user who had logged in (password kept); its
            // Connect button is tagged ACTION_CONNECT.
            if (password != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("com.solnolor.bridgebaron.popup");
                intent.putExtra("action", ACTION_CONNECT);
                intent.putExtra("t", "Internet");
                intent.putExtra("m", "Connection Error");
                intent.putExtra("cb", "Close");
                intent.putExtra("ob", "Connect");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        else if (event.getType().equalsIgnoreCase("login")) {
            // After login the lobby opens, the buddy list is requested, and the 30 s keep-alive
            // cycle starts.
            authenticate();

            Intent intent = new Intent("openlobby");
            sendBroadcast(intent, null);

            sfsClient.send(new InitBuddyListRequest());
            handlerKeepAlive.execute(30000L);
        }
        else if (event.getType().equalsIgnoreCase("loginError")) {
            // Clearing the password stops later connection events from retrying the failed login;
            // the ordered broadcast uses the event type, loginError, as its action.
            password = null;
            Intent intent = new Intent("openlobby");
            intent.putExtra("login", true);
            sendBroadcast(intent, null);
            sendOrderedBroadcast(new Intent(event.getType()), null);
        }
        else if(event.getType().equalsIgnoreCase("roomJoin")) {
            // mySeatID must already be 0..3 here, set by createGame or joinGame. Seat labels come
            // from the room variables nsn, esn, ssn and wsn.
            playerHands[mySeatID].onlinePID = sfsClient.getMySelf().getId();
            playerHands[0].setLabel("N",sfsClient.getLastJoinedRoom().getVariable("nsn").getStringValue());
            playerHands[1].setLabel("E",sfsClient.getLastJoinedRoom().getVariable("esn").getStringValue());
            playerHands[2].setLabel("S",sfsClient.getLastJoinedRoom().getVariable("ssn").getStringValue());
            playerHands[3].setLabel("W",sfsClient.getLastJoinedRoom().getVariable("wsn").getStringValue());

            // The host records itself as table owner and deals the first hand: practice tables
            // pick a hand locally without messaging the room, slam-only duplicate tables deal with
            // source 4, and others with source 0.
            if(netServer) {
                myRoomOwner.add(sfsClient.getMySelf());

                Random rand = new Random();

                if(myOnlineGame.practice)
                    pickAHand(rand.nextInt(BBA.MAX_DEAL)+1);
                else if(myOnlineGame.slamonly && myOnlineGame.scoringmethod == DUPLICATE )
                    sendHand(rand.nextInt(BBA.MAX_DEAL)+1,4);
                else
                    sendHand(rand.nextInt(BBA.MAX_DEAL)+1,0);

                sendBroadcast(new Intent("loadtable"), null);
            }
            else {

                // A guest clears its table state and rebuilds the Game from the room variables.
                // The owner's user id comes from the room's owner variable and is stored as the
                // South player, the seat the host sits in.
                reset();
                BBA.SCORING_METHOD = sfsClient.getLastJoinedRoom().getVariable("gt").getIntValue();

                int ownerID = ((Room)event.getArguments().get("room")).getVariable("owner").getIntValue();
                myRoomOwner.add(sfsClient.getUserManager().getUserById(ownerID));
                playerHands[Hand.SOUTH].onlinePID = ownerID;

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
            // The toast is posted to the main looper, where Android requires it to be shown.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),"Loading Bridge Table", Toast.LENGTH_SHORT).show();
                }
            });
        }
        else if (event.getType().equalsIgnoreCase("roomJoinError")) {
            // A failed join forgets the seat and room that joinGame recorded.
            mySeatID = -1;
            myRoomID = -1;
        }
        else if (event.getType().equals("userEnterRoom")) {
            // On the host, a user whose sid is a seat other than South takes that seat over: the
            // pending computer turn is cancelled, the engine marks the seat human, the newcomer
            // gets the hand in progress, and the computer turn is scheduled again 10 ms later so
            // the engine can call on the new player.
            SFSUser user = (SFSUser) event.getArguments().get("user");
            if(netServer) {
                //Deal with player getting ready to seat in my game
                int seat = user.getVariable("sid").getIntValue();
                if(seat != Hand.SOUTH && seat >= 0 && seat < playerHands.length) {
                    playerHands[user.getVariable("sid").getIntValue()].onlinePID = user.getId();
                    handlerComputerTurn.removeMessages(0);
                    setPermanentHumanPlayerJNI(user.getVariable("sid").getIntValue(), inDuplicateReplay);
                    sendHandInProgress(user);
                    // The player releases itself when the sound ends, and any failure to create or
                    // start it is ignored, as in the other sound blocks.
                    try {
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

            // On the host, a departing declarer makes the dummy's user take over, and a departing
            // player who is due to act and is not dummy is handed to the computer from then on.
            User user = (User) event.getArguments().get("user");
            if(netServer) {
                if (user.getVariable("sid").getIntValue() == declarer)
                    sendDummyToTakeOver();
                //If the exiting player is the currentPlayer (and not dummy), switch the player to computer
                if (user.getVariable("sid").getIntValue() != dummy && user.getVariable("sid").getIntValue() == getcurrentPlayerJNI()) {
                    setPermanentComputerPlayerJNI(user.getVariable("sid").getIntValue());
                    handlerComputerTurn.execute(1L);
                }
            }
            else {
                // A guest closes the table when the South player, the host, leaves.
                if (netClient && user.getVariable("sid").getIntValue() == Hand.SOUTH) {
                    sendBroadcast(new Intent("closetable"));
                }
            }
        }
        else if (event.getType().equals("userCountChange")) {
            sendBroadcast(new Intent("UPDATE_PNAMES"));
        }
        else if (event.getType().equals("roomVariablesUpdate")) {
            // Seat labels are refreshed from the room variables only while a room is joined; the
            // names broadcast goes out either way.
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
            // The sender's sid variable tells the table which seat spoke; the text is also kept in
            // tmessages for the chat history.
            Intent intent = new Intent("showchat");
            intent.putExtra("p", ((User) event.getArguments().get("sender")).getVariable("sid").getIntValue());
            intent.putExtra("m", event.getArguments().get("message").toString());
            sendBroadcast(intent, null);
            tmessages.addElement(new ChatMessage(((User)event.getArguments().get("sender")).getName(),
                    event.getArguments().get("message").toString()));
        }
        else if (event.getType().equals("userFindResult")) {
            // Found users are cached by name and id; when exactly one user is found, that name
            // goes with the broadcast.
            Iterator<User> itr = ((ArrayList<User>)event.getArguments().get("users")).iterator();
            while (itr.hasNext()) {
                User testu = itr.next();
                usersByName.put(testu.getName(),testu);
                usersByID.put(new Integer(testu.getId()), testu);
            }

            Intent intent = new Intent("findplayers");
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
            // An incoming message is stored on the buddy itself in the SFSArray variable msgs,
            // tagged with the sender's name under p; the first message creates the variable.
            // params is final so the posted toast can read it.
            final SFSBuddy buddy = (SFSBuddy) event.getArguments().get("buddy");
            final SFSObject params = (SFSObject) event.getArguments().get("data");
            if (buddy != null) {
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
            // The admin message's data object carries the mid, and the message text is shown in
            // the popup.
            process_AdminMessage((SFSObject) event.getArguments().get("data"), (String) event.getArguments().get("message"));
        }
    }

    /**
     * Looks only at users cached from find results; anyone else gives null.
     */
    public User getUserByName(String name) {
        return usersByName.get(name);
    }

    public User getUserByID(int id) {
        return usersByID.get(new Integer(id));
    }

    /**
     * mid 200 and 201 open the same server-message popup with the admin text; other ids are
     * ignored.
     */
    private void process_AdminMessage(SFSObject s_command, String message) {
        switch(s_command.getInt("mid")) {
            case 200: {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("com.solnolor.bridgebaron.popup");
                intent.putExtra("t", "Server message");
                intent.putExtra("m", message);
                intent.putExtra("eb", "Connect");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

// Dispatches a server message according to its "mid" message id
private void process_ObjectMessage(SFSObject s_command)  
{
// Host and guests both receive these messages. Some cases act only on the host, which answers
// guest requests (1302, 2102, 2111, 2126), some only on guests (2100, 2107, 2123's first branch),
// and the rest update every device.
switch(s_command.getInt("mid"))
   {
	case 1:
		{
		// Full table snapshot for a newcomer, built by sendHandInProgress: it is stored, applied
		// at once and then the table screen opens. A failed load is only printed and the table
		// broadcast is skipped.
		yourTurn=false;
		// pending dispatch
		pedingTabledata = s_command;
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
	// Game-start notice: the deal number is kept if sent, or blanked, and the table screen opens.
	case 150:
		{
		inScoring = false;
		yourTurn = false;

		if(s_command.containsKey("dn"))		
			dealNumber = s_command.getUtfString("dn");
		else
			dealNumber = "";
		sendBroadcast(new Intent("loadtable"), null);
		break;
		}
	// New deal: hands, dealer and vulnerability are installed, the auction is padded for the
	// dealer and bidding opens. The host also handles this message and starts its computer turn
	// from it.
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
		adjustCalls(dealer);
		inBidding=true;
				
		Intent intent = new Intent("loadbidding");
		intent.putExtra("reset", true);
		sendBroadcast(intent, null);
		// The 1 ms delay lets the engine make or request the first call once the screens have been
		// told.
		if(netServer)
			handlerComputerTurn.execute(1L);
		break;
		}
	// Restart of the same deal: counters and contract are reset, the current cards go back to the
	// original cards, and the suit order returns to the layout used for no trump, since 4 falls to
	// setSuitOrder's default branch.
	case 152:
		{
		inScoring = false;		
		yourTurn = false;
		T1HTMLcontract = "";
		T2HTMLcontract = "";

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
	// A call made at the table: a trailing 266 entry is removed before the call is appended to
	// calls and to the first or the replay auction. Convention name and explanation, when present,
	// are stored on the caller's hand if sid is a valid seat.
	case 1300:
		{
		inBidding = true;
		yourTurn = false;
		if(calls.size()> 0 && calls.lastElement().intValue == 266)
			calls.removeElementAt(calls.size()-1);
			// Runs whether or not an entry was removed above, despite its indentation.
			calls.addElement(Calls.getCall( s_command.getInt("call") ) );
		if(!inDuplicateReplay)
			{
			if(callsT1.size()> 0 && callsT1.lastElement().intValue == 266)
				callsT1.removeElementAt(callsT1.size()-1);
			callsT1.addElement(Calls.getCall( s_command.getInt("call") ) );
			}
		else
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
	// This user's turn to bid: a 266 entry is appended unless one is already last, and the bid box
	// limits come from the message. lastElement throws on an empty list, which adjustCalls rules
	// out for dealers 0..3.
	case 1301:
		{
		inBidding = true;
		yourTurn = true;
		if(calls.lastElement().intValue != 266)
			calls.addElement(Calls.getCall(266) );
		minimumbid =  s_command.getInt("minc");
		legalDouble = s_command.getBool("ld");
		legalReDouble = s_command.getBool("lr");
		Intent intent = new Intent("loadbidding");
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
	// A guest's call, handled by the host. currentplayer starts as the engine's seat and is
	// replaced by sid when present, so without sid the seat check always passes. A legal call is
	// shown and sent to everyone; a refused one asks the same player to bid again.
	case 1302:
		{
		currentplayer = getcurrentPlayerJNI();
		if(s_command.containsKey("sid"))
			currentplayer = s_command.getInt("sid");
		if(netServer)
			{
			int[] currentState = getEngineStatusJNI();
			if( currentplayer == getcurrentPlayerJNI() &&
					(currentState[2] == ENGINE_STATE.START_OF_AUCTION || 
					currentState[2] == ENGINE_STATE.DURING_AUCTION ) )
				{
				int[] currentCall = humanCallJNI(s_command.getInt("mc"));
				if(currentCall[1] != oCall.INVALID_BID)
					showBid(currentCall); 
				else
					timeToBid();								
				} 
			}
		break;
		}
	// Contract announced: the trump suit sets the suit order, and the text is kept as the first
	// table's or the replay's contract.
	case 1303:
		{
		yourTurn = false;
		setSuitOrder(s_command.getInt("t"));
		declarer = s_command.getInt("d");
		dummy = s_command.getInt("dh");

		Intent intent = new Intent("loadbidding");
		if(inDuplicateReplay)
			{
			T2HTMLcontract = s_command.getUtfString("c");
			intent.putExtra("contract", T2HTMLcontract);
			}
		else
			{
			T1HTMLcontract = s_command.getUtfString("c");
			intent.putExtra("contract", T1HTMLcontract);
			}
		sendBroadcast(intent, null);
		break;
		}
	// A hint request; only the host, which runs the engine, answers it.
	case 1305:
		{
		if(netServer)
			sendBiddingHint(s_command.getInt("sid"));
		break;
		}
	// Hint reply: t is the suggested call or -1, c the convention name and i the explanation.
	case 1306:
		{
		Intent intent = new Intent("loadhint");
		intent.putExtra("biddinghint", s_command.getInt("t") );
		intent.putExtra("biddinghintc", s_command.getUtfString("c"));
		intent.putExtra("biddinghinti", s_command.getUtfString("i"));		

        sendBroadcast(intent, null);
		break;
		}
	// Play starts: the suit order is rebuilt from the trump suit already set by the contract
	// message.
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
	// A card played, mirrored by guests only; the host has already recorded it in showPlay. The
	// message carries the engine's counts after the play and all four current hands.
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
				// np 0 with nt above 0 means the card completed trick nt-1. For example, the
				// fourth card of the first trick arrives with nt 1 and np 0, so it is filed under
				// trick 0, that trick's winner is recorded, and the trick becomes ready to clear.
				if(numberOfTricks > 0 && numberOfPlaysToTrick == 0)
					{
					intent.putExtra("nt", numberOfTricks-1	);
					setTrickCard(s_command.getInt("sid"), numberOfTricks-1, s_command.getUtfString("cn"));
					// The next player is the one who won the trick.
					(inDuplicateReplay ? trickWinnersT2 : trickWinnersT1)[numberOfTricks-1] = currentplayer;
					canGoToNextTrick = true; 
					}
				else
					{  
					intent.putExtra("nt", numberOfTricks	);
					setTrickCard(s_command.getInt("sid"), numberOfTricks, s_command.getUtfString("cn"));
					}
				// np 1 means this card led a new trick, so its player is recorded as the trick's
				// leader.
				if(numberOfPlaysToTrick == 1)
					{
					trickleader = s_command.getInt("sid");
					(inDuplicateReplay ? trickLeadersT2 : trickLeadersT1)[numberOfTricks] = trickleader;
					isThisTheLeadToTrick = true;
					}
				else
					{
					isThisTheLeadToTrick = false;
					}
		
				intent.putExtra("cp", currentplayer);	
				intent.putExtra("p", s_command.getInt("sid") );

				// After the opening lead (trick 0, one card played) the dummy is shown; the
				// declarer extra is added when the dummy seat is this user's.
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
	// This user's turn to play; sid is the seat whose card is wanted, which can be the dummy when
	// this user is declarer.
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
	// A guest's card, played by the host outside the replay and only during card play. A result
	// whose first element is 4 leads back to timeToPlay, asking the same player again, instead of
	// showing a card.
	case 2102:
		{
		if(netServer && !inDuplicateReplay)
			{
			int[] currentState = getEngineStatusJNI();
			if(currentState[2] == ENGINE_STATE.START_OF_CARDPLAY || 
					currentState[2] == ENGINE_STATE.DURING_CARDPLAY)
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
	// Each guest acknowledges the finished trick; the host clears it when the count loaded by
	// showPlay reaches 0. When no count is running, the value just goes further below zero and
	// nothing is cleared.
	case 2103:
		{
		if(netServer)
			{
			closetrick--;
			if(closetrick==0)
				{
				closetrick = -1;
				sendClearTrick();
				}
			}
		break;
		}
	// Trick cleared on every device: any dialog closes and the table shows the next lead; the host
	// then lets the computer move 500 ms later.
	case 2104:
		{
		canGoToNextTrick = false;
		sendBroadcast(new Intent("closedialog"), null);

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
	// A play hint request; sendPlayHint decides whether and to whom a hint goes.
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
	// Guests enter the duplicate replay and pad a fresh replay auction; the host switched to the
	// replay itself.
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

	// A computer claim shown to a human opponent: all hands are revealed and an accept or refuse
	// popup opens. Seats outside 0..3 are ignored.
	case 2110:
		{
		sendBroadcast(new Intent("closedialog"), null);
		int player = s_command.getInt("sid");
		if( player >= 0 && player < 4)
			{
			sendBroadcast(new Intent("showall"), null);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("action",ACTION_CLAIM);
			intent.addCategory("com.solnolor.bridgebaron.popup");
			intent.putExtra("t","Claim" );
			intent.putExtra("m",playerHands[player].name + " claims the remaining tricks.");
			intent.putExtra("cb","Refuse");
			intent.putExtra("ob","Accept");										
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			}
		break;
		}
	case 2111:
		if(netServer)
			{
			// Replies are counted only while a claim round is open. Each acceptance decrements the
			// counter, and the claim runs when it reaches 0. A refusal during an open round closes
			// the round, withdraws the queued claim and notifies the table; a computer that claimed
			// then plays on.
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
				if(getEngineStatusJNI()[1] == COMMAND.CV_STEP_FORWARD)
					handlerComputerTurn.execute(1L);
				}
			}
		break;

	// Refusal notice. A real seat shows who refused, and nothing is filled in when the refusal is
	// this user's own; the sid 10 sent by sendYouCanNotClaim falls to the "after the 5th trick"
	// text.
	case 2112:
		{
		sendBroadcast(new Intent("closedialog"), null);
		int pId = s_command.getInt("sid");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory("com.solnolor.bridgebaron.popup");
		if( pId >= 0 && pId < 4)
			{
			if(pId!=mySeatID)
				{
				intent.putExtra("t",playerHands[pId].pname);
				intent.putExtra("m","Refused the claim");
				}
			}
		else
			{
			intent.putExtra("t","Claim");
			intent.putExtra("m","You can claim after the 5th trick");					
			}
		intent.putExtra("eb","OK");										
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);			
		break;
		}
	// Sent to the claiming side's users while the opponents decide.
	case 2113:
		{
		sendBroadcast(new Intent("closedialog"), null);
		int pClaim = s_command.getInt("sid");	
		if( pClaim >= 0 && pClaim < 4)
			{	
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory("com.solnolor.bridgebaron.popup");
			intent.putExtra("t","Claim by " + playerHands[pClaim].name);
			intent.putExtra("m","Waiting for response ...");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);			
			}
		break;
		}
	// Host check of a human claim: the engine's count is offered only when it is not -1 and more
	// than four tricks have been played in total (for example 3 + 2 = 5 passes, 2 + 2 = 4 does
	// not).
	case 2114:
		{
		int nTricks = humanCanClaimJNI(s_command.getInt("sid"));
		if(nTricks>-1 && tricksTaken[0]+tricksTaken[1] > 4)
			sendYouCanClaim(nTricks, s_command.getInt("sid"));
		else
			sendYouCanNotClaim(s_command.getInt("sid"));
		break;
		}
	// Claim calculation reply for this user; the count is kept for the claim that may follow.
	case 2115:
		{
		Intent intent = new Intent("closedialog");
		sendBroadcast(intent, null);

		intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("action",ACTION_WHATTOCLAIM);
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
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);			
		break;
		}
	// The host works out the count from its engine again rather than taking nt from the message.
	case 2116:
		if(netServer)
			sendHumanClaims(humanCanClaimJNI(s_command.getInt("sid")), s_command.getInt("sid"));
		break;
	// A human claim shown to an opponent. The text depends on the count: 1 trick, "the remaining
	// tricks" when numberOfTricks plus the count is 13 (9 played plus 4 claimed), or the number
	// otherwise.
	case 2117:
		{
		sendBroadcast(new Intent("closedialog"), null);
		int pIdZ = s_command.getInt("sid");
		if( pIdZ >= 0 && pIdZ < 4)
			{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("action",ACTION_CLAIM);
			intent.addCategory("com.solnolor.bridgebaron.popup");
			int clm = s_command.getInt("nt");
			if( clm == 1)
				intent.putExtra("m", "I claim 1 trick");
			else if( (numberOfTricks + clm) == 13)
				intent.putExtra("m", "I claim the remaining tricks");				
			else
				intent.putExtra("m", "I claim " + clm + " tricks");				
			intent.putExtra("t",playerHands[pIdZ].pname);
			intent.putExtra("cb","Refuse");
			intent.putExtra("ob","Accept");										
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);			
			}
		break;
		}
	// Undo vote replies on the host. A refusal while a vote is open cancels it and tells the
	// table, and an approval counts down and runs the undo once the count reaches 0. During the
	// replay any reply just drops the pending undo.
	case 2121:
		if(netServer && !inDuplicateReplay)
			{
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
			handlerUndoProcess.removeMessages(0);
			acceptstepback=-1;
			}
		break;
	// Undo refusal popup, shown for any valid seat.
	case 2122:
		{
		sendBroadcast(new Intent("closedialog"), null);
		int pIdX = s_command.getInt("sid");	
		if( pIdX >= 0 && pIdX < 4)
			{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory("com.solnolor.bridgebaron.popup");
			intent.putExtra("t",playerHands[pIdX].pname);
			intent.putExtra("m","I refuse the undo.");
			intent.putExtra("eb","OK");										
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);			
			}
		break;
		}
	// Undo result. Guests restore explanations from i and the trick history from tricks, then
	// either restore the play state from ch or, during bidding or without ch, return to a fresh
	// auction; the host only redraws.
	case 2123:
		{
		sendBroadcast(new Intent("closedialog"), null);
		if(!netServer)
			{
			if(s_command.containsKey("cp"))
				currentplayer = s_command.getInt("cp");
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
			// Every trick card is wiped before the history arrives, so a seat missing from tricks
			// stays empty.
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
			if(s_command.containsKey("ch") && !inBidding )
				{
				SFSObject tobject = (SFSObject) s_command.getSFSObject("ch");
				setCurrentHand(tobject);
				numberOfPlaysToTrick = tobject.getInt("np");
				numberOfTricks = tobject.getInt("nt");
				tricksTaken[0]= tobject.getInt("nst");
				tricksTaken[1]= tobject.getInt("ewt");

				// The condition is true whenever any card of the deal has been played.
				if( (numberOfTricks == 0 && numberOfPlaysToTrick > 0) || numberOfTricks > 0)
					isThisTheLeadToTrick = true;
				else
					isThisTheLeadToTrick = false;

				if(numberOfTricks > 0 && numberOfPlaysToTrick == 0)
					canGoToNextTrick = false;
				
				Intent intent = new Intent("loadplay");
				intent.putExtra("cp", currentplayer	);	
				intent.putExtra("reload", true	);	
				// When a trick has just been completed, the screen is pointed at that trick
				// (nt-1).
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
			// The host already changed its engine in processUNDO, so here it only redraws and lets
			// the computer move 500 ms later.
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
	// Guests drop one call per message, after any trailing 266 entry; the nc value sent along is
	// not read here.
	case 2124:									
		if(!netServer)
			{
			if(calls.size()> 0 && calls.lastElement().intValue == 266)
				calls.removeElementAt(calls.size()-1);
			if(calls.size() > 0 )
				calls.removeElementAt(calls.size()-1);
			}
		break;
	// Back to the auction: current cards return to the original cards and the suit order to the
	// no-trump layout.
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
	// Undo request on the host, ignored while another vote is open. The trick-clear flag is saved
	// and paused, pending steps cancelled, and every other known user must approve: with nobody
	// else the undo runs after 10 ms, otherwise a 20 s timer runs it unless a refusal cancels it
	// first.
	case 2126:
		if(acceptstepback==-1 && netServer) 
			{
			canGoToNextTrickInterupt = canGoToNextTrick;
			canGoToNextTrick = false;
			handlerClearTrick.removeMessages(0);
			handlerComputerTurn.removeMessages(0);
			handlerClaimProcess.removeMessages(0);
			undorequester = s_command.getInt("sid");
			acceptstepback = sfsClient.getUserManager().getUserCount()-1;
			if(acceptstepback == 0)
				{
				acceptstepback = -1;
				handlerUndoProcess.execute(10L);
				}
			else
				{
				sendUndoRequest_broadcast(s_command.getInt("sid"));
				handlerUndoProcess.execute(20000L);
				}
			}
		break;
	// Other players see an allow or deny popup; the requester sees a waiting popup.
	case 2127:
		{
		sendBroadcast(new Intent("closedialog"), null);
		int pUndo = s_command.getInt("sid");
		if( pUndo >= 0 && pUndo < 4 && pUndo != mySeatID)
			{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("action",ACTION_UNDO);
			intent.addCategory("com.solnolor.bridgebaron.popup");
			intent.putExtra("t",playerHands[pUndo].pname);
			intent.putExtra("m","Please let me undo my last bid/play");
			intent.putExtra("cb","Deny");
			intent.putExtra("ob","Allow");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			}
		else if(pUndo == mySeatID)
			{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory("com.solnolor.bridgebaron.popup");
			intent.putExtra("t","Undo request");
			intent.putExtra("m","Waiting for response ...");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			}
		break;
		}
	// Duplicate score from the host as Gson JSON, with both tables' contracts; bidding is flagged
	// as well so the next deal starts from it.
	case 2301:
		{
		inScoring = true;
		sendBroadcast(new Intent("closedialog"), null);
		inBidding=true;
		Gson gson = new Gson();
		duplicateScore = gson.fromJson(s_command.getUtfString("s"), DuplicateScore.class);
		T1HTMLcontract = s_command.getUtfString("t1c");
		T2HTMLcontract = s_command.getUtfString("t2c");
		
		Intent intent = new Intent("loadscore");
		sendBroadcast(intent, null);
		break;
		}
	// Rubber score from the host; the first table is marked scored.
	case 2302:
		{
		inScoring = true;
		sendBroadcast(new Intent("closedialog"), null);
		inBidding=true;
		Gson gson = new Gson();
		rubberScore = gson.fromJson(s_command.getUtfString("s"), RubberScore.class);
		rubberScore.t1scored = true;
		T1HTMLcontract = s_command.getUtfString("t1c");
		
		Intent intent = new Intent("loadscore");
		sendBroadcast(intent, null);
		break;
		}
	// Sent to the dummy's user when the declarer leaves the table.
	case 3001:
		{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory("com.solnolor.bridgebaron.popup");
		intent.putExtra("t","Server message" );
		intent.putExtra("m","Your partner had left the table. Please take over the hand play!");
		intent.putExtra("eb","OK");										
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		break;
		}
	default:
		// unhandled message type
		break;
   }
}

private boolean isSeat(int seat)
{
return seat >= 0 && seat < playerHands.length;
}

/**
 * Silently ignores a seat or trick index outside the hand's trickCardTags array. The card is filed
 * for the table being played too, as the host's engine path files it, so the review shows it.
 */
private void setTrickCard(int seat, int trick, String cardName)
{
// numberOfPlaysToTrick == 1 marks the card as a trick lead, so callers must set the counters from
// the message before calling.
if(isSeat(seat) && trick >= 0 && trick < playerHands[seat].trickCardTags.length)
	playerHands[seat].addCard(CardDeck.getCardByName(cardName).tag, trick, numberOfPlaysToTrick == 1, inDuplicateReplay);
}
	
	/**
	 * Sends the ka extension request and reposts itself 30 s later; once the client is
	 * disconnected the cycle stops until the next login starts it again. sfsClient must not be
	 * null, so disconnectFromServer cancels the handler before dropping the client.
	 */
	private void keepAlive() {
		if (sfsClient.isConnected()) {
			SFSObject params = new SFSObject();
			sfsClient.send(new ExtensionRequest("ka" , params));
			handlerKeepAlive.execute(30000);
		}
	}

	/**
	 * Creates the client only once; later calls keep the existing client and its listeners. Every
	 * event registered here is handled in dispatch or passes through it.
	 */
	private void inilizeSFSClient() {
		// Inilize the sfsClient
		if (sfsClient == null) {
			sfsClient = new SmartFox(true);
			sfsClient.addEventListener("connection",this);
			sfsClient.addEventListener("connectionResume",this);
			sfsClient.addEventListener("connectionLost",this);
			sfsClient.addEventListener("login",this);
			sfsClient.addEventListener("loginError",this);
			sfsClient.addEventListener("roomGroupSubscribe",this);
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
	
	/**
	 * Connects if needed and lets the connection event continue the login; when already connected
	 * it goes straight to the login or to the login screen, as that event would.
	 */
	public void connectToServer() {
		if (sfsClient.isConnected() == false) {
	        sfsClient.connect("play.server.example", SERVER_SOCKET);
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
	 * Stops the keep-alive, forgets the password so no later event logs in again, detaches this
	 * listener and drops the client. inilizeSFSClient must run again before any other network
	 * call.
	 */
	public void disconnectFromServer() {
		handlerKeepAlive.removeMessages(0);
		password = null;
    	sfsClient.removeAllEventListeners();
    	sfsClient.disconnect();
    	sfsClient = null;
	}
	
	/**
	 * The credentials are stored first, so a call made before connecting can finish when the
	 * connection event arrives. The login data carries fixed client fields and the Android SDK
	 * level as text; rt is added only for reconnects.
	 */
	public void loginToServer(String aUserName, String aPassword, boolean reconnect) {
		username = aUserName;
		password = aPassword;

		if (sfsClient.isConnected()) {
			SFSObject data = new SFSObject();
			data.putInt("v", 8);
			data.putInt("ibbandroid", 0);
			data.putInt("nut", 3);
			data.putUtfString("nuv", Integer.toString(Build.VERSION.SDK_INT));
			if (reconnect) {
				data.putBool("rt", true);
			}
			sfsClient.send(new LoginRequest(aUserName, aPassword, SFS_ZONE, data));
		} else {
			connectToServer();
		}
	}
	

	/**
	 * Host setup: copies the table settings into the BBA globals, starts the engine with the
	 * table's convention cards and asks the server to create the room with its variables. Nothing
	 * is sent if the engine fails to start, and the first deal comes later, on roomJoin.
	 */
	public void createGame(Game theGame){
		standAlone = false;
		netServer = true;
		netClient = true;

	    myOnlineGame = theGame;
	    
        BBA.SCORING_METHOD = myOnlineGame.scoringmethod;
        BBA.SKILL_LEVEL = myOnlineGame.skilllevel;
    	BBA.DOUBLE_DUMMY_CARD_PLAY = myOnlineGame.doubledummy;
    	BBA.NS_CONVENTION_CARD = myOnlineGame.nscc;
    	BBA.EW_CONVENTION_CARD = myOnlineGame.ewcc;
    	mySeatID = Hand.SOUTH;
        Random random = new Random();
        initialized = false;
        // Convention cards load from files named <nscc>.bbp and <ewcc>.bbp in the app files
        // directory. The deal number is 1..MAX_DEAL inclusive; with MAX_DEAL 100, nextInt gives
        // 0..99, plus 1. initialized is passed by value, so the native side cannot change it.
        // The cards are copied from the assets first.
        createCCFile(myOnlineGame.nscc);
        createCCFile(myOnlineGame.ewcc);
        int EngineStatus = initEngineJNI(BBA.SCORING_METHOD, myOnlineGame.skilllevel, myOnlineGame.doubledummy, this.getApplicationContext().getFilesDir() + "/" + myOnlineGame.nscc + ".bbp", this.getApplicationContext().getFilesDir() + "/" + myOnlineGame.ewcc + ".bbp", random.nextInt(BBA.MAX_DEAL) + 1, initialized);

        if (EngineStatus != 0) {
			initialized = true;
			
			inBidding = false;
	        inPlaying = false;
	        inScoring = false;
	        inDuplicateReplay = false;
			
			SFSObject data = new SFSObject();
	        
	        // Names longer than two characters are used as given; shorter or null names become
	        // "Table: " plus the user name.
	        if ((myOnlineGame.name != null) && (myOnlineGame.name.length() > 2)) {
	        	data.putUtfString("name",myOnlineGame.name);
	        } else {
				data.putUtfString("name","Table: " + username);
	        }
	        SFSArray variables = new SFSArray();
			SFSObject vart;
			
			// Each room variable is an SFSObject with a name, a value and the isPriv, isPers and
			// isG flags. South, the host's seat, gets ssa false and the user's name; the other
			// seats take their availability from the game and start as "Computer".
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
	        
	        data.putInt("maxusers", 4);
			
			// The remaining variables copy the game settings; roomJoin on a guest reads gt, sl,
			// slam, pr, nsccfn and ewccfn back into its Game.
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
			
			// For a scoring method other than rubber or duplicate, tn is sent without a value.
			vart = new SFSObject();
        	vart.putUtfString("name", "tn");
        	if (myOnlineGame.scoringmethod == RUBBER) {
				vart.putUtfString("value", "Rubber scoring");		
        	} else if (myOnlineGame.scoringmethod == DUPLICATE) {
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
	
	/**
	 * Records the seat and room before asking to join; the roomJoin event completes the setup and
	 * roomJoinError clears them.
	 */
	public void joinGame(int roomid, int seatid, SFSInvitation aninvitation) {
		mySeatID = seatid;
		myRoomID = roomid;
		SFSObject data = new SFSObject();
		data.putInt("tid",roomid);
		data.putInt("sid",seatid);
		sfsClient.send(new ExtensionRequest("jointable" , data));
	}

	/**
	 * Only a networked game tells the server; every mode drops host status, the owner list and the
	 * table state.
	 */
	public void leaveGame() {

		if (!standAlone) {
			SFSObject data = new SFSObject();
			sfsClient.send(new ExtensionRequest("leavetable" , data));
		}
		netServer = false;
		myRoomOwner.clear();
		reset();
	}
	
	/**
	 * In standalone play the call goes straight into the engine, but only while an auction is
	 * open, and a refused call (INVALID_BID in slot 1) asks again. Online, the call goes to the
	 * owner as 1302 and the host's engine decides.
	 */
	public void sendMakeCall(int suggestion) {
		if (standAlone) {
			int[] status = getEngineStatusJNI();
			if (status[2] == ENGINE_STATE.START_OF_AUCTION || status[2] == ENGINE_STATE.DURING_AUCTION) {
				int[] humanCall = humanCallJNI(suggestion);
		    	if (humanCall[1] != oCall.INVALID_BID) {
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
	
	/**
	 * The hint, its convention and its explanation are read before stepBackFromHintJNI is called.
	 * The convention name is the conventionnames entry at the engine's code less 2759, and
	 * "Natural" when that index is out of range.
	 */
	public void sendRequestBiddingHint() {
		if (standAlone) {
			int suggestedCall = getCallHintJNI(mySeatID);
	    	if (suggestedCall != oCall.INVALID_BID) {
	    		Intent LoadHint=new Intent("loadhint");
	    		LoadHint.putExtra("biddinghint", suggestedCall);
	    		try  {
	    			LoadHint.putExtra("biddinghintc", getResources().getStringArray(R.array.conventionnames)[getInterpretationConventionJNI(mySeatID)-2759]);
	    		} catch (Exception e) {
	    			LoadHint.putExtra("biddinghintc", "Natural");
	    		}
	    		LoadHint.putExtra("biddinghinti", getInterpretationJNI(mySeatID));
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
	
	/**
	 * Standalone plays go straight into the engine during card play; online the card goes to the
	 * owner as 2102.
	 */
	public void sendMakePlay(int suggestedrank, int suggestedsuit, int seat) {
		if (standAlone) {
			int[] status = getEngineStatusJNI();
			if (status[2] == ENGINE_STATE.START_OF_CARDPLAY || status[2] == ENGINE_STATE.DURING_CARDPLAY) {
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
			// Here "sid" carries the seat whose card is played, not mySeatID.
			data.putInt("sid", seat);
			data.putInt("mpr", suggestedrank);
			data.putInt("mps", suggestedsuit);
			sfsClient.send(new ObjectMessageRequest(data, sfsClient.getLastJoinedRoom(), myRoomOwner));
		}
	}
	
	/**
	 * A negative engine hint means none, and no broadcast is sent.
	 */
	public void sendRequestPlayHint(int seat) {
		if (standAlone) {
			int suggesteCard = getPlayHintJNI(seat);
	    	if (suggesteCard >= 0) {
	           	Intent LoadHint=new Intent("loadhint");
	        	LoadHint.putExtra("playhint", suggesteCard);
	           	sendBroadcast(LoadHint,null);
	    	}
		} else {
			SFSObject data = new SFSObject();
			data.putInt("mid", 2105);
			data.putInt("sid", seat);
			sfsClient.send(new ObjectMessageRequest(data, sfsClient.getLastJoinedRoom(), myRoomOwner));
		}
	}
	
	/**
	 * Acts once per finished trick. Standalone play redraws the cleared table and schedules the
	 * computer, the host sends 2104 through sendClearTrick, and a guest sends its 2103
	 * acknowledgement.
	 */
	public void sendGoToNextTrick() {
		if (canGoToNextTrick) {
			// The host keeps the flag for sendClearTrick; its own 2104 clears it.
			canGoToNextTrick = netServer;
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
	
	/**
	 * Standalone play asks the engine and shows the claim calculation popup at once; online the
	 * host is asked with 2114.
	 */
	public void sendWhatCanIClaim() {
		if (standAlone) {
			Intent CloseDialog=new Intent("closedialog");
        	sendBroadcast(CloseDialog,null);

        	final	Intent WhatToClaimIntent = new Intent(android.content.Intent.ACTION_VIEW);
			WhatToClaimIntent.putExtra("action", ACTION_WHATTOCLAIM);
			WhatToClaimIntent.addCategory("com.solnolor.bridgebaron.popup");
			WhatToClaimIntent.putExtra("t", "Claim calculation");
			numberOfTricksToClaim = humanCanClaimJNI(mySeatID);
			if (numberOfTricksToClaim == 1) {
				WhatToClaimIntent.putExtra("m", "You can claim 1 trick");			
			} else {
				WhatToClaimIntent.putExtra("m", "You can claim " + numberOfTricksToClaim + " tricks.");			
			}
			WhatToClaimIntent.putExtra("cb", "Cancel");
			WhatToClaimIntent.putExtra("ob", "Claim");
			WhatToClaimIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			WhatToClaimIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(WhatToClaimIntent);
		} else {
			SFSObject data = new SFSObject();
			data.putInt("mid", 2114);
			data.putInt("sid", mySeatID);
			sfsClient.send(new ObjectMessageRequest(data, sfsClient.getLastJoinedRoom(), myRoomOwner));
		}
	}
	
	/**
	 * Standalone play applies the claim in the engine and lets the computer continue; online the
	 * claim goes to the host as 2116 with the count from the last calculation.
	 */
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
	
	/**
	 * Standalone: an accepted computer claim is applied, and either way the computer resumes 1 ms
	 * later. Online the reply goes to the host as 2111.
	 */
	public void sendClaimResponse(boolean acceptClaim) {
		if (standAlone) {
			if (acceptClaim) {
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
	
	/**
	 * Runs on the claim handler once the opponents have agreed or the wait has run out, with the
	 * arguments saved by sendComputerClaim or sendHumanClaims.
	 */
	public void processClaim() {
		processClaimJNI(parnersCleamingTricks, numberClaimedTricks);
		handlerComputerTurn.execute(1);
	}

    /**
     * Ignored in the duplicate replay. undoResult[0] other than -1 means the auction was rolled
     * back to that many calls; otherwise undoResult[1] other than -1 means play was rolled back,
     * with slots 1 to 4 and 6 holding the new counts and player. Online the request goes to the
     * host as 2126.
     */
    public void sendUndoRequest(int seatid) {
        if(standAlone) {
            if(inDuplicateReplay) return;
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
                // offset counts the INVALID_BID pads adjustCalls put before the first call, found
                // by testing the third, second and first entries in turn; dealer 1 has two pads,
                // so entry 1 is INVALID_BID and offset is 2.
                if(calls.size()>= 3 && calls.elementAt(2).intValue == oCall.INVALID_BID)
                    offset = 3;
                else if(calls.size()>= 2 && calls.elementAt(1).intValue == oCall.INVALID_BID)
                    offset = 2;
                else if(calls.size()>= 1 && calls.elementAt(0).intValue == oCall.INVALID_BID)
                    offset = 1;
                // Entries are removed from the end until the entries left, less the pads, equal
                // the engine's count; with offset 2 and a count of 3, five entries remain. An
                // empty list also ends the loop.
                while(calls.size() > 0 && calls.size()-offset != undoResult[0])
                    calls.removeElementAt(calls.size()-1);
                while(callsT1.size() > 0 && callsT1.size()-offset != undoResult[0])
                    callsT1.removeElementAt(callsT1.size()-1);

                // Explanations are read again from the engine for the shortened auction.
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

                // Records after the current trick are wiped from numberOfTricks + 1 on, keeping
                // the trick in progress; rolled back to trick 4, slots 0 to 4 stay.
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
            // The computer is scheduled in every standalone case, so it moves if the undo left it
            // to act.
            handlerComputerTurn.execute(500);

        }
        else{
            SFSObject params = new SFSObject();
            params.putInt("mid", 2126);
            params.putInt("sid", mySeatID);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), myRoomOwner));
        }
    }

    /**
     * Host-side undo after the vote, for undorequester. It rolls the engine back as
     * sendUndoRequest does and then tells the guests: an auction rollback sends 2125 if play had
     * started, 2124 messages for the removed calls and 2123 with explanations; a play rollback
     * sends 2123 with tricks and hands.
     */
    public void processUNDO(){

        if(inDuplicateReplay) return;
        handlerComputerTurn.removeMessages(0);
        int[] status = getEngineStatusJNI();
        // The call count is read before the undo so the number of removed calls can be worked out
        // afterwards.
        int numberofcalls = getNumberOfCallsJNI();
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
            if(calls.size()>= 3 && calls.elementAt(2).intValue == oCall.INVALID_BID)
                offset = 3;
            else if(calls.size()>= 2 && calls.elementAt(1).intValue == oCall.INVALID_BID)
                offset = 2;
            else if(calls.size()>= 1 && calls.elementAt(0).intValue == oCall.INVALID_BID)
                offset = 1;
            while(calls.size() > 0 && calls.size()-offset != undoResult[0])
                calls.removeElementAt(calls.size()-1);
            while(callsT1.size() > 0 && callsT1.size()-offset != undoResult[0])
                callsT1.removeElementAt(callsT1.size()-1);

            for(int playerIndex = 0; playerIndex < 4; playerIndex++)
            {
                playerHands[playerIndex].setConvetion(getApplicationContext(), getInterpretationConventionJNI(playerIndex));
                playerHands[playerIndex].explanation = getInterpretationJNI(playerIndex);
            }

            if(status[2] == ENGINE_STATE.START_OF_CARDPLAY || status[2] == ENGINE_STATE.DURING_CARDPLAY) {
                sendBackToAuctionPhase();
            }
            // t is how many calls the engine dropped and the loop sends t - 1 messages of 2124,
            // each carrying the current count; three removed calls send two.
            int t = numberofcalls - getNumberOfCallsJNI();
            for(int u = 1; u < t; u++) {
                sendUndoCall(getNumberOfCallsJNI());
            }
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
     * Clears the score in the engine and in both Java score objects, then refreshes the score
     * screen.
     */
    public void sendScoreClearRequest() {
        resetScoreJNI();
        rubberScore = new RubberScore();
        duplicateScore = new DuplicateScore();
        Intent loadscore = new Intent("loadscore");
        sendBroadcast(loadscore, null);
    }

    /**
     * Reply to an undo vote, sent to the owner as 2121 with r true for allow.
     */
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
     * Snapshot for one newcomer, sent as mid 1 and read back by loadTableData. It grows with
     * onlinePlayPhase: deal, score, original hands, calls and explanations always; the contract
     * from 1; the trick history from 2; the seat to play (sp) at 2 and 3; the current hands at 3;
     * the as flag at 4 so the newcomer opens the score.
     */
    public void sendHandInProgress(SFSUser player) {
        if(player != null)
        {
            SFSObject obj = new SFSObject();
            obj.putInt("mid", 1);
            obj.putUtfString("dn",  dealNumber);

            // The score key is written only for methods 1 and 2, the same switch loadTableData
            // reads it with.
            switch(BBA.SCORING_METHOD) {
                case RUBBER: {
                    Gson gson = new Gson();
                    obj.putUtfString("score", gson.toJson(rubberScore));
                    break;
                }
                case DUPLICATE: {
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
                    // Each seat's trick cards are sent up to the first 0 tag, which marks an
                    // unused slot.
                    for(int t =0; t < 13; t++) {
                        int cardvalue = playerHands[index].trickCardTags[t];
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

    /**
     * Sent to every player in the joined room.
     */
    public void sendStartGame()
    {
        SFSObject params = new SFSObject();
        params.putInt("mid", 150);
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
    }

    /**
     * Marks phase 0 for newcomers. The caller's convention and explanation go only with calls
     * other than 266, and sc is 1 when slow_computer is set.
     */
    public void sendCall(int nc, int seatid, boolean slow_computer) {
        onlinePlayPhase = 0;
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 1300);
        params.putInt("call", nc);
        params.putInt("sid", seatid);
        if(nc != 266) {
            params.putUtfString("cn", playerHands[seatid].convetion);
            params.putUtfString("ci", playerHands[seatid].explanation);
            if(slow_computer)
                params.putInt("sc", 1);
        }
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(),sfsClient.getLastJoinedRoom().getPlayerList()));
    }

    public void sendTimeToBid() {
        // A 266 call goes to the whole room first, which receivers append after dropping any
        // trailing 266 entry.
        sendCall(266, 0, true);//nc, seatid, slow_computer
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 1301);
        params.putInt("minc", minimumbid);
        params.putInt("nc", getNumberOfCallsJNI());
        params.putBool("ld", legalDouble);
        params.putBool("lr", legalReDouble);
        // The limits go only to the user in the seat the engine is waiting for; with no such user
        // that seat becomes a permanent computer player and the computer turn bids for it.
        User player = sfsClient.getUserManager().getUserById(playerHands[getcurrentPlayerJNI()].onlinePID);
        if(player != null) {
            ArrayList<User> users = new ArrayList<User>(1);
            users.add(player);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), users));
        }
        else  //did not send bid message because player left the room. Set user to be a permanent computer player and bid them out.
        {
            setPermanentComputerPlayerJNI(getcurrentPlayerJNI());
            handlerComputerTurn.execute(1);
        }
    }

    /**
     * Phase 1 tells sendHandInProgress to include the contract for newcomers.
     */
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

    /**
     * A hint is worked out only for the seat due to call and outside the replay; other requests
     * get t -1. If the engine's hint is INVALID_BID, no t is sent at all.
     */
    public void sendBiddingHint(int playerIndex) {
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 1306);
        if(playerIndex == getcurrentPlayerJNI() && !inDuplicateReplay)
        {
            int hint = getCallHintJNI(playerIndex);
            if(hint != oCall.INVALID_BID)
            {
                params.putInt("t", hint);
                String convention;
                try {
                    convention = getResources().getStringArray(R.array.conventionnames)[getInterpretationConventionJNI(playerIndex)-2759];
                }
                catch (Exception e)
                {
                    convention = "Natural";
                }
                params.putUtfString("c", convention);
                params.putUtfString("i", getInterpretationJNI(playerIndex));
                stepBackFromHintJNI();
            }
        }else {
            params.putInt("t", -1);
        }
        // The reply goes only to the user in the asking seat, if there is one.
        User player = sfsClient.getUserManager().getUserById(playerHands[playerIndex].onlinePID);
        if(player != null) {
            ArrayList<User> users = new ArrayList<User>(1);
            users.add(player);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), users));
        }
    }

    public void sendStartPlayPhase() {

        // Guests are told that play is starting only by the host; every mode then schedules the
        // computer 1 ms later.
        if(netServer)
        {
            onlinePlayPhase = 2;
            SFSObject params = new SFSObject();
            params.putInt("mid", 2000);
            params.putInt("cp", currentplayer);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
        }
        handlerComputerTurn.execute(1);

    }

    // sends the play together with the trick state and all 4 hands to every player in the room
    public void sendPlay(String cname,int seat) {

        // Phase 3 tells sendHandInProgress to include the current hands for newcomers.
        onlinePlayPhase=3;
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2100);

        params.putUtfString("cn",cname);
        params.putInt("sid", seat);
        params.putInt("cp",getcurrentPlayerJNI());
        params.putInt("np",numberOfPlaysToTrick);
        params.putInt("nt",numberOfTricks);
        params.putInt("nst",tricksTaken[0]);
        params.putInt("ewt",tricksTaken[1]);
        params.putInt("nc",getCurrentHandJNI(0,0));
        params.putInt("nd",getCurrentHandJNI(0,1));
        params.putInt("nh",getCurrentHandJNI(0,2));
        params.putInt("ns",getCurrentHandJNI(0,3));
        params.putInt("ec",getCurrentHandJNI(1,0));
        params.putInt("ed",getCurrentHandJNI(1,1));
        params.putInt("eh",getCurrentHandJNI(1,2));
        params.putInt("es",getCurrentHandJNI(1,3));
        params.putInt("sc",getCurrentHandJNI(2,0));
        params.putInt("sd",getCurrentHandJNI(2,1));
        params.putInt("sh",getCurrentHandJNI(2,2));
        params.putInt("ss",getCurrentHandJNI(2,3));
        params.putInt("wc",getCurrentHandJNI(3,0));
        params.putInt("wd",getCurrentHandJNI(3,1));
        params.putInt("wh",getCurrentHandJNI(3,2));
        params.putInt("ws",getCurrentHandJNI(3,3));
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));

    }

    // tells the seat that is up to play; seats without an online user are played by the computer
    public void sendTimeToPlay() {

        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2101);

        // When the dummy is to play, the request goes to the partner seat (0 and 2, 1 and 3),
        // which is declarer. A seat with no user that is declarer or dummy falls back to the
        // dummy's user and the seat becomes computer; with neither present the engine plays the
        // pair, and any other empty seat becomes computer.
        int sendTo=getcurrentPlayerJNI();
        if (sendTo==dummy)	{	// if the dummy is up... send to declarer
            switch (dummy) {
                case 0:
                    sendTo=2;
                    break;
                case 2:
                    sendTo=0;
                    break;
                case 1:
                    sendTo=3;
                    break;
                case 3:
                    sendTo=1;
                    break;
            }
        }
        // sid keeps the engine's seat, which can be the dummy, even when the message goes to the
        // declarer.
        params.putInt("sid",getcurrentPlayerJNI());
        User sendto = sfsClient.getUserManager().getUserById(playerHands[sendTo].onlinePID);
        if (sendto!=null)	{
            ArrayList<User> list = new ArrayList<User>(1);
            list.add(sendto);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), list));
        }    else if (declarer==sendTo ||  dummy==sendTo)	{
            int remainingHumanPartner=dummy;
            sendto = sfsClient.getUserManager().getUserById(playerHands[remainingHumanPartner].onlinePID);
            if (sendto!=null)	{
                setPermanentComputerPlayerJNI(sendTo) ;
                ArrayList<User> list = new ArrayList<User>(1);
                list.add(sendto);
                sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), list));
            }    else	{
                setPairComputerJNI(remainingHumanPartner,sendTo) ;
                handlerComputerTurn.execute(1);
            }
        }	else	{
            setPermanentComputerPlayerJNI(sendTo) ;
            handlerComputerTurn.execute(1);
        }
    }

    /**
     * Sends 2104 only on the host and only while a finished trick is waiting; the flag itself is
     * cleared by the host's own 2104 handler.
     */
    public void sendClearTrick() {

        if (netServer &&(canGoToNextTrick)) {
            SFSObject params = new SFSObject();
            params.putInt("mid",2104);

            params.putInt("cp",getcurrentPlayerJNI());
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
        }

    }

    /**
     * A hint is worked out outside the replay for the seat to play, for any seat while dummy is
     * up, or when the asking seat is dummy; other requests get no reply.
     */
    public void sendPlayHint(int seat) {

        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2106);

        if (!inDuplicateReplay) {
            if ((seat==getcurrentPlayerJNI())
                    ||  (getcurrentPlayerJNI()==dummy) || (dummy==seat)) {

                int th=getPlayHintJNI(seat);
                if (th>=0) {
                    params.putInt("t",th);
                }   else    {
                    params.putInt("t",-1);
                }
                // to the user whom sendTimeToPlay asks to play this card: the declarer for dummy,
                // and a human dummy for a computer declarer
                int sendTo = getcurrentPlayerJNI()==dummy ? declarer : getcurrentPlayerJNI();
                User sendto = sfsClient.getUserManager().getUserById(playerHands[sendTo].onlinePID);
                if (sendto==null && (declarer==sendTo || dummy==sendTo))
                    sendto = sfsClient.getUserManager().getUserById(playerHands[dummy].onlinePID);
                if (sendto!=null)	{
                    ArrayList<User> list = new ArrayList<User>(1);
                    list.add(sendto);
                    sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), list));
                }
            }
        }

    }

    /**
     * yi and bi are parsed as ints and stay 0 if missing or not numeric. A positive yi sends the
     * North-South users as w1 and w2 and the East-West users as l1 and l2 with the value under i,
     * and a positive bi the reverse; seats without a user are left out. The score JSON and both
     * contracts then go to the room through the bcast extension.
     */
    public void sendDuplicateScore() {
        onlinePlayPhase=4;
        int yi,bi;
        yi=bi=0;
        try {
            yi=Integer.parseInt(duplicateScore.yi);
        } catch (Exception e) {}
        try {
            bi=Integer.parseInt(duplicateScore.bi);
        } catch (Exception e) {}
        if (yi>0) { // north/south won
            SFSObject sobj= SFSObject.newInstance();
            sobj.putInt("i",yi);
            User sendto= sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w2",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l2", sendto.getId());
            }
            sfsClient.send(new ExtensionRequest("updatestats", sobj));
        } else if (bi>0) { // East/West won
            SFSObject sobj= SFSObject.newInstance();
            sobj.putInt("i",bi);
            User sendto= sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w2", sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l1", sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l2", sendto.getId());
            }
            sfsClient.send(new ExtensionRequest("updatestats", sobj));
        }

        SFSObject obj= SFSObject.newInstance();
        obj.putInt("mid",2301);
        obj.putInt("nst",tricksTaken[0]);
        obj.putInt("ewt",tricksTaken[1]);
        Gson gson=new Gson();
        obj.putUtfString("s",gson.toJson(duplicateScore));
        obj.putUtfString("t1c",T1HTMLcontract);
        obj.putUtfString("t2c",T2HTMLcontract);
        sfsClient.send(new ExtensionRequest("bcast",obj));

    }

    /**
     * The replay start goes to the room through the bcast extension; the guests' 2107 handler
     * switches them over.
     */
    public void sendDuplicateReplay() {

        SFSObject obj= SFSObject.newInstance();
        obj.putInt("mid",2107);
        sfsClient.send(new ExtensionRequest("bcast",obj));
    }

    /**
     * nsr or ewr chooses which pair is reported as winner, with r 0 and the same w1, w2, l1, l2
     * layout as the duplicate score; the score JSON and first contract then go to the room.
     */
    public void sendRubberScore() {
        onlinePlayPhase=4;
        if (rubberScore.nsr) {
            SFSObject sobj= SFSObject.newInstance();
            sobj.putInt("r",0);
            User sendto= sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w2",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l2", sendto.getId());
            }
            sfsClient.send(new ExtensionRequest("updatestats", sobj));
        } else if (rubberScore.ewr) {
            SFSObject sobj= SFSObject.newInstance();
            sobj.putInt("r",0);
            User sendto= sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w1",sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("w2", sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l1", sendto.getId());
            }
            sendto= sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (sendto!=null)	{
                sobj.putInt("l2", sendto.getId());
            }
            sfsClient.send(new ExtensionRequest("updatestats", sobj));
        }

        SFSObject obj= SFSObject.newInstance();
        obj.putInt("mid",2302);
        obj.putInt("nst",tricksTaken[0]);
        obj.putInt("ewt",tricksTaken[1]);
        Gson gson=new Gson();
        obj.putUtfString("s",gson.toJson(rubberScore));
        obj.putUtfString("t1c",T1HTMLcontract);
        sfsClient.send(new ExtensionRequest("bcast",obj));
    }
    /**
     * acceptclaim becomes the number of online opponents, 0 to 2, who get the 2110 prompt, while
     * the claiming side's users get 2113. The claim is stored as pair index 1 for North-South and
     * 0 for East-West with 0 tricks, and it is applied after 20 s, or after 10 ms when no opponent
     * is online, unless a refusal cancels it.
     */
    public void sendComputerClaim(int seat) {
        SFSObject obj = SFSObject.newInstance();
        obj.putInt("sid",seat);
        ArrayList<User>  sendtochat= new ArrayList<User>(1);
        acceptclaim = 0;
        if ((seat == Hand.SOUTH) || (seat == Hand.NORTH)) {	// ns pair request claim
            parnersCleamingTricks = 1;
            numberClaimedTricks = 0;
            obj.putInt("mid", 2110);
            User eawtemp = sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (eawtemp != null) {
                acceptclaim = 1;
                sendtochat.add(eawtemp);
            }
            eawtemp = sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (eawtemp != null) {
                if (acceptclaim == 1)
                    acceptclaim = 2;
                else
                    acceptclaim = 1;
                sendtochat.add(eawtemp);
            }
            if (sendtochat.size() > 0) {
                sfsClient.send(new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat));
            }
            sendtochat = new ArrayList<User>(1);
            obj.putInt("mid", 2113);
            eawtemp = sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (eawtemp != null) {
                sendtochat.add(eawtemp);
            }
            eawtemp = sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (eawtemp != null) {
                sendtochat.add(eawtemp);
            }
            if (sendtochat.size() > 0) {
                sfsClient.send(new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat));
            }
        } else {    //  east or west claims
            parnersCleamingTricks = 0;
            numberClaimedTricks = 0;
            obj.putInt("mid", 2110);
            User nstemp = sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (nstemp != null) {
                acceptclaim = 1;
                sendtochat.add(nstemp);
            }
            nstemp = sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (nstemp != null) {
                if (acceptclaim == 1)
                    acceptclaim = 2;
                else
                    acceptclaim = 1;
                sendtochat.add(nstemp);
            }
            if (sendtochat.size() > 0) {
                sfsClient.send(new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat));
            }
            sendtochat = new ArrayList<User>(1);
            obj.putInt("mid", 2113);
            nstemp = sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (nstemp != null) {
                sendtochat.add(nstemp);
            }
            nstemp = sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (nstemp != null) {
                sendtochat.add(nstemp);
            }
            if (sendtochat.size() > 0) {
                sfsClient.send(new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat));
            }
        }
        if (acceptclaim > 0)
            handlerClaimProcess.execute(20000);
        else 	// no online opponent has to answer the claim
            handlerClaimProcess.execute(10);
    }
    /**
     * The refusal notice goes to everyone in the room.
     */
    public void sendClaimRefused_Notification(int player) {
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2112);
        params.putInt("sid",player);
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
    }
    /**
     * Only the asking seat's user, if present, receives the count.
     */
    public void sendYouCanClaim(int numberClaims,int seat) {
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2115);
        params.putInt("sid",seat);
        params.putInt("nt",numberClaims);

        User sendto= sfsClient.getUserManager().getUserById(playerHands[seat].onlinePID);
        if (sendto!=null)	{
            ArrayList<User> list = new ArrayList<User>(1);
            list.add(sendto);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), list));
        }

    }
    public void sendYouCanNotClaim(int seat) {	// denied
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2112);
        // sid 10 lies outside 0..3, which the 2112 handler turns into the "after the 5th trick"
        // message.
        params.putInt("sid",10);
        User sendto= sfsClient.getUserManager().getUserById(playerHands[seat].onlinePID);
        if (sendto!=null)	{
            ArrayList<User> list = new ArrayList<User>(1);
            list.add(sendto);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), list));
        }

    }
    /**
     * Same flow as sendComputerClaim, using 2117 and the claimed count; here the stored pair index
     * is 0 for North-South and 1 for East-West.
     */
    public void sendHumanClaims(int numberclaims,int seat) {
        SFSObject obj = SFSObject.newInstance();
        obj.putInt("sid",seat);
        obj.putInt("nt",numberclaims);
        ArrayList<User> sendtochat= new ArrayList<User>(1);
        acceptclaim=0;
        if ((seat==Hand.SOUTH) || (seat==Hand.NORTH)) {	// ns pair request claim
            parnersCleamingTricks=0;
            numberClaimedTricks=numberclaims;
            obj.putInt("mid",2117);
            User eawtemp=sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (eawtemp!=null) {
                acceptclaim=1;
                sendtochat.add(eawtemp);
            }
            eawtemp=sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (eawtemp!=null) {
                if (acceptclaim==1)	acceptclaim=2;
                else	acceptclaim=1;
                sendtochat.add(eawtemp);
            }
            if (sendtochat.size()>0)	{
                sfsClient.send(new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat));
            }
            sendtochat= new ArrayList<User>(1);
            obj.putInt("mid",2113);
            eawtemp=sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (eawtemp!=null) {
                sendtochat.add(eawtemp);
            }
            eawtemp=sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (eawtemp!=null) {
                sendtochat.add(eawtemp);
            }
            if (sendtochat.size()>0)	{
                sfsClient.send(new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat));
            }
        }	else	{	//  east or west claims
            parnersCleamingTricks=1;
            numberClaimedTricks=numberclaims;
            obj.putInt("mid",2117);
            User nstemp= sfsClient.getUserManager().getUserById(playerHands[2].onlinePID);
            if (nstemp!=null) {
                acceptclaim=1;
                sendtochat.add(nstemp);
            }
            nstemp= sfsClient.getUserManager().getUserById(playerHands[0].onlinePID);
            if (nstemp!=null) {
                if (acceptclaim==1)	acceptclaim=2;
                else		acceptclaim=1;
                sendtochat.add(nstemp);
            }
            if (sendtochat.size()>0)	{
                sfsClient.send(new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat));
            }
            sendtochat= new ArrayList<User>(1);
            obj.putInt("mid",2113);
            nstemp=sfsClient.getUserManager().getUserById(playerHands[1].onlinePID);
            if (nstemp!=null) {
                sendtochat.add(nstemp);
            }
            nstemp=sfsClient.getUserManager().getUserById(playerHands[3].onlinePID);
            if (nstemp!=null) {
                sendtochat.add(nstemp);
            }
            if (sendtochat.size()>0)	{
                sfsClient.send(new ObjectMessageRequest(obj, sfsClient.getLastJoinedRoom(), sendtochat));
            }
        }
        if (acceptclaim>0)
            handlerClaimProcess.execute(20000);
        else 	// no online opponent has to answer the claim
            handlerClaimProcess.execute(10);
    }

    /**
     * Also records the requester, so processUNDO rolls back that seat's action.
     */
    public void sendUndoRequest_broadcast(int player) {

        undorequester=player;
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2127);
        params.putInt("sid", player);
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
    }
    /**
     * Closes the vote and restores the trick-clear flag saved when the vote opened, then tells the
     * room who refused.
     */
    public void sendUndoRefused_Notification(int player) {
        acceptstepback=-1;
        handlerUndoProcess.removeMessages(0);
        undorequester=-1;
        canGoToNextTrick=canGoToNextTrickInterupt;
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid",2122);
        params.putInt("sid", player);
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
    }

    /**
     * -1 means the rollback reached the auction, so only the explanations are sent; any other
     * value sends the trick history and the current hands.
     */
    public void sendUndoResult(int undoresult)
    {
        int t, i;
        int cardvalue;


        acceptstepback = -1;

        SFSObject obj = SFSObject.newInstance();
        obj.putInt("mid", 2123);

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

    /**
     * Each removed call is one message; it also closes the vote and marks phase 0 for newcomers.
     */
    public void sendUndoCall(int nc)
    {
        onlinePlayPhase = 0;
        acceptstepback = -1;
        handlerUndoProcess.removeMessages(0);
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 2124);
        params.putInt("nc", nc);
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
    }

    /**
     * Sent before the removed calls when an undo takes play back into the auction.
     */
    public void sendBackToAuctionPhase()
    {
        onlinePlayPhase = 0;
        acceptstepback = -1;
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 2125);
        sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), sfsClient.getLastJoinedRoom().getPlayerList()));
    }

    /**
     * Sent only when the dummy seat has a user.
     */
    public void sendDummyToTakeOver()
    {
        SFSObject params = SFSObject.newInstance();
        params.putInt("mid", 3001);
        User player = sfsClient.getUserManager().getUserById(playerHands[dummy].onlinePID);
        if (player != null)
        {
            ArrayList<User> users = new ArrayList<User>(1);
            users.add(player);
            sfsClient.send(new ObjectMessageRequest(params, sfsClient.getLastJoinedRoom(), users));
        }
    }
    /**
     * Deals a new hand on the engine in standalone or host mode; guests return at once. Numbers
     * outside 1..MAX_DEAL load deal 1. A 0 result leaves the state untouched; otherwise the
     * auction is reset, the game saved without moving on the saved deal number, and the deal shown
     * locally or sent to the room as 151.
     */
    public void sendHand(int dealnumber, int dealsource)
    {
        if (!(standAlone || netServer)) return;
        int dn;

        // Both tables are marked unscored so the score screen starts the new deal fresh.
        if (duplicateScore != null)
        {
            duplicateScore.t1scored = false;
            duplicateScore.t2scored = false;
        }

        if (rubberScore != null)
            rubberScore.t1scored = false;

        inDuplicateReplay = false;
        this.dealSource = dealsource;

        if ((dealnumber > 0) && (dealnumber <= BBA.MAX_DEAL))
            dn = loadDealJNI(dealnumber, BBA.BEST_HAND, BBA.DEALER, dealSource, BBA.COMPUTER_CAN_CLAIM);
        else
            dn = loadDealJNI(1, BBA.BEST_HAND, BBA.DEALER, dealSource, BBA.COMPUTER_CAN_CLAIM);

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
            saveGame(false);

            if (standAlone)
            {
                Intent intent = new Intent("loadbidding");
                intent.putExtra("reset", true);

                sendBroadcast(intent, null);
                // In standalone play the computer takes the first step after the display delay.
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

    /**
     * Asks the engine to load a deal with zero deal arguments; if that returns 0 it falls back to
     * sendHand with the stored deal number and source. Unlike sendHand it neither saves the game
     * nor messages the room.
     */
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

    /**
     * Loads a deal with source 0 and records its number, dealer and vulnerability, then opens the
     * table. Numbers out of range load MAX_DEAL, where sendHand uses 1. It neither resets the
     * auction nor messages the room, and the returned number is used even if it is 0.
     */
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

        dealNumber = Integer.toString(dn);
        dealer = getDealerJNI();
        vulnerability[0] = isVulnerableJNI(0);
        vulnerability[1] = isVulnerableJNI(1);

        sendBroadcast(new Intent("loadtable"), null);
    }

    /**
     * perma and show are passed on unchanged to the screens' show-all handling.
     */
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

    /**
     * Adding and blocking go through server extensions, while removing and unblocking use the
     * built-in buddy requests.
     */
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

    /**
     * Only known buddies are messaged; the sent text is stored on the buddy like an incoming one,
     * tagged with this user's name under p.
     */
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


    /**
     * Exact match on the nn user variable, at least 4 characters, at most 1 result; findUsers
     * below does a contains search for up to 20 users with no length check.
     */
    public void findUser(String criteria, boolean showplayerspanel)
    {
        if (criteria.length() < 4) return; //not enough search criteria
        MatchExpression exp = new MatchExpression("nn", StringMatch.EQUALS, criteria);
        sfsClient.send(new FindUsersRequest(exp, null, (short) 1));
    }

    public void findUsers(String criteria, boolean showplayerspanel)
    {
        MatchExpression exp = new MatchExpression("nn", StringMatch.CONTAINS, criteria);
        sfsClient.send(new FindUsersRequest(exp, null, (short) 20));
    }





    /**
     * rank is a bit mask tested against the suit's card bits, (rank & cards) != 0, not an index.
     * Guests test the cards received in messages, while standalone play and the host ask the
     * engine.
     */
    public boolean isInPlayerOriginalHand(int seat, int suit, int rank)
    {
        boolean result = false;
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

    /**
     * Rebuilds the table from pedingTabledata after reset, reading the parts in
     * sendHandInProgress's order: deal, score, original hands, calls and explanations, then
     * contract, tricks and the as, sp or ch play state. Any failure is rethrown wrapped, and
     * pedingTabledata is cleared only on the play-or-bidding path.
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

            // The score JSON is chosen by the table's method, not by the "st" value just read.
            // Methods other than 1 and 2 leave both score objects untouched.
            switch (BBA.SCORING_METHOD)
            {
                case RUBBER:
                {
                    Gson gson = new Gson();
                    rubberScore = gson.fromJson(s_command.getUtfString("score"), RubberScore.class);
                    break;
                }
                case DUPLICATE:
                {
                    Gson gson = new Gson();
                    duplicateScore = gson.fromJson(s_command.getUtfString("score"), DuplicateScore.class);
                    break;
                }
            }

            SFSObject tobject;
            SFSArray tarray;
            int i;

            // The original hands also become the current hands; ch, when sent, overwrites the
            // current ones further on.
            tobject = (SFSObject) s_command.getSFSObject("oh");
            vulnerability[0] = tobject.getBool("nsv");
            vulnerability[1] = tobject.getBool("ewv");
            dealer = tobject.getInt("dp");
            setOriginalHand(tobject);

            // Calls are appended to lists that reset emptied, with no dealer padding added here,
            // so the sender's padded list is copied as it is.
            tarray = (SFSArray) s_command.getSFSArray("calls");
            for (i = 0; i < tarray.size(); i++) {
                calls.addElement(Calls.getCall(tarray.getInt(i)));
                callsT1.addElement(Calls.getCall(tarray.getInt(i)));
            }

            // Exactly four explanation entries are read, one per seat.
            tarray = (SFSArray) s_command.getSFSArray("i");
            for (i = 0; i < 4; i++) {
                if (tarray.getSFSObject(i).containsKey("cn"))
                    playerHands[i].convetion = tarray.getSFSObject(i).getUtfString("cn");
                if (tarray.getSFSObject(i).containsKey("ci"))
                    playerHands[i].explanation = tarray.getSFSObject(i).getUtfString("ci");
            }


            // Without a contract the table opens in the auction; with one, tricks and the as, sp
            // or ch keys decide between score, play and bidding screens.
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
                            playerHands[i].trickCardTags[j] = larray.getInt(j);
                        }
                        playerHands[i].trickLeadMap = tobject.getInt("m");
                    }
                }

                if (s_command.containsKey("as")) {
                    inScoring = true;
                    Intent intent = new Intent("loadscore");
                    sendBroadcast(intent, null);
                } else {

                    if (s_command.containsKey("sp")) {
                        currentplayer = s_command.getInt("sp");
                    }
                    if (s_command.containsKey("ch")) {
                        inBidding = false;
                        inPlaying = true;
                        tobject = (SFSObject) s_command.getSFSObject("ch");
                        setCurrentHand(tobject);

                        numberOfPlaysToTrick = tobject.getInt("np");
                        numberOfTricks = tobject.getInt("nt");
                        tricksTaken[0] = tobject.getInt("nst");
                        tricksTaken[1] = tobject.getInt("ewt");

                        // The condition is true whenever any card of the deal has been played.
                        if (((numberOfTricks == 0) && (numberOfPlaysToTrick > 0)) || (numberOfTricks > 0))
                            isThisTheLeadToTrick = true;
                        else
                            isThisTheLeadToTrick = false;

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


	/**
	 * Returns the table to an empty pre-deal state. Mode and phase flags, score objects, seat and
	 * room ids, the owner list and the undo vote state are left as they are.
	 */
	private void reset(){

		// table hand information
		dealNumber = "";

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
		tmessages.removeAllElements();
		onlinePlayPhase = 0;
		closetrick = -1;
		parnersCleamingTricks = -1;
		numberClaimedTricks = -1;
		acceptclaim = -1;	

	}

	/**
	 * Each int holds one suit of one seat as sent by the host; keys are a seat letter (n, e, s, w)
	 * plus a suit letter, with suit index 0..3 following c, d, h, s. The current cards start equal
	 * to the original ones.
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


	/**
	 * Same key layout as setOriginalHand, for the cards still held.
	 */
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
	 * Puts back the full deal, used when a hand goes back to the auction.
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
	 * Example: trump 1 gives the order 1, 3, 2, 0, with the trump suit first; values other than 0
	 * to 2 use 3, 2, 0, 1.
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
	 * Prepares a fresh auction for the dealer: trick records are cleared (the first table's only
	 * outside the replay), pending trick and computer steps cancelled, the auction lists emptied,
	 * and then padded with INVALID_BID and ended with 266. In the replay callsT1 is kept while
	 * callsT2 is rebuilt.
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
		// Without this, a queued trick clear or computer step from the old auction could run
		// against the new one.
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
		
		switch (dealer){
		case 0:
			calls.addElement(Calls.getCall(oCall.INVALID_BID));
			calls.addElement(Calls.getCall(266));
			if (inDuplicateReplay){
				callsT2.addElement(Calls.getCall(oCall.INVALID_BID));
				callsT2.addElement(Calls.getCall(266));
			}
			else{
				callsT1.addElement(Calls.getCall(oCall.INVALID_BID));
				callsT1.addElement(Calls.getCall(266));
			}
			break;
		case 1:
			calls.addElement(Calls.getCall(oCall.INVALID_BID));
			calls.addElement(Calls.getCall(oCall.INVALID_BID));
			calls.addElement(Calls.getCall(266));
			if (inDuplicateReplay){
				callsT2.addElement(Calls.getCall(oCall.INVALID_BID));
				callsT2.addElement(Calls.getCall(oCall.INVALID_BID));
				callsT2.addElement(Calls.getCall(266));
			}
			else {
				callsT1.addElement(Calls.getCall(oCall.INVALID_BID));
				callsT1.addElement(Calls.getCall(oCall.INVALID_BID));
				callsT1.addElement(Calls.getCall(266));
			}
			break;
		case 2:
			calls.addElement(Calls.getCall(oCall.INVALID_BID));
			calls.addElement(Calls.getCall(oCall.INVALID_BID));
			calls.addElement(Calls.getCall(oCall.INVALID_BID));
			calls.addElement(Calls.getCall(266));
			if (inDuplicateReplay){
				callsT2.addElement(Calls.getCall(oCall.INVALID_BID));
				callsT2.addElement(Calls.getCall(oCall.INVALID_BID));
				callsT2.addElement(Calls.getCall(oCall.INVALID_BID));
				callsT2.addElement(Calls.getCall(266));
			}
			else {
				callsT1.addElement(Calls.getCall(oCall.INVALID_BID));
				callsT1.addElement(Calls.getCall(oCall.INVALID_BID));
				callsT1.addElement(Calls.getCall(oCall.INVALID_BID));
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


		// Explanations from the previous auction are cleared for every seat.
		playerHands[0].resetInterpret();
		playerHands[1].resetInterpret();
		playerHands[2].resetInterpret();
		playerHands[3].resetInterpret();

	}

	
	/**
	 * cd is the engine's call result: slot 2 is the contract call (0 when passed out), 3 the trump
	 * suit, 4 is 1 for doubled and 2 for redoubled, 5 declarer and 6 dummy. The HTML text joins
	 * the call's ltitle and htmlstitle, the plain text uses title, and both end with the
	 * declarer's seat name.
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
		
		// Standalone play shows the contract; the host sends it to the room through sendContract
		// instead.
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
	 * Same as t1HaveContract for the replay table; it broadcasts only when asked and never
	 * messages the room.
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

	/**
	 * The central step run by the computer-turn handler. status[1] is the engine's next command: a
	 * human call or play is asked for through timeToBid or timeToPlay, a computer step is made and
	 * shown, and scoring fills the score objects, saves and then shows or sends the score. Each
	 * computer step schedules the next one itself, so the engine moves one action per run.
	 */
	public void computerTurn(){

		int [] status = getEngineStatusJNI();

		switch (status[1]){

		case COMMAND.CV_CALL:	

			inBidding = true;
			inPlaying = false;
			inScoring = false;
			timeToBid();
			break;

		case COMMAND.CV_PLAY:	

			inBidding = false;
			inPlaying = true;
			inScoring = false;

			timeToPlay();
			break;

		// A computer step depends on status[2], the engine state: during the auction the computer
		// calls, during card play it plays or claims.
		case COMMAND.CV_STEP_FORWARD:

			// computer has to bid
			if (status[2] == ENGINE_STATE.START_OF_AUCTION || status[2] == ENGINE_STATE.DURING_AUCTION){
				inBidding = true;
				inScoring = false;
				yourTurn = false;
				showBid(computerCallJNI());
			}
			// computer has to play
			else if (status[2] == ENGINE_STATE.START_OF_CARDPLAY || status[2] == ENGINE_STATE.DURING_CARDPLAY){
				yourTurn = false;
				inBidding = false;
				inPlaying = true;
				inScoring = false;

				// At the start of card play the screens, or in host mode the guests through
				// sendStartPlayPhase, are told who leads before the first card is chosen.
				if (status[2] == ENGINE_STATE.START_OF_CARDPLAY){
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
				// result of 1 or 3 raises the claim, a popup here or the human opponents' answer
				// at an online table, and otherwise the computer plays a card.
				if (BBA.COMPUTER_CAN_CLAIM && numberOfTricks > 6
						&& (getWhoCanClaimRestOfTricksJNI() == 1 || getWhoCanClaimRestOfTricksJNI() == 3)){
					if (netServer) sendComputerClaim(getcurrentPlayerJNI());
					else showComputerClaim(getcurrentPlayerJNI());
				}
				else {
					showPlay(computerPlayJNI(), inDuplicateReplay);
				}
			}
			break;

		case COMMAND.CV_SCORE_THIS_DEAL:	

			// Scoring flags inBidding too, so the next deal starts from the auction.
			inScoring = true;
			inBidding = true;
			inPlaying = false;
			
			Gson gson = new Gson();

			switch (BBA.SCORING_METHOD){

			case RUBBER:
				sendBroadcast(new Intent("closedialog"), null);
				rubberScore = gson.fromJson(getRubberScoreJNI(), RubberScore.class);
				rubberScore.updateContract(T1contract);
				break;

			case DUPLICATE:
				sendBroadcast(new Intent("closedialog"), null);
				String dp = getDuplicateScoreJNI();
				// In the replay the engine's t2c text is appended to the replay contract and both
				// tables' texts are stored in the score; on the first table only t1c is appended
				// and the replay side is left blank.
				if (inDuplicateReplay){
					duplicateScore = gson.fromJson(dp, DuplicateScore.class);
					T2HTMLcontract += "  " + duplicateScore.t2c;
					T2contract += "  " + duplicateScore.t2c;

					duplicateScore.t1c = T1HTMLcontract;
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
			
			// The game is saved with the next deal number; saveGame needs prefs to be set.
			saveGame(true);
			prefs.edit().putInt("saved_dealnumber", getDealNumberJNI() +1); 

			if (standAlone){

				Intent scoreIntent = new Intent("loadscore");
				scoreIntent.putExtra("advance", true);
				sendBroadcast(scoreIntent, null);
				
			}
			
			else if (netServer){
				
				// On the host, rubber sends the score, a non-practice duplicate table runs the
				// quick replay, which sends the score itself when it finishes, and a practice
				// table sends the duplicate score at once.
				if (myOnlineGame.scoringmethod == RUBBER){

					sendRubberScore();
				}

				else if (myOnlineGame.scoringmethod == DUPLICATE){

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

	/**
	 * The message is the computerClaims array entry at the claiming seat's index.
	 */
	private void showComputerClaim(int player){
		sendBroadcast(new Intent("closedialog"), null);
		sendBroadcast(new Intent("showall"), null);
		Intent popup = new Intent(android.content.Intent.ACTION_VIEW);
		popup.putExtra("action", ACTION_CLAIM);
		popup.addCategory("com.solnolor.bridgebaron.popup");
		popup.putExtra("t", "Claim");
		popup.putExtra("m", getApplicationContext().getResources().getStringArray(R.array.computerClaims)[player]);
		popup.putExtra("cb", "Cancel");
		popup.putExtra("ob", "Claim");
		popup.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					                                       
		startActivity(popup);
	}
    
  /**
   * lastCall is the engine's result: slot 0 seat, 1 the call made, 2 the contract, which stays
   * INVALID_BID while the auction goes on. Standalone play records the call locally, and the host
   * refreshes the caller's explanation and sends the call to the room. Then the computer is
   * scheduled again or the contract is set.
   */
  private void showBid(int[] lastCall) {
      if (standAlone) {
       addCall(lastCall);
       Intent loadBiddingIntent = new Intent("loadbidding");
       sendBroadcast(loadBiddingIntent, null);	
    } else if (netServer) {
        currentplayer = lastCall[0];
        playerHands[currentplayer].setConvetion(getApplicationContext(),getInterpretationConventionJNI(currentplayer));
        playerHands[currentplayer].explanation = getInterpretationJNI(currentplayer);
    	sendCall(lastCall[1], lastCall[0], true);   		
    }	       
     if(lastCall[2] == oCall.INVALID_BID){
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
   * The try covers an empty auction, where lastElement throws, so the limits are still read and
   * offered.
   */
  private void timeToBid() {
    inBidding = true;
    yourTurn =  true;
    try {
      if (calls.lastElement().intValue != 266) {
        calls.addElement(Calls.getCall(266));
      }       
    } catch (Exception e) { }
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
 * lastPlay holds slot 0 seat, 1 card tag, 2 cards in the current trick, 3 tricks completed, 4 and
 * 5 tricks won by each pair, and 6 the next player; nothing happens when slot 0 is 4.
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
        // When the card completed a trick, numberOfTricks already points at the next trick, so the
        // leader stored here is the one the engine gives for that trick, the same value filed
        // below as the previous trick's winner.
        if (numberOfTricks >= 0 && numberOfTricks < 13) {
            trickLeaders[numberOfTricks] = getTrickLeaderJNI(numberOfTricks);
            if(inDuplicateReplay){
            	trickLeadersT2[numberOfTricks] = getTrickLeaderJNI(numberOfTricks);
            }else{
            	trickLeadersT1[numberOfTricks] = getTrickLeaderJNI(numberOfTricks);
            }
        }
         
        Intent showPlayIntent = new Intent("loadplay");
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
        
             
        
        // A finished trick waits: standalone play clears it after CLOSE_TRICK_DELAY, and the host
        // clears it after 3 s unless every user acknowledges sooner. Otherwise the computer takes
        // the next step after DISPLAY_DELAY.
        if(canGoToNextTrick){
        	if(standAlone){
         		handlerClearTrick.execute(BBA.CLOSE_TRICK_DELAY);
        	}else if(netServer){    	
        		handlerClearTrick.execute(3000);
        		closetrick = sfsClient.getLastJoinedRoom().getUserCount();
            }
        }else{
        	handlerComputerTurn.execute(BBA.DISPLAY_DELAY);
        }
    }
  }

  /**
   * Standalone play enables the card play screen; the host asks the right user through
   * sendTimeToPlay.
   */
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
     * Plays the replay table wholly by computer in one go. The engine sets it up with the skill
     * level, the auction runs until a contract (an INVALID_BID call returns false), cards are
     * played until trick 13 or until no card comes back, and the duplicate score is read, saved
     * and shown or sent. Any exception returns false.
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
    			// The auction and play run only if the engine is at the start of an auction;
    			// otherwise true from the engine still returns false.
    			if(getEngineStatusJNI()[2]==ENGINE_STATE.START_OF_AUCTION){
    			  int[] c;
    			  do{
                    c = computerCallJNI();
                    if(c[1] == oCall.INVALID_BID){
                	    return false;
                    }
                    addCall(c);
                  } while(c[2]==oCall.INVALID_BID);
                  t2HaveContract(c,false);   
                  if(c[2]!=0){
    				  do{
    			        int[] lastPlay = computerPlayJNI();
    			        // A card slot of -1 means the engine returned no card, and a trick count
    			        // of 13 means all tricks are done.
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
                  T2HTMLcontract = T2HTMLcontract+"  "+duplicateScore.t2c;
                  T2contract = T2contract+"  "+duplicateScore.t2c;
                  duplicateScore.t1c = T1HTMLcontract;
                  duplicateScore.t2c = T2HTMLcontract;
                  duplicateScore.t1scored = true;
                  duplicateScore.t2scored = true;
                  if(standAlone){
    			  	setSkillLevelJNI(BBA.SKILL_LEVEL, false);
    			  }else if(netServer){
    				setSkillLevelJNI(myOnlineGame.skilllevel, false);
    			  }
    			  // The skill level is passed back with false, and the game is saved with the next
    			  // deal number.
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
   * Starts a replay that is played move by move: state switches to the replay, the host tells the
   * guests with 2107, and the computer is scheduled to begin after the display delay.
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
   * Records one call for standalone play and the quick replay: a trailing 266 is dropped, the call
   * appended, and 266 appended again while the auction continues, on calls and on callsT2 in a
   * duplicate replay or callsT1 otherwise. With dealer 0, [INVALID_BID, 266] plus a North call
   * becomes [INVALID_BID, call, 266].
   */
  private boolean addCall(int[] lastcall){
	currentplayer = lastcall[0];
	if(calls.size()>0 && calls.lastElement().intValue == 266){
		calls.removeElementAt(calls.size()-1);
	}
	calls.addElement(Calls.getCall(lastcall[1]));
	if (calls.lastElement().intValue != 266) {
		if(lastcall[2] == oCall.INVALID_BID){
			calls.addElement(Calls.getCall(266));
		}
	}
	if(BBA.SCORING_METHOD == DUPLICATE && inDuplicateReplay){
		if(callsT2.size()>0 && callsT2.lastElement().intValue == 266){
			callsT2.removeElementAt(callsT2.size()-1);
		}
		callsT2.addElement(Calls.getCall(lastcall[1]));
		if (callsT2.lastElement().intValue != 266) {
			if(lastcall[2] == oCall.INVALID_BID){
				callsT2.addElement(Calls.getCall(266));
			}
		}
	}else{
	   if(callsT1.size()>0 && callsT1.lastElement().intValue == 266){
		 callsT1.removeElementAt(callsT1.size()-1);
	   }
	   callsT1.addElement(Calls.getCall(lastcall[1]));
	   if (callsT1.lastElement().intValue != 266) {
	      if(lastcall[2] == oCall.INVALID_BID){
	         callsT1.addElement(Calls.getCall(266));
	      }
	   }
	}
    // The caller's convention and explanation are refreshed from the engine after each call.
    playerHands[currentplayer].setConvetion(getApplicationContext(),getInterpretationConventionJNI(currentplayer));
    playerHands[currentplayer].explanation = getInterpretationJNI(currentplayer);
    
	return true;  	
  }
  
  /**
   * Records one card like showPlay, but without screens, messages or scheduling; used by the quick
   * replay.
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
   * Writes the score file; only if that succeeds are best hand, dealer, method, deal source and,
   * when sn is true, the next deal number written to preferences. Returns the commit result, or
   * false if the score file failed.
   */
  private boolean saveGame(boolean sn){
     boolean rt = false;
     if(saveScoreToFileJNI(BBA.SCORING_METHOD == DUPLICATE, getApplicationContext().getFilesDir() + "/score.sav")){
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
   * Restores the saved method, keeping the old one and returning false if the engine refuses it.
   * Then the score file is loaded, the saved deal source and dealer read, the score object rebuilt
   * from the engine's JSON and the saved deal picked.
   */
  private boolean loadGame(){
	  boolean rt = false;
	  String jsonString = "";
	  int temp = BBA.SCORING_METHOD;
	  BBA.SCORING_METHOD = prefs.getInt("saved_scoringmethod", BBA.SCORING_METHOD);
	  if(!setScoringMethodJNI(BBA.SCORING_METHOD)){
		  BBA.SCORING_METHOD = temp;
	  }else if(loadScoreFromFileJNI(BBA.SCORING_METHOD == DUPLICATE, getApplicationContext().getFilesDir() + "/score.sav")){
		 dealSource = prefs.getInt("saved_dealsource", dealSource);
         dealer = prefs.getInt("saved_dealer",BBA.DEALER);
         Gson gson = new Gson();  
         if(BBA.SCORING_METHOD == DUPLICATE){
        	 jsonString = getDuplicateScoreJNI();
        	 duplicateScore = gson.fromJson(jsonString, DuplicateScore.class);
         }else if(BBA.SCORING_METHOD == RUBBER){
          	 jsonString = getRubberScoreJNI();
        	 rubberScore = gson.fromJson(jsonString, RubberScore.class);
         }
         // The fallback deal number comes from dealNumber; after reset() (Leave Table) it is
         // blank, and the engine's deal stands in for it.
         pickAHand(prefs.getInt("saved_dealnumber", dealNumber.isEmpty() ? getDealNumberJNI() : Integer.parseInt(dealNumber)));
         rt = true;
	  }
     return rt;
  }
  	
  	
  	/**
  	 * Native engine entry points in the EngineWrapper library loaded in onCreate; their array
  	 * results are read by fixed slot in the callers above.
  	 */
  	private native int initEngineJNI(int scoringMethod, int skillLevel, boolean doubleDummy, String nsConventionCard, String ewConventionCard, int dealNumber, boolean initialized);
  	private native boolean saveScoreToFileJNI(boolean duplicate, String path);
    private native boolean loadScoreFromFileJNI(boolean duplicate, String path);
  
  	/**
  	 * Slot 0 holds the call count after an auction rollback or -1; slots 1 to 4 and 6 hold the
  	 * play counts and next player after a play rollback, as processUNDO reads them.
  	 */
  	private native int[] undoActionJNI(int seat);  	
    private native boolean setPermanentHumanPlayerJNI(int seat,boolean four_hands);
    public native int getWhoCanClaimRestOfTricksJNI();
    private native boolean setPermanentComputerPlayerJNI(int seat);  
    private native int[] forceCallJNI(int call);
    private native int[] forcePlayJNI(int card);
    private native boolean stepBackFromHintJNI();
    
    
    private native boolean compClaimJNI();
    private native boolean processClaimJNI(int who, int tricks);
    
    private native int[] computerCallJNI();
    private native int[] computerPlayJNI();
    
    private native boolean setDoubleDummyJNI(boolean doubledummy);
    private native int loadDealJNI(int dealNumber, int bestHand, int dealer, int dealSource, boolean computerCanClaim);   
    
    private native int humanCanClaimJNI(int seat);
    private native boolean humanClaimJNI();
    private native int[] humanPlayJNI(int rank, int suit);
    private native int[] humanCallJNI(int call);
    
    private native int getNumberOfCallsJNI();    
    private native int getdealerPlayerJNI(); 
    private native int getdummyPlayerJNI();  
    private native int getcurrentPlayerJNI();
    public native int getTrickLeaderJNI(int trick);   
    private native boolean isDoubeleLegalJNI();
    private native boolean isReDoubeleLegalJNI();
    private native boolean isVulnerableJNI(int pair); 
    
    private native int getminBidJNI();
    private native int getDealNumberJNI();
    private native int getDealerJNI();
    private native int getCallHintJNI(int seat);
    private native int getPlayHintJNI(int seat);
 
    
    private native int getOriginalHandJNI(int seat, int suit);  	
    private native int getCurrentHandJNI(int seat, int suit);  	
   
    
    private native boolean setPairComputerJNI(int seat, int partner);
    
    private native int getScoreMethodJNI();
    /**
     * Slot 1 is the engine's next command, compared with COMMAND values, and slot 2 its state,
     * compared with ENGINE_STATE values, as computerTurn reads them.
     */
    private native int[] getEngineStatusJNI();
    
    private native boolean isInCurrentHandJNI(int seat, int suit, int rank);
    private native boolean isInOriginalHandJNI(int seat, int suit, int rank);
    
    private native String getDuplicateScoreJNI();// returns JSON String to be parsed
    private native String getRubberScoreJNI();// returns JSON String to be parsed
	private native boolean quickDuplicateReplayJNI(int skillLevel);
    private native boolean normalDuplicateReplayJNI();
    private native boolean resetScoreJNI();
    
    /**
     * The standalone and host paths pass true when a preference changes and false after the quick
     * replay.
     */
    private native boolean setSkillLevelJNI(int skillLevel, boolean real);
   
	private native boolean setConventionCardJNI(String path, int pair);
    private native String getInterpretationJNI(int player);
    private native int getInterpretationConventionJNI(int player);
 
    /**
     * Returns false when the engine refuses the method, which loadGame uses to keep the previous
     * method.
     */
    private native boolean setScoringMethodJNI(int scoringMethod);

    private native String testStringJNI(String s);

}
