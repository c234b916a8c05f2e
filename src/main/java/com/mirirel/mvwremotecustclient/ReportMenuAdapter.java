/*
 * Lists report menu entries, each row showing an entry's toString text beside the image resource
 * held in its nLeftImage.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ReportMenuAdapter extends ArrayAdapter<MenuDetails> {
	Context context;
    
	public ArrayList<MenuDetails> resultList;
	
	public ReportMenuAdapter(Context context, ArrayList<MenuDetails> menuList){
		super(context, R.layout.report_menu_list, menuList);
		this.context = context;

		// A null menu list becomes an empty list, so getCount returns 0 instead of failing.
		if(menuList != null)
			this.resultList = menuList; 
		else
			this.resultList = new ArrayList<MenuDetails>();
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused.
		View view = inflater.inflate(R.layout.report_menu_list, parent, false);
		
		TextView lblMenuString = (TextView) view.findViewById(R.id.lblMenuString);
		ImageView imgLeft = (ImageView) view.findViewById(R.id.imgLeft);
		
		lblMenuString.setText(resultList.get(pos).toString());
		imgLeft.setImageResource(resultList.get(pos).nLeftImage);
		
		return view;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public MenuDetails getItem(int position) {
		return resultList.get(position);
	}
	
}
