/*
 * Shows the calls of an auction as images in a grid and colours the four seat labels by
 * vulnerability, with a panel that explains a hinted call. The two-argument constructor finds each
 * child view by tag in the given layout. setmService then stores the NetworkProtocol, attaches
 * this adapter to the grid, recolours the labels and asks the grid to redraw. It has to run before
 * the grid asks for counts or cells, because both read mService.calls when they are called.
 */
package com.solnolor.abridgebaron.table.controllers;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;

public class BiddingBoxController extends BaseAdapter {

	public RelativeLayout mainView;
	public GridView callsGridView;
	private TextView labelWest;
	private TextView labelNorth;
	private TextView labelEast;
	private TextView labelSouth;
    private Context mContext;
    private NetworkProtocol mService;
    public RelativeLayout hintExplanation;
    private TextView conv;
    private TextView interp;
    
	/**
	 * Leaves every view and the service null, so an instance built this way cannot bind a grid or
	 * colour labels.
	 */
	public BiddingBoxController() {
		mainView = null;
		callsGridView = null;
		labelWest = null;
		labelNorth = null;
		labelEast = null;
		labelSouth = null;
		hintExplanation = null;
		conv = null;
		interp = null;
	}
	
	/**
	 * The layout must tag its views calls, west, north, east and south. The hint text views are
	 * looked up only when a view tagged hint exists; otherwise they stay null.
	 */
	public BiddingBoxController(Context c, RelativeLayout view) {
	    mContext = c;
	    mainView = view;
		callsGridView = (GridView) mainView.findViewWithTag("calls");
        labelWest = (TextView) mainView.findViewWithTag("west");
        labelNorth = (TextView) mainView.findViewWithTag("north");
        labelEast = (TextView) mainView.findViewWithTag("east");
        labelSouth = (TextView) mainView.findViewWithTag("south");
        hintExplanation = (RelativeLayout) mainView.findViewWithTag("hint");
        if(hintExplanation != null){
            conv = (TextView) hintExplanation.findViewWithTag("conv");
        }
        if(hintExplanation != null){
            interp = (TextView) hintExplanation.findViewWithTag("interptext");
        }
	}

	/**
	 * The count follows the current size of mService.calls, so it is only valid after setmService.
	 */
	@Override
	public int getCount() {
		return mService.calls.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Sets the callFace drawable of the call at position on the cell's image. A recycled cell is
	 * reused as it is, so only its image changes.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View grid;
		
		if (convertView == null) { // if it's not recycled, initialize some attributes
			grid = View.inflate(mContext, R.layout.callcellllarge, null);
		} else {
			grid = convertView;
		}

		ImageView imageView = (ImageView) grid.findViewById(R.id.imageViewSmallCell);

		imageView.setImageDrawable(mService.calls.elementAt(position).callFace);
		
		return grid;
	}

	/**
	 * Slot 0 of mService.vulnerability drives North and South, and slot 1 drives West and East.
	 * true paints the pair red and false resets it to black, so each call overwrites all earlier
	 * colours.
	 */
	public void setVulnerability(){
        if (mService.vulnerability[0]){
            labelNorth.setTextColor(Color.RED);
            labelSouth.setTextColor(Color.RED);
        }
        else{
            labelNorth.setTextColor(Color.BLACK);
            labelSouth.setTextColor(Color.BLACK);
        }
        if (mService.vulnerability[1]){
            labelWest.setTextColor(Color.RED);
            labelEast.setTextColor(Color.RED);    	
        }
        else{
            labelWest.setTextColor(Color.BLACK);
            labelEast.setTextColor(Color.BLACK);
        }
	}
	
	/**
	 * Needs the hint, conv and interptext views from the constructor. A null convention shows
	 * Natural and a null interpretation clears the text. The interpretation is parsed as HTML
	 * after each </br> becomes <br/>, so "a</br>b" shows on two lines.
	 */
	public void displayHint(String conv, String interp){
	    hintExplanation.setVisibility(View.VISIBLE);
	    if(conv != null){
	        this.conv.setText(conv);
	    }
	    else{
	        this.conv.setText("Natural");
	    }
	    if(interp != null){
	        String cleaninterp = interp.replace("</br>", "<br/>");
	        this.interp.setText(Html.fromHtml(cleaninterp));
	    }
	    else{
	        this.interp.setText("");
	    }
	}
	
	/**
	 * The service is stored before setAdapter and setVulnerability run, because both lead to reads
	 * of mService.
	 */
	public void setmService(NetworkProtocol mService) {
		if (!mainView.isShown()){
			mainView.setVisibility(View.VISIBLE);
		}
		this.mService = mService;
		callsGridView.setAdapter(this);
		setVulnerability();
		notifyDataSetChanged();
	}
	
}
