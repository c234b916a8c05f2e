/*
 * Shows the supplier's firms from the launching intent and, once one is picked (or one arrives
 * already open through the "firm_details" extra), drives a chain of server requests that ends in
 * the outstanding-sale report. Each step submits a request with the task fragment's messenger and
 * shows progress. The reply comes back through onHandleMessage, which hides progress and
 * dispatches on the message kind and the request code in arg1. Each handler either submits the
 * next request, shows a tagged OK dialog whose tag onDialogOkClick turns into the next step, or
 * shows an untagged error alert that stops the chain. Back and the unregister menu item use the
 * same request-and-reply pattern. They lead to a disconnect that returns to the main menu.
 */
package com.mirirel.mvwremotecustclient;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityFirmSelect extends ActivityCustomBase {
    ListView lstFirm;
    DatabaseHelper dbHelper;

    private FirmAdapter firmAdapter;
    /**
     * Comes from the intent extra "firm_list" on first creation and from the saved state after
     * recreation. onSaveInstanceState writes it back under the same key.
     */
    public ArrayList<CFirmDetails> firmListArray;

    /**
     * The task fragment is added and found again under this tag. Every request in this activity
     * passes its messenger for the reply.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment_select_firm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firm_select);

        // find the retained fragment on activity restarts
        FragmentManager fm = getFragmentManager();
        mTaskFragment = (MainActivityFragment)fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the fragment only if it is not created already
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        // Must be set before the adapter is built below, which reads this list.
        if(savedInstanceState == null){
            firmListArray = getIntent().getParcelableArrayListExtra("firm_list");
        }else{
            firmListArray = savedInstanceState.getParcelableArrayList("firm_list");
        }

        // Used only after a successful unregistration, to reset the stored enrollment data.
        dbHelper = new DatabaseHelper(this);

        SetTitle();

        lstFirm   = (ListView)findViewById(R.id.lstFirm);

        firmAdapter = new FirmAdapter(this, firmListArray);
        lstFirm.setAdapter(firmAdapter);
        lstFirm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                CFirmDetails firmDetails = (CFirmDetails)a.getItemAtPosition(position);

                // select working firm and get supported features from server
                CResult result = CClientApp.GetInstance().submitOpenSelectedFirmAndGetFeatures(CClientApp.GetInstance().masterSupplier.m_nUserId, firmDetails.nFirmCode, mTaskFragment.messenger);
                // A non-zero result means the request could not be submitted at all, so no reply
                // will arrive. The alert replaces the progress spinner, which would otherwise
                // never be hidden.
                if(result.nResult != 0){
                    CLogger.LogError("MVWRemoteCustConnect", "ActivityFirmSelect::onItemClick firm list", "Failed to submit working firm selection request\r\n");
                    ShowAlert("Error", result.strErrorMessage, null);
                    return;
                }
                // Stays visible until onHandleMessage hides it as the first step of handling any
                // reply.
                ShowProgress();
            }
        });

        CreateProgressBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A single-firm server's one firm is open after login and its details came with the
        // enrolment status: the chain runs on them once, as after a pick.
        if (getIntent().hasExtra("firm_details")) {
            // Builds a message with the same what and arg1 a real open-firm reply carries, so
            // OnSelectFirmResponse parses the bundled details exactly as after a pick.
            Message msg = Message.obtain(null, CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE, CAppRequests.REQ_OPEN_FIRM_AND_GET_FEATURES, 0);
            msg.setData(getIntent().getBundleExtra("firm_details"));
            // Removing the extra before handling makes the chain run only once; otherwise every
            // later resume would start it again.
            getIntent().removeExtra("firm_details");
            OnSelectFirmResponse(msg);
        }
        HandleResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        HandlePause();
    }

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        // Back does not close the screen directly. The activity finishes only when the disconnect
        // reply succeeds in OnDisconnectResponse.
        SubmitDisconnect();
    }

    private void SubmitDisconnect(){
        // close the server connection
        CResult result = CClientApp.GetInstance().SubmitDisconnect(mTaskFragment.messenger);
        // A submission failure is only logged, and the user stays on this screen.
        if(result.nResult != 0){
            CLogger.LogError("MVWRemoteCustConnect", "Disconnect", "Failed to submit disconnect request\r\n");
            return;
        }
        ShowProgress();
    }

    /**
     * On success it opens the main menu and finishes this activity. On failure the alert has no
     * tag, so its OK does nothing and the user stays here.
     */
    private void OnDisconnectResponse(Message msg){
        CResult result = new CResult();
        Bundle bundleMsg = msg.getData();
        CMLCommon.ParseResult(bundleMsg, result);
        if(result.nResult == 0){
            CLogger.LogInfo("MVWRemoteCustConnect", "OnDisconnectResponse", "Disconnected\r\n");
            Intent mainMenuActivity = new Intent(getApplicationContext(), ActivityMainMenu.class);
            startActivity(mainMenuActivity);
            finish(); // close activity
            return;
        }
        CLogger.LogError("MVWRemoteCustConnect", "OnDisconnectResponse", "Disconnect failed\r\n");
        ShowAlert("Error", "Disconnect failed. " + result.strErrorMessage, null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The list is stored before calling super, under the same key that onCreate reads on
        // recreation.
        savedInstanceState.putParcelableArrayList("firm_list", firmListArray);
        super.onSaveInstanceState(savedInstanceState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_firm_select_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the unregister item is handled here; other items go to the base class.
        if (id == R.id.action_unregister) {

            // The tag is what onDialogPositiveClick matches to submit the enrollment deletion.
            ShowYesNoDialog("Confirm !!", "Are you sure you want to unregister from current supplier?", "UnregisterSupplierDlg");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        String strDlgTag = dialog.getTag();
        // Positive clicks on dialogs with other tags are ignored.
        if(strDlgTag.equalsIgnoreCase("UnregisterSupplierDlg")) {
            // submit request to server for delete enrollment
            CResult result = CClientApp.GetInstance().submitDeleteEnrollmentRequest(CClientApp.GetInstance().masterSupplier.m_nUserId, mTaskFragment.messenger);
            if(result.nResult != 0){
                CLogger.LogError("MVWRemoteCustConnect", "submitDeleteEnrollmentRequest",  "failed to submit delete enrollment from server request\r\n");
                ShowAlert("Error", result.strErrorMessage + " while delete enrollment from server.", null);
            }
            else ShowProgress();
        }
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        String strDlgTag = dialog.getTag();
        // Plain error alerts are shown with a null tag, so their OK ends here without further
        // action.
        if (strDlgTag == null) return;

        // The OK dialogs chain the post-selection steps: the broadcast message leads to the login
        // message, the login message leads to the config request, the credit-limit notice leads to
        // the images and notes, and a completed unregistration leads to a disconnect.
        if(strDlgTag.equalsIgnoreCase("SupplierUnregistered")) {
            SubmitDisconnect();
        }
        else if(strDlgTag.equalsIgnoreCase("broadcast_msg")){
            ShowLoginMsg();
        }
        else if(strDlgTag.equalsIgnoreCase("login_msg")){
            SubmitRetrieveConfigData();
        }
        else if(strDlgTag.equalsIgnoreCase("show_next_screen")){
            GetImageAndNoteDetails();
        }
    }

    @Override
    public boolean onHandleMessage(Message msg, Context context) {

        // Hidden for every message, including kinds this method does not handle, because every
        // reply means the pending request has finished.
        HideProgress();
        // arg1 holds the request code and is consulted only for send-and-read replies.
        int nMsgType = msg.arg1;
        switch(msg.what) {
            case CWorkerThread.MSG_DISCONNECT:
                OnDisconnectResponse(msg);
                return true;

            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE:
                switch (nMsgType)
                {
                    case  CAppRequests.REQ_OPEN_FIRM_AND_GET_FEATURES:
                        OnSelectFirmResponse(msg);
                        break;

                    case  CAppRequests.REQ_RETRIEVE_CONFIG_DATA:
                        OnRetrieveConfigDataResponse(msg);
                        break;

                    case  CAppRequests.REQ_GET_IMAGE_AND_NOTE_DETAILS:
                        OnGetImageAndNoteDetails(msg);
                        break;

                    case  CAppRequests.REQ_DELETE_ENROLLMENT:
                        OnDeleteEnrollmentResponse(msg);
                        break;

                    default:
                        break;
                }
                // Returns true for any send-and-read reply, even one with an unknown request code.
                // Only other message kinds return false.
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Three checks must all pass: the worker's transport result, the status inside the JSON reply,
     * and the loading of the reply into the shared connectedCustomerData. The next step then reads
     * that data, so the order matters. An exception, for example from malformed JSON, is shown
     * with its message.
     */
    private void OnSelectFirmResponse(Message msg){
        CResult result = new CResult();
        Bundle bundleMsg = msg.getData();
        try{
            CMLCommon.ParseResult(bundleMsg, result);
            if(result.nResult == 0){
                String strResponseData = bundleMsg.getString("response_data");
                JSONObject jsonResponse = new JSONObject(strResponseData);
                if(!CMLCommon.IsStatusSuccess(jsonResponse, result)){
                    CLogger.LogError("MVWRemoteCustConnect", "OnSelectFirmResponse", "select firm failed\r\n");
                    ShowAlert("Error", result.strErrorMessage, null);
                    return;
                }

                // retrieve connected customer data from response data
                result = CClientApp.GetInstance().connectedCustomerData.RetrieveFromResponse(strResponseData);
                // connected customer data stored locally in a singleton object
                if(result.nResult != 0){
                    CLogger.LogError("MVWRemoteCustConnect", "OnSelectFirmResponse", "retrieve connected customer data failed\r\n");
                    ShowAlert("Error", result.strErrorMessage, null);
                    return;
                }

                String strBroadcastMsg = CClientApp.GetInstance().connectedCustomerData.strBroadcastMsg;
                // An empty broadcast message skips its dialog. Otherwise the dialog's OK (tag
                // "broadcast_msg") calls ShowLoginMsg, so the login message always comes second.
                if(!strBroadcastMsg.equals("")){
                    ShowAlert("Supplier broadcast message", strBroadcastMsg, "broadcast_msg");
                    return;
                }
                ShowLoginMsg();
                return;
            }
            CLogger.LogError("MVWRemoteCustConnect", "OnSelectFirmResponse", "select firm failed\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        }
        catch (Exception ex){
            CLogger.LogError("MVWRemoteCustConnect", "OnSelectFirmResponse", "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage(), null);
        }
    }

    /**
     * Reached either directly from OnSelectFirmResponse or from the broadcast dialog's OK. An
     * empty login message goes straight to the config request; a non-empty one defers it to the
     * dialog's OK.
     */
    void ShowLoginMsg(){
        String strLoginMsg = CClientApp.GetInstance().connectedCustomerData.strLoginMsg;
        if(!strLoginMsg.equals("")){
            ShowAlert("Supplier message for you", strLoginMsg, "login_msg");
            return;
        }
        SubmitRetrieveConfigData();
    }

    void SubmitRetrieveConfigData(){

        // The config reply is dispatched by its request code to OnRetrieveConfigDataResponse.
        CResult result = CClientApp.GetInstance().commonConfig.SubmitRetrieveConfigData(mTaskFragment.messenger);
        if(result.nResult != 0){
            CLogger.LogError("MVWRemoteCustConnect", "SubmitRetrieveConfigData", "Failed to submit retrieve config data request\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
            return;
        }
        ShowProgress();
    }

    private void OnRetrieveConfigDataResponse(Message msg){
        // Every failure path clears this flag so that one alert is shown at the end. Every success
        // path returns early and never reaches that alert.
        boolean bRetVal = true;
        CResult result = new CResult();
        Bundle bundleMsg = msg.getData();
        try{
            CMLCommon.ParseResult(bundleMsg, result);
            if(result.nResult == 0){
                String strResponseData = bundleMsg.getString("response_data");
                JSONObject jsonResponse = new JSONObject(strResponseData);
                if(!CMLCommon.IsStatusSuccess(jsonResponse, result)){
                    CLogger.LogError("MVWRemoteCustConnect", "OnRetrieveConfigDataResponse", "retrieve config data failed\r\n");
                    bRetVal = false;
                }
                else{
                    // retrieve common config data from response data
                    result = CClientApp.GetInstance().commonConfig.RetrieveConfigDataFromResponse(strResponseData);
                    // config data stored locally in a singleton object
                    if(result.nResult != 0){
                        CLogger.LogError("MVWRemoteCustConnect", "OnRetrieveConfigDataResponse", "retrieve config data failed\r\n");
                        bRetVal = false;
                    }
                    else{
                        // When the credit limit is exceeded, the image and note download starts from
                        // the notice's OK.
                        if(CClientApp.GetInstance().connectedCustomerData.bCreditLimitExceeded) {
                            ShowAlert("Message", "Credit Period/Limit exceeded, you still may place your orders with us", "show_next_screen");
                            return;
                        }
                        GetImageAndNoteDetails();
                        return;
                    }
                }
            }
            else{
                bRetVal = false;
                CLogger.LogError("MVWRemoteCustConnect", "OnRetrieveConfigDataResponse", "retrieve config data failed\r\n");
            }
        }
        catch (Exception ex){
            CLogger.LogError("MVWRemoteCustConnect", "OnRetrieveConfigDataResponse", "Exception occurred. %s\r\n", ex.getMessage());
            // Copied into the result so the single alert at the end shows the exception text.
            result.strErrorMessage = ex.getMessage();
            bRetVal = false;
        }

        if(!bRetVal){
            ShowAlert("Error", result.strErrorMessage, null);
        }
    }

    /**
     * Index of the next image or note to request, or -1 when there is none or the list is
     * finished. Both indexes persist between GetImageAndNoteDetails and the successive replies in
     * OnGetImageAndNoteDetails.
     */
    int nImageSrNo;
    int nNoteSrNo;

    void GetImageAndNoteDetails(){
        // When the feature flag is off, or both counts are zero or less, no download happens and
        // the report opens at once.
        if(!CClientApp.GetInstance().connectedCustomerData.bIsSupportedBannerRptBouncedSaleVchCNProforma ||
           (CClientApp.GetInstance().connectedCustomerData.nImagesCount <= 0 && CClientApp.GetInstance().connectedCustomerData.nNotesCount <= 0)){
            ShowOSReportActivity();
            return;
        }
        // With 2 images and 0 notes, the first request asks for image 0 and note -1.
        if(CClientApp.GetInstance().connectedCustomerData.nImagesCount > 0) nImageSrNo = 0;
        else nImageSrNo = -1;

        if(CClientApp.GetInstance().connectedCustomerData.nNotesCount > 0) nNoteSrNo = 0;
        else nNoteSrNo = -1;

        // One request carries both indexes, so an image and a note travel together in each reply.
        CResult result = CClientImageBannersAndNotes.SubmitGetImageAndNoteDetails(nImageSrNo, nNoteSrNo, mTaskFragment.messenger);
        if(result.nResult != 0){
            CLogger.LogError("MVWRemoteCustConnect", "SubmitGetImageAndNoteDetails", "Could not submit get image and note details request\r\n");
            ShowAlert("Error", result.strErrorMessage, "close_dlg");
            return;
        }
        ShowProgress();
    }

    public void OnGetImageAndNoteDetails(Message msg) {
        CResult result = new CResult();
        Bundle bundleMsg = msg.getData();
        try{
            CMLCommon.ParseResult(bundleMsg, result);
            if(result.nResult == 0){
                String strResponseData = bundleMsg.getString("response_data");
                JSONObject jsonResponse = new JSONObject(strResponseData);
                if(!CMLCommon.IsStatusSuccess(jsonResponse, result)){
                    CLogger.LogError("MVWRemoteCustConnect", "OnGetImageAndNoteDetails", "Get image and note details failed\r\n");
                    ShowAlert("Error", result.strErrorMessage, null);
                    return;
                }

                String strFileName, strImageDataBase64;

                // The reply's image fields are read only when an image was requested, and the note
                // field only when a note was requested.
                if(nImageSrNo != -1) {
                    strFileName = jsonResponse.getString("FileName");
                    strImageDataBase64 = jsonResponse.getString("_base64_ImageData");
                    CAppCommonFuncs.SaveImageInFilesDir(this, strFileName, strImageDataBase64);
                }

                if(nNoteSrNo != -1) {
                    String strNote = jsonResponse.getString("Note");
                    // The note is stored at the index that was requested.
                    CClientApp.GetInstance().connectedCustomerData.arrNotes[nNoteSrNo] = strNote;
                }

                // Trace with 2 images and 1 note: the reply to (0,0) moves the indexes to (1,1);
                // the note index reaches the count and becomes -1, so (1,-1) is requested next.
                // Its reply moves them to (2,-1), the image index becomes -1, and the report
                // opens. The number of requests equals the larger count.
                if(nImageSrNo != -1) nImageSrNo++;
                if(nNoteSrNo != -1) nNoteSrNo++;

                // prepare for next request
                if(nImageSrNo >= CClientApp.GetInstance().connectedCustomerData.nImagesCount) nImageSrNo = -1; // image list finished
                if(nNoteSrNo >= CClientApp.GetInstance().connectedCustomerData.nNotesCount) nNoteSrNo = -1; // note list finished

                // Only when both lists are finished does the chain end in the report.
                if(nImageSrNo == -1 && nNoteSrNo == -1){
                    ShowOSReportActivity();
                    return;
                }

                // submit next request to retrieve next image details
                result = CClientImageBannersAndNotes.SubmitGetImageAndNoteDetails(nImageSrNo, nNoteSrNo, mTaskFragment.messenger);
                if(result.nResult != 0){
                    CLogger.LogError("MVWRemoteCustConnect", "SubmitGetImageAndNoteDetails", "Could not submit get image and note details request\r\n");
                    ShowAlert("Error", result.strErrorMessage, "close_dlg");
                    return;
                }
                ShowProgress();
            }
            else{
                CLogger.LogError("MVWRemoteCustConnect", "OnGetImageAndNoteDetails", "get image and note details failed\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
            }
        }
        catch (Exception ex){
            CLogger.LogError("MVWRemoteCustConnect", "OnGetImageAndNoteDetails", "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage() + " while get image and note details", null);
        }
    }

    void ShowOSReportActivity(){
        Intent osReportActivity = new Intent(this, com.mirirel.mvwremotecustclient.ActivityRptSaleOutstanding.class);
        startActivity(osReportActivity);
        // Finishing means back from the report does not return to firm selection.
        finish();
    }

    private void OnDeleteEnrollmentResponse(Message msg){
        CResult result = new CResult();
        Bundle bundleMsg = msg.getData();
        try{
            CMLCommon.ParseResult(bundleMsg, result);
            if(result.nResult == 0){
                // Reads the JSON through GetJSONResponseString, not the "response_data" key the
                // other handlers use.
                String strResponseData = CMLCommon.GetJSONResponseString(bundleMsg);
                JSONObject jsonResponse = new JSONObject(strResponseData);
                if(!CMLCommon.IsStatusSuccess(jsonResponse, result)){
                    CLogger.LogError("MVWRemoteCustConnect", "OnDeleteEnrollmentResponse", " while delete enrollment from server\r\n");
                    ShowAlert("Error", result.strErrorMessage, null);
                    return;
                }
                // update device status i.e. device unregistered
                dbHelper.ResetEnrollStatusAndOtherDataOfConnectedSupplier();
                ShowAlert("Message", "Unregistered successfully from the current supplier", "SupplierUnregistered");
            }else{
                CLogger.LogError("MVWRemoteCustConnect", "OnDeleteEnrollmentResponse", " while delete enrollment from server.\r\n");
                ShowAlert("Error", result.strErrorMessage + " while logging in.", null);
            }
        }
        catch (Exception ex){
            CLogger.LogError("MVWRemoteCustConnect", "OnDeleteEnrollmentResponse", "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage() + " while delete enrollment from server.", null);
        }
    }
}
