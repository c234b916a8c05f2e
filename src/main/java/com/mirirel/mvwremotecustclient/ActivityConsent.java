/*
 * Shows a consent screen with confirm and cancel buttons, and confirming hands RESULT_OK back to
 * the calling activity and closes it. Cancel and the back key both lead to a yes/no quit prompt,
 * whose positive answer closes the screen. Cancelling the progress overlay also leads to that
 * prompt, through the base class. A headless task fragment is found by tag or added once, and the
 * base class keeps the progress flag and any deferred alert in it.
 */
package com.mirirel.mvwremotecustclient;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

public class ActivityConsent extends ActivityCustomBase implements View.OnClickListener {
    private static final String TAG_TASK_FRAGMENT = "task_consent";
    Button btnConfirm;
    Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consent);

        FragmentManager fm = getFragmentManager();
        // Adding a second fragment here instead would drop the progress flag and pending alert
        // held by the existing one.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        SetTitle();

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Must follow setContentView, because addContentView stacks the spinner layout over the
        // inflated layout.
        CreateProgressBar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                // The intent carries no extras, so the caller learns only that consent was given.
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.btnCancel:
                // This gives no result of its own; if the user then says yes, finish runs without
                // setResult and the caller gets RESULT_CANCELED.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onHandleMessage(Message msg, Context obj) {
        int nID = msg.arg1;
        // Returning without calling super means the base class never hides progress for messages
        // sent here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        HandleResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        HandlePause();
    }

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        ShowYesNoDialog("Confirm !!", "Do you want to exit Application?", "QuitDialogFragment");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Matches the tag passed in TakeOnBackPressedAction; positive clicks from any other dialog
        // are ignored.
        if (dialog.getTag().equalsIgnoreCase("QuitDialogFragment")) {
            finish();
        }
    }
}
