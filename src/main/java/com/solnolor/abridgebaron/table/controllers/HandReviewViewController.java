/*
 * Fills a post-deal review panel with the deal number, each table's contract and auction, and a
 * 13-row trick grid. The constructor fixes whether one or two tables appear, based on
 * BBA.SCORING_METHOD: only DUPLICATE locates the second table's views, and afterwards a null
 * infot2 tells each method to skip team 2. All views are found by tag inside the layout passed in.
 * loadReview stores the NetworkProtocol and must run before loadDealInfo or loadplay, which read
 * from it. Bidding display is delegated to the two bidding-box review controllers.
 */
package com.solnolor.abridgebaron.table.controllers;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.res.CardDeck;
import com.solnolor.abridgebaron.res.oCard;

public class HandReviewViewController {
	
	private Context mContext;
	
	private NetworkProtocol mService = null;
	
	/**
	 * Root found by the tag "handreviewview". It is shown at construction only when startvisible
	 * is true; otherwise its visibility stays as the layout defines it.
	 */
	public RelativeLayout mainView = null;
	
	/**
	 * Parent of both team panels; the orientation passed in by callers decides how the panels are
	 * arranged.
	 */
	private LinearLayout rotateFrame = null;
		
	/**
	 * infot2 stays null unless scoring is DUPLICATE, and every later team-2 step checks it first.
	 */
	private  LinearLayout infot1 = null;
	private  LinearLayout infot2 = null;
	
	private RelativeLayout trickst1 = null;
	private RelativeLayout trickst2 = null;
	

	
	public BiddingBoxReviewT1Controller biddingBoxControllert1 = null;
	private BiddingBoxReviewT2Controller biddingBoxControllert2 = null;

	
	public HandReviewViewController(Context c, LinearLayout v, int orientation, boolean startvisible){
		mContext = c;
		mainView = (RelativeLayout) v.findViewWithTag("handreviewview");
		rotateFrame = (LinearLayout) mainView.findViewWithTag("rf");
		
		infot1 =  (LinearLayout) rotateFrame.findViewWithTag("infot1");
		trickst1 =  (RelativeLayout) infot1.findViewWithTag("tricks");
		biddingBoxControllert1 = new BiddingBoxReviewT1Controller(mContext, (RelativeLayout) infot1.findViewWithTag("biddingbox"));
			
		infot1.setVisibility(View.VISIBLE);
		trickst1.setVisibility(View.VISIBLE);
		
		// Only DUPLICATE fills infot2, trickst2 and the second bidding box; under RUBBER or any
		// other value they remain null.
		if(BBA.SCORING_METHOD == NetworkProtocol.RUBBER){	// pairs scoring
			if(infot2 != null) infot2.setVisibility(View.INVISIBLE);
			
		}else if (BBA.SCORING_METHOD == NetworkProtocol.DUPLICATE){ // teams scoring
			infot2 =  (LinearLayout) rotateFrame.findViewWithTag("infot2");
			trickst2 =  (RelativeLayout) infot2.findViewWithTag("tricks");
			biddingBoxControllert2 = new BiddingBoxReviewT2Controller(mContext, (RelativeLayout) infot2.findViewWithTag("biddingbox"));
			
			infot2.setVisibility(View.VISIBLE);
			trickst2.setVisibility(View.VISIBLE);
		}	
		
		if(startvisible){
			mainView.setVisibility(View.VISIBLE);
		}
		
		rotateFrame.setOrientation(orientation);	
	}
	
	public void rotateInterface(int orientation){
			rotateFrame.setOrientation(orientation);
	}

	// Loading info, auction and tricks 
	public void loadReview(NetworkProtocol s, int orientation){
		mService = s;	
		// Both bidding boxes need the protocol before their vulnerability and data are refreshed
		// below.
		biddingBoxControllert1.setmService(mService);
		if(infot2 != null) biddingBoxControllert2.setmService(mService);
		// The first exception inside this try, such as a missing tag or an unparseable colour,
		// stops the remaining steps silently. The orientation on the last line still applies
		// because it sits outside the try.
		try{
		((TextView) infot1.findViewWithTag("contract")).setText(Html.fromHtml(s.T1HTMLcontract));
		if(infot2 != null) ((TextView) infot2.findViewWithTag("contract")).setText(Html.fromHtml(s.T2HTMLcontract));
		
		((TextView) rotateFrame.findViewWithTag("deal")).setText(s.dealNumber);
		loadauctiont1();
		loadplayT1();
		if(infot2 != null) {
			loadauctiont2();
			loadplayT2();
		}
		} catch(Exception e){}
		rotateFrame.setOrientation(orientation);
	}
	
	/**
	 * Refreshes only the vulnerability and header text, using the protocol stored by loadReview;
	 * any exception is swallowed.
	 */
	public void loadDealInfo(){
		try{
			biddingBoxControllert1.setVulnerability();
			if(infot2 != null) biddingBoxControllert2.setVulnerability();
			((TextView) infot1.findViewWithTag("contract")).setText(Html.fromHtml(mService.T1HTMLcontract));
			if(infot2 != null) ((TextView) infot2.findViewWithTag("contract")).setText(Html.fromHtml(mService.T2HTMLcontract));
			((TextView) rotateFrame.findViewWithTag("deal")).setText(mService.dealNumber);
		} catch(Exception e){}
	}
	
	
	/**
	 * Does the same work as the two private auction loaders but without their try, so failures
	 * reach the caller.
	 */
	public void loadauction(){
		biddingBoxControllert1.setVulnerability();
		biddingBoxControllert1.notifyDataSetChanged();
		if(infot2 != null) biddingBoxControllert2.setVulnerability();
		if(infot2 != null) biddingBoxControllert2.notifyDataSetChanged();		
	}
	
	private void loadauctiont1(){
		try{
		biddingBoxControllert1.setVulnerability();
		biddingBoxControllert1.notifyDataSetChanged();
		} catch(Exception e){}
	}
	
	private void loadauctiont2(){
		try{
		if(infot2 != null) biddingBoxControllert2.setVulnerability();
		if(infot2 != null) biddingBoxControllert2.notifyDataSetChanged();		
		} catch(Exception e){}
	}
	
	
	/**
	 * Redraws the trick grids from the protocol stored by loadReview.
	 */
	public void loadplay(){
		loadplayT1();
		if(infot2 != null) loadplayT2();
	}
	
	// fills up team 1 trick table
	private void loadplayT1(){
		// Rows are found by the tags "0" to "12", and each row has its own try, so a failure in
		// one trick leaves the other rows filled.
		for(int i =0; i < 13 ; i++){
			try{
			View t = trickst1.findViewWithTag(Integer.toString(i));
		    // Both arrays are indexed by trick number and hold seat numbers.
		    int trickleader = mService.trickLeadersT1[i];
					int trickwinner = mService.trickWinnersT1[i];
					// highlight the winner of the trick
					if(trickwinner == 0 || trickwinner == 2){ // tricks won by seats 0 and 2 are green
						t.setBackgroundColor(Color.argb(40, 34,139,34));
					} else if(trickwinner == 1 || trickwinner == 3){ // tricks won by seats 1 and 3 are red
						t.setBackgroundColor(Color.argb(40, 178,34,34));
					} else { // no winner is gray
						t.setBackgroundColor(Color.argb(80, 155, 155, 155));
					}
					
					if(t!=null){
						// Each seat's card goes into a fixed cell: seat 2 into "blt", 0 into
						// "tlt", 3 into "llt" and 1 into "rlt". When a seat has no card, its cell
						// is cleared so text from an earlier load does not remain.
						oCard c = CardDeck.getCardByTag(mService.playerHands[2].trickCardTagsT1[i]);
					      if(c!=null){
							((TextView) t.findViewWithTag("blt")).setText(c.cardTitle);
							((TextView) t.findViewWithTag("blt")).setTextColor(Color.parseColor(c.cardColor));
							// Shades the cell of the seat that led the trick; for example,
							// trickleader 2 shades only "blt".
							if(trickleader ==2){
								((TextView) t.findViewWithTag("blt")).setBackgroundColor(Color.argb(80, 155, 155, 155));
							} else ((TextView) t.findViewWithTag("blt")).setBackgroundColor(Color.TRANSPARENT);
					      } else {
						 ((TextView) t.findViewWithTag("blt")).setText("");
						 ((TextView) t.findViewWithTag("blt")).setBackgroundColor(Color.TRANSPARENT);
					      }
					      
					      c = CardDeck.getCardByTag(mService.playerHands[0].trickCardTagsT1[i]);
					      if(c!=null){
							((TextView) t.findViewWithTag("tlt")).setText(c.cardTitle);
							((TextView) t.findViewWithTag("tlt")).setTextColor(Color.parseColor(c.cardColor));
							if(trickleader ==0){
								((TextView) t.findViewWithTag("tlt")).setBackgroundColor(Color.argb(80, 155, 155, 155));
							} else ((TextView) t.findViewWithTag("tlt")).setBackgroundColor(Color.TRANSPARENT);
					      } else {
						 ((TextView) t.findViewWithTag("tlt")).setText("");
						 ((TextView) t.findViewWithTag("tlt")).setBackgroundColor(Color.TRANSPARENT);
					      }
					      
					      c =  CardDeck.getCardByTag(mService.playerHands[3].trickCardTagsT1[i]);
					      if(c!=null){
							((TextView) t.findViewWithTag("llt")).setText(c.cardTitle);
							((TextView) t.findViewWithTag("llt")).setTextColor(Color.parseColor(c.cardColor));
							if(trickleader ==3){
								((TextView) t.findViewWithTag("llt")).setBackgroundColor(Color.argb(80, 155, 155, 155));
							} else ((TextView) t.findViewWithTag("llt")).setBackgroundColor(Color.TRANSPARENT);
					      } else {
						 ((TextView) t.findViewWithTag("llt")).setText("");
						 ((TextView) t.findViewWithTag("llt")).setBackgroundColor(Color.TRANSPARENT);
					      }
					      
					      c = CardDeck.getCardByTag(mService.playerHands[1].trickCardTagsT1[i]);
					      if(c!=null){
							((TextView) t.findViewWithTag("rlt")).setText(c.cardTitle);
							((TextView) t.findViewWithTag("rlt")).setTextColor(Color.parseColor(c.cardColor));
							if(trickleader ==1){
								((TextView) t.findViewWithTag("rlt")).setBackgroundColor(Color.argb(80, 155, 155, 155));
							} else ((TextView) t.findViewWithTag("rlt")).setBackgroundColor(Color.TRANSPARENT);
					      } else {
						 ((TextView) t.findViewWithTag("rlt")).setText("");
						 ((TextView) t.findViewWithTag("rlt")).setBackgroundColor(Color.TRANSPARENT);
					      }				
					      
					}
			}catch (Exception e){}
		}
					
	}
	
	// fills up team 2 trick table
	private void loadplayT2(){
		// Uses the same row tags and seat-to-cell mapping as loadplayT1, reading the T2 arrays
		// instead. Only the shading differs: the no-winner gray uses alpha 30 and the leader's
		// cell alpha 40, where team 1 uses 80 for both.
		for(int i =0; i < 13 ; i++){
			try{
			View t = trickst2.findViewWithTag(Integer.toString(i));
		    int trickleader = mService.trickLeadersT2[i];
					int trickwinner = mService.trickWinnersT2[i];
					// highlight the winner of the trick
					if(trickwinner == 0 || trickwinner == 2){ // tricks won by seats 0 and 2 are green
						t.setBackgroundColor(Color.argb(40, 34,139,34));
					} else if(trickwinner == 1 || trickwinner == 3){ // tricks won by seats 1 and 3 are red
						t.setBackgroundColor(Color.argb(40, 178,34,34));
					} else { // no winner is gray
						t.setBackgroundColor(Color.argb(30, 155, 155, 155));
					}
					
					if(t!=null){
						oCard c = CardDeck.getCardByTag(mService.playerHands[2].trickCardTagsT2[i]);
					      if(c!=null){
							((TextView) t.findViewWithTag("blt")).setText(c.cardTitle);
							((TextView) t.findViewWithTag("blt")).setTextColor(Color.parseColor(c.cardColor));
							if(trickleader ==2){
								((TextView) t.findViewWithTag("blt")).setBackgroundColor(Color.argb(40, 155, 155, 155));
							} else ((TextView) t.findViewWithTag("blt")).setBackgroundColor(Color.TRANSPARENT);
					      } else {
						 ((TextView) t.findViewWithTag("blt")).setText("");
						 ((TextView) t.findViewWithTag("blt")).setBackgroundColor(Color.TRANSPARENT);
					      }
					      
					      c = CardDeck.getCardByTag(mService.playerHands[0].trickCardTagsT2[i]);
					      if(c!=null){
							((TextView) t.findViewWithTag("tlt")).setText(c.cardTitle);
							((TextView) t.findViewWithTag("tlt")).setTextColor(Color.parseColor(c.cardColor));
							if(trickleader ==0){
								((TextView) t.findViewWithTag("tlt")).setBackgroundColor(Color.argb(40, 155, 155, 155));
							} else ((TextView) t.findViewWithTag("tlt")).setBackgroundColor(Color.TRANSPARENT);
					      } else {
						 ((TextView) t.findViewWithTag("tlt")).setText("");
						 ((TextView) t.findViewWithTag("tlt")).setBackgroundColor(Color.TRANSPARENT);
					      }
					      
					      c =  CardDeck.getCardByTag(mService.playerHands[3].trickCardTagsT2[i]);
					      if(c!=null){
							((TextView) t.findViewWithTag("llt")).setText(c.cardTitle);
							((TextView) t.findViewWithTag("llt")).setTextColor(Color.parseColor(c.cardColor));
							if(trickleader ==3){
								((TextView) t.findViewWithTag("llt")).setBackgroundColor(Color.argb(40, 155, 155, 155));
							} else ((TextView) t.findViewWithTag("llt")).setBackgroundColor(Color.TRANSPARENT);
					      } else {
						 ((TextView) t.findViewWithTag("llt")).setText("");
						 ((TextView) t.findViewWithTag("llt")).setBackgroundColor(Color.TRANSPARENT);
					      }
					      
					      c = CardDeck.getCardByTag(mService.playerHands[1].trickCardTagsT2[i]);
					      if(c!=null){
							((TextView) t.findViewWithTag("rlt")).setText(c.cardTitle);
							((TextView) t.findViewWithTag("rlt")).setTextColor(Color.parseColor(c.cardColor));
							if(trickleader ==1){
								((TextView) t.findViewWithTag("rlt")).setBackgroundColor(Color.argb(40, 155, 155, 155));
							} else ((TextView) t.findViewWithTag("rlt")).setBackgroundColor(Color.TRANSPARENT);
					      } else {
						 ((TextView) t.findViewWithTag("rlt")).setText("");
						 ((TextView) t.findViewWithTag("rlt")).setBackgroundColor(Color.TRANSPARENT);
					      }				
					      
					}
			} catch (Exception e){}
		}
					
	}
	
}
