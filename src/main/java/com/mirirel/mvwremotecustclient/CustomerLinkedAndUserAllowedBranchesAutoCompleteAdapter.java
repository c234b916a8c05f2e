/*
 * Feeds an auto-complete view with branches fetched from the server as the user types. The Filter
 * fetches the matching list on its background thread and shows the progress bar meanwhile. It
 * reports failures other than socket errors to the messenger set by SetMessenger. publishResults
 * then swaps in the new list, hides the bar and refreshes the view. SetMessenger and
 * SetProgressBar must be called before filtering starts, since both fields are used without
 * checks.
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

public class CustomerLinkedAndUserAllowedBranchesAutoCompleteAdapter extends ArrayAdapter<CBranchDetails> implements Filterable {

    /**
     * Replaced as a whole by each filter pass. getCount, getItem and getView all read it, and
     * while it is null the adapter shows no rows.
     */
    public ArrayList<CBranchDetails> resultList;
    ProgressBar progressBar;
    Messenger messenger;
    Context context;

    public CustomerLinkedAndUserAllowedBranchesAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    public void SetMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    public void SetProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public int getCount() {
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public CBranchDetails getItem(int index) {
        return resultList == null ? null : resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    try {
                        CResult result;

                        // performFiltering runs off the UI thread, so the visibility change is
                        // posted to the bar's own thread.
                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });

                        result = CClientMasterCustomer.GetMatchingListOfCustomerLinkedAndUserAllowedBranches(constraint.toString());

                        // A zero result code means success, and result.obj then holds the branch
                        // list.
                        if (result.nResult == 0) {
                            filterResults.values = (ArrayList<CBranchDetails>) result.obj;
                            filterResults.count = ((ArrayList<CBranchDetails>) result.obj).size();
                        } else {
                            filterResults.values = null;
                            filterResults.count = 0;
                            // Socket errors end the pass quietly with an empty list. Every other
                            // error is passed on as a message whose bundle carries the error text
                            // and code.
                            if (AppError.E_EXSOCKET_SOCKERR == result.nResult)
                                return filterResults;

                            Bundle bundle = new Bundle();
                            bundle.putString("error_message", result.strErrorMessage);
                            bundle.putInt("error_code", result.nResult);
                            Message msg = CCommonFuncs.GetMessageObject(null, AppConstants.MSG_SHOW_BRANCH_RESULT_MSG, 1, 0, null, messenger);
                            msg.setData(bundle);
                            // The message is delivered through the messenger held in its replyTo
                            // field.
                            msg.replyTo.send(msg);
                        }
                    } catch (Exception e) {
                        // Any exception, including a failed send, is logged, and the results built
                        // so far are returned.
                        CLogger.LogError("MVWRemoteCustConnect", "CustomerLinkedAndUserAllowedBranchesAutoCompleteAdapter:performFiltering", "Exception: " + e.getMessage() + "\r\n");
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                // An empty result invalidates the data set instead of only notifying a change.
                resultList = (ArrayList<CBranchDetails>) results.values;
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
        TextView lblBranchName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vw;
        ViewHolder holder;

        // Inflated rows are reused through the ViewHolder kept in the view's tag, so findViewById
        // runs only once per row view.
        if (convertView == null) {
            vw = LayoutInflater.from(context).inflate(R.layout.branch_dropdown_item, null);
            holder = new ViewHolder();
            holder.lblBranchName = (TextView) vw.findViewById(R.id.lblBranchNameDropdownItem);
            vw.setTag(holder);
        } else {
            vw = convertView;
            holder = (ViewHolder) vw.getTag();
        }

        String strText;

        strText = CCommonFuncs.trimRight(resultList.get(position).strBranchName);
        holder.lblBranchName.setText(strText);

        return vw;
    }
}
