/*
 * Supplies bounced-sale detail rows to an Android list view. The ArrayAdapter superclass is given
 * only a row layout and no items, so getCount and getItem are overridden to read this adapter's
 * own list. getView inflates a row layout once, caches its five text views in a ViewHolder stored
 * as the view's tag, and on recycled rows reuses that holder. Each row is filled with the record's
 * date, product, unit and company strings passed through CCommonFuncs.trimRight, and its quantity
 * formatted by CCommonFuncs.GetFormattedNumberString.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BouncedSaleReportDetailsListAdapter extends ArrayAdapter<CRptBouncedSaleDetails> {

    /**
     * Contract a host can implement to receive a record index; nothing in this class invokes it.
     */
    public interface BouncedSaleAdapterCallback {
        void onExpandOrCollapseRecord(int nRecIndex);
    }

    Context context;
    /**
     * The constructor replaces this empty list with the caller's list reference, so later changes
     * the caller makes to that list are what the rows show.
     */
    ArrayList<CRptBouncedSaleDetails> list = new ArrayList<CRptBouncedSaleDetails>();

    public BouncedSaleReportDetailsListAdapter(Context context, ArrayList<CRptBouncedSaleDetails> list) {
        // No items go to the superclass, so its own storage stays empty and all counting and
        // lookup must go through the overrides below.
        super(context, R.layout.layout_bounced_sale_report_list_item);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public CRptBouncedSaleDetails getItem(int position) {

        // A null list gives null for any position.
        if (list != null)
            return list.get(position);

        return null;
    }

    /**
     * Caches the row's text views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {

        TextView lblDateValue;
        TextView lblProductNameValue;
        TextView lblUnitValue;
        TextView lblCompanyValue;
        TextView lblQtyValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder built.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_bounced_sale_report_list_item, null);

            holder = new ViewHolder();
            holder.lblDateValue = (TextView) convertView.findViewById(R.id.lblDateValue);
            holder.lblProductNameValue = (TextView) convertView.findViewById(R.id.lblProductNameValue);
            holder.lblUnitValue = (TextView) convertView.findViewById(R.id.lblUnitValue);
            holder.lblCompanyValue = (TextView) convertView.findViewById(R.id.lblCompanyValue);
            holder.lblQtyValue = (TextView) convertView.findViewById(R.id.lblQtyValue);

            // Storing the holder as the tag is what lets the else branch recover the cached views
            // from a recycled row.
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        String strDate             = CCommonFuncs.trimRight(list.get(position).strDate);
        String strProductName      = CCommonFuncs.trimRight(list.get(position).strProductName);
        String strUnit             = CCommonFuncs.trimRight(list.get(position).strUnit);
        String strCompany          = CCommonFuncs.trimRight(list.get(position).strCompany);

        holder.lblDateValue.setText(strDate);
        holder.lblProductNameValue.setText(strProductName);
        holder.lblUnitValue.setText(strUnit);
        holder.lblCompanyValue.setText(strCompany);
        // The quantity is a number, not a string, so it is formatted with a precision argument of
        // 2 rather than trimmed.
        holder.lblQtyValue.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nQty, 2));

        return convertView;
    }
}
