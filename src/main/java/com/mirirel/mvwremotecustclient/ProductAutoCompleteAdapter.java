/*
 * Feeds a product auto-complete drop-down from a server search and shades products already picked.
 * The Filter runs GetMatchingProducts with the typed text and the branch id on Android's filter
 * worker thread, and publishResults then swaps the result list in on the UI thread. A progress bar
 * is shown when a search starts and hidden when results are published, so SetProgressBar must be
 * called before any filtering. Failed searches other than socket errors are reported as a message
 * through the Messenger set by SetMessenger. getView builds one row per product, and its layout
 * depends on the dialog type given to the constructor.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductAutoCompleteAdapter extends ArrayAdapter<CProdDetails> implements Filterable {

    public class ViewHolder {
        TextView  lblProduct;
        TextView  lblUnit;
        TextView  lblShortName;
        TextView  lblBalQty;
    }
    
    Context context;
    /**
     * Replaced as a whole on every publish; null before the first search and after a failed one,
     * and getCount and getItem treat null as empty.
     */
    public ArrayList<CProdDetails> resultList;
    /**
     * When it equals CN_PROFORMA, rows use the layout without a balance quantity and lblBalQty is
     * never looked up or filled.
     */
    int nDlgType;
    /**
     * Starts at -1 until setBranchId is called, and is passed unchanged to every product search.
     */
    int nBranchId;
    /**
     * Codes of products already picked, used only to colour rows; setSelectedProductCode keeps it
     * free of duplicates.
     */
    private ArrayList<Double> selectedProductCodeList;
    Messenger messenger;
    ProgressBar progressBar;

    public ProductAutoCompleteAdapter(Context context, int resource, int nType) {
        super(context, resource);
        this.context = context;
        this.nDlgType = nType;
        this.selectedProductCodeList = new ArrayList<Double>();
        nBranchId = -1;
    }

    public void SetMessenger(Messenger msgr){
        messenger = msgr;
    }

    public void SetProgressBar(ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    @Override
    public int getCount() {
        if (resultList == null)
            return 0;
        else
            return resultList.size();
    }

    @Override
    public CProdDetails getItem(int position) {
        if (resultList == null)
            return null;
        else
            return resultList.get(position);
    }
	
    public void setBranchId(int nBranchId) {
		this.nBranchId = nBranchId;
	}
    
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if(constraint != null) {
                    try{
                        // performFiltering runs off the UI thread, so the visibility change is
                        // posted to the progress bar's thread rather than made here.
                        progressBar.post(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });

                        CResult result = CClientMasterProduct.GetMatchingProducts(constraint.toString(), nBranchId);
                        // A result code of 0 means success, and obj then holds the matching
                        // product list, whose size becomes the result count.
                        if(result.nResult == 0) {
                            ArrayList<CProdDetails> prodList = (ArrayList<CProdDetails>)result.obj;
                            filterResults.values = prodList;
                            filterResults.count = prodList.size();
                        }else {
                            filterResults.values = null;
                            filterResults.count = 0;

                            // Socket errors end the search with an empty result and no error
                            // message.
                            if(AppError.E_EXSOCKET_SOCKERR == result.nResult) {
                                return filterResults;
                            }

                            Bundle data = new Bundle();
                            data.putString("error_message", result.strErrorMessage);
                            data.putInt("error_code", result.nResult);
                            Message m = CCommonFuncs.GetMessageObject(null,AppConstants.MSG_SHOW_PRODUCT_RESULT_MSG,1,0, null, messenger);
                            m.setData(data);
                            // The error text and code travel in the message Bundle under
                            // "error_message" and "error_code", sent through the message's replyTo
                            // Messenger.
                            m.replyTo.send(m);

                        }
                    }catch (Exception e){
                        // Any exception is only logged, and whatever filterResults holds at that
                        // point is returned.
                        CLogger.LogError("MVWRemoteCustConnect","product:performFiltering","Exception: " + e.getMessage() + "\r\n");
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                progressBar.post(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                // The list is taken from the results before the count is checked, so an empty or
                // failed search leaves resultList null and the data set is invalidated instead of
                // refreshed.
                resultList = (ArrayList<CProdDetails>)results.values;
                if(results != null && results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        };

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        String strText;
        View viewRow = null;

        // A new row keeps its views in a ViewHolder stored as its tag, so recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            if(this.nDlgType == AppConstants.CN_PROFORMA)
                viewRow = LayoutInflater.from(context).inflate(R.layout.prod_dropdown_item_without_balqty, null);
            else {
                viewRow = LayoutInflater.from(context).inflate(R.layout.prod_dropdown_item, null);
                holder.lblBalQty = (TextView) viewRow.findViewById(R.id.lblBalQty);
            }

            holder.lblProduct   = (TextView) viewRow.findViewById(R.id.lblSBProductDropdown);
            holder.lblUnit      = (TextView) viewRow.findViewById(R.id.lblSBUnitDropdown);
            holder.lblShortName = (TextView) viewRow.findViewById(R.id.lblSBShortNameDropdown);

            viewRow.setTag(holder);
        }else
        {
            holder = (ViewHolder)convertView.getTag();
            viewRow = convertView;
        }

        strText = CCommonFuncs.trimRight(resultList.get(position).strProdName);
        String strAlias = CCommonFuncs.trimRight(resultList.get(position).strAlias);
        // A non-empty alias is appended after a slash, for example name "ABC" with alias "XY"
        // shows as "ABC / XY".
        if(!strAlias.equals(""))
            strText = strText + " / " + strAlias;

        holder.lblProduct.setText(strText);
        holder.lblUnit.setText(resultList.get(position).strUnit.trim());
        holder.lblShortName.setText(resultList.get(position).strShortName.trim());

        if(this.nDlgType != AppConstants.CN_PROFORMA)
            holder.lblBalQty.setText(Integer.toString((int)resultList.get(position).nBalQty));

        // Double.equals compares values, so a picked code matches a row whose code holds the same
        // number even in a different Double object.
        Double nProductCode = resultList.get(position).nProdCode;

        int nSize = selectedProductCodeList.size();
        boolean bFound = false;
        for(int n = 0; n < nSize; ++n){
            if(nProductCode.equals(selectedProductCodeList.get(n))){
                bFound = true;
                break;
            }
        }

        // Both branches set a colour because a recycled row may still carry the highlight from the
        // product it showed before.
        if(bFound){
            viewRow.setBackgroundColor(parent.getContext().getColor(R.color.dropdown_bg_color_light_green));
        }else{
            viewRow.setBackgroundColor(parent.getContext().getColor(R.color.dropdown_bg_color));
        }

        return viewRow;
    }

    public void setSelectedProductCode(Double nProductCode){
        // Codes of zero or below are ignored, and a code already in the list is not added again.
        if(nProductCode <= 0) return;

        int nSize = selectedProductCodeList.size();
        boolean bFound = false;
        for(int n = 0; n < nSize; ++n){
            if(nProductCode.equals(selectedProductCodeList.get(n))){
                bFound = true;
                break;
            }
        }

        if(!bFound){
            this.selectedProductCodeList.add(nProductCode);
        }
    }

    public void removeSelectedProductCode(Double nProductCode){
        // remove(Object) drops the first entry equal to the code; a code not in the list leaves it
        // unchanged.
        selectedProductCodeList.remove(nProductCode);
    }

    public void clearSelectedProductCodeList(){
        selectedProductCodeList.clear();
    }
} //end class ProductAutoCompleteAdapter
