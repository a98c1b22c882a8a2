/*
 * Shows the calls held in mService.callsT2 as images in a grid and colours the seat labels by
 * vulnerability. The constructor finds the views by tag. setmService stores the NetworkProtocol,
 * binds this adapter to the grid, recolours the labels and redraws, so it must run before the grid
 * reads the count or cells.
 */
package com.solnolor.abridgebaron.table.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolor.abridgebaron.NetworkProtocol;
import com.solnolor.abridgebaron.R;

public class BiddingBoxReviewT2Controller extends BaseAdapter {

	public RelativeLayout mainView;
	public GridView callsGridView;
	private TextView labelWest;
	private TextView labelNorth;
	private TextView labelEast;
	private TextView labelSouth;
	/**
	 * Neither constructor assigns this field a view, so it stays null unless set from outside.
	 */
	public RelativeLayout hintExplanation;
	private Context mContext;
	private NetworkProtocol mService;
	
	public BiddingBoxReviewT2Controller() {
		mainView = null;
		callsGridView = null;
		labelWest = null;
		labelNorth = null;
		labelEast = null;
		labelSouth = null;
		hintExplanation = null;
	}
	
	/**
	 * Needs views tagged calls, west, north, east and south inside the given layout.
	 */
	public BiddingBoxReviewT2Controller(Context c, RelativeLayout view) {
	    mContext = c;
	    mainView = view;
		callsGridView = (GridView) mainView.findViewWithTag("calls");
        labelWest = (TextView) mainView.findViewWithTag("west");
        labelNorth = (TextView) mainView.findViewWithTag("north");
        labelEast = (TextView) mainView.findViewWithTag("east");
        labelSouth = (TextView) mainView.findViewWithTag("south");
	}

	/**
	 * The count follows the current size of callsT2 and needs setmService to have run first.
	 */
	@Override
	public int getCount() {
		return mService.callsT2.size();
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
	 * A cell is inflated only when none is recycled. Each cell shows the callFace drawable of
	 * callsT2 at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View grid;
		
		if (convertView == null) { // if it's not recycled, initialize some attributes
			grid = View.inflate(mContext, R.layout.callcell, null);
		} else {
			grid = convertView;
		}

		ImageView imageView = (ImageView) grid.findViewById(R.id.imageViewSmallCell);

		imageView.setImageDrawable(mService.callsT2.elementAt(position).callFace);
		
		return grid;
	}

	/**
	 * Slot 0 of mService.vulnerability colours North and South and slot 1 colours West and East:
	 * red when true, black when false.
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
	 * The service is stored before the grid is bound and the labels recoloured, because both read
	 * mService.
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
