/*
 * Lists CRptOwnLedgerDetails records, one row each with date, voucher number, voucher type,
 * ChqBillNo, debit and credit. Records are held in this adapter's list field rather than handed to
 * ArrayAdapter, so overridden getCount and getItem read it, and a null list yields zero rows. Rows
 * are recycled through a ViewHolder kept in the row tag.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class OwnLedgerReportDetailsListAdapter extends ArrayAdapter<CRptOwnLedgerDetails> {

	public class ViewHolder {
		TextView lblDateValue;
		TextView lblVchNoValue;
		TextView lblVchTypeValue;
		TextView lblChqBillNoValue;
		TextView lblDebitValue;
		TextView lblCreditValue;
	}

	Context                 context;
	ArrayList<CRptOwnLedgerDetails> list = new ArrayList<>();

	public OwnLedgerReportDetailsListAdapter(Context  context,
											 ArrayList<CRptOwnLedgerDetails> object) {
		// No list is passed to super, so the base adapter's own storage stays empty and only the
		// overridden getCount and getItem expose the records.
		super(context, R.layout.layout_own_ledger_report_list_item);
		this.context = context;
		this.list    = object;
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public CRptOwnLedgerDetails getItem(int position) {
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
			row          			= mInflater.inflate(R.layout.layout_own_ledger_report_list_item, null);
			holder       			= new ViewHolder();	
			holder.lblDateValue 	= row.findViewById(R.id.lblDateValue);
			holder.lblVchNoValue 	= row.findViewById(R.id.lblVchNoValue);
			holder.lblVchTypeValue 	= row.findViewById(R.id.lblVchTypeValue);
			holder.lblChqBillNoValue= row.findViewById(R.id.lblChqBillNoValue);
			holder.lblDebitValue 	= row.findViewById(R.id.lblDebitValue);
			holder.lblCreditValue 	= row.findViewById(R.id.lblCreditValue);
			
			row.setTag(holder);	
		} else {
			holder = (ViewHolder)row.getTag();
		}

		String strDate  	= CCommonFuncs.trimRight(list.get(position).strDate);
		String strVchNo 	= CCommonFuncs.trimRight(list.get(position).strVchNo);
		String strVchType 	= CCommonFuncs.trimRight(list.get(position).strVchType);
		String strChqBillNo = CCommonFuncs.trimRight(list.get(position).strChqBillNo);
		double nDebit		= list.get(position).nDebit;
		double nCredit		= list.get(position).nCredit;

		// All six fields are overwritten on each call, which keeps a recycled row from showing the
		// previous record's values.
		holder.lblDateValue.setText(strDate);
		holder.lblVchNoValue.setText(strVchNo);
		holder.lblVchTypeValue.setText(strVchType);
		holder.lblChqBillNoValue.setText(strChqBillNo);
		holder.lblDebitValue.setText(CCommonFuncs.GetFormattedNumberString(nDebit, 2));
		holder.lblCreditValue.setText(CCommonFuncs.GetFormattedNumberString(nCredit, 2));

		return row;
	}

	public interface OwnLedgerAdapterCallback {
		void onExpandOrCollapseRecord(int position);
	}	
}
