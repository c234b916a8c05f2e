/*
 * Shows this shop's registration details, read from the system record, and lets the user send an
 * enrollment request to the current master supplier. The request goes out through CClientApp with
 * the retained fragment's messenger, and the reply arrives in onHandleMessage, which routes it to
 * OnEnrollmentResponse. An active enrollment returns at once with RESULT and ACTIVE extras. Any
 * other outcome shows an alert tagged "finish" whose OK closes the screen with the same extras.
 * m_bResult and m_bActive survive restarts through the saved state.
 */
package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

public class ActivityEnrollmentRequest extends ActivityCustomBase
implements View.OnClickListener{

    /**
     * The retained fragment lives under this tag so its messenger survives restarts and can still
     * deliver the supplier's reply.
     */
    private static final String TAG_TASK_FRAGMENT = "enrollment_fragment";

    private TextView lblTitle;
    private TextView lblShopName;
    private TextView lblShortAddr;
    private TextView lblMobile;
    private TextView lblEmail;
    private Button btnEnroll;
    /**
     * True only once the supplier reports the enrollment as active and the local record update has
     * been attempted.
     */
    private boolean m_bResult;
    /**
     * Taken from the response's optional "active" flag; it stays false when the flag is absent.
     */
    private boolean m_bActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_enrollment_request);

        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblShopName = (TextView) findViewById(R.id.lblShopName);
        lblShortAddr = (TextView) findViewById(R.id.lblshortAddr);
        lblMobile = (TextView) findViewById(R.id.lblMobile);
        lblEmail = (TextView) findViewById(R.id.lblEmail);
        btnEnroll = (Button) this.findViewById(R.id.btnEnroll);
        btnEnroll.setOnClickListener(this);

        // find the retained fragment on activity restarts
        FragmentManager fm = getFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the master fragment the first time
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        // A fresh start begins with no result; a restart keeps whatever a reply already set.
        if (savedInstanceState == null) {
            m_bResult = false;
            m_bActive = false;
        } else {
            m_bResult = savedInstanceState.getBoolean("RESULT");
            m_bActive = savedInstanceState.getBoolean("ACTIVE");
        }

        SetTitle();

        lblTitle.setText("Enroll with " + CCommonFuncs.trimRight(CClientApp.GetInstance().masterSupplier.m_szSuppName) );

        CMasterSystem masterSystem = new CMasterSystem(CClientApp.GetInstance().getApplicationContext());
        // Without the system record there is nothing to enroll with, so the alert is tagged
        // "finish" and its OK closes the screen.
        if (!masterSystem.GetSystemRecord())
        {
            ShowAlert("Error", "Could not retrieve details for enrollment", "finish");
        }else {

            lblShopName.setText(masterSystem.m_strRegiName);
            lblShortAddr.setText(masterSystem.m_strShortAddr);
            lblMobile.setText(masterSystem.m_strMobile);
            lblEmail.setText(masterSystem.m_strEmail);

        }

        // Created here so ShowProgress can be used once a request is sent.
        CreateProgressBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_enrollment_request, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void TakeOnBackPressedAction() {
        // Uses the default back handling, so no result extras are set.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btnEnroll:
                // submit an enrollment request to the supplier
                CResult result = CClientApp.GetInstance().SubmitEnrollmentRequest(mTaskFragment.messenger);
                // A nonzero result means the request was not sent, so no reply will come and the
                // screen closes after the alert; otherwise progress shows until the reply message
                // arrives.
                if (result.nResult != 0) {
                    CLogger.LogError("MVWRemoteCustConnect","SubmitLoginCustomer", "failed to submit enrollment request to the supplier\r\n");
                    ShowAlert("Error",result.strErrorMessage + " while submitting enrollment request to the supplier.","finish");
                } else
                    ShowProgress();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("RESULT", m_bResult);
        outState.putBoolean("ACTIVE", m_bActive);

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        HandleResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        HandlePause();
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        String strTag = dialog.getTag();
        if (strTag == null)
            return;

        if (strTag.equalsIgnoreCase("finish"))
            CloseActivityWithResult();
    }

    /**
     * Always reports RESULT_OK, even after a failure; the caller reads the RESULT and ACTIVE
     * extras to tell the outcomes apart.
     */
    void CloseActivityWithResult() {

        Intent intent = new Intent();
        intent.putExtra("RESULT", m_bResult);
        intent.putExtra("ACTIVE", m_bActive);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onHandleMessage(Message msg, Context context) {
        // Progress is hidden for every message, before it is known which command answered.
        HideProgress();

        int nCmd = msg.arg1;
        switch (msg.what) {
            // remote service response; every command of it counts as handled
            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE:
                switch (nCmd) {
                    // enrollment
                    case CAppRequests.REQ_SUBMIT_ENROLLMENT_REQUEST:
                        OnEnrollmentResponse(msg);
                        break;
                }
                return true;
        }
        // Other message types are left unhandled so they can be processed elsewhere.
        return false;
    }

    private void OnEnrollmentResponse(Message msg) {
        CResult result = new CResult();
        Bundle responseBundle = msg.getData();
        // false only when the request was accepted but awaits supplier activation
        boolean bIsError = true;

        try {
            // get the result from the bundle
            CMLCommon.ParseResult(responseBundle, result);
            // A zero result only means the reply arrived; the JSON status is checked next before
            // any data is trusted.
            if (result.nResult == 0) {
                // get the response data from the bundle
                String strResponseData = responseBundle.getString("response_data");

                JSONObject jSonObject;
                jSonObject = new JSONObject(strResponseData);
                if (!CMLCommon.IsStatusSuccess(jSonObject, result)) {
                    CLogger.LogError("MVWRemoteCustConnect", "OnEnrollmentResponse", "enroll request failed\r\n");
                } else {
                    // A missing UserId throws, and the exception text becomes the alert message.
                    int nUserId = jSonObject.getInt("UserId");
                    if (nUserId <= 0) {
                        CLogger.LogError("MVWRemoteCustConnect", "OnEnrollmentResponse", "enroll request failed. Invalid user id %d returned by supplier.\r\n", nUserId);
                        result.strErrorMessage = "Invalid user id returned by supplier";
                    } else {
                        if (jSonObject.has("active"))
                            m_bActive = CMLCommon.GetBoolean(jSonObject, "active");

                        CMasterSupplier masterSupplier = CClientApp.GetInstance().masterSupplier;
                        ContentValues CV = new ContentValues();
                        // The request-sent flag and user id are stored in every success case;
                        // ENROLLED is set only for an active enrollment.
                        CV.put("ENRREQSENT", 1);
                        CV.put("USERID", nUserId);
                        if (m_bActive) {
                            CV.put("ENROLLED", 1);
                            m_bResult = true;
                        } else {
                            result.strErrorMessage = "Enrollment request is sent, pls wait for supplier activation and connect again";
                            bIsError = false;
                        }
                        // A failed local update is only logged; the screen still follows the
                        // supplier's answer.
                        if (masterSupplier.Update(CV).nResult != 0) {
                            CLogger.LogError("MVWRemoteCustConnect", "OnEnrollmentResponse", "Could not update enrollment status\r\n");
                        }
                    }
                }
            } else {
                CLogger.LogError("MVWRemoteCustConnect", "OnEnrollmentResponse", "enroll request failed\r\n");
            }
        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "OnEnrollmentResponse", "Exception occurred. %s\r\n", e.getMessage());
            result.strErrorMessage = e.getMessage();
        }
        // Alert title is "Message" only when the request awaits activation, and "Error" otherwise;
        // both close via "finish".
        if (!m_bResult)
            ShowAlert(bIsError ? "Error" : "Message", result.strErrorMessage, "finish");
        else
            CloseActivityWithResult();
    }
}
