/*
 * Shows the contract, the last trick number and the NS and EW trick counts in a play panel whose
 * labels are found by tag. setmService must be called before trick counts are shown, since those
 * methods read mService.tricksTaken directly.
 */
package com.solnolor.abridgebaron.table.controllers;

import android.content.Context;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.NetworkProtocol;

public class PlayFrameController {
	
	private NetworkProtocol mService;

	public RelativeLayout mainView = null;
	
	public TextView labelContract = null;
	public TextView labelTrickNumber = null;
	public TextView labelNSTricks = null;
	public TextView labelEWTricks = null;
	
	
	/**
	 * Leaves every label null; of the setters, only setLabelContract checks for this and skips.
	 */
	public PlayFrameController(){ // an empty constructor without any views
		
	}
	
	public PlayFrameController(Context c, RelativeLayout v){
		
		mainView = v;
		
		labelContract = (TextView) mainView.findViewWithTag("contracttr");
		labelTrickNumber = (TextView) mainView.findViewWithTag("tn");
		labelNSTricks = (TextView) mainView.findViewWithTag("nstricks");
		labelEWTricks = (TextView) mainView.findViewWithTag("ewtricks");
	}
	
	public void setmService(NetworkProtocol ps){
		mService = ps;
	}
	
	public void setLabelContract(String con){
		if(labelContract != null){
			labelContract.setText(Html.fromHtml(con));
		}
	}
	
	/**
	 * A positive tn shows the number plus the counts from tricksTaken, with index 0 for NS and 1
	 * for EW. A tn of 0 resets all three labels, and negative values change nothing.
	 */
	public void setLastTrickNumber(int tn){
		if(tn > 0){
			labelTrickNumber.setText(Integer.toString(tn));
			labelNSTricks.setText("NS:  "+mService.tricksTaken[0]);
			labelEWTricks.setText("EW: "+mService.tricksTaken[1]);
		} else if(tn ==0){
			labelTrickNumber.setText("0");
			labelNSTricks.setText("NS:  0");
			labelEWTricks.setText("EW:  0");
		}
	}
	
	public void updateTricksTaken(){
		labelNSTricks.setText("NS:  "+mService.tricksTaken[0]);
		labelEWTricks.setText("EW: "+mService.tricksTaken[1]);		
	}
}
