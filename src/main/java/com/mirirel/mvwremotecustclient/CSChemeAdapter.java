/*
 * Feeds a list of CSchemeDef entries to a spinner, drawing each dropdown row from
 * layout_scheme_dropdown_item with a quantity, a scheme text and a label. The adapter keeps its
 * own list reference instead of handing items to ArrayAdapter. getCount and getItem are overridden
 * to read that list, and a null list counts as empty.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CSChemeAdapter extends ArrayAdapter<CSchemeDef>
{
	Context context;
	ArrayList<CSchemeDef> list = new ArrayList<CSchemeDef>();
	
	public CSChemeAdapter(Context context, ArrayList<CSchemeDef> list)
	{
		// No items are passed to the superclass; the count and items come from the overrides
		// below.
		super(context, android.R.layout.simple_spinner_dropdown_item);
		
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount()
	{
		if(this.list == null)return 0;
		
		return this.list.size();
	}
	
	@Override
	public CSchemeDef getItem(int i)
	{
		if(this.list == null)return null;
		
		return this.list.get(i);
	}
	
	public class ViewHolder
	{
		TextView lblQty;
		TextView lblScheme;
		TextView lblLabel;
	}
	
	@Override
	public View getDropDownView(int i, View v, ViewGroup vg)
	{
		CSChemeAdapter.ViewHolder holder;
		// A recycled view already carries its ViewHolder in its tag, so inflating and looking up
		// the views only happen for new rows.
		if (v == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.layout_scheme_dropdown_item, null);
			holder = new ViewHolder();
			holder.lblQty = v.findViewById(R.id.lblQty);
			holder.lblScheme = v.findViewById(R.id.lblScheme);
			holder.lblLabel = v.findViewById(R.id.lblLabel);
			
			v.setTag(holder);
		} else
		{
			holder = (ViewHolder) v.getTag();
		}
		
		// The quantity is cast to int before display, so 2.7 shows as 2.
		holder.lblQty.setText(Integer.toString((int) (this.list.get(i).nQty)));
		holder.lblScheme.setText(this.list.get(i).strScm);
		holder.lblLabel.setText(this.list.get(i).strLabel);
		
		return v;
	}
}
