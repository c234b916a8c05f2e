/*
 * Shows the transaction's product rows, each with name, MRP, quantity, unit, amount and scheme,
 * plus a delete icon. Delete clicks go back to the hosting context through
 * DCProductListAdapterCallback with the row's position. The adapter removes nothing itself.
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

public class DCProductListAdapter extends ArrayAdapter<CDCProdDetails>{
    /**
     * The constructor replaces this with the caller's list itself, so changes the caller makes
     * show up after notifyDataSetChanged.
     */
    ArrayList<CDCProdDetails> list = new ArrayList<CDCProdDetails>();
    Context context;
    private DCProductListAdapterCallback mAdapterCallback;

    public interface DCProductListAdapterCallback {
        void onDeleteItem(int position);
    }

    public class ViewHolder {
        TextView lblProduct;
        TextView lblMRP;
        TextView lblQty;
        TextView lblUnit;
        TextView lblAmount;
        TextView lblScheme;
        TextView lblSchemeTitle;
        ImageView imgDelete;
    }

    public DCProductListAdapter(Context context, ArrayList<CDCProdDetails> list) {
        super(context, R.layout.layout_dc_product_list_item);
        // The context must implement DCProductListAdapterCallback, or this cast throws
        // ClassCastException when the adapter is built.
        this.mAdapterCallback = (DCProductListAdapterCallback) (context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public CDCProdDetails getItem(int position)
    {
        if (list != null) {
            return list.get(position);
        }else{
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vw;
        ViewHolder holder;


        // New rows are inflated once and their child views are cached in a ViewHolder on the tag;
        // recycled rows reuse it.
        if (convertView == null) {
            vw = LayoutInflater.from(context).inflate(R.layout.layout_dc_product_list_item, null);
            holder = new ViewHolder();
            holder.lblProduct = (TextView) vw.findViewById(R.id.lblDCProduct);
            holder.lblMRP = (TextView) vw.findViewById(R.id.lblDCMRP);
            holder.lblQty = (TextView) vw.findViewById(R.id.lblDCQty);
            holder.lblAmount = (TextView) vw.findViewById(R.id.lblDCAmount);
            holder.lblUnit = (TextView) vw.findViewById(R.id.lblDCUnit);
            holder.imgDelete = (ImageView) vw.findViewById(R.id.imgDelete);
            holder.lblScheme = (TextView) vw.findViewById(R.id.lblScheme);
            holder.lblSchemeTitle = (TextView) vw.findViewById(R.id.lblSchemeTitle);
            vw.setTag(holder);
        } else {
            vw = convertView;
            holder = (ViewHolder) vw.getTag();
        }


        String prodName;
        String strScheme = "";

        prodName = CCommonFuncs.trimRight(list.get(position).strProdName);

        String strProdAlias;

        strProdAlias = CCommonFuncs.trimRight(list.get(position).strAlias);

        // A non-blank alias is appended after the name in the form "name / alias".
        if (!strProdAlias.equals(""))
            prodName = prodName + " / " + strProdAlias;

        holder.lblProduct.setText(prodName);
        holder.lblMRP.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nMRP, 2));
        // The cast drops any fraction, so a quantity of 2.5 shows as 2.
        holder.lblQty.setText(Integer.toString((int) list.get(position).nQty));
        holder.lblAmount.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nAmount,2));
        holder.lblUnit.setText(list.get(position).strUnit);
        // Storing the position on the icon lets the click listener report the row now shown, even
        // after the view is recycled.
        holder.imgDelete.setTag(position);

        // The title is reset on every bind because a recycled row may have had it cleared below.
        holder.lblSchemeTitle.setText("Sch:");

        // A free quantity is shown first, as a whole number, so 3.0 shows as 3. Only when it is
        // zero or less is a positive discount shown, with two decimals. With neither, the title
        // and the text are both left blank.
        if (list.get(position).nScmQty > 0) {
            strScheme = Integer.toString((int) list.get(position).nScmQty).trim();
        }
        else if (list.get(position).nScmDisc > 0){
            strScheme = CCommonFuncs.GetFormattedNumberString(list.get(position).nScmDisc, 2);
        }
        else {
            holder.lblSchemeTitle.setText("");
        }

        holder.lblScheme.setText(strScheme);
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int) v.getTag();

                mAdapterCallback.onDeleteItem(position);
            }
        });

        return vw;
    }


}
