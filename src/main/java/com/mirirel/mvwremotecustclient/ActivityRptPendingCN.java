/*
 * Shows a paged pending CN report for a date range and the firm and account from the app's common
 * config, fetching it from a server through request calls whose responses come back as messages.
 * After the first resume a begin request fetches the totals, then the first page is requested;
 * Previous and Next request neighbouring pages. Paging state lives in shared fields: the shown
 * page moves only when a page response parses well, and the requested page is held until then.
 * State is saved across restarts, so the begin request is sent once per fresh launch; confirming
 * Back sends an end request and returns to the customer menu.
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * The retained task fragment's messenger is passed with every request, and replies arrive in
 * onHandleMessage.
 */
public class ActivityRptPendingCN extends ActivityCustomBase implements View.OnClickListener {

    /**
     * Header labels, the running totals and the "Page x of y" label, all refreshed by
     * SetPrevAndNextButtons.
     */
    TextView lblTitleFirmName, lblTitleDateRange, lblReportTitle, lblTotalCNAmt, lblTotalBalAmt, lblCurrentPage;
    Button btnPrevious, btnNext;
    ListView lstPendingCNReportRecords;
    PendingCNReportDetailsListAdapter rptListAdapter;
    ScrollView scrollViewRptPendingCN;

    /**
     * Tag used to find the same retained fragment again after the activity is recreated.
     */
    private static final String TAG_TASK_FRAGMENT = "task_rpt_pending_cn";

    /**
     * m_nPageNo is the page on screen (0 before any page has loaded); m_nRequestedPageNo is the
     * page asked for and becomes m_nPageNo only when its response succeeds.
     */
    int m_nPageNo = 0, m_nTotalPages, m_nRequestedPageNo;
    double m_nTotalCNAmount, m_nTotalBalAmount;
    long m_nTotalRecords;
    /**
     * Rows of the page now shown; shared with the adapter and saved as a parcelable list.
     */
    ArrayList<CRptPendingCNDetails> reportArray;
    Calendar dtFromDate, dtToDate;

    /**
     * True only on a fresh launch, so onResume sends the begin request once and not again after a
     * restore.
     */
    boolean m_bLoadingFirstTime = true;

    public ActivityRptPendingCN() {
        super();
        dtFromDate = Calendar.getInstance();
        dtToDate = Calendar.getInstance();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rpt_pending_cn);

        // find the retained fragment on activity restarts
        FragmentManager fm = getFragmentManager();
        // The fragment outlives configuration changes, so a request in flight keeps its messenger
        // across a rotation.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the fragment and register as the target
        // fragment the first time activity is created
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            // Added without a view purely to carry the task state; created only on the first
            // launch.
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        SetTitle();

        lblTitleFirmName = findViewById(R.id.lblTitleFirmName);
        lblTitleDateRange = findViewById(R.id.lblTitleDateRange);
        lblReportTitle = findViewById(R.id.lblReportTitle);
        lblTotalCNAmt = findViewById(R.id.lblTotalCNAmt);
        lblTotalBalAmt = findViewById(R.id.lblTotalBalAmt);
        lblCurrentPage = findViewById(R.id.lblCurrentPage);
        lstPendingCNReportRecords = findViewById(R.id.lstPendingCNReport);
        scrollViewRptPendingCN = findViewById(R.id.scrollViewRptPendingCN);

        btnPrevious = findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(this);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        CreateProgressBar();

        int nFromYear, nFromMonth, nFromDay, nToYear, nToMonth, nToDay;

        // A fresh launch takes the date range from the intent and resets every total and page
        // counter; a restore takes them all back from the saved bundle under the keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            m_bLoadingFirstTime = true;

            Intent intent = getIntent();
            // Each part defaults to 0 if the extra is missing; the month goes straight into
            // Calendar.set, so it is zero-based.
            nFromYear = intent.getIntExtra("fromyear", 0);
            nFromMonth = intent.getIntExtra("frommonth", 0);
            nFromDay = intent.getIntExtra("fromday", 0);
            nToYear = intent.getIntExtra("toyear", 0);
            nToMonth = intent.getIntExtra("tomonth", 0);
            nToDay = intent.getIntExtra("today", 0);

            m_nPageNo = 0;
            m_nTotalPages = 0;
            m_nTotalCNAmount = 0;
            m_nTotalBalAmount = 0;
            m_nTotalRecords = 0;
            reportArray = new ArrayList<>();
            m_nRequestedPageNo = 0;
        } else {
            m_bLoadingFirstTime = false;

            m_nPageNo = savedInstanceState.getInt("pageno", 0);
            m_nTotalPages = savedInstanceState.getInt("totalpages", 0);
            m_nTotalCNAmount = savedInstanceState.getDouble("totalcnamount", 0);
            m_nTotalBalAmount = savedInstanceState.getDouble("totalbalamount", 0);
            m_nTotalRecords = savedInstanceState.getLong("totalrecords", 0);

            nFromYear = savedInstanceState.getInt("fromyear", 0);
            nFromMonth = savedInstanceState.getInt("frommonth", 0);
            nFromDay = savedInstanceState.getInt("fromday", 0);
            nToYear = savedInstanceState.getInt("toyear", 0);
            nToMonth = savedInstanceState.getInt("tomonth", 0);
            nToDay = savedInstanceState.getInt("today", 0);

            // Restores the page rows so the list shows them again without a new server request.
            reportArray = savedInstanceState.getParcelableArrayList("report_array");

            m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);
        }
        // Only the date fields are set; the time of day keeps the value from
        // Calendar.getInstance().
        dtFromDate.set(nFromYear, nFromMonth, nFromDay);
        dtToDate.set(nToYear, nToMonth, nToDay);

        String strFrom, strTo;

        // Shown as day/month/year with the zero-based month shifted by one, so a Calendar month of
        // 0 prints as 1.
        strFrom = dtFromDate.get(Calendar.DAY_OF_MONTH) + "/" + (dtFromDate.get(Calendar.MONTH) + 1) + "/" + dtFromDate.get(Calendar.YEAR);
        strTo = dtToDate.get(Calendar.DAY_OF_MONTH) + "/" + (dtToDate.get(Calendar.MONTH) + 1) + "/" + dtToDate.get(Calendar.YEAR);

        lblTitleDateRange.setText(String.format("%s-%s", strFrom, strTo));

        lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName));

        lblReportTitle.setText(String.format("%s %s", getString(R.string.pending_cn_report_title), CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strAcName)));

        rptListAdapter = new PendingCNReportDetailsListAdapter(this, reportArray);
        lstPendingCNReportRecords.setAdapter(rptListAdapter);

        // The list sits inside a ScrollView, so its height is set by hand; it is recomputed only
        // when the width changes, since row heights depend on width.
        lstPendingCNReportRecords.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if ((right - left) != (oldRight - oldLeft))
                    CCommonFuncs.setListViewHeightBasedOnChildren(lstPendingCNReportRecords, (right - left), View.MeasureSpec.EXACTLY);
            }
        });

        SetPrevAndNextButtons();
    }

    /**
     * Enables both buttons and then disables them by page: Previous on page 0 or 1, Next when the
     * page equals the page count, so before the totals arrive (0 of 0) both are disabled.
     */
    private void SetPrevAndNextButtons() {
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        if (m_nPageNo == 1 || m_nPageNo == 0)
            btnPrevious.setEnabled(false);

        if (m_nPageNo == m_nTotalPages)
            btnNext.setEnabled(false);

        lblTotalCNAmt.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalCNAmount, 2));
        lblTotalBalAmt.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalBalAmount, 2));


        // With no pages known yet the label falls back to "Page 1 of 1" rather than "Page 0 of 0".
        if (m_nTotalPages > 0)
            lblCurrentPage.setText("Page " + m_nPageNo + " of " + m_nTotalPages);
        else
            lblCurrentPage.setText("Page 1 of 1");
    }

    @Override
    public void onResume() {
        super.onResume();

        // HandleResume runs before the request is sent, every time the activity resumes.
        HandleResume();

        // The flag is cleared before submitting so the begin request goes out once even if the
        // submit fails.
        if (m_bLoadingFirstTime) {
            m_bLoadingFirstTime = false;
            CResult result = CClientRptPendingCN.SubmitBeginPendingCNReportDetails(dtFromDate, dtToDate, mTaskFragment.messenger, true);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityRptPendingCN::onResume()", "Could not submit begin/get Pending CN report request\r\n");
                // If the request cannot be queued, the error is shown and no progress indicator is
                // started.
                ShowAlert("Error", result.strErrorMessage, "close_dlg");
                return;
            }
            ShowProgress();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        HandlePause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys match the ones onCreate reads back; dates are saved as separate year,
        // zero-based month and day fields.
        savedInstanceState.putInt("pageno", m_nPageNo);
        savedInstanceState.putInt("totalpages", m_nTotalPages);
        savedInstanceState.putDouble("totalcnamount", m_nTotalCNAmount);
        savedInstanceState.putDouble("totalbalamount", m_nTotalBalAmount);
        savedInstanceState.putLong("totalrecords", m_nTotalRecords);

        savedInstanceState.putInt("fromyear", dtFromDate.get(Calendar.YEAR));
        savedInstanceState.putInt("frommonth", dtFromDate.get(Calendar.MONTH));
        savedInstanceState.putInt("fromday", dtFromDate.get(Calendar.DAY_OF_MONTH));

        savedInstanceState.putInt("toyear", dtToDate.get(Calendar.YEAR));
        savedInstanceState.putInt("tomonth", dtToDate.get(Calendar.MONTH));
        savedInstanceState.putInt("today", dtToDate.get(Calendar.DAY_OF_MONTH));

        // Saves the shown page's rows; the requested page is kept too so a reply that arrives
        // after a restore moves to the right page.
        savedInstanceState.putParcelableArrayList("report_array", reportArray);

        savedInstanceState.putInt("requested_page_no", m_nRequestedPageNo);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onHandleMessage(Message msg, Context ctx) {
        int uCmd = msg.arg1;
        int msgId = msg.what;

        // Any other message id is left unhandled by returning false; every send-and-read reply
        // hides the progress first, whatever its command.
        if (msgId != CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE)
            return false;

        HideProgress();

        switch (uCmd) {
            case CAppRequests.REQ_BEGIN_PENDING_CN_REPORT:
                OnBeginPendingCNReportDetailsResponse(msg);
                break;

            case CAppRequests.REQ_GET_PENDING_CN_REPORT_PAGE_RECORDS:
                OnGetPendingCNPageReportResponse(msg);
                break;

            // The reply to the end request just closes the activity.
            case CAppRequests.REQ_END_PENDING_CN_REPORT:
                finish();
                break;

            default:
                break;
        }
        // We have Handled the message
        return true;
    }

    /**
     * Checks the reply in three stages (transport result, JSON status, report header); any failure
     * shows an alert with close_dlg, since no page is on screen yet.
     */
    private void OnBeginPendingCNReportDetailsResponse(Message msgFromServer) {
        CResult result = new CResult();

        Bundle dataBundle = msgFromServer.getData();

        try {
            // Parse out the result.
            CMLCommon.ParseResult(dataBundle, result);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "OnBeginPendingCNReportDetailsResponse", "Failed to get report details\r\n");
                ShowAlert("Error", result.strErrorMessage, "close_dlg");
                return;
            }

            String strResponse = dataBundle.getString("response_data");

            JSONObject statusJSONObj = new JSONObject(strResponse);

            if (!CMLCommon.IsStatusSuccess(statusJSONObj, result)) {
                CLogger.LogError("MVWRemoteCustConnect", "OnBeginPendingCNReportDetailsResponse", "Failed to get report details\r\n");
                ShowAlert("Error", result.strErrorMessage, "close_dlg");
                return;
            }

            result = CClientRptPendingCN.ParseBeginPendingCNReportFromResponse(strResponse);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityRptPendingCN::OnBeginPendingCNReportDetailsResponse()", "Failed to parse Begin Pending CN Report details \r\n");
                ShowAlert("Error", result.strErrorMessage, "close_dlg");
                return;
            }
            // ret1 is the record count; pages round up, e.g. 45 records at 20 per page give
            // ceil(2.25) = 3 pages.
            m_nTotalRecords = result.ret1;
            m_nTotalPages = (int) Math.ceil((double) m_nTotalRecords / AppConstants.RECORDS_PER_PAGE_OF_REPORT);
            m_nTotalCNAmount = result.ret3;
            m_nTotalBalAmount = result.ret4;

            // Asks for the page after the current one, which is page 1 on a fresh load; with zero
            // records the page count is 0 and GetReportPage sends nothing.
            m_nRequestedPageNo = m_nPageNo + 1;
            GetReportPage(m_nRequestedPageNo);

        } catch (Exception e) {
            // Show the exception message to the user.
            CLogger.LogError("MVWRemoteCustConnect", "OnBeginPendingCNReportDetailsResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", "close_dlg");
            return;
        }
    }

    /**
     * Loads one page of rows; errors use the same three checks as the begin reply, and m_nPageNo
     * is left unchanged on any failure so the old page stays.
     */
    private void OnGetPendingCNPageReportResponse(Message msgFromServer) {
        CResult result = new CResult();

        Bundle dataBundle = msgFromServer.getData();

        // Until a page has been shown there is nothing to fall back to, so the alert gets
        // close_dlg instead of continue_same_page.
        String strOnErrorAction = "continue_same_page";
        if (m_nPageNo == 0)
            strOnErrorAction = "close_dlg";

        try {
            // Parse out the result.
            CMLCommon.ParseResult(dataBundle, result);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "OnGetPendingCNPageReportResponse", "Failed to get report details\r\n");
                ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
                return;
            }

            String strResponse = dataBundle.getString("response_data");

            JSONObject statusJSONObj = new JSONObject(strResponse);

            if (!CMLCommon.IsStatusSuccess(statusJSONObj, result)) {
                CLogger.LogError("MVWRemoteCustConnect", "OnGetPendingCNPageReportResponse", "Failed to get report details\r\n");
                ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
                return;
            }

            // Rows are parsed into a new list so a parse failure leaves the current rows
            // untouched.
            ArrayList<CRptPendingCNDetails> tmpReportArray = new ArrayList<CRptPendingCNDetails>();

            result = CClientRptPendingCN.ParsePendingCNReportDetailsFromResponse(strResponse, tmpReportArray);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "OnGetPendingCNPageReportResponse", "Failed to parse report details\r\n");
                ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
                return;
            }

            // The field and the adapter both point at the new list, so saved state and the screen
            // show the same rows.
            reportArray = tmpReportArray;

            rptListAdapter.list = tmpReportArray;

            // Resizes the list to its current width so the ScrollView can show every row.
            CCommonFuncs.setListViewHeightBasedOnChildren(lstPendingCNReportRecords, lstPendingCNReportRecords.getWidth(), View.MeasureSpec.EXACTLY);
            rptListAdapter.notifyDataSetChanged();

            // The page number moves only here, after the rows have been parsed and shown.
            m_nPageNo = m_nRequestedPageNo;

            SetPrevAndNextButtons();

            // Posted so it runs after the new rows are laid out, bringing the view back to the top
            // of the new page.
            lstPendingCNReportRecords.post(new Runnable() {
                public void run() {
                    scrollViewRptPendingCN.smoothScrollTo(0, 0);
                }
            });

        } catch (Exception e) {
            // Show the exception message to the user.
            CLogger.LogError("MVWRemoteCustConnect", "OnGetPendingCNPageReportResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", strOnErrorAction);
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity straight away; it asks for confirmation first.
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        ShowYesNoDialog("Confirm !!", "Do you want to close this report?", "CloseRptPendingCNFragment");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Only the close-report confirmation, matched by its tag ignoring case, acts here.
        if (dialog.getTag().equalsIgnoreCase("CloseRptPendingCNFragment")) {
            // The end request is submitted before the menu is started and the activity finishes;
            // the menu comes back to the top of the stack with the activities above it cleared.
            CallEndPendingCNReport();

            Intent intent = new Intent(getApplicationContext(), ActivityCustomerMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks the server to end the report; on a failed submit an alert is shown and no progress
     * indicator is started.
     */
    private void CallEndPendingCNReport() {
        CResult result = CClientRptPendingCN.SubmitEndPendingCNReport(mTaskFragment.messenger, true);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptPendingCN::CallEndPendingCNReport()", "Could not submit end pending cn report request\r\n");
            ShowAlert("Error", result.strErrorMessage, "close_dlg");
            return;
        }
        SetPrevAndNextButtons();
        ShowProgress();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPrevious:
                // The requested page is stored before the range check; the shown page changes only
                // when the reply arrives.
                m_nRequestedPageNo = m_nPageNo - 1;
                GetReportPage(m_nRequestedPageNo);
                break;

            case R.id.btnNext:
                m_nRequestedPageNo = m_nPageNo + 1;
                GetReportPage(m_nRequestedPageNo);
                break;

            default:
                break;
        }
    }

    /**
     * Requests outside 1..m_nTotalPages are dropped silently, so a click past either end, or any
     * click before the totals load, sends nothing.
     */
    private void GetReportPage(int nRequestedPage) {

        if (nRequestedPage < 1 || nRequestedPage > m_nTotalPages)
            return;

        // If the submit fails while no page is shown, the alert gets close_dlg; otherwise
        // continue_same_page so the current page stays in place.
        String strOnErrorAction = "continue_same_page";
        if (m_nPageNo == 0)
            strOnErrorAction = "close_dlg";

        // The page size sent matches the one used to work out m_nTotalPages, so page numbers line
        // up with the server's paging.
        CResult result = CClientRptPendingCN.SubmitGetPendingCNReportPage(nRequestedPage, mTaskFragment.messenger, true, AppConstants.RECORDS_PER_PAGE_OF_REPORT);

        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptPendingCN::GetReportPage()", "Could not submit get Pending CN report request\r\n");
            ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
            return;
        }
        // The progress indicator stays up until onHandleMessage receives the reply.
        ShowProgress();
    }
}
