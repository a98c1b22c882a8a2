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
import com.solnolor.abridgebaron.res.ChatMessage;
import com.solnolor.abridgebaron.res.DuplicateScore;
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

public class NetworkProtocol extends Service implements IEventListener {

	//Broadcast Intent Constants
	public static final String UPDATE_MESSAGE = "bmessage";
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
	public static final int RUBBER = 1;
	public static final int DUPLICATE = 2;
	public static final int TOURNAMENTS = 3;
	
	//Server Communication Constants
	private static final String SERVER_ADDRESS = "onlineplay.example";
	private static final String SFS_ZONE = "SocialBridgeTables";
	private static final int SERVER_SOCKET = 9933;
	
	//User Action Constants
	public final static int ACTION_CLAIM = 0;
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
	public ClearTrickHandler handlerClearTrick = new ClearTrickHandler();
	public ConnectToServerHandler handlerConnectToServer = new ConnectToServerHandler();
	public ClaimProcessHandler handlerClaimProcess = new ClaimProcessHandler();
	public UndoProcessHandler handlerUndoProcess = new UndoProcessHandler();
	public KeepAliveHandler handlerKeepAlive = new KeepAliveHandler();
	public ProcessTableDataHandler handlerProcessTableData = new ProcessTableDataHandler();
	
	//SFS Objects
	public SmartFox sfsClient = null;
	private String username = null;
	private String password = null;

	//Game Objects
	public int scoring_Method=BBA.SCORING_METHOD;
	public String dealNumber="1";
	/**
	 * Seats are indexed 0 to 3 as North, East, South, West, and onCreate resets the hand names in
	 * this order.
	 */
	public Hand playerHands[] = {new Hand("North"),new Hand("East"),new Hand("South"),new Hand("West") };
	public String playerNames[] = {"North","East","South","West"};
	public Vector<oCall>calls = new Vector<oCall>(4);
	public Vector<oCall>callsT1 = new Vector<oCall>(4);
	public Vector<oCall>callsT2 = new Vector<oCall>(4);
	/**
	 * Thirteen entries, one per trick; -1 marks a trick not yet played.
	 */
	public int trickLeaders[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int trickWinners[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int trickLeadersT1[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int trickWinnersT1[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int trickLeadersT2[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public int trickWinnersT2[]=new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	public boolean vulnerability[]=new boolean[2];
	public int tricksTaken[]=new int[2];
	public int trickleader=0;
	public int dealer=0;
	public int declarer=0;
	public int dummy=0;
	/**
	 * -1 means no player is to act yet.
	 */
	public int currentplayer=-1;
	public int currentCotract=0;
	public int trumpsuit=0;
	public int minimumbid=0;
	public boolean legalDouble=false;
	public boolean legalReDouble=false;
	public int numberOfPlaysToTrick=0;
	public int numberOfTricks=0;
	public int numberOfTricksToClaim=0;
	public int suitorder[]={3,2,0,1};

	public int tour_scoringmethod=0;
	public String T1HTMLcontract="";
	public String T2HTMLcontract="";
	public String T1contract="";
	public String T2contract="";

	//Scoring Objects
	public DuplicateScore duplicateScore=null;
	public RubberScore rubberScore=null;

	public Vector<ChatMessage> tmessages = new Vector<ChatMessage>(0);

	//User Objects
	public HashMap<String, User> usersByName = new HashMap<String, User>();
	public HashMap<Integer, User> usersByID = new HashMap<Integer, User>();
	public Game myOnlineGame = null;
	/**
	 * -1 means no seat or room is held yet.
	 */
	public int mySeatID = -1;
	public int myRoomID = -1;
	public ArrayList<User> myRoomOwner = new ArrayList<User>(1);

	//Protocol Settings Objects
	public boolean inBidding=true;
	public boolean inScoring=false;
	public boolean inPlaying=false;
	public boolean yourTurn=false;
	public boolean inDuplicateReplay=false;
	public boolean standAlone = true;
	public boolean netServer = false;
	public boolean netClient = false;

	public int dealSource=1;
	private boolean isThisTheLeadToTrick=false;
	private boolean canGoToNextTrick=false;
	private boolean canGoToNextTrickInterupt=false;
	private boolean keepalive=true;
	private boolean initialized=false;
	private int onlinePlayPhase=0;
	private int closetrick=-1;
	private int parnersCleamingTricks=-1;
	private int numberClaimedTricks=-1;
	private int acceptclaim=-1;
	private int acceptstepback=-1;
	private int undorequester=-1;
	private SFSObject pedingTabledata=null;
	

	private HttpPost urlPostRequest = null;
	private final String httpaddress = "https://tournaments.example/";
	private String sessionKey = null;

	private IBinder mBinder=null;
	
	//*****Service*****
	public NetworkProtocol() {
	}

	public class NP_Binder extends Binder implements IBinder
	{
		public NetworkProtocol getService() {
			return NetworkProtocol.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// The binder is created once, and every client that binds gets the same service instance.
		if (mBinder==null) mBinder = new NP_Binder();			
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		standAlone=true;
		netServer=false;
		netClient=false;
		playerHands[0].setName("North");
		playerHands[1].setName("East");
		playerHands[2].setName("South");
		playerHands[3].setName("West");
	}

	private void createCCFile(String convention){

		// file.getName() yields "<convention>.bbp", so openFileOutput writes to the same
		// files-directory path the engine is given.
		File file = new File(this.getApplicationContext().getFilesDir() + "/" +convention +".bbp");
		try {
			FileOutputStream filetoWrite = this.getApplicationContext().openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
			InputStream ccfile = this.getApplicationContext().getAssets().open(convention + ".bbp");
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the copy.
			while((length=ccfile.read(buffer))>0){filetoWrite.write(buffer,0,length);}
			filetoWrite.close();
		} catch (FileNotFoundException e) {e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();}			
	}

	public 	int onStartCommand(Intent intent, int flags, int startID) {
		int returnValue=START_NOT_STICKY;
		try{
			// The listener is registered once, however many start commands arrive, and onDestroy
			// unregisters it.
			if(prefs==null) {
				prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
			}
			// On a sticky restart Android passes a null intent, so this throws
			// NullPointerException; the catch below swallows it and START_NOT_STICKY is returned.
			if(intent.getBooleanExtra("standalone",false)){
				standAlone=true;
				netServer=false;
				netClient=false;
				// The engine reads the scoring method from BBA, so it is set there before
				// initEngineJNI.
				BBA.SCORING_METHOD=scoring_Method;
				// Seat 2 is South in the playerHands order.
				mySeatID=2;
				// The native library must be loaded before the first JNI call below.
				System.loadLibrary("EngineWrapper");
				Random rand = new Random();
				// Deal numbers run from 1 to BBA.MAX_DEAL; with MAX_DEAL of 100, nextInt(100)+1
				// gives 1..100. Passing initialized tells the engine whether an earlier start
				// already set it up.
				int EngineStatus = initEngineJNI(BBA.SCORING_METHOD, BBA.SKILL_LEVEL,BBA.DOUBLE_DUMMY_CARD_PLAY,
						getApplicationContext().getFilesDir() + "/" + BBA.NS_CONVENTION_CARD + ".bbp",
						getApplicationContext().getFilesDir() + "/" + BBA.EW_CONVENTION_CARD + ".bbp",
						rand.nextInt(BBA.MAX_DEAL)+1,initialized);
				// A non-zero engine status means the engine started. On zero no state is reset and
				// no broadcast is sent, yet the service still returns START_STICKY.
				if (EngineStatus!=0){
					initialized=true;
					inBidding=false;
					inPlaying=false;
					inScoring=false;
					inDuplicateReplay=false;
					if(intent.getBooleanExtra("loadgame",false)) 	{				
						// If a saved game cannot be loaded, a random deal is used instead.
						if(!loadGame()) pickAHand(rand.nextInt(BBA.MAX_DEAL)+1);	
					}else 	pickAHand(rand.nextInt(BBA.MAX_DEAL)+1);//game pool random number					
					// The calls are laid out from the dealer, so this runs only after a deal has
					// been picked.
					adjustCalls(dealer);
					sendBroadcast(new Intent(UPDATE_PNAMES));					
					Toast.makeText(this, "Loading Bridge Baron!", Toast.LENGTH_LONG).show();
				}
			} else if (intent.getBooleanExtra("netserver",false)){
				// A net server also counts as a net client.
				standAlone=false;
				netServer=true;
				netClient=true;
			} else if (intent.getBooleanExtra("netclient",false)){
				standAlone=false;
				netServer=false;
				netClient=true;
				inilizeSFSClient();
				// The connection is made 100 ms later on the handler, not inside onStartCommand.
				handlerConnectToServer.execute(100);
			}
			// Reached only when nothing above threw.
			returnValue = START_STICKY;
		}catch(Exception e){
			//TODO: put proper execption code in here
		}
		return returnValue;
	}

	@Override
	public void onDestroy() {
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
		public void execute(long time){
			// Message 0 is the only message used, so at most one connect is pending and each call
			// restarts the delay.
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
			// Exceptions are printed and dropped so a bad table update does not escape the
			// handler.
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
		public void execute(long time){
			handlerComputerTurn.removeMessages(0);
			this.removeMessages(0);
			// A delay of 10000 ms or more only cancels the pending trick clear and the computer
			// turn; nothing is rescheduled.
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
		public void execute(long time){
			this.removeMessages(0);
			// A computer turn and a trick clear never stay pending together; scheduling either one
			// cancels the other.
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
		public void execute(long time){
			// An undo cancels every pending trick clear, computer turn and claim, so none of them
			// runs against the restored position.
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
		public void execute(long time){
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), time);
		}
	}

	private SharedPreferences prefs=null;

	private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {		
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// The asset is copied to the files directory before the engine is pointed at it; the
			// second argument is 0 for North-South and 1 for East-West. The current deal is then
			// sent again under the new card.
			if(key.equalsIgnoreCase("nsconventioncard")) {
				createCCFile(prefs.getString("nsconventioncard","SAYC - Basic"));
				setConventionCardJNI(getApplicationContext().getFilesDir()+"/"
						+ prefs.getString("nsconventioncard","SAYC - Basic") + ".bbp",0);		
				// Integer.parseInt throws NumberFormatException if dealNumber is not numeric.
				sendHand(Integer.parseInt(dealNumber),dealSource);	
			}else if(key.equalsIgnoreCase("ewconventioncard")){					
				createCCFile(prefs.getString("ewconventioncard","SAYC - Basic"));
				setConventionCardJNI(getApplicationContext().getFilesDir()+"/"
						+ prefs.getString("ewconventioncard","SAYC - Basic") + ".bbp",1);	
				sendHand(Integer.parseInt(dealNumber),dealSource);
			}else if(key.equalsIgnoreCase("scoringmethod")){	
				// LOAD_SCORE goes out before the method changes. An unrecognised value leaves the
				// scoring method as it was but still resends the hand.
				Intent i = new Intent(LOAD_SCORE);
				i.putExtra("vu", true);
				sendBroadcast(i, null);
				String scoringtype=prefs.getString("scoringmethod","");
				if(scoringtype.equalsIgnoreCase("Duplicate")){
					// A new score object starts from empty, dropping earlier totals.
					duplicateScore = new DuplicateScore();
					setScoringMethodJNI(DUPLICATE);
					scoring_Method=DUPLICATE;
				}else if(scoringtype.equalsIgnoreCase("Rubber")){
					rubberScore = new RubberScore();
					setScoringMethodJNI(RUBBER);
					scoring_Method=RUBBER;
				}
				sendHand(Integer.parseInt(dealNumber),dealSource);
			}else if(key.equalsIgnoreCase("doubledummy")) {			
				setDoubleDummyJNI(prefs.getBoolean("doubledummy", true));
				sendHand(Integer.parseInt(dealNumber),dealSource);
			}else if(key.equalsIgnoreCase("skilllevel")){
				String skill=NetworkProtocol.this.prefs.getString("skilllevel","");
				if(skill.equalsIgnoreCase("Beginner")){
					setSkillLevelJNI(0, true);
				}else if(skill.equalsIgnoreCase("Intermediate")){		
					setSkillLevelJNI(1, true);
				}else if(skill.equalsIgnoreCase("Advanced")){
					setSkillLevelJNI(2, true);
				} else {
					setSkillLevelJNI(1, true);
				}
				sendHand(Integer.parseInt(dealNumber),dealSource);
			}			
		}
	};

}
