/*
 * Fills a 14-cell grid that reviews the tricks of table 2. The first cell is a header, and each
 * other cell shows the card each of the four hands played to one trick, tinted by the winning
 * seat, with the led card highlighted. The constructor taking a Context, a LinearLayout and a tag
 * must run first, because it finds the GridView that rotateFrame and setmService use. setmService
 * stores the NetworkProtocol and then attaches this adapter. getView then reads trickLeadersT2,
 * trickWinnersT2 and each hand's trickCardTagsT2 from that stored service.
 */
package com.solnolor.abridgebaron.table.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;
import com.solnolor.abridgebaron.res.CardDeck;
import com.solnolor.abridgebaron.res.oCard;

public class PlayReviewT2Controller extends BaseAdapter {
        
		private NetworkProtocol mService;
	    private Context mContext;
	    public LinearLayout mainView = null;
	    public GridView playsGridView = null;
	    
	    /**
	     * Leaves playsGridView null, and rotateFrame and setmService both use it; only the other
	     * constructor sets it.
	     */
	    public PlayReviewT2Controller(){
	  
	    }
	    
	    public PlayReviewT2Controller(Context c, LinearLayout view, String tricksview) {
	    	mContext = c;
	    	mainView = view;
	    	playsGridView = (GridView) mainView.findViewWithTag(tricksview);
	    }
	
	    public int getCount() {
	        // One header plus one cell per trick: position 0 is the header, and positions 1 to 13
	        // map to trick indexes 0 to 12.
	        return 14;
	    }
	
	    public Object getItem(int position) {
	        return null;
	    }
	
	    public long getItemId(int position) {
	        return 0;
	    }
	
	    /**
	     * The header and the trick cells are different layouts, so a recycled view is only handed
	     * back to a position of its own type.
	     */
	    public int getViewTypeCount() {
	        return 2;
	    }

	    public int getItemViewType(int position) {
	        return position == 0 ? 0 : 1;
	    }

	    // create a trick cell (or the header cell) for each position
	    public View getView(int position, View convertView, ViewGroup parent) {

	    	View gridView;

	    	if (convertView == null) {         
	    		if(position == 0){
	    			// header
	    			gridView = View.inflate(mContext, R.layout.trickcellheader, null);
	    		}else{   
	    			// cell
	    			gridView = View.inflate(mContext, R.layout.trickcell, null);
	    		}
	    	}else {
	    		gridView = convertView;
	    	}
	    	// The header needs no data. Every field below is rewritten on each call, including
	    	// blanked text and cleared backgrounds, because a recycled cell still holds the last
	    	// trick it showed.
	    	if(position > 0){
	    		// Any exception is caught, and the cell is returned as far as it was updated.
	    		// Causes include a null mService, an index past the arrays, or a color string that
	    		// Color.parseColor rejects.
	    		try {
	    			// For position 5, tn is 4, and the cell's number label reads 5.
	    			int tn = position - 1;
	    			int trickleader = mService.trickLeadersT2[tn];
	    			int trickwinner = mService.trickWinnersT2[tn];
	    			((TextView)gridView.findViewWithTag("tn")).setText(Integer.toString(position));
	    			// Seats 0 and 2 share a faint green tint and seats 1 and 3 a faint red one,
	    			// both with alpha 0x28 out of 0xFF. Any other winner value gets the grey that
	    			// also marks the leader.
	    			if(trickwinner == 0 || trickwinner == 2){
	    				gridView.findViewById(R.id.RelativeLayoutTrickView).setBackgroundColor(Color.argb(0x28, 0x22, 0x8B, 0x22));
	    			}else if(trickwinner == 1 || trickwinner == 3){
	    				gridView.findViewById(R.id.RelativeLayoutTrickView).setBackgroundColor(Color.argb(0x28, 0xB2, 0x22, 0x22));
	    			}else{
	    				gridView.findViewById(R.id.RelativeLayoutTrickView).setBackgroundColor(Color.argb(0x50, 0x9B, 0x9B, 0x9B));
	    			}
	    			// The hands map to views as follows: hand 2 to blt, hand 0 to tlt, hand 3 to
	    			// llt and hand 1 to rlt. A null from getCardByTag blanks that view, and the
	    			// hand whose seat equals trickleader gets a grey background behind its card.
	    			oCard bl = CardDeck.getCardByTag(mService.playerHands[2].trickCardTagsT2[tn]);
	    			if(bl != null){
		    			((TextView)gridView.findViewWithTag("blt")).setText(bl.cardTitle);
		    			((TextView)gridView.findViewWithTag("blt")).setTextColor(Color.parseColor(bl.cardColor));
		    			if(trickleader == 2){
		    				((TextView)gridView.findViewWithTag("blt")).setBackgroundColor(Color.argb(0x50, 0x9B, 0x9B, 0x9B));
		    			}else{
		    				((TextView)gridView.findViewWithTag("blt")).setBackgroundColor(0x00000000);
		    			} 
	    			}else{
	    				((TextView)gridView.findViewWithTag("blt")).setText("");
	    				((TextView)gridView.findViewWithTag("blt")).setBackgroundColor(0x00000000);
	    			}
	    			oCard tl = CardDeck.getCardByTag(mService.playerHands[0].trickCardTagsT2[tn]);
	    			if(tl != null){
		    			((TextView)gridView.findViewWithTag("tlt")).setText(tl.cardTitle);
		    			((TextView)gridView.findViewWithTag("tlt")).setTextColor(Color.parseColor(tl.cardColor)); 
		    			if(trickleader == 0){
		    				((TextView)gridView.findViewWithTag("tlt")).setBackgroundColor(Color.argb(0x50, 0x9B, 0x9B, 0x9B));
		    			}else{
		    				((TextView)gridView.findViewWithTag("tlt")).setBackgroundColor(0x00000000);
		    			} 
	    			}else{
	    				((TextView)gridView.findViewWithTag("tlt")).setText("");
	    				((TextView)gridView.findViewWithTag("tlt")).setBackgroundColor(0x00000000);
	    			}
	    			oCard ll = CardDeck.getCardByTag(mService.playerHands[3].trickCardTagsT2[tn]);
	    			if(ll != null){
		    			((TextView)gridView.findViewWithTag("llt")).setText(ll.cardTitle);
		    			((TextView)gridView.findViewWithTag("llt")).setTextColor(Color.parseColor(ll.cardColor));  
		    			if(trickleader == 3){
		    				((TextView)gridView.findViewWithTag("llt")).setBackgroundColor(Color.argb(0x50, 0x9B, 0x9B, 0x9B));
		    			}else{
		    				((TextView)gridView.findViewWithTag("llt")).setBackgroundColor(0x00000000);
		    			}  
	    			}else{
	    				((TextView)gridView.findViewWithTag("llt")).setText("");
	    				((TextView)gridView.findViewWithTag("llt")).setBackgroundColor(0x00000000);
	    			}
	    			oCard rl = CardDeck.getCardByTag(mService.playerHands[1].trickCardTagsT2[tn]);
	    			if(rl != null){
		    			((TextView)gridView.findViewWithTag("rlt")).setText(rl.cardTitle);
		    			((TextView)gridView.findViewWithTag("rlt")).setTextColor(Color.parseColor(rl.cardColor));
		    			if(trickleader == 1){
		    				((TextView)gridView.findViewWithTag("rlt")).setBackgroundColor(Color.argb(0x50, 0x9B, 0x9B, 0x9B));
		    			}else{
		    				((TextView)gridView.findViewWithTag("rlt")).setBackgroundColor(0x00000000);
		    			} 
	    			}else{
	    				((TextView)gridView.findViewWithTag("rlt")).setText("");
	    				((TextView)gridView.findViewWithTag("rlt")).setBackgroundColor(0x00000000);
	    			}	    			
	    		} catch (Exception e) {
	            }
	    	}

	        return gridView;
	    }
	    
	    /**
	     * With orientation 0 the 14 cells fill 7 columns, giving 2 rows. Any other value gives 5
	     * columns, so the rows hold 5, 5 and 4 cells.
	     */
	    public void rotateFrame(int orientation){
	        if(orientation == 0){
	        	playsGridView.setNumColumns(7);
	        }else{
	        	playsGridView.setNumColumns(5);
	        }
	    }
	    
	    public void setmService(NetworkProtocol s){
	    	mService = s;
	    	// mService is set before the adapter is attached, so the first getView calls already
	    	// see it. notifyDataSetChanged redraws when the grid already had this adapter.
	    	playsGridView.setAdapter(this);
	    	notifyDataSetChanged();
	    }
	}
