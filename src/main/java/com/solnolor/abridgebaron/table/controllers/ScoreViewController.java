/*
 * Shows the score in one of two subviews, chosen by BBA.SCORING_METHOD. Rubber scoring fills text
 * fields from mService.rubberScore, and duplicate scoring fills them from the contract strings and
 * mService.duplicateScore. A constructor or the three-argument loadScore picks mainView and its rf
 * frame. loadScore then stores the NetworkProtocol, fills the chosen subview and makes it visible,
 * while rotateInterface only changes the orientation of rf. Each fill runs inside a catch-all, so
 * a missing view or value ends that fill without any error being shown.
 */
package com.solnolor.abridgebaron.table.controllers;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.NetworkProtocol;

public class ScoreViewController {

    /**
     * Set by loadScore and rotateInterface; both fill methods read every value from it.
     */
    private NetworkProtocol mService = null;
    public RelativeLayout mainView = null;
    private LinearLayout rotateFrame = null;
    /**
     * These buttons are looked up only on the duplicate path; loadDuplicateScore toggles scoreB
     * and quickScoreB.
     */
    private Button scoreB = null;
    private Button quickScoreB = null;
    private Button nextDealB = null;
    
    /**
     * Uses mainview itself as the score view and looks up no buttons, unlike the other
     * constructor.
     */
    public ScoreViewController(RelativeLayout mainview){
    	mainView = mainview;
        rotateFrame = (LinearLayout) mainView.findViewWithTag("rf");
    }
    
	public ScoreViewController(LinearLayout mainview, int orientation){
		// The score subview is picked by tag inside mainview and shown at once, before any score
		// is loaded.
		if(BBA.SCORING_METHOD == NetworkProtocol.RUBBER){
			mainView = (RelativeLayout) mainview.findViewWithTag("rubberscoringview");
		}else if(BBA.SCORING_METHOD == NetworkProtocol.DUPLICATE){
			mainView = (RelativeLayout) mainview.findViewWithTag("duplicatescoringview");
            scoreB = (Button) mainView.findViewWithTag("score"); 
            quickScoreB = (Button) mainView.findViewWithTag("quickscore"); 
            nextDealB = (Button) mainView.findViewWithTag("nextdeal"); 
		}
        mainView.setVisibility(View.VISIBLE);    
        rotateFrame = (LinearLayout) mainView.findViewWithTag("rf");
        // Set Landscape or Portrait
        rotateFrame.setOrientation(orientation);
	}
	
	public void rotateInterface(NetworkProtocol s, int orientation){
    	mService = s;
        // orientation goes straight to LinearLayout.setOrientation, which takes HORIZONTAL (0) or
        // VERTICAL (1).
        rotateFrame.setOrientation(orientation);
	}
	
	public void loadScore(NetworkProtocol s,View disable){
		// disable is an optional view to hide while the score shows; null skips this step.
		if(disable != null){
			disable.setVisibility(View.GONE);
		}
    	mService = s;
		if(BBA.SCORING_METHOD == NetworkProtocol.RUBBER){
			// Both fill methods write into whichever subview mainView already holds. That subview
			// must match the scoring method, and it is set by the constructor with an orientation
			// or by the three-argument loadScore.
			loadRubberScore();
		}else if(BBA.SCORING_METHOD == NetworkProtocol.DUPLICATE){
			loadDuplicateScore();
		}
        mainView.setVisibility(View.VISIBLE); 		
	}
	
    public void loadScore(NetworkProtocol s, LinearLayout mainview, int orientation){
    	// The current subview is hidden first, because the lookup below may select a different one
    	// and the old one would otherwise stay visible.
    	if(mainView != null){
			mainView.setVisibility(View.GONE);
    	}
    	mService = s;
		if(BBA.SCORING_METHOD == NetworkProtocol.RUBBER){
			mainView = (RelativeLayout) mainview.findViewWithTag("rubberscoringview");
			loadRubberScore();
		}else if(BBA.SCORING_METHOD == NetworkProtocol.DUPLICATE){
			mainView = (RelativeLayout) mainview.findViewWithTag("duplicatescoringview");
            scoreB = (Button) mainView.findViewWithTag("score"); 
            quickScoreB = (Button) mainView.findViewWithTag("quickscore"); 
            nextDealB = (Button) mainView.findViewWithTag("nextdeal");  
			loadDuplicateScore();
		}
        // rf is looked up again because mainView may now be a different subview.
        rotateFrame = (LinearLayout) mainView.findViewWithTag("rf");
        // Set Landscape or Portrait
        rotateFrame.setOrientation(orientation);
		mainView.setVisibility(View.VISIBLE); 

    }
    
	private void loadRubberScore(){
		try{
	        ((TextView)mainView.findViewWithTag("nsa")).setText(Html.fromHtml(mService.rubberScore.nsa.replace("\n", "<br/>")));
	        ((TextView)mainView.findViewWithTag("ewa")).setText(Html.fromHtml(mService.rubberScore.ewa.replace("\n", "<br/>")));

	        ((TextView)mainView.findViewWithTag("nscg1")).setText(mService.rubberScore.nscg1);
	        ((TextView)mainView.findViewWithTag("nsg1")).setText(mService.rubberScore.nsg1);

	        ((TextView)mainView.findViewWithTag("nscg2")).setText(mService.rubberScore.nscg2);
	        ((TextView)mainView.findViewWithTag("nsg2")).setText(mService.rubberScore.nsg2);

	        ((TextView)mainView.findViewWithTag("nscg3")).setText(mService.rubberScore.nscg3);
	        ((TextView)mainView.findViewWithTag("nsg3")).setText(mService.rubberScore.nsg3);
	        
	        ((TextView)mainView.findViewWithTag("ewcg1")).setText(mService.rubberScore.ewcg1);
	        ((TextView)mainView.findViewWithTag("ewg1")).setText(mService.rubberScore.ewg1);

	        ((TextView)mainView.findViewWithTag("ewcg2")).setText(mService.rubberScore.ewcg2);
	        ((TextView)mainView.findViewWithTag("ewg2")).setText(mService.rubberScore.ewg2);

	        ((TextView)mainView.findViewWithTag("ewcg3")).setText(mService.rubberScore.ewcg3);
	        ((TextView)mainView.findViewWithTag("ewg3")).setText(mService.rubberScore.ewg3);
	        
	        ((TextView)mainView.findViewWithTag("nstotal")).setText(mService.rubberScore.nstotal);
	        ((TextView)mainView.findViewWithTag("ewtotal")).setText(mService.rubberScore.ewtotal);

	        ((TextView)mainView.findViewWithTag("nsgt")).setText(mService.rubberScore.nsgt);
	        ((TextView)mainView.findViewWithTag("ewgt")).setText(mService.rubberScore.ewgt);
	        
	        ((TextView)mainView.findViewWithTag("gtl")).setText(mService.rubberScore.gtl);

		}catch(Exception e) { }	
	}
	
	private void loadDuplicateScore(){
		try{
	        ((TextView)mainView.findViewWithTag("t1c")).setText(Html.fromHtml(mService.T1HTMLcontract));
	        ((TextView)mainView.findViewWithTag("t2c")).setText(Html.fromHtml(mService.T2HTMLcontract));

	        ((TextView)mainView.findViewWithTag("t1b")).setText(mService.duplicateScore.t1b);
	        ((TextView)mainView.findViewWithTag("t2b")).setText(mService.duplicateScore.t2b);

	        ((TextView)mainView.findViewWithTag("t1o")).setText(mService.duplicateScore.t1o);
	        ((TextView)mainView.findViewWithTag("t2o")).setText(mService.duplicateScore.t2o);
	        
	        ((TextView)mainView.findViewWithTag("t1t")).setText(mService.duplicateScore.t1t);
	        ((TextView)mainView.findViewWithTag("t2t")).setText(mService.duplicateScore.t2t);

	        ((TextView)mainView.findViewWithTag("t1t")).setText(mService.duplicateScore.t1t);
	        ((TextView)mainView.findViewWithTag("t2t")).setText(mService.duplicateScore.t2t);
	        
	        ((TextView)mainView.findViewWithTag("nb")).setText(mService.duplicateScore.nb);
	        
	        // In the other branch, bs and ys are negated in place but not swapped. For example, bs
	        // "420" and ys "-420" show as -420 and 420. The pairs bi/yi, bd/yd and bt/yt are
	        // swapped but not negated. If bs or ys is not an integer string, parseInt throws, and
	        // the catch skips every later field, including the button visibility.
	        if(mService.mySeatID == 0 || mService.mySeatID == 2){
	        	// Seats 0 and 2 show the scores as received
	        	((TextView)mainView.findViewWithTag("bs")).setText(mService.duplicateScore.bs);
		        ((TextView)mainView.findViewWithTag("ys")).setText(mService.duplicateScore.ys);

		        ((TextView)mainView.findViewWithTag("bi")).setText(mService.duplicateScore.bi);
		        ((TextView)mainView.findViewWithTag("yi")).setText(mService.duplicateScore.yi);

		        ((TextView)mainView.findViewWithTag("bd")).setText(mService.duplicateScore.bd);
		        ((TextView)mainView.findViewWithTag("yd")).setText(mService.duplicateScore.yd);
		        
		        ((TextView)mainView.findViewWithTag("bt")).setText(mService.duplicateScore.bt);
		        ((TextView)mainView.findViewWithTag("yt")).setText(mService.duplicateScore.yt);
	        }else{
	        	// Other seats: negate the scores and swap the two sides
	        	((TextView)mainView.findViewWithTag("bs")).setText(Integer.toString(Integer.parseInt(mService.duplicateScore.bs) * -1));
		        ((TextView)mainView.findViewWithTag("ys")).setText(Integer.toString(Integer.parseInt(mService.duplicateScore.ys) * -1));

		        ((TextView)mainView.findViewWithTag("bi")).setText(mService.duplicateScore.yi);
		        ((TextView)mainView.findViewWithTag("yi")).setText(mService.duplicateScore.bi);

		        ((TextView)mainView.findViewWithTag("bd")).setText(mService.duplicateScore.yd);
		        ((TextView)mainView.findViewWithTag("yd")).setText(mService.duplicateScore.bd);
		        
		        ((TextView)mainView.findViewWithTag("bt")).setText(mService.duplicateScore.yt);
		        ((TextView)mainView.findViewWithTag("yt")).setText(mService.duplicateScore.bt);
	        }
	        
	        // Score buttons only while table 1 is scored and table 2 is not
	        if(mService.duplicateScore.t1scored && mService.duplicateScore.t2scored == false){
	        	// For example, t1scored true with t2scored false shows both buttons; t2scored
	        	// true, or t1scored false, hides them.
	        	scoreB.setVisibility(View.VISIBLE);
	        	quickScoreB.setVisibility(View.VISIBLE);
	        }else{
	        	scoreB.setVisibility(View.GONE);
	        	quickScoreB.setVisibility(View.GONE);
	        }

	        
		}catch(Exception e) { }
	}
}
