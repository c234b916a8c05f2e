/*
 * Supplies supplier suggestions for an autocomplete field. The filter's background step passes the
 * typed text to CClientMasterSupplier.GetMatchingSupplierList, and the publish step makes the
 * returned list what getCount, getItem and getView read. SetProgressBar and SetMessenger must be
 * called before filtering runs, because the progress bar is shown during the lookup and hidden on
 * publish, and failures other than E_EXSOCKET_SOCKERR are reported as a message with the error
 * text and code. Each suggestion row shows the supplier name and a short address.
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

public class SupplierAutoCompleteAdapter  extends ArrayAdapter<CSupplierDetails> implements Filterable {
    
    Context context;
    /**
     * Null until the first publish; each pass replaces it, with null after a failed lookup or a
     * null constraint.
     */
    public ArrayList<CSupplierDetails> resultList;
    Messenger messenger;
    ProgressBar supplierProgressBar;
    
    public SupplierAutoCompleteAdapter(Context context, int textViewResourceId) {
        // Only the resource id goes to the superclass, so the overridden getCount and getItem read
        // resultList rather than ArrayAdapter's storage.
        super(context, textViewResourceId);
        this.context = context;
    }
    
    public void SetMessenger(Messenger messenger){
        this.messenger = messenger;
    }
    
    public void SetProgressBar(ProgressBar supplierProgressBar) {
        this.supplierProgressBar = supplierProgressBar;
    }
    
    @Override
    public int getCount() {
        // Zero rows while no result list is installed.
        if(this.resultList == null){
            return 0;
        }
        return this.resultList.size();
    }

    @Override
    public CSupplierDetails getItem(int position) {
        // Null only when there is no result list; a bad position on a present list still reaches
        // ArrayList.get.
        return this.resultList == null ? null : this.resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        // Each getFilter call builds a fresh Filter around the adapter's shared fields.
        Filter filter = new Filter() {
            
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                
                // A null constraint performs no lookup and returns empty results with count 0.
                if (constraint != null) {
                    try {
                        CResult result;
                        
                        // performFiltering runs on a Filter worker thread, so showing the progress
                        // bar is posted to the view's own thread.
                        supplierProgressBar.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                supplierProgressBar.setVisibility(View.VISIBLE);
                            }
                         });
                        
                        // A blocking lookup on the worker thread, driven only by the typed text.
                        result = CClientMasterSupplier.GetMatchingSupplierList(constraint.toString());
                        // An nResult of 0 means success; result.obj is then taken as the supplier
                        // list and its size becomes the count.
                        if (result.nResult == 0) {
                            filterResults.values = (ArrayList<CSupplierDetails>) result.obj;
                            filterResults.count = ((ArrayList<CSupplierDetails>) result.obj).size();
                        } else {
                            filterResults.values = null;
                            filterResults.count = 0;
                            // 102: request was cancelled, nothing to report
                            if (AppError.E_EXSOCKET_SOCKERR == result.nResult) {
                                // Returns quietly with empty results; publishResults still runs
                                // and hides the progress bar.
                                return filterResults;
                            } else{
                                Bundle bundle = new Bundle();
                                bundle.putString("error_message", result.strErrorMessage);
                                bundle.putInt("error_code", result.nResult);
                                // The bundle with error_message and error_code travels in a
                                // message built with MSG_SHOW_GET_SUPPLIER_RESULT_MSG and the
                                // adapter's messenger, and is sent through its replyTo.
                                Message msg = CCommonFuncs.GetMessageObject(null, AppConstants.MSG_SHOW_GET_SUPPLIER_RESULT_MSG, 1, 0, null, messenger);
                                msg.setData(bundle);
                                msg.replyTo.send(msg);
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception is logged, and the empty results built so far are
                        // returned.
                        CLogger.LogError("MVWRemoteCustConnect", "supplier:performFiltering", "Exception: " + ex.getMessage() + "\r\n");
                    }
                }
                return filterResults;
            }
            
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                
                // publishResults runs on the UI thread and hides the progress bar for success and
                // failure alike.
                supplierProgressBar.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        supplierProgressBar.setVisibility(View.GONE);
                    }
                });
                
                // With a positive count the list is redrawn; with zero or a failed lookup the data
                // is invalidated so observers clear the dropdown.
                resultList = (ArrayList<CSupplierDetails>) results.values;
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    public class ViewHolder {
        TextView lblSupplierName;
        TextView lblSupplierShortAddress;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        String strSupplierName;
        String strShortAddress;
        
        // New rows are inflated once with both labels cached in a holder; reused rows take it from
        // their tag.
        if (view == null) {
            
            LayoutInflater mInflater = LayoutInflater.from(this.context);            
            view = mInflater.inflate(R.layout.supplier_dropdown_item, null);
            
            holder = new ViewHolder();
            
            holder.lblSupplierName= (TextView) view.findViewById(R.id.lblSupplierName);
            holder.lblSupplierShortAddress= (TextView) view.findViewById(R.id.lblSupplierShortAddress);
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        // Name and short address both pass through CCommonFuncs.trimRight before display.
        strSupplierName = CCommonFuncs.trimRight(resultList.get(position).strSupplierName);
        strShortAddress = CCommonFuncs.trimRight(resultList.get(position).strSupplierShortAdd);
            
        holder.lblSupplierName.setText(strSupplierName);
        holder.lblSupplierShortAddress.setText(strShortAddress);
            
        return view;
    }
}
