/*
 * Shows the lines of a sale order as list rows with product name (plus alias), MRP, quantity,
 * amount, unit and an optional scheme value, and passes taps on a row's delete image to the
 * hosting context. The constructor casts the given context to ProdListAdapterCallback, so that
 * context must implement it. Rows are reused through a ViewHolder kept in each view's tag. The
 * delete image's tag is reset to the row position on every bind, so a click reports the index that
 * row shows at that moment.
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

public class SaleOrderProdListAdapter extends ArrayAdapter<CSaleOrderTranDetails> {
    
    Context context;

    /**
     * The empty list created here is replaced by the constructor's argument, and that caller-owned
     * list is what count, items and rows are read from.
     */
    ArrayList<CSaleOrderTranDetails> list = new ArrayList<CSaleOrderTranDetails>();

    private ProdListAdapterCallback mAdapterCallback;

    public interface ProdListAdapterCallback {
        /**
         * Receives the position of the row whose delete image was tapped.
         */
        public void onDeleteItem(int nIndex);
    }

    public SaleOrderProdListAdapter(Context context, ArrayList<CSaleOrderTranDetails> arrList){
        // No list is passed to the superclass, so ArrayAdapter's own storage stays empty; getCount
        // and getItem are overridden to read the field list instead.
        super(context, R.layout.layout_saleorder_product_list_item);
        
        // Throws ClassCastException if the context does not implement ProdListAdapterCallback.
        mAdapterCallback = (ProdListAdapterCallback) context;

        this.context = context;
        this.list = arrList;
    }
    
    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        if(this.list == null){
            return 0;
        }
        return list.size();
    }

    @Override
    public CSaleOrderTranDetails getItem(int position) {
        // Returns null only when the list itself is null; an out-of-range position still reaches
        // ArrayList.get.
        return this.list != null ? this.list.get(position) : null;
    }
    
    public class ViewHolder {
        TextView lblProduct;
        TextView lblMRP;
        TextView lblQty;
        TextView lblAmount;
        TextView lblUnit;
        ImageView imgDelete;
        TextView lblScheme;
        TextView lblSchemeTitle;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;        
        String  strProdName;
        String  strAlias;
        String  strMRP;
        String  strQty;
        String  strAmount;
        String  strUnit;
        String  strScheme = "";

        // Inflation and view lookups run only for a new row; a reused view brings its holder back
        // from its tag.
        if (view == null) {
            
            LayoutInflater mInflater = LayoutInflater.from(this.context);            
            view = mInflater.inflate(R.layout.layout_saleorder_product_list_item, null);
            holder = new ViewHolder();
            
            holder.lblProduct = (TextView) view.findViewById(R.id.lblSBProduct);
            holder.lblMRP = (TextView) view.findViewById(R.id.lblSBMRP);
            holder.lblQty = (TextView) view.findViewById(R.id.lblSBQty);
            holder.lblAmount = (TextView) view.findViewById(R.id.lblSBAmount);
            holder.lblUnit = (TextView) view.findViewById(R.id.lblSBUnit);
            holder.imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
            holder.lblScheme = (TextView) view.findViewById(R.id.lblScheme);
            holder.lblSchemeTitle = (TextView) view.findViewById(R.id.lblSchemeTitle);
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        // The alias is appended after " / " only when it is non-empty after trimRight, e.g. "Soap"
        // and "SP" give "Soap / SP".
        strProdName = CCommonFuncs.trimRight(list.get(position).strProdName);
        strAlias = CCommonFuncs.trimRight(list.get(position).strAlias);
        if (!strAlias.equals("")) {
            strProdName = strProdName + " / " + strAlias;
        }
        strMRP = CCommonFuncs.GetFormattedNumberString(list.get(position).nMRP, 2);
        // The cast to int drops any fraction, so a quantity of 2.7 shows as "2".
        strQty = Integer.toString((int) list.get(position).nQty);
        strAmount = CCommonFuncs.GetFormattedNumberString(list.get(position).nAmount, 2);
        strUnit = list.get(position).strUnit;
            
        holder.lblProduct.setText(strProdName);
        holder.lblMRP.setText(strMRP);
        holder.lblQty.setText(strQty);
        holder.lblAmount.setText(strAmount);
        holder.lblUnit.setText(strUnit);
        // Set on every bind because recycled views may now show a different position.
        holder.imgDelete.setTag(position);

        // When the connected customer's bShowSchInOrder flag is set, a positive scheme quantity
        // wins over a discount, e.g. nScmQty 3.0 shows "3"; with nScmQty 0 and nScmDisc 5.5 the
        // discount is formatted with precision 2; with neither positive the title is cleared and
        // strScheme stays "".
        if (CClientApp.GetInstance().connectedCustomerData.bShowSchInOrder == true) {
            holder.lblSchemeTitle.setText("Sch:");
            if (list.get(position).nScmQty > 0.0) {
                strScheme = Integer.toString((int) list.get(position).nScmQty).trim();
            } else if (list.get(position).nScmDisc > 0.0) {
                strScheme = CCommonFuncs.GetFormattedNumberString(list.get(position).nScmDisc, 2);
            } else {
                holder.lblSchemeTitle.setText("");
            }
            holder.lblScheme.setText(strScheme);      
        } else {
            // Both labels are cleared so a recycled row does not keep an earlier row's scheme
            // text.
            holder.lblSchemeTitle.setText("");
            holder.lblScheme.setText(strScheme);      
        }
        
        // The listener reads the position from the view's tag at click time rather than capturing
        // the bound position.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nIndex;
                
                nIndex = (Integer) v.getTag();
                mAdapterCallback.onDeleteItem(nIndex);
            }
        });

        return view;
    }
}
