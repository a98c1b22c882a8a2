/*
 * Drives the bidding keypad: enabling legal call buttons, highlighting a hinted call and switching
 * to a contract panel when bidding ends. The views come from tags in one layout. setEnabled(true)
 * resets every button, tints the ones that are not legal, scrolls the keypad and hides the screen
 * view. displayHint marks a call as pressed, but only while screen is not shown, and the next
 * setEnabled clears that mark. displayContract hides the keypad and shows the contract text.
 */
package com.solnolor.abridgebaron.table.controllers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnolor.abridgebaron.BBA;
import com.solnolor.abridgebaron.res.Calls;
import com.solnolor.abridgebaron.res.oCall;

public class BiddingKeyboardController {
	
	public RelativeLayout mainView;
    public ScrollView scroller;
    public RelativeLayout keyboard;
    public RelativeLayout contract;
    public View screen;
    public RelativeLayout keyboardplacer;
    public TextView contractLabel;
    public TextView instructionLabel;
    public LinearLayout toolbar;
    private Context mContext;
    public ImageButton dblButton;
    public ImageButton rdblButton;
    public ImageButton hintButton;
    public ImageButton passButton;
	
	/**
	 * Leaves every view null, so none of the display methods can run on this instance.
	 */
	public BiddingKeyboardController() {
        mainView = null;
        scroller = null;
        keyboard = null;
        contract = null;
        screen = null;
        keyboardplacer = null;
        contractLabel = null;
        instructionLabel = null;
        toolbar = null;
        dblButton = null;
        rdblButton = null;
        hintButton = null;
        passButton = null;
	}
	
	/**
	 * Pass, double and redouble are tagged "0", "1" and "2" inside keyboardplacer. The bid buttons
	 * in keyboard are tagged with their call's intValue as a decimal string.
	 */
	public BiddingKeyboardController(Context c, RelativeLayout view) {
	    mContext = c;
	    mainView = view;
	    scroller = (ScrollView) mainView.findViewWithTag("scroller");
	    screen = mainView.findViewWithTag("screen");
		contract = (RelativeLayout) mainView.findViewWithTag("contract");
		keyboard = (RelativeLayout) mainView.findViewWithTag("keyboard");
        contractLabel = (TextView) mainView.findViewWithTag("text");
        instructionLabel = (TextView) mainView.findViewWithTag("cinstruction"); 
        toolbar = (LinearLayout) mainView.findViewWithTag("ctoolbar");
        keyboardplacer = (RelativeLayout) mainView.findViewWithTag("keyboardplacer");
        dblButton = (ImageButton) keyboardplacer.findViewWithTag("1");
        rdblButton = (ImageButton) keyboardplacer.findViewWithTag("2");
        passButton = (ImageButton) keyboardplacer.findViewWithTag("0");
        hintButton = (ImageButton) keyboardplacer.findViewWithTag("hint");
	}
	
    /**
     * The contract panel is always hidden first. When enabled, every button is reset and tinted by
     * legality; a call is legal when its intValue is at least minimumbid.
     */
    public void setEnabled(boolean enabled, int minimumbid, boolean legalDouble, boolean legalReDouble){
        contract.setVisibility(View.INVISIBLE);
        if(enabled){
            dblButton.setEnabled(legalDouble);
            rdblButton.setEnabled(legalReDouble);
            // Only one doubling button shows at a time: double by default, replaced by redouble
            // when redouble is legal.
            dblButton.setVisibility(View.VISIBLE);
            rdblButton.setVisibility(View.INVISIBLE);
            if(legalDouble){
                dblButton.setColorFilter(null);
            }
            else{
                dblButton.setColorFilter(BBA.tintColor, PorterDuff.Mode.SRC_ATOP);
            }
            if(legalReDouble){
                rdblButton.setVisibility(View.VISIBLE);
                dblButton.setVisibility(View.INVISIBLE);                
                rdblButton.setColorFilter(null);
            }
            else{
                rdblButton.setColorFilter(BBA.tintColor, PorterDuff.Mode.SRC_ATOP);
            }
            // Clears any pressed state left by an earlier displayHint.
            keyboardplacer.findViewWithTag("0").setPressed(false);
            keyboardplacer.findViewWithTag("1").setPressed(false);
            keyboardplacer.findViewWithTag("2").setPressed(false);
            keyboardplacer.findViewWithTag("0").setEnabled(enabled);
            keyboardplacer.findViewWithTag("hint").setEnabled(enabled);
            // Each entry from 5 through 39 of Calls.allCalls is found in keyboard by its intValue.
            // At or above minimumbid it is enabled and untinted; below, it is disabled and tinted.
            for(int i = 5;i < 40;i++){
                keyboard.findViewWithTag(Integer.toString(Calls.allCalls[i].intValue)).setPressed(false);
                if(Calls.allCalls[i].intValue >= minimumbid){
                    ImageButton callView = (ImageButton)keyboard.findViewWithTag(Integer.toString(Calls.allCalls[i].intValue));
                    callView.setEnabled(true);
                    callView.setColorFilter(null);
                }
                else{
                    ImageButton callView = (ImageButton)keyboard.findViewWithTag(Integer.toString(Calls.allCalls[i].intValue));
                    callView.setEnabled(false);
                    callView.setColorFilter(BBA.tintColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            // scroll the keyboard so the rows holding the lowest legal bid are in view
            if(minimumbid < 21){
                scroller.scrollTo(0, 0);
            }
            else if((minimumbid >= 32) && (minimumbid < 37)){
                scroller.scrollTo(0, keyboard.getHeight() / 7 + 2);
            }
            else if((minimumbid >= 48) && (minimumbid < 53)){
                // Offsets are whole sevenths of the keyboard height plus 2 pixels. For minimumbid
                // 50 and a keyboard 700 pixels high: 700*2/7+2 = 202.
                scroller.scrollTo(0, (keyboard.getHeight() * 2) / 7 + 2);
            }
            else if((minimumbid >= 64) && (minimumbid < 69)){
                scroller.scrollTo(0, (keyboard.getHeight() * 3) / 7 + 2);
            }
            else if(minimumbid > 84){
                scroller.scrollTo(0, (keyboard.getHeight() * 4) / 7 + 2);
            }
            mainView.setVisibility(View.VISIBLE);
            keyboardplacer.setVisibility(View.VISIBLE);
            screen.setVisibility(View.INVISIBLE);
        }
        else{
            // When disabled, only screen becomes visible. The buttons keep their last state and
            // the contract panel stays hidden.
            screen.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Standalone with scoredeal hides both the instruction and the toolbar. Standalone without it
     * shows only the toolbar. Otherwise only the instruction shows.
     */
    public void displayContract(String contract, boolean standalone, boolean scoredeal){
        if(standalone){
            if(scoredeal){
                instructionLabel.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.INVISIBLE);        	            
            }
            else{
                instructionLabel.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.VISIBLE);        	                        
            }
        }
        else{
            instructionLabel.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.INVISIBLE);
        }
        mainView.setVisibility(View.VISIBLE);
        this.contract.setVisibility(View.VISIBLE);
        keyboardplacer.setVisibility(View.INVISIBLE);
        // The contract string is parsed as HTML, so it may carry markup.
        contractLabel.setText(Html.fromHtml(contract));
    }

    /**
     * The hint button is re-enabled whether or not a call gets highlighted.
     */
    public void displayHint(int hint){
        keyboardplacer.findViewWithTag("hint").setEnabled(true);
        // Highlighting happens only while screen is not shown, that is after setEnabled(true) has
        // hidden it.
        if(!screen.isShown()){
            // Values above oCall.REDOUBLE are looked up in keyboard by their own number. PASS, DBL
            // and REDOUBLE map to tags 0, 1 and 2. A value matching none of these presses nothing.
            if(hint > oCall.REDOUBLE){
                keyboard.findViewWithTag(Integer.toString(hint)).setPressed(true);
            }
            else if (hint == oCall.PASS){
                keyboardplacer.findViewWithTag("0").setPressed(true);                
            }
            else if (hint == oCall.DBL){
                keyboardplacer.findViewWithTag("1").setPressed(true);                                
            }
            else if (hint == oCall.REDOUBLE){
                keyboardplacer.findViewWithTag("2").setPressed(true);                                
            }
        }
    }
    
}
