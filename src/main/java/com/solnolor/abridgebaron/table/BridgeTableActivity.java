/*
 * Runs the bridge table screen. It binds to the NetworkProtocol service, and once connected it
 * turns the four HandControllers so the local seat is drawn at the bottom, registers its broadcast
 * receivers and redraws the table from the service's state. After that, each receiver redraws one
 * part of the table (bidding, hints, play, score, chat, review) from intent extras and from fields
 * read off the shared mService. Button handlers and menu items send requests back through
 * mService. handControllers, indexed by seat, maps seat numbers in intents to screen sides.
 * Receivers exist only between connection and onStop, and onRestart binds again.
 */
package com.solnolor.abridgebaron.table;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.Preferences;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.lobby.PlayerListActivity;
import com.solnolor.abridgebaron.lobby.PlayerProfileActivity;
import com.solnolor.abridgebaron.res.CardDeck;
import com.solnolor.abridgebaron.res.MENUES;
import com.solnolor.abridgebaron.res.oCard;
import com.solnolor.abridgebaron.table.controllers.BiddingBoxController;
import com.solnolor.abridgebaron.table.controllers.BiddingKeyboardController;
import com.solnolor.abridgebaron.table.controllers.HandController;
import com.solnolor.abridgebaron.table.controllers.HandReviewViewController;
import com.solnolor.abridgebaron.table.controllers.PlayFrameController;
import com.solnolor.abridgebaron.table.controllers.ScoreViewController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BridgeTableActivity extends Activity {

	
	/**
	 * Intent for the NetworkProtocol service; it is built lazily in onCreate or onRestart and
	 * reused for every bindService call.
	 */
	private  Intent npIntent = null;
	/**
	 * Service instance handed over on connection; null before that and after a disconnect. Most
	 * handlers below dereference it without a null check, and the receivers are registered only
	 * after it is set.
	 */
	private NetworkProtocol mService=null;
	/**
	 * True from onServiceConnected until the next onStop or onDestroy; it guards unbindService so
	 * each binding is released at most once.
	 */
	private boolean serviceBound=false;
	
	// Various views, layouts, controllers 
	public HandController topHand = null;
	public HandController rightHand = null;
	public HandController bottomHand = null;
	public HandController leftHand = null;
	/**
	 * Indexed by seat number, not by screen side. At construction it holds four nulls, because the
	 * hand fields are still null here; rotate fills it after the controllers exist, and every
	 * receiver that indexes it by a seat from an intent depends on that.
	 */
	public HandController[] handControllers = { topHand, rightHand, bottomHand,
			leftHand };

	private RelativeLayout mainView = null;
	private LinearLayout mainViewRotate = null;

	private ScoreViewController scoreViewController = null;
	private HandReviewViewController handReviewViewController = null;
	private RelativeLayout handReviewLayout = null;
	

	private RelativeLayout midScreenFrame = null;
	private LinearLayout biddingFrame = null;
	private RelativeLayout biddingBox = null;
	private BiddingBoxController biddingBoxController = null;
	private BiddingKeyboardController biddingKeyboardController = null;
	private RelativeLayout biddingKeyboard = null;
	private Display display = null;	

	private Button showAllButtonBB = null;
	
	private RelativeLayout playFrame = null;
	private PlayFrameController playFrameController = null;
	private Button showAllButtonPB = null;
	private Button hintButtonPB = null;
	private Button undoButtonPB = null;

	/**
	 * Last contract text received; loadscore reads no contract from its intent and redisplays this
	 * stored text.
	 */
	private String contract = "";

	private EditText chatmessage = null;

	/**
	 * Seat whose turn was last enabled on this device, or -1 before any; undo, play hints and the
	 * embedded review controller are all given this seat.
	 */
	private  int lastToPlay = -1;
	
	   
	
	
	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {

	    @Override
	    public void onServiceConnected(ComponentName className,
	            IBinder service) {
	        // Bound to NetworkProtocol: cast the IBinder and get the service instance
	    	NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder) service;
	        mService = tempBinder.getService();
	        serviceBound = true;	                	        	

        	// Must run before anything indexes handControllers: it fills the array and sets each
        	// controller's seat position so the local seat is drawn at the bottom.
        	rotateBySeat(mService.mySeatID);

            // Receivers are registered here rather than in onCreate because each one reads
            // mService. onStop removes them all, and a rebind from onRestart registers them again.
            registerReceiver(loadBidding, new IntentFilter("loadbidding")); 
            registerReceiver(loadHint, new IntentFilter("loadhint")); 
            registerReceiver(loadPlay, new IntentFilter("loadplay"));
            registerReceiver(updatePlayerNames, new IntentFilter("UPDATE_PNAMES"));        	
            registerReceiver(loadscore, new IntentFilter("loadscore"));
            registerReceiver(showmessage, new IntentFilter("showchat"));
            registerReceiver(showall, new IntentFilter("showall"));
            registerReceiver(loaddeal, new IntentFilter("loadtable"));
            registerReceiver(loadreview, new IntentFilter("loadreview"));  
            registerReceiver(closetable, new IntentFilter("closetable")); 
        	
        	topHand.setmService(mService);
        	rightHand.setmService(mService);
        	bottomHand.setmService(mService);
        	leftHand.setmService(mService);  
        	
        	biddingBoxController.setmService(mService);
			playFrameController.setmService(mService);
			
			// Only the split-view layout has mainFrameRotate, so only there is the score panel
			// embedded; a display wider than tall stacks it VERTICAL, otherwise HORIZONTAL. Other
			// layouts leave scoreViewController null, and scores then open as activities through
			// show_score.
			if (mainViewRotate != null) {
				if (display.getWidth() > display.getHeight())
			        scoreViewController = new ScoreViewController(mainViewRotate, LinearLayout.VERTICAL);
				else
			        scoreViewController = new ScoreViewController(mainViewRotate, LinearLayout.HORIZONTAL);
					
				scoreViewController.loadScore(mService, handReviewLayout);
			}

			// Draws the current phase last, after the controllers hold mService and the seat array
			// is filled.
			loadContent();
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	// Only clears the reference; receivers stay registered and serviceBound stays true
	    	// until onStop.
	    	mService = null;
	    }

	};
	

	/**
	 * Handles a bidding update. The reset extra starts a new auction, enabled turns the keyboard
	 * on for the local seat, and contract ends the auction with the final contract.
	 */
	private BroadcastReceiver loadBidding = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Frame switching is wrapped so that a failure here does not stop the rest of the
			// update; any exception is dropped.
			try {
				playFrame.setVisibility(View.INVISIBLE);
				biddingFrame.setVisibility(View.VISIBLE); 
				biddingBoxController.setVulnerability();				
				biddingBoxController.hintExplanation.setVisibility(View.GONE);	    	
	    	} catch (Exception e) { }

	    	// A reset clears dummy marks, hides every hand but the bottom one through
	    	// setVisibleWithOriginal, zeroes the trick counter and clears each side's trick spot
	    	// for trick 0.
	    	if (intent.getBooleanExtra("reset", false) == true) {
				setHandsDummy(false,false);
				setHandsVisibility(false,true,false);
				
	    		playFrameController.setLastTrickNumber(0);
	    		for (int i = 0; i < 4; i++)
	    			handControllers[i].clearTrick(0);

		    	if (handReviewViewController != null)
		    		handReviewViewController.loadDealInfo();		    	
	    	}

	    	try {
	    		biddingBoxController.notifyDataSetChanged();
	    		
	    		if (handReviewViewController != null)
	    			handReviewViewController.loadauction();

	    		// Scrolls the call list only when its last visible cell reaches past the grid's
	    		// bottom. If the grid has no child, getChildAt gives null and the resulting
	    		// exception falls to the outer catch, which skips the scroll.
	    		int gridBottom = biddingBoxController.callsGridView.getHeight();	    	
				View lastVisibleCell = biddingBoxController.callsGridView.getChildAt(biddingBoxController.callsGridView.getLastVisiblePosition() - biddingBoxController.callsGridView.getFirstVisiblePosition());
		    	int lastVisibleBottom = lastVisibleCell.getBottom();
		    	if (lastVisibleBottom > gridBottom)
			    	biddingBoxController.callsGridView.post(	
			    			new Runnable(){
			    				// Posted to the UI thread's queue, so this check runs after the
			    				// receiver has returned rather than inside it.
			    				public void run() {
			    					// Scrolls only while the last call, at index calls.size()-1,
			    					// is still off screen; with five calls the target is position
			    					// 4.
			    					if (biddingBoxController.callsGridView.getLastVisiblePosition() < mService.calls.size()-1) {
						    			try {
											// smoothScrollToPosition is looked up and invoked by
											// reflection. A missing method ends in the
											// NoSuchMethodException branch, which prints the trace
											// and leaves the list where it is.
											Method strMethod = GridView.class.getMethod("smoothScrollToPosition", int.class);
				    						Object[] scrollArgs = new Object[1];
			    					        scrollArgs[0] =  new Integer(mService.calls.size()-1);
						    				if (strMethod != null) 
											    strMethod.invoke(biddingBoxController.callsGridView, scrollArgs);
						    				else
						    					Toast.makeText(getApplicationContext(), "Scroll to get the latest bids.", Toast.LENGTH_SHORT).show(); 
							    		} catch (SecurityException e) {
									    	e.printStackTrace();
									    } catch (NoSuchMethodException e) {
									    	e.printStackTrace();
									    } catch (IllegalArgumentException e) {
									    	e.printStackTrace();
									    } catch (IllegalAccessException e) {
									    	e.printStackTrace();
									    } catch (InvocationTargetException e) {
									    	e.printStackTrace();
									    }
						   	    	}
		    				}
		    			}
			    	);	    				    			
	    	} catch (Exception e) { } 
	    	    	
    		// When the local seat is to call, the keyboard is enabled with the service's minimum
    		// bid and whether double and redouble are legal; otherwise it is disabled with zero
    		// and false.
    		if (intent.getBooleanExtra("enabled", false) == true) {
    			lastToPlay = mService.mySeatID;
    			biddingKeyboardController.setEnabled(true, mService.minimumbid, mService.legalDouble, mService.legalReDouble);
    		} else {
    			biddingKeyboardController.setEnabled(false, 0, false, false);
    		}    	
    		
    		// A contract extra means the auction is over: the text is kept in contract, shown on
    		// the keyboard and the play frame, and the hands switch to their current holdings. The
    		// keyboard's second argument is true for a stand-alone game or when this device is the
    		// net server.
    		if (intent.getStringExtra("contract") != null) {
    			contract = intent.getStringExtra("contract");
    			biddingKeyboardController.displayContract(contract, mService.standAlone || mService.netServer, false);

				playFrameController.setLabelContract(contract);

				loadHands(true);
    		}
			
      	    // For an ordered broadcast the result data is set to null once the update is handled;
      	    // loadHint, loadPlay and updatePlayerNames end the same way.
      	    if (isOrderedBroadcast())
	        {
	        	setResultData(null);
	       	}    		
		}
	};
	
	private BroadcastReceiver loadHint = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{	    	
			// biddinghint carries a bidding hint when it is zero or more; otherwise playhint is
			// read as a card tag.
			int hint = intent.getIntExtra("biddinghint", -1);
			if (hint > -1) {
	    		biddingKeyboardController.displayHint(intent.getIntExtra("biddinghint", -1));
	    		// A hint of exactly 0 is shown on the keyboard only; values above 0 also fill the
	    		// explanation panel from the biddinghintc and biddinghinti strings.
	    		if (hint > 0) 
		    		biddingBoxController.displayHint(intent.getStringExtra("biddinghintc"), intent.getStringExtra("biddinghinti")); 
			} else {
				// An unknown or missing tag yields no card and nothing is tinted. A found card
				// gets BBA.tintColor drawn over its image with SRC_ATOP, which tints only where
				// the card is already opaque.
				oCard card = CardDeck.getCardByTag(intent.getIntExtra("playhint", -1));
				if (card != null)
					card.setColorFilter(BBA.tintColor, PorterDuff.Mode.SRC_ATOP);
			}

			if (isOrderedBroadcast())
	        {
	        	setResultData(null);
	       	}    		
		}
	};

	/**
	 * Handles a play update. Every extra is optional and is applied in this order: contract, turn
	 * arrow, dummy and declarer reveal, frame switch, the card just played, turn enable, trick
	 * clear, trick reload.
	 */
	private BroadcastReceiver loadPlay = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

    		if (intent.getStringExtra("contract") != null) {
    			contract = intent.getStringExtra("contract");
    			biddingKeyboardController.displayContract(contract, mService.standAlone, false);
				playFrameController.setLabelContract(contract);
				// Once play starts, every hand but the bottom one is hidden and each shows its
				// current holding.
				setHandsVisibility(false,true,true);    			
    		}

    		displayArrow(intent.getIntExtra("cp", -1));    			

    	    // dummy and declarer choose the controller by seat numbers held in the service, not by
    	    // values in the intent.
    	    if (intent.getBooleanExtra("dummy", false) == true)
    	    	handControllers[mService.dummy].setDummy(true,true);
			if (intent.getBooleanExtra("declarer", false) == true)
				handControllers[mService.declarer].setVisible(true,true);

	    	if (biddingFrame.isShown())
	    		biddingFrame.setVisibility(View.INVISIBLE);  
	    	if (playFrame.isShown() == false)
	    		playFrame.setVisibility(View.VISIBLE);  
	    	
	    	// p is the seat that just played, and nt is the trick number passed to displayTrick
	    	// and shown as the last trick number. When p is missing nothing is drawn.
	    	int p = intent.getIntExtra("p", -1);
	    	if (p > -1) {
	        	handControllers[p].displayTrick(intent.getIntExtra("nt", 0));
	    		playFrameController.setLastTrickNumber(intent.getIntExtra("nt", 0));

	    		if (handReviewViewController != null)
		    		handReviewViewController.loadplay();
	    	}

    		// enabled needs cp to hold a seat from 0 to 3, since it indexes handControllers. That
    		// seat becomes lastToPlay, its hand is set to accept a card, and the hint button is
    		// enabled.
    		if (intent.getBooleanExtra("enabled", false) == true) {
    			lastToPlay = intent.getIntExtra("cp", -1);
    			handControllers[lastToPlay].timeToPlay();

        		hintButtonPB.setEnabled(true);
    		}
    		
    	    // clear empties every side's trick spot for trick nt and updates the counter; reload
    	    // redraws all four trick cards instead.
    	    if (intent.getBooleanExtra("clear", false) == true)
    	    {
    	    	for (int i = 0; i < 4; i++)
    	    		handControllers[i].clearTrick(intent.getIntExtra("nt", 0));    	    	 
	    		playFrameController.setLastTrickNumber(intent.getIntExtra("nt", 0));
    	    }

    	    if (intent.getBooleanExtra("reload", false) == true)
    	    {
    	    	for (int i = 0; i < 4; i++)
    	        	handControllers[i].displayTrick(intent.getIntExtra("nt", 0));
    	    }
    	    			
      	    if (isOrderedBroadcast())
	        {
	        	setResultData(null);
	       	}    		
		}
	};

	private BroadcastReceiver updatePlayerNames = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{	    
			updatePlayerLabels();		    	    	

      	    if (isOrderedBroadcast())
	        {
	        	setResultData(null);
	       	}    		
		}
	};


	/**
	 * Shows the end-of-deal state: the bidding frame with the stored contract in its score form
	 * (third argument true), every hand revealed from its original holding and dummy marks
	 * cleared. Unlike the receivers above, it leaves the ordered-broadcast result as it is.
	 */
	private BroadcastReceiver loadscore = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
	    	playFrame.setVisibility(View.INVISIBLE); 
			biddingFrame.setVisibility(View.VISIBLE);

			biddingKeyboardController.displayContract(contract, mService.standAlone, true); 
			biddingKeyboard.setVisibility(View.VISIBLE);

			setHandsDummy(false,false);	
			setHandsVisibility(true,true,false);
			
			// In split view the score stays on this screen: with vu it fills mainViewRotate in the
			// orientation chosen from the display, otherwise it goes into the hand review area.
			// Without split view, show_score opens a score activity and passes advance through.
			if (scoreViewController != null) {
				if (intent.getBooleanExtra("vu", false) == true) {
		    		if (display.getWidth() > display.getHeight())
		    			scoreViewController.loadScore(mService, mainViewRotate, LinearLayout.VERTICAL);
		    		else
		    			scoreViewController.loadScore(mService, mainViewRotate, LinearLayout.HORIZONTAL);						
				} else {					
		    		scoreViewController.loadScore(mService, handReviewLayout);
				}
			} else
				show_score(intent.getBooleanExtra("advance", false)); 
					
		}
	};

	private BroadcastReceiver showmessage = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{	    	
			// p defaults to seat 0 when absent, and the message goes to the controller for that
			// seat wherever it sits on screen. The bottom controller's chatView was set to null in
			// onCreate.
			handControllers[intent.getIntExtra("p", 0)].showChat(intent.getStringExtra("m"));
		}
	};

	/**
	 * A new deal resets dummy marks and visibility as a bidding reset does and reloads the
	 * review's deal info. A stand-alone game then opens DealNumberActivity to pick the deal.
	 */
	private BroadcastReceiver loaddeal = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{	    	
			setHandsDummy(false,false);	
			setHandsVisibility(false,true,false);
	    	
	    	if (handReviewViewController != null)
	    		handReviewViewController.loadDealInfo();

	    	if (mService.standAlone == true) {				
				Intent myIntent = new Intent(getApplicationContext(), DealNumberActivity.class);
				startActivity(myIntent);	    	
	    	}			
		}
	};
	

	private BroadcastReceiver showall = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{	    	
			// perma sets both button tags to the opposite of show and then runs the toggle. With
			// show true the tags become false and the toggle reveals all hands; with show false
			// they become true and it hides them. The null view skips the online-game guard.
			// Without perma, current hands are revealed once and the buttons switch to Hide.
			if (intent.getBooleanExtra("perma", false) == true) {
				showAllButtonBB.setTag(new Boolean(!intent.getBooleanExtra("show", false)));
				showAllButtonPB.setTag(new Boolean(!intent.getBooleanExtra("show", false)));
				bActionShowAllHands(null);
			} else
			   	setHandsVisibility(true,true,true);
		}
	};


	private BroadcastReceiver loadreview = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
	    	// Without split view the review opens as its own activity. Otherwise it takes the
	    	// place of the score panel, reusing one controller until show_score drops it, and a
	    	// display wider than tall gets VERTICAL.
	    	if (mainViewRotate == null) {
				Intent myIntent = new Intent(getApplicationContext(), HandReviewActivity.class);
				startActivity(myIntent);	    		
			} else {
				if (scoreViewController != null)
					scoreViewController.mainView.setVisibility(View.GONE);
				if (handReviewViewController == null) 
					handReviewViewController = new HandReviewViewController(getBaseContext(), mainViewRotate, lastToPlay, false);

	    		if (display.getWidth() > display.getHeight())
	        			handReviewViewController.loadReview(mService, LinearLayout.VERTICAL);
	    		else
	        	    	handReviewViewController.loadReview(mService, LinearLayout.HORIZONTAL);   	
	    	}
		}
	};

	private BroadcastReceiver closetable = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Leaves the game through the service if it is still connected, then closes the screen
			// either way.
			if (mService != null)			
				mService.leaveGame();
			finish();		
		}
	};


	private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener()     // sends the chat message on Enter
	   {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            boolean handled = false;
	            // Only the key-down of Enter is handled; every other key event returns false, so
	            // the EditText still receives typing.
	            if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
	            {
	      	  	mService.sendRoomChatMessage(chatmessage.getText().toString());
	      	  	// The field is cleared, hidden and the soft keyboard dismissed only after the
	      	  	// send, so the next message starts empty.
	      	  	chatmessage.setText("");

					chatmessage.setVisibility(View.INVISIBLE);                                        
					InputMethodManager imm = (InputMethodManager)getSystemService(
	    				      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(chatmessage.getApplicationWindowToken(), 0);	                                        
	                handled = true;
	            }
	            return handled;
	        }
	    };

	
	  public BridgeTableActivity getInstance()
	    {
	    	return this;
	    }

	  
		@Override
		public void onAttachedToWindow() {
		}
			
		/**
		 * Toggles whether all four hands stay revealed. A button press is ignored in an online
		 * game that is not practice; a null view, as passed by the showall receiver, always gets
		 * through.
		 */
		public void bActionShowAllHands(View view) {   
			if (mService.standAlone == false && mService.myOnlineGame.practice == false && view != null)			
				return;	    	

			// Both tags must be false to reveal. If either is true the hide branch runs and sets
			// both to false, and in that branch the bottom hand still stays visible.
			if ((Boolean)showAllButtonBB.getTag() == false && (Boolean)showAllButtonPB.getTag() == false) {
				topHand.setPermaVisible(true,true);
				rightHand.setPermaVisible(true,true);
				bottomHand.setPermaVisible(true,true);
				leftHand.setPermaVisible(true,true);
				showAllButtonBB.setText("Hide");
				showAllButtonBB.setTag(new Boolean(true));
				showAllButtonPB.setText("Hide");	    		
				showAllButtonPB.setTag(new Boolean(true));	
			} else {
				topHand.setPermaVisible(false,true);
				rightHand.setPermaVisible(false,true);
				bottomHand.setPermaVisible(true,true);
				leftHand.setPermaVisible(false,true);
				showAllButtonBB.setText("Show");
				showAllButtonBB.setTag(new Boolean(false));
				showAllButtonPB.setText("Show");	    		
				showAllButtonPB.setTag(new Boolean(false));	    		
			}
		}
		
		public void bActionUndo(View view) {	    	
			// Sends lastToPlay, which is still -1 if no turn has been enabled on this device.
			mService.sendUndoRequest(lastToPlay);
		}		

		
		public void makeCall(View view) {
			// Each call button's tag is a numeric string naming the call, and a non-numeric tag
			// throws NumberFormatException. After sending, the pressed button is disabled, the
			// keyboard's screen view is made visible and any hint explanation is hidden.
			mService.sendMakeCall(Integer.parseInt((String)view.getTag()));
	        
			view.setEnabled(false);
			biddingKeyboardController.screen.setVisibility(View.VISIBLE);
			biddingBoxController.hintExplanation.setVisibility(View.GONE);
		}

		
		public void requestBiddingHint(View view) {
			mService.sendRequestBiddingHint();
			view.setEnabled(false);
		}
		
		public void requestPlayingHint(View view) {
			// Asks for a hint for lastToPlay, the seat set by the latest enabled bidding or play
			// update.
			mService.sendRequestPlayHint(lastToPlay);
		}
		
		
		public void makeClaim(View view) {
			mService.sendWhatCanIClaim();
		}

		
		public void closeHint(View view) {
			biddingBoxController.hintExplanation.setVisibility(View.GONE);
		}

		
		public void restartDeal(View view) {
			mService.sendRestartDeal();
		}

		public void skipDeal(View view) {	    				
			// Opens DealNumberActivity with skip set; the Skip menu item builds the same intent.
			Intent myIntent = new Intent(getApplicationContext(), DealNumberActivity.class);
			myIntent.putExtra("skip", true);
			startActivity(myIntent);
		}

		
		public void continueToPlayPhase(View view) {
			mService.sendStartPlayPhase();
		}
		
		
		public void clearTrick(View view) {
			mService.sendGoToNextTrick();
		}
		
		
		public void replay(View view) {	    	
			mService.sendRestartDeal();	
		}

		public void nextdeal(View view) {	    	
			// dealNumber is held as a string: it is parsed and incremented, so "12" requests deal
			// 13 from the same dealSource. A non-numeric value throws NumberFormatException.
			mService.sendHand(Integer.parseInt(mService.dealNumber)+1, mService.dealSource);
		}

		
		public void quickscore(View view) {	    		
			mService.quickDuplicateReplay();    		
		}

		public void score(View view) {	    	
			mService.normalDuplicateReplay(); 
		}

		
		public void resetScore(View view) {	    	
		    	mService.sendScoreClearRequest();
		}	


		public void showPlayer(View view) {	    	
			// Does nothing in stand-alone games or before the service connects.
			if (mService != null && mService.standAlone == false) {
				// updatePlayerLabels tags each label with the seat it shows at the turned table.
				int sid = (Integer) view.getTag();
				String pname = mService.playerHands[sid].pname;
				int pid = mService.playerHands[sid].onlinePID;
				
				// A nonzero onlinePID opens that player's profile, with table set when this device
				// is the net server. Zero opens the player list with this seat under invite and
				// the room id under attable.
				if (pid != 0) {
					Intent myIntent = new Intent(getApplicationContext(), PlayerProfileActivity.class);
					myIntent.putExtra("player", pname);
					if (mService.netServer)
						myIntent.putExtra("table", true);
					startActivity(myIntent);
				} else {
					Intent myIntent = new Intent(getApplicationContext(), PlayerListActivity.class);
	    			myIntent.putExtra("invite", sid);
	    			myIntent.putExtra("attable", mService.myRoomID);
					startActivity(myIntent);
				}
			}
		}


		/** 
		 * Called when an activity is launched in an existing instance of this activity.
		 * In order to access this, the launchmode of the activity must be "singleTop" or "singleTask"
		 */
		  @Override 
		  protected void onNewIntent(Intent intent) { 
		        super.onNewIntent(intent); // updated Intent is now available to this Activity


		  }
		  
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

			// Window features have to be requested before setContentView adds any content, so
			// these calls come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			requestWindowFeature(Window.FEATURE_CONTEXT_MENU);

			// Set view
			if (android.os.Build.MODEL.toLowerCase().equalsIgnoreCase("kindle fire") || 
				android.os.Build.PRODUCT.startsWith("NOOK") ||	android.os.Build.BRAND.equalsIgnoreCase("bn") || 
				android.os.Build.DEVICE.equalsIgnoreCase("s5pv210bena") || android.os.Build.BRAND.equalsIgnoreCase("broncho")
				|| android.os.Build.DEVICE.equalsIgnoreCase("stm803hc"))
		        setContentView(R.layout.tableviewspecial);		        	
	        else if (android.os.Build.DEVICE.equalsIgnoreCase("s5pv210bena") || android.os.Build.MODEL.equalsIgnoreCase("mid"))
		        setContentView(R.layout.tableviewexotic);
	        else // create view
		        setContentView(R.layout.tableview);

			// The layout was picked from device build fields: a special or an exotic layout for
			// the listed devices, tableview otherwise. Every lookup below uses ids or tags that
			// the chosen layout has to provide.
			mainView = (RelativeLayout)findViewById(R.id.TableView);
	   		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		
			mainViewRotate = (LinearLayout)findViewById(R.id.mainFrameRotate);
			// SPLIT_VIEW is true only for a layout containing mainFrameRotate, the frame that
			// holds the embedded score and review panels.
			BBA.SPLIT_VIEW = (mainViewRotate != null);
			if (mainViewRotate != null)
				handReviewLayout = (RelativeLayout)mainViewRotate.findViewWithTag("handreviewview");
				
			
	   		midScreenFrame = (RelativeLayout)mainView.findViewWithTag("midscreen");   		
	   		biddingFrame = (LinearLayout)mainView.findViewWithTag("biddingframe");   		
	   		biddingBox = (RelativeLayout)biddingFrame.findViewWithTag("biddingbox");
	        biddingBoxController = new BiddingBoxController(getBaseContext(), biddingBox);
	   		
	   		biddingKeyboard = (RelativeLayout)biddingFrame.findViewWithTag("biddingkeyboard");
	        biddingKeyboardController = new BiddingKeyboardController(getBaseContext(), biddingKeyboard);


	   		showAllButtonBB = (Button)findViewById(R.id.ButtonShowAll);
	   		// Both show-all buttons carry a Boolean tag for the reveal state; they start false,
	   		// and every later change sets both together.
	   		showAllButtonBB.setTag(new Boolean(false));

	   		showAllButtonPB = (Button)findViewById(R.id.ButtonShowAllTr);
	   		showAllButtonPB.setTag(new Boolean(false));

	   		playFrame = (RelativeLayout)mainView.findViewWithTag("playframe");   		
	        playFrameController = new PlayFrameController(getBaseContext(), playFrame);
	        
	   		hintButtonPB = (Button)playFrame.findViewWithTag("hint");
	   		undoButtonPB = (Button)playFrame.findViewWithTag("undo");

	        
	   		// landscape layout
	   		if (display.getWidth() > display.getHeight()) {
	   			// In landscape the keyboard and bidding box sit side by side with keyboard weight
	   			// 0.90; onConfigurationChanged applies the same values later.
	   			biddingFrame.setOrientation(LinearLayout.HORIZONTAL);
	   	        ((LinearLayout.LayoutParams)biddingKeyboard.getLayoutParams()).weight = 0.90f;
	   			if (mainViewRotate != null)
	   				mainViewRotate.setOrientation(LinearLayout.HORIZONTAL);			
	   		}

	   		// one controller per side of the screen
	   		topHand = new HandController(0, (LinearLayout)findViewById(R.id.HandPlacerTOP), false);
	   		rightHand = new HandController(1, (LinearLayout)findViewById(R.id.HandPlacerRIGHT), false);
	   		bottomHand = new HandController(2, (LinearLayout)findViewById(R.id.HandPlacerBOTTOM), true);
	   		leftHand = new HandController(3, (LinearLayout)findViewById(R.id.HandPlacerLEFT), false);

	   		// After rotate the bottom hand is always the local seat, and it gets no chat view.
	   		topHand.chatView =(TextView)mainView.findViewWithTag("topchat");
	   		rightHand.chatView =(TextView)mainView.findViewWithTag("rightchat");
	   		bottomHand.chatView = null;
	   		leftHand.chatView = (TextView)mainView.findViewWithTag("leftchat");

	   		topHand.arrow = (ImageView)playFrame.findViewWithTag("arrowup");	// set arrow up
	   		rightHand.arrow = (ImageView)playFrame.findViewWithTag("arrowright");	// set arrow to right
	   		bottomHand.arrow = (ImageView)playFrame.findViewWithTag("arrowdown");	// set arrow down
	   		leftHand.arrow = (ImageView)playFrame.findViewWithTag("arrowleft");	// set arrow to left
	   		
	   	    topHand.label  = (TextView)mainView.findViewWithTag("labeltop");
	   	    rightHand.label  = (TextView)mainView.findViewWithTag("labelright");
	   	    bottomHand.label  = (TextView)mainView.findViewWithTag("labelbottom");
	   	    leftHand.label  = (TextView)mainView.findViewWithTag("labelleft");
	   	    
	   	    topHand.lastTrickCard  = (TextView)playFrame.findViewWithTag("tlt");
	   	    rightHand.lastTrickCard  = (TextView)playFrame.findViewWithTag("rlt");
	   	    bottomHand.lastTrickCard  = (TextView)playFrame.findViewWithTag("blt");
	   	    leftHand.lastTrickCard  = (TextView)playFrame.findViewWithTag("llt");
	   	    
	   	    topHand.trickCard  = (RelativeLayout)playFrame.findViewWithTag("topcard");
	   	    rightHand.trickCard  = (RelativeLayout)playFrame.findViewWithTag("rightcard");
	   	    bottomHand.trickCard  = (RelativeLayout)playFrame.findViewWithTag("bottomcard");
	   	    leftHand.trickCard  = (RelativeLayout)playFrame.findViewWithTag("leftcard");
	   	    
	   		// These static LayoutParams are shared by every HandController and sized from the
	   		// bottom and right card placers, so they can only be built after those controllers. A
	   		// placer height of 100 gives a top margin of 300 / -5 - 2 = -62; 101 also gives -62,
	   		// since 303 / -5 truncates toward zero to -60.
	   		HandController.params_vertical_midScreen = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,bottomHand.cardPlacer.getLayoutParams().height);
	   		HandController.params_vertical_midScreen.topMargin = ((bottomHand.cardPlacer.getLayoutParams().height*3)/-5)-2;
	   		
	   		HandController.params_verticalfirst_midScreen = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,bottomHand.cardPlacer.getLayoutParams().height);
	   		
	   		HandController.params_horizontal_midScreen = new LinearLayout.LayoutParams(rightHand.cardPlacer.getLayoutParams().width,LinearLayout.LayoutParams.FILL_PARENT);

	   		// A fixed -18 pixel left margin; unlike the vertical margin it does not scale with
	   		// placer size.
	   		HandController.params_horizontal_midScreen.leftMargin = -18;

	   		HandController.params_horizontalfirst_midScreen = new LinearLayout.LayoutParams(rightHand.cardPlacer.getLayoutParams().width,LinearLayout.LayoutParams.FILL_PARENT);

	   		// setup chat message and monitor
	   		chatmessage = (EditText)mainView.findViewWithTag("chatmessage");
			chatmessage.setOnKeyListener(onSoftKeyboardDonePress);


		    // create the service intent if needed
			if ( npIntent == null  ) {
				// The bindService call below passes only BIND_DEBUG_UNBIND, without
				// BIND_AUTO_CREATE, so binding does not create the service; onServiceConnected
				// fires only once NetworkProtocol is running.
				npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);

			}
		    
		    // Now bind
		    bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
		    			
		  }


		
		/**
		 * Rebuilds the table from the service's phase flags, checked in the order scoring,
		 * bidding, playing. With none set, a stand-alone game goes to the deal picker and an
		 * online one only gets its labels.
		 */
		private void loadContent() {	
			// in any case, update labels
			updatePlayerLabels();
			
			// now update rest (bidding, playing, hands) using information from server
			if (mService.inScoring == true) {
				// Scoring shows the bidding frame with the keyboard hidden and reveals all hands
				// from their original holdings.
				playFrame.setVisibility(View.INVISIBLE); 
				biddingFrame.setVisibility(View.VISIBLE);
				biddingKeyboard.setVisibility(View.INVISIBLE);

				setHandsDummy(false,false);	
				setHandsVisibility(true,true,false);
			} else if (mService.inBidding == true) {
				loadHands(false);
				
				// display correct view
				biddingFrame.setVisibility(View.VISIBLE); 
				playFrame.setVisibility(View.INVISIBLE);
				
				// On the local turn the keyboard is shown, a toast asks for a call, and the
				// keyboard is enabled with the service's limits.
				if (mService.yourTurn) { 
					if (biddingKeyboard.isShown() == false)
						biddingKeyboard.setVisibility(View.VISIBLE);

					Toast.makeText(getApplicationContext(), "Make a call.", Toast.LENGTH_SHORT).show(); 
				
					biddingKeyboardController.setEnabled(true, mService.minimumbid, mService.legalDouble, mService.legalReDouble);          		
				}
			} else if (mService.inPlaying == true) {
				loadHands(true);
				
				displayArrow(mService.currentplayer);    			

				// display correct view
				biddingFrame.setVisibility(View.INVISIBLE); 
				playFrame.setVisibility(View.VISIBLE);

				contract = mService.T1HTMLcontract;
				playFrameController.setLabelContract(mService.T1HTMLcontract);

		    	// A trick in progress is redrawn; with zero plays to the current trick, the trick
		    	// spots are cleared instead.
		    	if (mService.numberOfPlaysToTrick != 0) {
		    		for (int i = 0; i < 4; i++)
		        		handControllers[i].displayTrick(mService.numberOfTricks);
		    	} else {
		    		for (int i = 0; i < 4; i++)
		    			handControllers[i].clearTrick(mService.numberOfTricks);
		    	}

				playFrameController.setLastTrickNumber(mService.numberOfTricks);
		    			    	
		    	// handle dummy and declarer
		    	if (mService.numberOfTricks > 0 || mService.numberOfPlaysToTrick > 0) {
    				handControllers[mService.dummy].setDummy(true,true);
					if (mService.dummy == mService.mySeatID)
						handControllers[mService.declarer].setVisible(true,true);
		    	}
		    		

		    	// && binds tighter than ||, so play is enabled when the local seat is on turn, or
		    	// when the top seat is on turn and is dummy or declarer. With seat 2 at the bottom
		    	// the top is seat 0; if seat 0 is dummy and currentplayer is 0, that hand is
		    	// enabled.
		    	if (mService.currentplayer == mService.mySeatID || mService.currentplayer == topHand.getPosition()
		    			&& (mService.dummy == topHand.getPosition() || mService.declarer == topHand.getPosition())) {
		    		// enable your hand for play
		    		handControllers[mService.currentplayer].timeToPlay();
		    	}
					
			} else if (mService.standAlone) {
				loadHands(false);
				Intent myIntent = new Intent(getApplicationContext(), DealNumberActivity.class);
				startActivity(myIntent);
			}
		}
		
	  
	  @Override
	  public void onStop() {
	      super.onStop();
	      
	      // The binding is released here and rebuilt in onRestart; clearing serviceBound stops
	      // onDestroy from unbinding a second time.
	      if (serviceBound)
	    	  unbindService(mConnection);
	      serviceBound = false;
	      
	      // Each receiver is removed in its own try: unregisterReceiver throws
	      // IllegalArgumentException for a receiver that is not registered, as when the service
	      // never connected, and a shared try would stop at the first failure.
	      try {
	    	unregisterReceiver(loadBidding);
	      } catch (Exception e) { } 	      
	      
	      try {
	    	unregisterReceiver(loadHint);
	      } catch (Exception e) { }       
	      
	      try {
	    	unregisterReceiver(loadPlay);
	      } catch (Exception e) { }       	      

	      try {
	    	unregisterReceiver(updatePlayerNames);
	      } catch (Exception e) { }       	      

	      try {
	    	unregisterReceiver(loadscore);
	      } catch (Exception e) { }       	      
	      
	      try {
	    	unregisterReceiver(showmessage);
	      } catch (Exception e) { }       	      
	      
	      try {
	    	unregisterReceiver(showall);
	      } catch (Exception e) { }       	      
	      
		  try {
	    	unregisterReceiver(loaddeal);
	      } catch (Exception e) { }       	      

		  try {
	    	unregisterReceiver(loadreview);
	      } catch (Exception e) { }       	      

		  try {
	    	unregisterReceiver(closetable);
	      } catch (Exception e) { }
	  }
	  

	  
	  @Override
	  public void onDestroy() {	      
	      // Releases a binding still held when the activity is destroyed without a prior onStop;
	      // after onStop the flag is already false.
	      if (serviceBound)
	    	  unbindService(mConnection);
	      serviceBound = false;
	      super.onDestroy();
	  }
	  
	  @Override
	  public void onRestart() {	      
		  super.onRestart();
		  // After onStop the binding is gone, so the usual path is a fresh bindService whose
		  // connection callback registers receivers and redraws. Content is reloaded directly only
		  // if still bound.
		  if (npIntent == null)
			  npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);

		  if (mService != null && serviceBound) {
		    if (mService != null && serviceBound)
		    	loadContent();
		  } else
		    bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
	  }
	  
	  @Override
	  public void onResume() {
	      super.onResume();
	     
	  }

	  
	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
		  // Portrait stacks the bidding frame vertically with keyboard weight 1.26 and gives the
		  // embedded panels HORIZONTAL. Landscape repeats the onCreate setup with 0.90 and gives
		  // them VERTICAL.
		  super.onConfigurationChanged(newConfig);
		    
		    // Checks the orientation of the screen
		    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	   			biddingFrame.setOrientation(LinearLayout.VERTICAL);
	   	        ((LinearLayout.LayoutParams)biddingKeyboard.getLayoutParams()).weight = 1.26f;
				if (mainViewRotate != null)
					mainViewRotate.setOrientation(LinearLayout.VERTICAL);
				if (scoreViewController != null) {
					scoreViewController.rotateInterface(mService,LinearLayout.HORIZONTAL);	
				}

				if (handReviewViewController != null) {
					handReviewViewController.rotateInterface(LinearLayout.HORIZONTAL);
				}
		    } else {
	   			biddingFrame.setOrientation(LinearLayout.HORIZONTAL);
	   	        ((LinearLayout.LayoutParams)biddingKeyboard.getLayoutParams()).weight = 0.90f;
				if (mainViewRotate != null)
					mainViewRotate.setOrientation(LinearLayout.HORIZONTAL);
				if (scoreViewController != null) {
					scoreViewController.rotateInterface(mService,LinearLayout.VERTICAL);	
				}
				if (handReviewViewController != null) {
					handReviewViewController.rotateInterface(LinearLayout.VERTICAL);
				}
		    }
		 }

	  
	/**
	 * Hides the embedded review area and drops its controller, so the next review builds a new
	 * one. It then opens the score activity for BBA.SCORING_METHOD; any other method, or a null
	 * mService, opens nothing.
	 */
	private void show_score(boolean advance) {    	
		if (handReviewLayout != null) {
			handReviewLayout.setVisibility(View.GONE);
			handReviewViewController = null;
		}
		
		if (mService != null) {
			switch (BBA.SCORING_METHOD) {
			case NetworkProtocol.RUBBER:
				Intent myIntent = new Intent(getBaseContext(), RubberScoreActivity.class);
				myIntent.putExtra("advance", advance);
				startActivity(myIntent);
				break;
			case NetworkProtocol.DUPLICATE:
				myIntent = new Intent(getBaseContext(), DuplicateScoreActivity.class);
				myIntent.putExtra("advance", advance);
				startActivity(myIntent);
				break;
			}
		}
    }

	    
	 /**
	  * Shows the turn arrow beside the hand whose seat position equals cp and hides the other
	  * three. All arrows are hidden when BBA.SHOW_ARROW is off or cp is outside 0 to 3, as with
	  * the -1 default when loadPlay's intent has no cp.
	  */
	 private void displayArrow(int cp) {
	     	if (BBA.SHOW_ARROW == true && cp >= 0 && cp <= 3) {
	     		for (int i = 0; i < 4; i++) {
	     			if (handControllers[i].getPosition() == cp) 
	     				handControllers[i].arrow.setVisibility(View.VISIBLE);
	     			else
	     				handControllers[i].arrow.setVisibility(View.INVISIBLE);
	         	}
	     	} else {
	     		for (int i = 0; i < 4; i++)
	     			handControllers[i].arrow.setVisibility(View.INVISIBLE);	     			
	     	}	   
	}

	 private void setHandsDummy(boolean dummy, boolean reload) {
		topHand.setDummy(dummy,reload);	
		rightHand.setDummy(dummy,reload);
		bottomHand.setDummy(dummy,reload);
		leftHand.setDummy(dummy,reload);
	}

	 /**
	  * visible applies to the top, right and left hands, while the bottom hand is always shown.
	  * current chooses setVisible over setVisibleWithOriginal, and both show-all buttons are then
	  * relabelled and tagged to match visible.
	  */
	 private void setHandsVisibility(boolean visible, boolean reload, boolean current) {
		if (current) {
			topHand.setVisible(visible,reload);	
			rightHand.setVisible(visible,reload);
			bottomHand.setVisible(true,reload);
			leftHand.setVisible(visible,reload);
		} else {
			topHand.setVisibleWithOriginal(visible,reload);	
			rightHand.setVisibleWithOriginal(visible,reload);
			bottomHand.setVisibleWithOriginal(true,reload);
			leftHand.setVisibleWithOriginal(visible,reload);
		}

		if (visible == true) {
			showAllButtonBB.setText("Hide");    		
			showAllButtonBB.setTag(new Boolean(true));
			showAllButtonPB.setText("Hide");    		
			showAllButtonPB.setTag(new Boolean(true));	
		} else {
			showAllButtonBB.setText("Show");    		
			showAllButtonBB.setTag(new Boolean(false));
			showAllButtonPB.setText("Show");    		
			showAllButtonPB.setTag(new Boolean(false));	    		
		}
	}

	 /**
	  * true loads each side's current holding; false loads its original one.
	  */
	 private void loadHands(boolean current) {
    	if (current) {
    		topHand.loadCurrentHand();    			
    		rightHand.loadCurrentHand();	    		
    		bottomHand.loadCurrentHand();	    		
    		leftHand.loadCurrentHand();
    	} else {
    		topHand.loadOriginalHand();    			
    		rightHand.loadOriginalHand();	    		
    		bottomHand.loadOriginalHand();	    		
    		leftHand.loadOriginalHand();
    	}
	}

	 /**
	  * Maps a seat to the turn that puts it at the bottom: seat 0 gives 180, 1 gives 90, 2 gives 0
	  * and 3 gives 270. Any other seat leaves the array and positions unchanged.
	  */
	 private void rotateBySeat(int seat) {
		 switch(seat) {
		 case 0:
			 rotate(180);
			 break;
		 case 1:
			 rotate(90);
			 break;
		 case 2:
			 rotate(0);
			 break;
		 case 3:
			 rotate(270);
			 break;
		 }
	 }

	 /**
	  * For each angle, the controller that ends up showing seat s is stored in handControllers[s]
	  * and told position s. At 90, for seat 1, bottom gets 1, left 2, top 3 and right 0. Nothing
	  * happens while mService is null.
	  */
	 private void rotate(int degrees) {
		 if (mService != null) {
			// update controller array and hand positions
			switch(degrees) {
			case 0:
				handControllers[0] = topHand;
				handControllers[1] = rightHand;
				handControllers[2] = bottomHand;
				handControllers[3] = leftHand;
				topHand.setPosition(0);
				rightHand.setPosition(1);
				bottomHand.setPosition(2);
				leftHand.setPosition(3);
				break;
			case 90:
				handControllers[3] = topHand;
				handControllers[0] = rightHand;
				handControllers[1] = bottomHand;
				handControllers[2] = leftHand;
				topHand.setPosition(3);
				rightHand.setPosition(0);
				bottomHand.setPosition(1);
				leftHand.setPosition(2);
				break;
			case 180:
				handControllers[2] = topHand;
				handControllers[3] = rightHand;
				handControllers[0] = bottomHand;
				handControllers[1] = leftHand;	
				topHand.setPosition(2);
				rightHand.setPosition(3);
				bottomHand.setPosition(0);
				leftHand.setPosition(1);
				break;
			case 270:
				handControllers[1] = topHand;
				handControllers[2] = rightHand;
				handControllers[3] = bottomHand;
				handControllers[0] = leftHand;	
				topHand.setPosition(1);
				rightHand.setPosition(2);
				bottomHand.setPosition(3);
				leftHand.setPosition(0);
				break;
			default:
		    	loadHands(true);    	
			}
			if (mService != null)
				updatePlayerLabels();
		 }
	}

	 /**
	  * Each label comes from playerHands at its controller's position, and its tag holds that seat
	  * for showPlayer. Side labels get a newline at every position, since each one matches \B or
	  * \b, so "Ann" becomes A, n and n on separate lines with a leading and a trailing newline.
	  */
	 void updatePlayerLabels() {
	     topHand.label.setText(mService.playerHands[topHand.getPosition()].label);
	     topHand.label.setTag(new Integer(topHand.getPosition()));
	     bottomHand.label.setText(mService.playerHands[bottomHand.getPosition()].label);
	     bottomHand.label.setTag(new Integer(bottomHand.getPosition()));
	     leftHand.label.setText(mService.playerHands[leftHand.getPosition()].label.replaceAll("\\B|\\b", "\n"));
	     leftHand.label.setTag(new Integer(leftHand.getPosition()));
	     rightHand.label.setText(mService.playerHands[rightHand.getPosition()].label.replaceAll("\\B|\\b", "\n"));
	     rightHand.label.setTag(new Integer(rightHand.getPosition()));	
	 }

	  
	// Handle keys
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     
	      // A first Back press only hides the chat field and keyboard if they are shown, and it
	      // returns true without reaching the superclass, so it never closes the activity;
	      // repeated Back events do go to the superclass. Enter also hides the field, and all
	      // other keys go to the superclass.
	      boolean handled = true;
	      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
  		   if(chatmessage.isShown()){
  		   	chatmessage.setVisibility(View.INVISIBLE);                                          
  		   	InputMethodManager imm = (InputMethodManager)getSystemService(
	      		      Context.INPUT_METHOD_SERVICE);
		   	imm.hideSoftInputFromWindow(chatmessage.getApplicationWindowToken(), 0);
  		  }
         } else if (keyCode == KeyEvent.KEYCODE_ENTER) { 
      		   	chatmessage.setVisibility(View.INVISIBLE);    		   	                                    
      		   	InputMethodManager imm = (InputMethodManager)getSystemService(
   	      		      Context.INPUT_METHOD_SERVICE);
   	     	   	imm.hideSoftInputFromWindow(chatmessage.getApplicationWindowToken(), 0);
          }  else 
        	handled= super.onKeyDown(keyCode, event);
	     

	      return handled;
	 }
	  

	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {  
		menu.add(0, MENUES.SCORE, 0, "Score");
		// Skip is offered in stand-alone or practice games, and practice is read only for online
		// games. Settings appears only in stand-alone games; otherwise, including before the
		// service connects, the message and chat items are added.
		if (mService != null&& (mService.standAlone || mService.myOnlineGame.practice) == true) 
			menu.add(0, MENUES.SKIP_DEAL, 0, "Skip");
		menu.add(0, MENUES.REVIEW, 0, "Review");
		menu.add(0, MENUES.INTERPRET, 0, "Interpret");
		if (mService != null && mService.standAlone)
			menu.add(0, MENUES.SETTINGS, 0, "Settings");									
		else {
			menu.add(0, MENUES.TABLE_MESSAGE, 0, "Write Msg.");
			menu.add(0, MENUES.CHAT, 0, "Chat");
		}
		menu.add(0, MENUES.LEAVE_TABLE, 0, "Leave Table"); 
 
	    return true;
	}  
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {    	
		// Handle item selection
		switch (item.getItemId()) { 
    	case MENUES.SCORE: 	// View Score
    									
    		// Split view loads the score into the hand review area; otherwise a score activity
    		// opens with advance false.
    		if (scoreViewController != null) {		
    			scoreViewController.loadScore(mService, handReviewLayout);
    		} else 			
				show_score(false);
    		break;
	    case MENUES.SKIP_DEAL: 	// Skip
    		Intent myIntent = new Intent(getApplicationContext(), DealNumberActivity.class);
			myIntent.putExtra("skip", true);
			startActivity(myIntent);    		
    		break;
	    case MENUES.LEAVE_TABLE: 	// Leave Table
	    	if (mService != null)
	    		mService.leaveGame();
	    	finish();
			break;
	    case MENUES.CHAT: 	// Open Chat
				myIntent = new Intent(getApplicationContext(), TableChatActivity.class);
				startActivity(myIntent);
			break;
	    case MENUES.TABLE_MESSAGE: 	// Toggle the chat message input
	    	// If the chat field is shown, it is hidden together with the keyboard; otherwise the
	    	// soft keyboard is toggled on and the field is shown and focused.
	    	if(chatmessage.isShown()){
		      		chatmessage.setVisibility(View.INVISIBLE);                                        
		      		InputMethodManager imm = (InputMethodManager)getSystemService(
		      		      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(chatmessage.getApplicationWindowToken(), 0);
		    } else { 
		    		InputMethodManager inputMgr = (InputMethodManager) getSystemService(
		  		      Context.INPUT_METHOD_SERVICE);
						inputMgr.toggleSoftInput(0,0);
		    		chatmessage.setVisibility(View.VISIBLE);                                        
		    		chatmessage.requestFocus();
		    		chatmessage.requestFocusFromTouch();
		    	}    		
	    	break;
	    case MENUES.INTERPRET: 	// Interpret
	    		myIntent = new Intent(getApplicationContext(), InterpretationActivity.class);
	    		startActivity(myIntent);
			break;
	    case MENUES.REVIEW: 	// Review Hand
	    	// Without split view, the review activity is told whether the play frame is showing.
	    	// In split view the score panel is hidden, a single controller built with true as its
	    	// last argument is reused and made visible, and it is loaded in the orientation
	    	// matching the display.
	    	if (mainViewRotate == null) {
	    		myIntent = new Intent(getApplicationContext(), HandReviewActivity.class);
	    		myIntent.putExtra("play", playFrame.isShown());
	    		startActivity(myIntent);	    		
	    	} else {
				if (scoreViewController != null)
					scoreViewController.mainView.setVisibility(View.GONE);
				if (handReviewViewController == null) 
					handReviewViewController = new HandReviewViewController(getBaseContext(), mainViewRotate, lastToPlay, true);

				handReviewViewController.mainView.setVisibility(View.VISIBLE);
					
				if (display.getWidth() > display.getHeight())
	        			handReviewViewController.loadReview(mService, LinearLayout.VERTICAL);
	        	else
	        	    	handReviewViewController.loadReview(mService, LinearLayout.HORIZONTAL);

	    	}
	    	break;
	    case MENUES.SETTINGS: 	// Preferences
	    		myIntent = new Intent(getApplicationContext(), Preferences.class);
				startActivity(myIntent);
			break;
	    }
	    // Every item, known or not, is reported as handled.
	    return true;
	 	
	}
	  
}
