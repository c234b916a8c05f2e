/*
 * Binds a list of proforma transaction rows to a list view. Each row shows the name with its
 * alias, the quantity with any scheme quantity, the MRP and the unit. The hosting context must
 * implement the delete callback, and each row's delete icon reports its row index through that
 * callback. Counts and items come from the caller's own list, so changes the caller makes to that
 * list are what later redraws show.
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

public class CNProformaProdListAdapter extends ArrayAdapter<CCNProformaTranDetails> {

    /**
     * Lets the hosting screen remove an item when its delete icon is tapped.
     */
    public interface ProdListAdapterCallback {

        //The activity containing the listview will use it to perform operation.
        void onDeleteItem(int nIndexOfItemToDel);
    }

    ArrayList<CCNProformaTranDetails> list = new ArrayList<CCNProformaTranDetails>();
    CNProformaProdListAdapter adapter= this;
    Context context;

    private ProdListAdapterCallback mAdapterCallback;



    public CNProformaProdListAdapter(Context context, ArrayList<CCNProformaTranDetails> list) {
        super(context, R.layout.layout_cnproforma_product_list_item);
        // The cast throws ClassCastException when the context does not implement the callback.
        mAdapterCallback = (ProdListAdapterCallback) context;
        this.context = context;
        // The caller's list object is kept as is. ArrayAdapter's own storage stays empty, since
        // super is given no objects, and that is why getCount and getItem are overridden.
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    @Override
    public CCNProformaTranDetails getItem(final int position) {
        if (list != null) {
            return list.get(position);
        } else {
            return null;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Recycled rows reuse the stored holder, so findViewById runs only when a row is first
        // inflated.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.layout_cnproforma_product_list_item, null);
            holder = new ViewHolder();
            holder.lblProduct = (TextView) convertView.findViewById(R.id.lblSBProduct);
            holder.lblMRP = (TextView) convertView.findViewById(R.id.lblSBMRP);
            holder.lblQty = (TextView) convertView.findViewById(R.id.lblSBQty);
            holder.lblUnit = (TextView) convertView.findViewById(R.id.lblSBUnit);
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
            convertView.setTag(holder);

        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, a name "Soap  " with alias "Bar" shows as "Soap / Bar". An empty alias
        // leaves the name alone.
        String strProdName = CCommonFuncs.trimRight(list.get(position).strProdName);
        String strAlias = CCommonFuncs.trimRight(list.get(position).strAlias);

        if (!strAlias.equals("")) {
            strProdName = strProdName + " / " + strAlias;
        }

        holder.lblProduct.setText(strProdName);

        // The quantities are truncated to ints. A quantity of 5.0 with a scheme quantity of 2.0
        // shows "5 + 2", and a scheme quantity of 0.5 truncates to 0 and is not shown.
        String strQty = Integer.toString((int)list.get(position).nQty);
        if ((int)list.get(position).nScmQty > 0) {
            strQty = strQty + " + " + Integer.toString((int)list.get(position).nScmQty);
        }

        holder.lblQty.setText(strQty);

        // The MRP is shown with two decimal places.
        String strMRP = CCommonFuncs.GetFormattedNumberString(list.get(position).nMRP, 2);
        holder.lblMRP.setText(strMRP);

        holder.lblUnit.setText(list.get(position).strUnit);

        // The tag is reset on every bind because a recycled view may last have shown another row.
        holder.imgDelete.setTag(position);      //set tag to index of product.

        //Set onclick function for delete button
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The Integer tag set during binding is unboxed to the row index passed to the
                // callback.
                int rowNo = (int) v.getTag();

                mAdapterCallback.onDeleteItem(rowNo);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        TextView lblProduct;
        TextView lblMRP;
        TextView lblQty;
        TextView lblUnit;
        ImageView imgDelete;
    }
}
