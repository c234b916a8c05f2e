/*
 * Gives its screens a shared progress overlay and dialogs that survive pauses, with the state kept
 * in a headless MainActivityFragment. Alerts requested while paused are stored in the fragment
 * instead of shown, and HandleResume replays the stored alert once and then resets it. Progress
 * switched on before a pause is restored the same way. Subclasses must assign mTaskFragment and
 * call CreateProgressBar in onCreate, then call HandleResume and HandlePause from onResume and
 * onPause.
 */
package com.mirirel.mvwremotecustclient;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

public abstract class ActivityCustomBase extends FragmentActivity implements MainActivityFragment.TaskCallbacks, CYesNoDialogFragment.CYesNoDialogFragmentListener, COkDialogFragment.COkDialogFragmentListener {

    /**
     * Assigned by the subclass in onCreate; the progress and alert methods use it without a null
     * check.
     */
    protected MainActivityFragment mTaskFragment;

    protected LinearLayout spinnerLayout;
    protected Dialog mOverlayDialog;
    protected ProgressBar spinner;

    /**
     * Decides whether an alert is shown now or stored in the fragment for HandleResume.
     */
    protected boolean bIsActivityResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void SetTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.AppTitle);
        actionBar.setSubtitle(R.string.AppSubTitle);
    }

    void CreateProgressBar() {
        //To create the progress spinner
        spinnerLayout = new LinearLayout(this);
        spinnerLayout.setGravity(Gravity.CENTER);
        // Fills the whole window above the screen content and starts hidden.
        addContentView(spinnerLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        spinner = new ProgressBar(this);
        spinnerLayout.addView(spinner);
        spinnerLayout.setVisibility(View.GONE);

        // Because the dialog is cancelable, a back press while it is showing cancels it and runs
        // the subclass back-press action.
        mOverlayDialog = new Dialog(this, android.R.style.Theme_Panel);
        mOverlayDialog.setCancelable(true);
        mOverlayDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        TakeOnBackPressedAction();
                    }
                });
    }

    void ShowProgress() {
        // The flag is set even when the views do not exist yet, so a later HandleResume still
        // brings progress back.
        mTaskFragment.bShowProgress = true;
        if(null != spinnerLayout) spinnerLayout.setVisibility(View.VISIBLE);
        if(null != mOverlayDialog) mOverlayDialog.show();
    }

    void HideProgress() {
        mTaskFragment.bShowProgress = false;
        if(null != spinnerLayout) spinnerLayout.setVisibility(View.GONE);
        if(null != mOverlayDialog) mOverlayDialog.dismiss();
    }

    void CheckAndShowProgressOverlayDialog() {
        // Example: back cancels the overlay and brings up the quit prompt, but the spinner layout
        // stays VISIBLE, so answering no re-shows the overlay here.
        if(null != spinnerLayout) if (spinnerLayout.getVisibility() == View.VISIBLE) mOverlayDialog.show();
    }

    public void HandleResume() {
        bIsActivityResumed = true;
        // Progress wins; a stored alert waits until a resume with progress off.
        if(mTaskFragment.bShowProgress) ShowProgress();
        else {
            // A null or empty message means nothing is pending.
            if(null != mTaskFragment.objLastMessage.strLastMessage && !mTaskFragment.objLastMessage.strLastMessage.equals("")) {
                String title       = mTaskFragment.objLastMessage.strTitle;
                String message     = mTaskFragment.objLastMessage.strLastMessage;
                String dialogTag   = mTaskFragment.objLastMessage.strTag;
                try {
                    switch (mTaskFragment.objLastMessage.eAlertType) {
                        case ALERT_OK:
                            CCommonFuncs.ShowAlert(title, message, dialogTag, getFragmentManager());
                            break;
                        case ALERT_TWO_BTN:
                            // The store methods reset the caption list before adding two entries,
                            // so indexes 0 and 1 always hold this alert's captions.
                            CCommonFuncs.ShowConfirmationDialog(title, message, dialogTag, getFragmentManager(), mTaskFragment.objLastMessage.strBtnCaptions.get(0), mTaskFragment.objLastMessage.strBtnCaptions.get(1));
                            break;
                    }
                } catch (Exception ex) {
                    // A failed show is only logged, and the alert is still cleared below.
                    CLogger.LogError("MVWRemoteCustConnect", "HandleResume", "Exception occurred %s\r\n", ex.getMessage());
                }
                // Clearing here makes each stored alert appear at most once.
                mTaskFragment.objLastMessage.SetMembersToDefaults();
            }
        }
    }

    public void HandlePause() {
        bIsActivityResumed = false;
        // The overlay belongs to this window; HandleResume shows it again while progress is on.
        if(null != mOverlayDialog) mOverlayDialog.dismiss();
    }

    void ShowAlert(String title, String message, String dialogTag) {
        if(bIsActivityResumed) CCommonFuncs.ShowAlert(title, message, dialogTag, getFragmentManager());
        else {
            // Only one alert is kept, so a later call while paused replaces an earlier one. The
            // reset also empties old captions before new ones are added.
            mTaskFragment.objLastMessage.SetMembersToDefaults();
            mTaskFragment.objLastMessage.strTitle = title;
            mTaskFragment.objLastMessage.strLastMessage = message;
            mTaskFragment.objLastMessage.strTag  = dialogTag;
            mTaskFragment.objLastMessage.eAlertType = MainActivityFragment.AlertType.ALERT_OK;
        }
    }

    public void ShowYesNoDialog(String title, String message, String dialogTag) {
        if(bIsActivityResumed) CCommonFuncs.ShowConfirmationDialog(title, message, dialogTag, getFragmentManager(), getString(R.string.yes), getString(R.string.no));
        else {
            mTaskFragment.objLastMessage.SetMembersToDefaults();
            mTaskFragment.objLastMessage.strTitle = title;
            mTaskFragment.objLastMessage.strLastMessage = message;
            mTaskFragment.objLastMessage.strTag = dialogTag;
            mTaskFragment.objLastMessage.eAlertType = MainActivityFragment.AlertType.ALERT_TWO_BTN;
            // Captions are resolved to strings now, so the replay does not look them up again.
            mTaskFragment.objLastMessage.strBtnCaptions.add(getString(R.string.yes));
            mTaskFragment.objLastMessage.strBtnCaptions.add(getString(R.string.no));
        }
    }

    public void ShowConfirmationDialog(String title, String message, String dialogTag, String btnCaption1, String btnCaption2) {
        if(bIsActivityResumed) CCommonFuncs.ShowConfirmationDialog(title, message, dialogTag, getFragmentManager(), btnCaption1, btnCaption2);
        else {
            mTaskFragment.objLastMessage.SetMembersToDefaults();
            mTaskFragment.objLastMessage.strTitle = title;
            mTaskFragment.objLastMessage.strLastMessage = message;
            mTaskFragment.objLastMessage.strTag = dialogTag;
            mTaskFragment.objLastMessage.eAlertType = MainActivityFragment.AlertType.ALERT_TWO_BTN;
            mTaskFragment.objLastMessage.strBtnCaptions.add(btnCaption1);
            mTaskFragment.objLastMessage.strBtnCaptions.add(btnCaption2);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {}

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Restores the progress overlay if the user answered no while progress was still running.
        CheckAndShowProgressOverlayDialog();
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        // Screens tag an error alert "close_dlg" when they have nothing to show after it.
        if ("close_dlg".equals(dialog.getTag())) finish();
    }

    @Override
    public boolean onHandleMessage(Message msg, Context obj) {
        // Hides progress for any message and reports it unhandled; subclasses that override
        // without calling super keep progress showing.
        HideProgress();
        return false;
    }

    /**
     * Runs for back presses routed by subclasses and whenever the progress overlay is cancelled.
     */
    protected abstract void TakeOnBackPressedAction();

    protected void showKeyboard(final View v) {
        if(v != null) {
            // new Handler() binds to the calling thread's looper, so the 500 ms delayed call runs
            // there; a null view is skipped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CCommonFuncs.showSoftKeyboard(v, ActivityCustomBase.this);
                }
            }, 500);
        }
    }

    protected void hideKeyboard(final View v) {
        if(v != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CCommonFuncs.hideSoftKeyboard(v, ActivityCustomBase.this);
                }
            }, 500);
        }
    }
}
