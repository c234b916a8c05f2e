/*
 * Binds sale register report detail records to list rows showing date, transaction type, voucher
 * number and amount. Count and items are read directly from the list handed to the constructor,
 * and a null list is treated as empty. Rows are reused by storing a ViewHolder in each inflated
 * view's tag.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SaleRegisterReportDetailsListAdapter extends ArrayAdapter<CRptSaleRegisterDetails> {
    
        Context context;
        /**
         * Replaced by the constructor argument; the adapter reads the caller's list rather than a
         * copy.
         */
        ArrayList<CRptSaleRegisterDetails> list = new ArrayList<CRptSaleRegisterDetails>();
        
        public interface SaleRegisterAdapterCallback {
            public void onExpandOrCollapseRecord(int nIndex);
        }

        public SaleRegisterReportDetailsListAdapter(Context context, ArrayList<CRptSaleRegisterDetails> arrList){
            // Only the layout id goes to the superclass, so getCount and getItem are overridden to
            // use the field list.
            super(context, R.layout.layout_sale_register_report_list_item);

            this.context = context;
            this.list = arrList;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows.
            if(this.list == null){
                return 0;
            }
            return list.size();
        }

        @Override
        public CRptSaleRegisterDetails getItem(int position) {
            // Null is returned only for a null list; a bad position on a non-null list still
            // reaches ArrayList.get.
            return this.list != null ? this.list.get(position) : null;
        }

        public class ViewHolder {
            TextView lblDateValue;
            TextView lblTranTypeValue;
            TextView lblVchNoValue;
            TextView lblAmountValue;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            String strDate;
            String strTranType;
            String strVchNo;
            String strAmount;

            // New rows are inflated and their labels looked up once; reused rows take the holder
            // from their tag.
            if (view == null) {

                LayoutInflater mInflater = LayoutInflater.from(this.context);
                view = mInflater.inflate(R.layout.layout_sale_register_report_list_item, null);
                holder = new ViewHolder();

                holder.lblDateValue = (TextView) view.findViewById(R.id.lblDateValue);
                holder.lblTranTypeValue = (TextView) view.findViewById(R.id.lblTranTypeValue);
                holder.lblVchNoValue = (TextView) view.findViewById(R.id.lblVchNoValue);
                holder.lblAmountValue = (TextView) view.findViewById(R.id.lblAmountValue);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Text fields pass through CCommonFuncs.trimRight and the amount is formatted with a
            // precision argument of 2.
            strDate = CCommonFuncs.trimRight(list.get(position).strDate);
            strTranType = CCommonFuncs.trimRight(list.get(position).strTranType);
            strVchNo = CCommonFuncs.trimRight(list.get(position).strVchNo);
            strAmount = CCommonFuncs.GetFormattedNumberString(list.get(position).nAmount, 2);

            holder.lblDateValue.setText(strDate);
            holder.lblTranTypeValue.setText(strTranType);
            holder.lblVchNoValue.setText(strVchNo);
            holder.lblAmountValue.setText(strAmount);

            return view;
        }
}
