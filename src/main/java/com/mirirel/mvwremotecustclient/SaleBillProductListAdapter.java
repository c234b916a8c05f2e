/*
 * Shows the products on a sale bill, one row each, with name and alias, MRP, quantity, amount,
 * unit and scheme. The hosting context must implement SaleBillProductListAdapterCallback, because
 * tapping a row's delete icon reports that row's position to it through onDeleteItem. Rows read
 * from the list passed to the constructor, and their views are cached in a ViewHolder stored as
 * the row tag.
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

public class SaleBillProductListAdapter extends ArrayAdapter<CSaleBillProdDetails> {
	Context context;
	ArrayList<CSaleBillProdDetails> list;
	
	private SaleBillProductListAdapterCallback mAdapterCallback;

	public SaleBillProductListAdapter(Context context, ArrayList<CSaleBillProdDetails> list) {
		super(context, R.layout.layout_salebill_product_list_item);
		// The cast runs on construction, so a context that does not implement the callback throws
		// ClassCastException here.
		this.mAdapterCallback = (SaleBillProductListAdapterCallback)context;
		this.context = context;
		// The base adapter gets no list, so getCount and getItem read this list, and a null list
		// counts as empty.
		this.list = list;
	}

	public interface SaleBillProductListAdapterCallback {
        public void onDeleteItem(int nIndex);
    }
        
        public class ViewHolder {
                TextView  lblProduct;
		TextView  lblMRP;
		TextView  lblQty;
		TextView  lblAmount;
		TextView  lblUnit;
                TextView lblScheme;
                TextView lblSchemeTitle;
		ImageView imgDelete;
        }

	@Override
	public int getCount() {
		if (this.list == null)
			return 0;
		else
			return list.size();
	}

	@Override
	public CSaleBillProdDetails getItem(int position) {
		if (this.list != null)
			return list.get(position);
		else
			return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		String strText;
		View view = null;

		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_salebill_product_list_item, null);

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
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		strText = CCommonFuncs.trimRight(list.get(position).strProdName);
		String strAlias = CCommonFuncs.trimRight(list.get(position).strAlias);
		if(!strAlias.equals(""))
			strText = strText + " / " + strAlias;

		holder.lblProduct.setText(strText);
		holder.lblMRP.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nMRP, 2));
		// Quantity is cast to int before display.
		holder.lblQty.setText(Integer.toString((int)list.get(position).nQty));
		holder.lblAmount.setText(CCommonFuncs.GetFormattedNumberString(list.get(position).nAmount, 2));
		holder.lblUnit.setText(list.get(position).strUnit);
		// The row's current position is stored on the icon so a recycled row reports the product
		// it now shows.
		holder.imgDelete.setTag(position);
                // The title is reset on every bind because a recycled row may have had it blanked
                // for a product without a scheme.
                holder.lblSchemeTitle.setText("Sch:");
		
		strText = "";
                // Scheme quantity wins over discount: quantity 2 shows "2"; quantity 0 with
                // discount 5.5 shows the discount formatted with precision 2; both zero blank the
                // title and the value.
                if(list.get(position).nScmQty > 0){
                    strText = Integer.toString((int)list.get(position).nScmQty).trim();
                }else {
                    if (list.get(position).nScmDisc > 0) {
                        strText = CCommonFuncs.GetFormattedNumberString(list.get(position).nScmDisc, 2);
                    }else{
                        holder.lblSchemeTitle.setText("");
                    }
                }
                holder.lblScheme.setText(strText);

		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The index is read from the tag when clicked, not captured at bind time, so it
            	// matches the row's latest position.
            	int nIndex = (Integer) v.getTag();
                mAdapterCallback.onDeleteItem(nIndex);
            }
        });

		return view;
	}
} //end class SaleBillProductListAdapter
