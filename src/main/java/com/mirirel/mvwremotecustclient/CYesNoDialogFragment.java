package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Non-cancelable yes/no dialog. The host activity receives the user's choice through the listener.
 */
public class CYesNoDialogFragment extends DialogFragment {

    /* The activity that creates an instance of this dialog fragment must implement this interface in order to receive event callbacks. Each method passes the DialogFragment in case the host needs to query it. */
    public interface CYesNoDialogFragmentListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    CYesNoDialogFragmentListener mListener;

    public String title;
    public String message;
    /**
     * Button texts default to string resources. Callers may replace them, and title and message,
     * before showing the dialog.
     */
    public String positiveButtonText = CClientApp.GetInstance().getApplicationContext().getResources().getString(R.string.yes);
    public String negativeButtonText = CClientApp.GetInstance().getApplicationContext().getResources().getString(R.string.no);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // After recreation, for example on rotation, the public fields are back at their defaults.
        // The texts are restored from the bundle written in onSaveInstanceState, so the keys must
        // match there.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
            title = savedInstanceState.getString("title");
            positiveButtonText = savedInstanceState.getString("positive_button_text");
            negativeButtonText = savedInstanceState.getString("negative_button_text");
        }

        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Send the positive button event back to the host activity
                mListener.onDialogPositiveClick(CYesNoDialogFragment.this);
            }
        });
        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Send the negative button event back to the host activity
                mListener.onDialogNegativeClick(CYesNoDialogFragment.this);
            }
        });

        // The dialog cannot be cancelled, so it closes through one of the two buttons, each of
        // which calls mListener.
        setCancelable(false);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    // Override the Fragment.onAttach() method to instantiate the CYesNoDialogFragmentListener
    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateDialog, so mListener is assigned before any button can be
        // clicked.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the CYesNoDialogFragmentListener so we can send events to the host
            mListener = (CYesNoDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement CYesNoDialogFragmentListener");
        }
    }

    /**
     * Saves every text onCreateDialog needs to rebuild the same dialog. Keys here and in
     * onCreateDialog must stay in step.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("positive_button_text", positiveButtonText);
        outState.putString("negative_button_text", negativeButtonText);
    }
}
