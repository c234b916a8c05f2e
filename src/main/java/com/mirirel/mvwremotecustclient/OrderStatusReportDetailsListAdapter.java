/*
 * Lists CRptOrderStatusDetails records, one row each with date, time, voucher number, reference
 * number, status and amount. Records live in this adapter's own list field, not in ArrayAdapter's
 * storage, so getCount and getItem are overridden to read it, and a null list shows no rows.
 * getView reuses recycled rows through a ViewHolder kept in the row tag.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class OrderStatusReportDetailsListAdapter extends ArrayAdapter<CRptOrderStatusDetails> {

	public class ViewHolder {
		TextView lblDateValue;
		TextView lblTimeValue;
		TextView lblVchNoValue;
		TextView lblRefNoValue;
		TextView lblOrderStatusValue;
		TextView lblAmountValue;
	}

	Context                 context;
	ArrayList<CRptOrderStatusDetails> list = new ArrayList<>();

	public OrderStatusReportDetailsListAdapter(Context  context,
											   ArrayList<CRptOrderStatusDetails> object) {
		super(context, R.layout.layout_order_status_report_list_item);
		this.context = context;
		this.list    = object;
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public CRptOrderStatusDetails getItem(int position) {
		return (list != null) ? list.get(position) : null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// The holder is built once, when a row is first inflated, and stored with setTag. Later
		// calls with a recycled row read it back, so the cached TextViews always belong to that
		// row.
		if (row == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			row          = mInflater.inflate(R.layout.layout_order_status_report_list_item, null);
			holder       = new ViewHolder();
			holder.lblDateValue = row.findViewById(R.id.lblDateValue);
			holder.lblTimeValue = row.findViewById(R.id.lblTimeValue);
			holder.lblVchNoValue = row.findViewById(R.id.lblVchNoValue);
			holder.lblRefNoValue = row.findViewById(R.id.lblRefNoValue);
			holder.lblOrderStatusValue = row.findViewById(R.id.lblOrderStatusValue);
			holder.lblAmountValue = row.findViewById(R.id.lblAmountValue);
			row.setTag(holder);
		} else {
			holder = (ViewHolder)row.getTag();
		}

		// Text fields go through CCommonFuncs.trimRight and the amount through
		// GetFormattedNumberString with 2 as its second argument. Every field is rewritten on each
		// call, so no value from a recycled row survives.
		String strDate  		= CCommonFuncs.trimRight(list.get(position).strDate);
		String strTime  		= CCommonFuncs.trimRight(list.get(position).strTime);
		String strVchNo 		= CCommonFuncs.trimRight(list.get(position).strVchNo);
		String strRefNo 		= CCommonFuncs.trimRight(list.get(position).strRefNo);
		String strOrderStatus 	= CCommonFuncs.trimRight(list.get(position).strOrderStatus);
		double Amount 			= list.get(position).nAmount;

		holder.lblDateValue.setText(strDate);
		holder.lblTimeValue.setText(strTime);
		holder.lblVchNoValue.setText(strVchNo);
		holder.lblRefNoValue.setText(strRefNo);
		holder.lblOrderStatusValue.setText(strOrderStatus);
		holder.lblAmountValue.setText(CCommonFuncs.GetFormattedNumberString(Amount, 2));

		return row;
	}
	
	public interface OrderStatusAdapterCallback {
		void onExpandOrCollapseRecord(int position);
	}	
}
