package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Non-cancelable alert with one OK button. The host activity, when it implements the listener,
 * is told of the click and reads the dialog's tag to decide what follows.
 */
public class COkDialogFragment extends DialogFragment {

    /**
     * Hosts tell alerts apart by the dialog's tag.
     */
    public interface COkDialogFragmentListener {
        void onDialogOkClick(DialogFragment dialog);
    }

    COkDialogFragmentListener mListener;

    public String title;
    public String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The texts are restored from the bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
            title = savedInstanceState.getString("title");
        }

        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A host that does not implement the listener leaves mListener null, so the click
                // only closes the alert.
                if (mListener != null)
                    mListener.onDialogOkClick(COkDialogFragment.this);
            }
        });

        // Back and outside taps don't close it, so OK is the only way out and the listener always
        // hears of it.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not listen (e.g. the settings screen's) only closes the alert.
        mListener = (activity instanceof COkDialogFragmentListener) ? (COkDialogFragmentListener) activity : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // title and message are plain fields that a recreated fragment would lose. onCreateDialog
        // reads them back from here.
        outState.putString("title", title);
        outState.putString("message", message);
    }
}
