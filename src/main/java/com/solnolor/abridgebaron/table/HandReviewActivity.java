/*
 * Shows the review of a dealt hand, with the bidding and the trick-by-trick play for one table or,
 * in the two-table layout, for both. onCreate picks a layout from the scoring method and builds
 * the review controllers. It then binds to the NetworkProtocol service, and only once mConnection
 * reports the connection does it fill the contract and deal number, draw the play and register the
 * "loadbidding" and "loadplay" receivers that refresh the views later. Whether a view tagged "rfp"
 * exists decides which branches run everywhere after that. The skip, replay, next-deal, back and
 * menu handlers stop the receivers, ask the service for the next step and close the activity,
 * while onStop unbinds and onRestart or onNewIntent binds again.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.Preferences;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.res.CardDeck;
import com.solnolor.abridgebaron.res.MENUES;
import com.solnolor.abridgebaron.res.oCard;
import com.solnolor.abridgebaron.table.controllers.BiddingBoxReviewT1Controller;
import com.solnolor.abridgebaron.table.controllers.BiddingBoxReviewT2Controller;
import com.solnolor.abridgebaron.table.controllers.PlayReviewT1Controller;
import com.solnolor.abridgebaron.table.controllers.PlayReviewT2Controller;

/**
 * Implements the radio-group listener so one group can switch between the bidding view and the
 * play view, and it is only attached in the two-table layout.
 */
public class HandReviewActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener {

   /**
    * Created lazily in onCreate, onRestart and onNewIntent, then reused for every bindService
    * call.
    */
   private Intent npIntent = null;
   /**
    * Set in onServiceConnected and cleared in onServiceDisconnected, and every handler that reads
    * service state goes through it.
    */
   private NetworkProtocol mService = null;
   /**
    * True from a successful connection until onStop, and onServiceDisconnected leaves it alone,
    * which is why the rebinding checks test mService as well.
    */
   private boolean serviceBound = false;
   
   private Display display = null;
   private RelativeLayout mainView = null;
	/**
	 * Frame tagged "rf" that holds the bidding boxes, and it may be missing from a layout, hence
	 * the null checks before each use.
	 */
	private LinearLayout rotateFrame = null;
	/**
	 * Frame tagged "rfp", which when null marks the single-table layout, so most methods branch on
	 * it.
	 */
	private LinearLayout playFrame = null;
	private BiddingBoxReviewT1Controller biddingBoxControllerT1 = null;
	private BiddingBoxReviewT2Controller biddingBoxControllerT2 = null;
	/**
	 * Only found in the single-table layout, where loadplayT1 draws the tricks into it directly.
	 */
	private RelativeLayout tricks = null;
	private PlayReviewT1Controller playReviewT1Controller = null;
	private PlayReviewT2Controller playReviewT2Controller = null;
	
	@Override
	public void onAttachedToWindow() {
	  }
	
	/**
	 * If the service is already bound and present, only loadReview runs; otherwise it binds, and
	 * the connection callback fills the views.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(npIntent == null){
	         npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
	      }
	      if(mService != null && serviceBound){
           if( mService != null){
            loadReview();
           }
        }else{
           bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
        }
	}
	/**
	 * The window features must be requested before setContentView, since Android refuses
	 * requestWindowFeature once content has been added.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

      display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // The size is read before any layout work, so the landscape check below can rotate frames
      // that the layout declares for portrait.
      int width = display.getWidth();  // deprecated
      int height = display.getHeight();  // deprecated
      this.requestWindowFeature(Window.FEATURE_NO_TITLE); // Hiding Title bar of this activity screen  
		this.requestWindowFeature(Window.FEATURE_CONTEXT_MENU); 
      // Both branches use the same view tags, and later code tells the layouts apart only by
      // whether "rfp" is found.
      if(BBA.SCORING_METHOD == NetworkProtocol.DUPLICATE){
         setContentView(R.layout.handreviewduplicate);
      }else{                     
		   setContentView(R.layout.handreview);
      }
      mainView = (RelativeLayout) findViewById(R.id.HandReviewLayout);
      
		rotateFrame = (LinearLayout) mainView.findViewWithTag("rf");
      playFrame = (LinearLayout) mainView.findViewWithTag("rfp");
      
      
			// The table-one bidding box exists in both layouts, so it is always created.
			biddingBoxControllerT1 = new BiddingBoxReviewT1Controller(this.getBaseContext(), (RelativeLayout) mainView.findViewWithTag("biddingboxt1"));
			if(playFrame != null){
			    // Both play-review controllers share playFrame and find their own trick containers
			    // by the tags "trickst1" and "trickst2".
			    biddingBoxControllerT2 = new BiddingBoxReviewT2Controller(this.getBaseContext(), (RelativeLayout) mainView.findViewWithTag("biddingboxt2"));
            playReviewT1Controller = new PlayReviewT1Controller(this.getBaseContext(), playFrame, "trickst1");
            playReviewT2Controller = new PlayReviewT2Controller(this.getBaseContext(), playFrame, "trickst2");
			   RadioGroup selectRG = (RadioGroup) mainView.findViewById(R.id.radioGroupReviewActivity);
			   selectRG.setOnCheckedChangeListener(this);
			   // A true "play" extra opens straight on the play view, and because the listener is
			   // already attached, checking radioPlay also runs onCheckedChanged.
			   Intent sourceIntent = getIntent();
			   if(sourceIntent.getBooleanExtra("play", false)){
			      if(rotateFrame != null){
			         rotateFrame.setVisibility(View.INVISIBLE);
			      }
			      playFrame.setVisibility(View.VISIBLE);
			   selectRG.check(R.id.radioPlay);
			   }
			}else{
			   // The single-table layout has no play controllers, so the trick container is kept
			   // here for loadplayT1.
			   tricks = (RelativeLayout) mainView.findViewWithTag("trickst1"); 
			}
        
         // rotate the table layout when in landscape mode
        if (width > height){
           if(rotateFrame != null){
              rotateFrame.setOrientation(LinearLayout.HORIZONTAL);
           }
          
           if(playFrame != null){
              playReviewT1Controller.rotateFrame(0);
              playReviewT2Controller.rotateFrame(0);
           }
        }
        if(npIntent == null){
         npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
      }
        // The views stay empty until onServiceConnected runs, because all data comes from the
        // bound service.
        bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
   }
	
	private void loadReview(){
	   
	}
	
	/**
	 * Unbinds only when a connection was made, then removes the receivers; the catch absorbs the
	 * IllegalArgumentException that unregisterReceiver throws when a receiver was already removed
	 * by skip, replay or back.
	 */
	public void onStop(){
      super.onStop();
         if (serviceBound==true) {
           unbindService(mConnection);
         }
        serviceBound = false;
        try{
         unregisterReceiver(loadAuction);
         unregisterReceiver(loadPlay);
        }catch(Exception e){};
   }
	
	/**
	 * onStop dropped the binding, so this normally binds again, and the fresh connection registers
	 * the receivers once more.
	 */
	public void onRestart(){
      super.onRestart();
      if(npIntent == null){
         npIntent = new Intent(getApplicationContext(), NetworkProtocol.class);
      }

      if(mService != null && serviceBound){
         if( mService != null){
            loadReview();
         }
      }else{
         bindService(npIntent, mConnection, Context.BIND_DEBUG_UNBIND);
      }
   }
	
	public void onResume(){
      super.onResume();
   }
	
   /**
    * Mirrors the onCreate rotation, with every orientation other than portrait, landscape
    * included, taking the default branch: horizontal frames and rotation 0, against vertical
    * frames and rotation 1 for portrait.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {

      super.onConfigurationChanged(newConfig);
      switch (newConfig.orientation){

         default:
            if(rotateFrame != null){
               rotateFrame.setOrientation(LinearLayout.HORIZONTAL);
            }
            if(playFrame != null){
               playReviewT1Controller.rotateFrame(0);
               playReviewT2Controller.rotateFrame(0);
            }
            break;
         case Configuration.ORIENTATION_PORTRAIT:
            if(rotateFrame != null){
               rotateFrame.setOrientation(LinearLayout.VERTICAL);
            }
            if(playFrame != null){
               playReviewT1Controller.rotateFrame(1);
               playReviewT2Controller.rotateFrame(1);
            }
            break;
      }
   }
   
   /**
    * Refreshes the vulnerability and contents of each bidding box present, and any exception is
    * swallowed so a broadcast never crashes the receiver.
    */
   private void loadauction(){
	   try{
	      biddingBoxControllerT1.setVulnerability();
	      biddingBoxControllerT1.notifyDataSetChanged();
         if(playFrame != null){
            biddingBoxControllerT2.setVulnerability();
            biddingBoxControllerT2.notifyDataSetChanged();
         }
	   }catch(Exception e){}

   }
   
   /**
    * In the two-table layout the controllers redraw the play; otherwise the tricks are drawn here
    * from the service arrays.
    */
   private void loadplay(){
      if(playFrame != null){
         playReviewT1Controller.notifyDataSetChanged();
         playReviewT2Controller.notifyDataSetChanged();
      }else{
         loadplayT1();
      }
   }
   
   /**
    * Walks all 13 tricks, each a child view tagged with its index "0" to "12", and reads the
    * leader and winner from the service. Seat 2 goes to the bottom slot "blt", seat 0 to the top
    * "tlt", seat 3 to the left "llt" and seat 1 to the right "rlt". For example, with trick 4,
    * whowon 3 and trickLeader 2, the trick gets the second team tint and the bottom card is shaded
    * grey as the lead.
    */
   private void loadplayT1(){
      for(int t=0; t < 13; t++){
       // The try is per trick, so a missing view or an unparsable card colour abandons only that
       // trick and the loop moves on.
       try{
         View trick = tricks.findViewWithTag(Integer.toString(t));
            int trickLeader = mService.trickLeadersT1[t];
            int whowon = mService.trickWinnersT1[t];
            
            // set the color of the tricks to team colors
            if(whowon == 0 || whowon == 2){
               trick.setBackgroundColor(Color.argb(40, 34, 139, 34));
            }else if(whowon == 1 || whowon == 3){
               trick.setBackgroundColor(Color.argb(40, 178, 34, 34));
            }else{
               trick.setBackgroundColor(Color.argb(80, 255, 255, 255));
            }
            // fill in the cards played to this trick
            if (trick != null) {
               oCard card = null;
               
               // set 2 bottom card and color
               card = CardDeck.getCardByTag(mService.playerHands[2].trickCardTagsT1[t]);
               
               // A null card leaves the slot blank with no background, so a view reused from an
               // earlier deal loses its old card.
               if(card != null){
                  ((TextView) trick.findViewWithTag("blt")).setText(card.cardTitle);
                  ((TextView) trick.findViewWithTag("blt")).setTextColor(Color.parseColor(card.cardColor));
                  if(trickLeader == 2){
                     ((TextView) trick.findViewWithTag("blt")).setBackgroundColor(Color.argb(80, 155, 155, 155));
                  }else{
                     ((TextView) trick.findViewWithTag("blt")).setBackgroundColor(0);
                  }
               }else{
                  ((TextView) trick.findViewWithTag("blt")).setText("");
                  ((TextView) trick.findViewWithTag("blt")).setBackgroundColor(0);
               }
               
               // set 0 top card and color
               card = CardDeck.getCardByTag(mService.playerHands[0].trickCardTagsT1[t]);
               if(card != null){
                  ((TextView) trick.findViewWithTag("tlt")).setText(card.cardTitle);
                  ((TextView) trick.findViewWithTag("tlt")).setTextColor(Color.parseColor(card.cardColor));
                  if(trickLeader == 0){
                     ((TextView) trick.findViewWithTag("tlt")).setBackgroundColor(Color.argb(80, 155, 155, 155));
                  }else{
                     ((TextView) trick.findViewWithTag("tlt")).setBackgroundColor(0);
                  }
               }else{
                  ((TextView) trick.findViewWithTag("tlt")).setText("");
                  ((TextView) trick.findViewWithTag("tlt")).setBackgroundColor(0);
               }

               // set 3 left card and color
               card = CardDeck.getCardByTag(mService.playerHands[3].trickCardTagsT1[t]);
               if(card != null){
                  ((TextView) trick.findViewWithTag("llt")).setText(card.cardTitle);
                  ((TextView) trick.findViewWithTag("llt")).setTextColor(Color.parseColor(card.cardColor));
                  if(trickLeader == 3){
                     ((TextView) trick.findViewWithTag("llt")).setBackgroundColor(Color.argb(80, 155, 155, 155));
                  }else{
                     ((TextView) trick.findViewWithTag("llt")).setBackgroundColor(0);
                  }
               }else{

                  ((TextView) trick.findViewWithTag("llt")).setText("");
                  ((TextView) trick.findViewWithTag("llt")).setBackgroundColor(0);
               }

               // set 1 right card and color
               card = CardDeck.getCardByTag(mService.playerHands[1].trickCardTagsT1[t]);
               if(card != null){
                  ((TextView) trick.findViewWithTag("rlt")).setText(card.cardTitle);
                  ((TextView) trick.findViewWithTag("rlt")).setTextColor(Color.parseColor(card.cardColor));
                  if(trickLeader == 1){
                     ((TextView) trick.findViewWithTag("rlt")).setBackgroundColor(Color.argb(80, 155, 155, 155));
                  }else{
                     ((TextView) trick.findViewWithTag("rlt")).setBackgroundColor(0);
                  }
               }else{
                  ((TextView) trick.findViewWithTag("rlt")).setText("");
                  ((TextView) trick.findViewWithTag("rlt")).setBackgroundColor(0);
               }
            }
         }catch(Exception e){};
      }
   }
   
	/* This control is updated whenever a broadcast is received telling it to load the bidding
    * */
   private BroadcastReceiver loadAuction = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
         // this loads the bidding
         loadauction();
         // For an ordered broadcast this clears the result data handed on to the receivers that
         // run after this one.
         if (isOrderedBroadcast()) {
            setResultData(null);
         }
      }
   };
   
   /* This control is updated whenever a broadcast is received telling it to load the play
    * */
   private BroadcastReceiver loadPlay = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
         // this loads the play
         loadplay();
         // Same handling as the bidding receiver, applied to the play broadcast.
         if (isOrderedBroadcast()) {
            setResultData(null);
         }
      }
   };
   
   
   /**
    * Receives the service binder and is the only place the views get filled and the receivers get
    * registered.
    */
   private ServiceConnection mConnection = new ServiceConnection() {

    @Override
      public void onServiceConnected(ComponentName className,
            IBinder service) {
         
         // cast the IBinder and get the NetworkProtocol instance
         NetworkProtocol.NP_Binder tempBinder = (NetworkProtocol.NP_Binder) service;
        
         // The service must be stored before the controllers receive it and before loadplay reads
         // its trick arrays.
         mService = tempBinder.getService();
         serviceBound = true;
      
        
         biddingBoxControllerT1.setmService(mService);
       TextView contract = (TextView) mainView.findViewWithTag("contractt1");
       // The contract arrives as HTML and is rendered through Html.fromHtml, while the deal number
       // is a string that skip and nextdeal later parse as an integer.
       contract.setText(Html.fromHtml(mService.T1HTMLcontract));
       TextView dealno = (TextView) mainView.findViewWithTag("deal");
       dealno.setText(mService.dealNumber);
         if(playFrame != null){
            contract = (TextView) mainView.findViewWithTag("contractt2");
       contract.setText(Html.fromHtml(mService.T2HTMLcontract));
        biddingBoxControllerT2.setmService(mService);
        playReviewT1Controller.setmService(mService);
        playReviewT2Controller.setmService(mService);
         }
        
       // Draws the play straight away, and the bidding boxes refresh only when a "loadbidding"
       // broadcast arrives.
       loadplay();
      
       // Broadcasts sent before the connection are missed, because the receivers are registered
       // only at this point.
       registerReceiver(loadAuction, new IntentFilter("loadbidding"));
       registerReceiver(loadPlay, new IntentFilter("loadplay"));
      }

      @Override
      public void onServiceDisconnected(ComponentName className) {
         // Only the reference is cleared, and serviceBound stays true until onStop.
         mService = null;
      }
   };
   
   @Override
   public void onCheckedChanged(RadioGroup group, int checkedId) {
      // radioPlay shows the play frame and hides the bidding frame, and any other choice does the
      // reverse.
      if(group.getCheckedRadioButtonId() == R.id.radioPlay){
         if(rotateFrame != null){
            rotateFrame.setVisibility(View.INVISIBLE);
         }
         playFrame.setVisibility(View.VISIBLE);
      }else{
         if(rotateFrame != null){
            rotateFrame.setVisibility(View.VISIBLE);
         }
         playFrame.setVisibility(View.INVISIBLE);
      }
   }
   
   /**
    * The view argument is unused, so the menu calls this with null. Deal "12" becomes 13 when
    * below BBA.MAX_DEAL, and at MAX_DEAL the same number is requested again; pickAHand runs before
    * finish.
    */
   public void skip(View view){
      // stop receiving broadcasts
      try{
         unregisterReceiver(loadAuction);
         unregisterReceiver(loadPlay);
      }catch(Exception e){};
      int t = Integer.parseInt(mService.dealNumber);
      if(t < BBA.MAX_DEAL){t++;};
      mService.pickAHand(t);
      finish();
   }
   
   /**
    * Asks the service to restart the current deal, then closes the review.
    */
   public void replay(View view){
      // stop receiving broadcasts 
      try{
         unregisterReceiver(loadAuction);
         unregisterReceiver(loadPlay);
      }catch(Exception e){};
      mService.sendRestartDeal();
      finish();
   }
   
   public void nextdeal(View view){
      // stop receiving broadcasts
      try{
         unregisterReceiver(loadAuction);
         unregisterReceiver(loadPlay);
      }catch(Exception e){};
      
      // Requests the next deal number from the same dealSource, with no MAX_DEAL cap as in skip.
      mService.sendHand(Integer.parseInt(mService.dealNumber) + 1, mService.dealSource);
      finish();
   }
   
   

	/**
	 * Only sends the clear request and leaves the activity open.
	 */
	public void resetScore(View view) {
		mService.sendScoreClearRequest();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes the receivers and closes the review, and returning true consumes the key so
        // the default back handling does not run too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        // stop receiving broadcasts
           try{
         unregisterReceiver(loadAuction);
         unregisterReceiver(loadPlay);
      }catch(Exception e){};
      
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	 
	/**
    * Build the options menu.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu){
      menu.add(0, MENUES.INTERPRET, 0, "Interpret");
      menu.add(0, MENUES.REVIEW, 0, "Review");
      // Skip is offered only with a connected service that is standalone or in a practice online
      // game; without a service the menu shows Chat rather than Settings.
      if(mService != null && (mService.standAlone || (mService.myOnlineGame.practice))){
         menu.add(0, MENUES.SKIP_DEAL, 0, "Skip");
      }
      menu.add(0, MENUES.BACK_TO_TABLE, 0, "Table");
      if(mService !=null && mService.standAlone){
         menu.add(0, MENUES.SETTINGS, 0, "Settings");
      }else{
         menu.add(0, MENUES.CHAT, 0, "Chat");
      }
      return true;

   }

   /**
    * Respond to menu item selection.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item){
      // Every item returns true; REVIEW does nothing since this screen is already the review, and
      // SKIP_DEAL runs skip(null) and then falls into the default break.
      switch (item.getItemId()){
      // Return to the table
      case MENUES.BACK_TO_TABLE:
         // stop receiving broadcasts
         try{
         unregisterReceiver(loadAuction);
         unregisterReceiver(loadPlay);
      }catch(Exception e){};
      finish();
      break;
      case MENUES.INTERPRET:
         Intent myIntent = new Intent(getApplicationContext(),
               InterpretationActivity.class);
         startActivity(myIntent);
         break;
      case MENUES.REVIEW:
         break;
      case MENUES.SETTINGS:
         myIntent = new Intent(getApplicationContext(),
               com.solnolor.abridgebaron.Preferences.class);
         startActivity(myIntent);
         break;
      case MENUES.CHAT:
         myIntent = new Intent(getApplicationContext(),
               TableChatActivity.class);
         startActivity(myIntent);
         break;
		case MENUES.SKIP_DEAL:
			skip(null);

      default:
         break;
      }
      return true;

   }
}
