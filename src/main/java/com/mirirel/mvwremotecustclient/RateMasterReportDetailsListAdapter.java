/*
 * Shows one row per batch of a rate master report, giving its expiry date, batch code, MRP and
 * sale rate. The rows come from the list passed to the constructor, and getCount and getItem read
 * that list rather than the base adapter's own storage. Each row's child views are cached in a
 * ViewHolder kept as the row's tag, so recycled rows skip the lookups. MRP and sale rate go
 * through GetFormattedNumberString with 2 as the precision argument, while batch code and expiry
 * date lose only trailing whitespace.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RateMasterReportDetailsListAdapter extends ArrayAdapter<CRptRateMasterDetails> {

    public interface RateMasterAdapterCallback {
        public void onExpandOrCollapseRecord(int nIndex);
    }

    public class ViewHolder {
        TextView lblExpDateValue;
        TextView lblBatchCodeValue;
        TextView lblMrpValue;
        TextView lblSaleRateValue;
    }

    Context context;
    /**
     * The empty list set here is replaced by the constructor argument, which may be null; getCount
     * then reports 0.
     */
    ArrayList<CRptRateMasterDetails> list = new ArrayList<CRptRateMasterDetails>();

    public RateMasterReportDetailsListAdapter(Context context, ArrayList<CRptRateMasterDetails> list) {
        // The base adapter gets no list, which is why getCount and getItem are overridden to read
        // this class's own list.
        super(context, R.layout.layout_rate_master_report_list_item);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        if (this.list == null)
            return 0;
        else
            return this.list.size();
    }

    @Override
    public CRptRateMasterDetails getItem(int position) {
        if (this.list != null)
            return this.list.get(position);
        else
            return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = null;

        // A fresh row inflates the layout and caches its four labels in a ViewHolder; a recycled
        // row reuses the one in its tag.
        if (convertView == null) {
            row = LayoutInflater.from(context).inflate(R.layout.layout_rate_master_report_list_item, null);
            holder = new ViewHolder();
            holder.lblExpDateValue = (TextView) row.findViewById(R.id.lblExpDateValue);
            holder.lblBatchCodeValue = (TextView) row.findViewById(R.id.lblBatchCodeValue);
            holder.lblMrpValue = (TextView) row.findViewById(R.id.lblMrpValue);
            holder.lblSaleRateValue = (TextView) row.findViewById(R.id.lblSaleRateValue);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }

        // trimRight strips only trailing whitespace, so any leading spaces in the batch code or
        // date are kept.
        String strBatchCode = CCommonFuncs.trimRight(list.get(position).strBatchCode);
        String strExpDate = CCommonFuncs.trimRight(list.get(position).strExpDate);

        holder.lblBatchCodeValue.setText(strBatchCode);
        holder.lblExpDateValue.setText(strExpDate);
        holder.lblMrpValue.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nMrp, 2));
        holder.lblSaleRateValue.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nSaleRate, 2));

        return row;
    }
}
