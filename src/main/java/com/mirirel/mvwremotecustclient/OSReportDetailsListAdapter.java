/*
 * Shows CRptOSRecordDetails records in a list, one row each with date, voucher number, bill
 * amount, running total, due days and salesman. Records stay in this adapter's own field, so
 * getCount and getItem are overridden to read it, and a null list reports zero rows. getView
 * reuses recycled rows through a ViewHolder stored as the row's tag, then recolors the whole row
 * by whether the record is overdue.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class OSReportDetailsListAdapter extends ArrayAdapter<CRptOSRecordDetails> {

    /**
     * Caches the row's TextViews so a recycled row skips repeated findViewById lookups;
     * lblOSSalesman is the caption beside the salesman value and is only recolored here, never
     * given text.
     */
    public class ViewHolder {
        TextView lblOSDateValue;
        TextView lblOSVoucherValue;
        TextView lblOSBillAmtValue;
        TextView lblRunningTotalValue;
        TextView lblOSDueDaysValue;
        TextView lblOSSalesmanValue;
        TextView lblOSSalesman;
    }

    Context context;
    ArrayList<CRptOSRecordDetails> list = new ArrayList<>();

    public OSReportDetailsListAdapter(Context context,
                                      ArrayList<CRptOSRecordDetails> object) {
        // No list is passed to super, so the base adapter's own storage stays empty and only the
        // overridden getCount and getItem expose the records.
        super(context, R.layout.layout_os_report_list_item);
        this.context = context;
        this.list = object;
    }

    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    @Override
    public CRptOSRecordDetails getItem(int position) {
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
            row = mInflater.inflate(R.layout.layout_os_report_list_item, null);
            holder = new ViewHolder();
            holder.lblOSDateValue       = (TextView) row.findViewById(R.id.lblOSDateValue);
            holder.lblOSVoucherValue    = (TextView) row.findViewById(R.id.lblOSVoucherValue);
            holder.lblOSBillAmtValue    = (TextView) row.findViewById(R.id.lblOSBillAmtValue);
            holder.lblRunningTotalValue = (TextView) row.findViewById(R.id.lblRunningTotalValue);
            holder.lblOSDueDaysValue    = (TextView) row.findViewById(R.id.lblOSDueDaysValue);
            holder.lblOSSalesmanValue   = (TextView) row.findViewById(R.id.lblOSSalesmanValue);
            holder.lblOSSalesman        = (TextView) row.findViewById(R.id.lblOSSalesman);
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        String strDate       = CCommonFuncs.trimRight(list.get(position).strDate);
        String strVchNo      = CCommonFuncs.trimRight(list.get(position).strVchNo);
        double nBalAmt       = list.get(position).nBalAmt;
        double nRunningTotal = list.get(position).nRunningTotal;
        double nDueDays      = list.get(position).nDueDays;
        String strSalesman   = CCommonFuncs.trimRight(list.get(position).strSalesmanName);

        holder.lblOSDateValue.setText(strDate);
        holder.lblOSVoucherValue.setText(strVchNo);
        holder.lblOSBillAmtValue.setText(CCommonFuncs.GetFormattedNumberString(nBalAmt, 2));
        holder.lblRunningTotalValue.setText(CCommonFuncs.GetFormattedNumberString(nRunningTotal, 2));
        // The int cast truncates toward zero, so 2.7 due days shows as 2 and -0.5 shows as 0.
        holder.lblOSDueDaysValue.setText(Integer.toString((int)nDueDays));
        holder.lblOSSalesmanValue.setText(strSalesman);

        // Overdue bills are highlighted in red
        if ((int)nDueDays > 0) {
            row.setBackgroundColor(Color.RED);

            holder.lblOSDateValue.setTextColor(Color.WHITE);
            holder.lblOSVoucherValue.setTextColor(Color.WHITE);
            holder.lblOSBillAmtValue.setTextColor(Color.WHITE);
            holder.lblRunningTotalValue.setTextColor(Color.WHITE);
            holder.lblOSDueDaysValue.setTextColor(Color.WHITE);
            holder.lblOSSalesmanValue.setTextColor(Color.WHITE);
            holder.lblOSSalesman.setTextColor(Color.WHITE);
        } else {
            row.setBackgroundColor(Color.WHITE);

            holder.lblOSDateValue.setTextColor(Color.BLACK);
            holder.lblOSVoucherValue.setTextColor(Color.BLACK);
            holder.lblOSBillAmtValue.setTextColor(Color.BLACK);
            holder.lblRunningTotalValue.setTextColor(Color.BLACK);
            holder.lblOSDueDaysValue.setTextColor(Color.BLACK);
            holder.lblOSSalesmanValue.setTextColor(Color.BLACK);
            holder.lblOSSalesman.setTextColor(Color.BLACK);
        }

        return row;
    }
}
