/*
 * Lists CRptPendingCNDetails records, one row each with date, voucher number, CN amount and
 * balance amount, the two amounts formatted through GetFormattedNumberString with 2 as its second
 * argument. Records stay in this adapter's own list field, so getCount and getItem are overridden
 * to read it, and a null list shows no rows. Rows are recycled through a ViewHolder kept in the
 * row tag.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PendingCNReportDetailsListAdapter extends ArrayAdapter<CRptPendingCNDetails> {

	public class ViewHolder {
		TextView lblDateValue;
		TextView lblVchNoValue;
		TextView lblCNAmtValue;
		TextView lblBalAmtValue;
	}

	Context                 context;
	ArrayList<CRptPendingCNDetails> list = new ArrayList<>();

	public PendingCNReportDetailsListAdapter(Context  context,
											  ArrayList<CRptPendingCNDetails> object) {
		// No list is passed to super, so the base adapter's own storage stays empty and only the
		// overridden getCount and getItem expose the records.
		super(context, R.layout.layout_pending_cn_report_list_item);
		this.context = context;
		this.list    = object;
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public CRptPendingCNDetails getItem(int position) {
		return (list != null) ? list.get(position) : null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// A null convertView means a new row must be inflated; otherwise the holder saved by
		// setTag on that row's first inflation is read back.
		if (row == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			row          = mInflater.inflate(R.layout.layout_pending_cn_report_list_item, null);
			holder       = new ViewHolder();	
			holder.lblDateValue = row.findViewById(R.id.lblDateValue);
			holder.lblVchNoValue = row.findViewById(R.id.lblVchNoValue);
			holder.lblCNAmtValue = row.findViewById(R.id.lblCNAmtValue);
			holder.lblBalAmtValue = row.findViewById(R.id.lblBalAmtValue);
			
			row.setTag(holder);	
		} else {
			holder = (ViewHolder)row.getTag();
		}

		String strDate  = CCommonFuncs.trimRight(list.get(position).strDate);
		String strVchNo = CCommonFuncs.trimRight(list.get(position).strVchNo);
		double nCNAmt   = list.get(position).nCNAmount;
		double nBalAmt  = list.get(position).nBalAmount;

		holder.lblDateValue.setText(strDate);
		holder.lblVchNoValue.setText(strVchNo);
		holder.lblCNAmtValue.setText(CCommonFuncs.GetFormattedNumberString(nCNAmt, 2));
		holder.lblBalAmtValue.setText(CCommonFuncs.GetFormattedNumberString(nBalAmt, 2));

		return row;
	}
	
	public interface PendingCNAdapterCallback {
		void onExpandOrCollapseRecord(int position);
	}	
}
