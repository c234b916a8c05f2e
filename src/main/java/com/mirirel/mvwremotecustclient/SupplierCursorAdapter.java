/*
 * Shows supplier rows from a cursor, each labelled with its SUPPNAME column, and filters them by
 * text on a background thread. A filter uses the set FilterQueryProvider when present, otherwise
 * CMasterSupplier.GetSuppliers with the typed text, toggling the progress bar through posts to its
 * UI thread and sending a message through the messenger when nothing matches. Each cursor the
 * adapter switches to is handed on to the listener, and SetProgressBar has to be called before any
 * non-null constraint is filtered because the bar is used without a null check.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SupplierCursorAdapter extends CursorAdapter{
    /**
     * Built from the application context instead of the adapter's context, so CClientApp must
     * already hold an instance when the adapter is created.
     */
    CMasterSupplier masterSupplier = new CMasterSupplier(CClientApp.GetInstance().getApplicationContext());
    Messenger messenger;
    ProgressBar progressBar;
    SupplierCursorAdapterListener mListener;
    public SupplierCursorAdapter(Context context, Cursor c, int flags, SupplierCursorAdapterListener listener) {
        super(context, c, flags);
        mListener = listener;
    }
    public void SetMessenger(Messenger msg){
        messenger = msg;
    }
    public void SetProgressBar(ProgressBar pb) {
        progressBar = pb;
    }
    public View newView(Context context, Cursor cursor, ViewGroup parent) { return  LayoutInflater.from(context).inflate(R.layout.supplier_list, parent, false); }
    public void bindView(View view, Context context, Cursor cursor){
        TextView lblSuppName = (TextView) view.findViewById(R.id.lblSuppName);
        ImageView imgNext = (ImageView)view.findViewById(R.id.imgNext);
        lblSuppName.setText(cursor.getString(cursor.getColumnIndexOrThrow("SUPPNAME")));
        imgNext.setImageResource(R.drawable.ic_arrow);
        // The arrow image is set but hidden, so each row shows only the supplier name.
        imgNext.setVisibility(View.GONE);
    }
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor = null;
        // A null constraint skips the query and the progress bar and returns a null cursor.
        if(constraint != null){
            progressBar.post(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            if(getFilterQueryProvider() != null){
                cursor = getFilterQueryProvider().runQuery(constraint);
            } else {
                String suppName = "";
                if(constraint != null) suppName = constraint.toString();
                cursor = masterSupplier.GetSuppliers(suppName);
            }
            progressBar.post(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            try {
                // Report an empty result back to the messenger
                if(!(cursor.moveToFirst())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error_message", "No records found");
                    bundle.putInt("error_code", AppError.E_ZERO_RECORDS);
                    Message msg = CCommonFuncs.GetMessageObject(null, AppConstants.MSG_SHOW_SUPPLIER_RESULT_MSG, 1, 0, null, messenger);
                    msg.setData(bundle);
                    msg.replyTo.send(msg);
                }
            } catch (Exception ex){
                CLogger.LogError("MVWRemoteCustConnect", "supplier:" + "runQueryOnBackgroundThread", "Exception: " + ex.getMessage() + "\r\n");
            }
        }
        return cursor;
    }
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // The listener receives every cursor passed here, including null.
        mListener.ManageCursor(cursor);
    }
    @Override
    public String convertToString(Cursor cursor) {
        // Gives a row's supplier name as its text, for example when a filtered suggestion is
        // chosen.
        return cursor.getString(cursor.getColumnIndexOrThrow("SUPPNAME"));
    }
    public interface SupplierCursorAdapterListener {
        public void ManageCursor(Cursor c);
    }
}
