/*
 * Supplies salesman suggestions for an autocomplete field. The filter's background step queries
 * CClientMasterSalesman with the typed text and the current branch id, and the publish step
 * installs the result as the list the dropdown reads. SetProgressBar and SetMessenger have to be
 * called before typing starts: the progress bar is shown from performFiltering and hidden in
 * publishResults, and failures other than E_EXSOCKET_SOCKERR are sent as a message carrying the
 * error text and code. The branch id is -1 until setBranchId is called.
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

public class SalesmanAutoCompleteAdapter extends ArrayAdapter<CSalesmanDetails> implements Filterable {
   
    /**
     * Null until the first filter publishes; each filtering pass replaces it wholesale, with null
     * after a failed lookup.
     */
    public ArrayList<CSalesmanDetails> resultList;
    Context context;
    Messenger messenger;
    ProgressBar progressBar;
    int nBranchId;

    public SalesmanAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        // Passed to GetMatchingSalesman as -1 unless setBranchId has been called.
        this.nBranchId = -1;
    }
    
    public void SetMessenger(Messenger messenger){
        this.messenger = messenger;
    }
    
    public void SetProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
    
    @Override
    public int getCount() {
        // Zero before any results arrive or after a failed lookup has set resultList to null.
        if(this.resultList == null){
            return 0;
        }
        return this.resultList.size();
    }

    @Override
    public CSalesmanDetails getItem(int position) {
        return this.resultList != null ? this.resultList.get(position) : null;
    }
    
    public void setBranchId(int nBranchId) {
        this.nBranchId = nBranchId;
    }
    
    @Override
    public Filter getFilter() {
        // A new Filter is built on every call to getFilter.
        Filter filter = new Filter() {
            
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                
                // A null constraint skips the lookup and returns empty results with count 0.
                if (constraint != null) {
                     try {
                         CResult result;
                         
                         // performFiltering runs on a Filter worker thread, so the visibility
                         // change is posted to the progress bar's own thread.
                         progressBar.post(new Runnable() {
                             
                             @Override
                             public void run() {
                                 progressBar.setVisibility(View.VISIBLE);
                             }
                          });
                         // Runs on the worker thread, so a slow lookup does not block the UI.
                         result = CClientMasterSalesman.GetMatchingSalesman(constraint.toString(), nBranchId);
                         // An nResult of 0 means success, and result.obj is then taken as the
                         // salesman list, with count set to its size.
                         if (result.nResult == 0) {
                             filterResults.values = (ArrayList<CSalesmanDetails>) result.obj;
                             filterResults.count = ((ArrayList<CSalesmanDetails>) result.obj).size();
                         } else {
                             filterResults.values = null;
                             filterResults.count = 0;
                             // 102: request was cancelled, nothing to report
                             if (AppError.E_EXSOCKET_SOCKERR == result.nResult) {
                                 // Returns without messaging the UI; publishResults still runs and
                                 // hides the progress bar.
                                 return filterResults;
                             } else{
                                 Bundle bundle = new Bundle();
                                 bundle.putString("error_message", result.strErrorMessage);
                                 bundle.putInt("error_code", result.nResult);
                                 // The bundle with error_message and error_code is sent through
                                 // the message's replyTo Messenger, built with
                                 // MSG_SHOW_SALESMAN_RESULT_MSG and the adapter's messenger.
                                 Message msg = CCommonFuncs.GetMessageObject(null, AppConstants.MSG_SHOW_SALESMAN_RESULT_MSG, 1, 0, null, messenger);
                                 msg.setData(bundle);
                                 msg.replyTo.send(msg);
                             }
                         }
                     }  catch (Exception ex) {
                         // Any failure, such as a failed cast or send, is logged, and the empty
                         // results built so far are returned.
                         CLogger.LogError("MVWRemoteCustConnect", "SalesmanAutoCompleteAdapter:performFiltering", "Exception: " + ex.getMessage() + "\r\n");
                     }
                }
                
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                
                // Runs on the UI thread; the progress bar is hidden whatever the outcome.
                progressBar.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                
                // A positive count redraws with the new list; zero or failure invalidates the data
                // so observers drop the dropdown contents.
                resultList = (ArrayList<CSalesmanDetails>) results.values;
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
        TextView lblSManName;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        String strSalesmanName;

        if (view == null) {

            LayoutInflater mInflater = LayoutInflater.from(this.context);
            view = mInflater.inflate(R.layout.sman_dropdown_item, null);
            holder = new ViewHolder();

            holder.lblSManName = (TextView) view.findViewById(R.id.lblSManNameDropdownItem);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Reads resultList directly, so it relies on getCount having reported its size.
        strSalesmanName = CCommonFuncs.trimRight(resultList.get(position).strSmanName);

        holder.lblSManName.setText(strSalesmanName);

        return view;
    }
}
