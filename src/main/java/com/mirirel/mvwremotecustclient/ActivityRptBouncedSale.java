/*
 * Shows a server-side bounced-sale report for a date range, one page at a time. The first onResume
 * of a fresh instance submits a begin request through the retained task fragment's messenger, and
 * onHandleMessage routes each worker reply by its request id. The begin reply gives the total
 * record count, from which the page count is derived before page 1 is requested. Each page reply
 * replaces the list contents and commits the pending page number. Previous and Next request
 * neighbouring pages, and a confirmed Back submits an end request and returns to
 * ActivityCustomerMenu.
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

public class ActivityRptBouncedSale extends ActivityCustomBase
    implements View.OnClickListener {
    private static final String TAG_TASK_FRAGMENT = "task_rpt_bounced_sale";
    Button btnPrevious, btnNext;
    TextView lblTitleFirmName;
    TextView lblTitleDateRange;
    TextView lblReportTitle;
    TextView lblCurrentPage;
    ScrollView scrollViewRptBouncedSale;
    ListView lstBouncedSaleReportRecords;
    BouncedSaleReportDetailsListAdapter rptListAdapter;
    ArrayList<CRptBouncedSaleDetails> reportArray;
    /**
     * 1-based number of the page on screen; 0 means none has loaded yet, which also selects the
     * "close_dlg" error action.
     */
    int m_nPageNo = 0;
    /**
     * Starts true for a fresh instance and is cleared by its first onResume; restored instances
     * start false, so they send no new begin request.
     */
    boolean m_bLoadingFirstTime = true;
    /**
     * Hold the report range; only year, month and day are set on them and read back.
     */
    Calendar dtFromDate = Calendar.getInstance();
    Calendar dtToDate = Calendar.getInstance();
    /**
     * Set from the begin reply as the record count divided by the page size, rounded up.
     */
    int m_nTotalPages;
    long m_nTotalRecords;
    /**
     * Page asked for but not yet received; it becomes m_nPageNo only when that page's reply
     * parses, so a failed request leaves the current page in place.
     */
    int m_nRequestedPageNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rpt_bounced_sale);

        // find the retained fragment on activity restarts
        FragmentManager fm = getFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        SetTitle();

        lblTitleFirmName = (TextView) findViewById(R.id.lblTitleFirmName);
        lblTitleDateRange = (TextView) findViewById(R.id.lblTitleDateRange);
        lblReportTitle = (TextView) findViewById(R.id.lblReportTitle);
        lblCurrentPage = (TextView) findViewById(R.id.lblCurrentPage);
        lstBouncedSaleReportRecords = (ListView) findViewById(R.id.lstBouncedSaleReport);
        scrollViewRptBouncedSale = (ScrollView) findViewById(R.id.scrollViewRptBouncedSale);

        btnPrevious = (Button) findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(this);

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        this.CreateProgressBar();

        // A fresh start takes the range from the launch intent extras and starts with empty paging
        // state; a recreation restores everything, including the loaded rows, from the bundle.
        if (savedInstanceState == null) {
            m_bLoadingFirstTime = true;
            Intent intent = getIntent();
            int nFromYear = intent.getIntExtra("fromyear", 0);
            int nFromMonth = intent.getIntExtra("frommonth", 0);
            int nFromDay = intent.getIntExtra("fromday", 0);
            int nToYear = intent.getIntExtra("toyear", 0);
            int nToMonth = intent.getIntExtra("tomonth", 0);
            int nToDay = intent.getIntExtra("today", 0);
            m_nPageNo = 0;
            m_nTotalPages = 0;
            m_nTotalRecords = 0;
            reportArray = new ArrayList<CRptBouncedSaleDetails>();
            m_nRequestedPageNo = 0;
            dtFromDate.set(nFromYear, nFromMonth, nFromDay);
            dtToDate.set(nToYear, nToMonth, nToDay);
        } else {
            m_bLoadingFirstTime = false;
            m_nPageNo = savedInstanceState.getInt("pageno", 0);
            m_nTotalPages = savedInstanceState.getInt("totalpages", 0);
            m_nTotalRecords = savedInstanceState.getLong("totalrecords", 0);
            int nFromYear = savedInstanceState.getInt("fromyear", 0);
            int nFromMonth = savedInstanceState.getInt("frommonth", 0);
            int nFromDay = savedInstanceState.getInt("fromday", 0);
            int nToYear = savedInstanceState.getInt("toyear", 0);
            int nToMonth = savedInstanceState.getInt("tomonth", 0);
            int nToDay = savedInstanceState.getInt("today", 0);
            dtFromDate.set(nFromYear, nFromMonth, nFromDay);
            dtToDate.set(nToYear, nToMonth, nToDay);
            m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);
            // The rows come back as a parcelable list, so the page that was showing reappears
            // without another server request.
            reportArray = savedInstanceState.getParcelableArrayList("report_array");
        }

        // Labels show an unpadded day/month/year, with the 0-based month shifted up by one.
        String strFromDate = dtFromDate.get(Calendar.DAY_OF_MONTH) + "/" + (dtFromDate.get(Calendar.MONTH) + 1) + "/" +
                dtFromDate.get(Calendar.YEAR);
        String strToDate = dtToDate.get(Calendar.DAY_OF_MONTH) + "/" + (dtToDate.get(Calendar.MONTH) + 1) + "/" +
                dtToDate.get(Calendar.YEAR);
        lblTitleDateRange.setText(String.format("%s-%s", strFromDate, strToDate));
        lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName));
        lblReportTitle.setText(String.format("%s %s", getString(R.string.bounced_sale_report_title),
                CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strAcName)));

        // The adapter is given the same list object held in reportArray; page replies later swap
        // the adapter's list field directly.
        rptListAdapter = new BouncedSaleReportDetailsListAdapter(this, reportArray);
        lstBouncedSaleReportRecords.setAdapter(rptListAdapter);

        // The list height is set from its children by CCommonFuncs, measured at the new width with
        // an EXACTLY spec whenever the width differs from the previous layout; layout changes that
        // keep the width are ignored.
        lstBouncedSaleReportRecords.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int newWidth = right - left;
                        int oldWidth = oldRight - oldLeft;
                        if (newWidth != oldWidth)
                            CCommonFuncs.setListViewHeightBasedOnChildren(lstBouncedSaleReportRecords, newWidth,
                                    View.MeasureSpec.EXACTLY);
                    }
                });

        this.SetPrevAndNextButtons();
    }

    /**
     * Enables both buttons, then disables whichever end is reached. For example, with 3 pages,
     * page 1 disables Previous and page 3 disables Next; with no page loaded and a total of 0,
     * both are disabled and the label falls back to "Page 1 of 1".
     */
    private void SetPrevAndNextButtons() {
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);

        if ((1 == m_nPageNo) || (0 == m_nPageNo))
            btnPrevious.setEnabled(false);

        if (m_nPageNo == m_nTotalPages)
            btnNext.setEnabled(false);

        if (m_nTotalPages > 0)
            lblCurrentPage.setText("Page " + m_nPageNo + " of " + m_nTotalPages);
        else
            lblCurrentPage.setText("Page 1 of 1");
    }

    @Override
    public void onResume() {
        super.onResume();

        this.HandleResume();

        // Only the first resume of a fresh instance submits the begin request.
        if (m_bLoadingFirstTime) {
            m_bLoadingFirstTime = false;
            // A failed submission alerts with "close_dlg"; a successful one shows the progress
            // indicator until the reply arrives.
            CResult result = CClientRptBouncedSale.SubmitBeginBouncedSaleReportDetails(dtFromDate, dtToDate,
                    mTaskFragment.messenger, true);
            if (0 != result.nResult) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityRptBouncedSale::onResume()",
                        "Could not submit begin/get bounced sale report request\r\n");
                ShowAlert("Error", result.strErrorMessage, "close_dlg");
            } else {
                ShowProgress();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        this.HandlePause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the restore branch in onCreate.
        outState.putInt("pageno", m_nPageNo);
        outState.putInt("totalpages", m_nTotalPages);
        outState.putLong("totalrecords", m_nTotalRecords);
        outState.putInt("fromyear", dtFromDate.get(Calendar.YEAR));
        outState.putInt("frommonth", dtFromDate.get(Calendar.MONTH));
        outState.putInt("fromday", dtFromDate.get(Calendar.DAY_OF_MONTH));
        outState.putInt("toyear", dtToDate.get(Calendar.YEAR));
        outState.putInt("tomonth", dtToDate.get(Calendar.MONTH));
        outState.putInt("today", dtToDate.get(Calendar.DAY_OF_MONTH));
        // Saving the rows lets a recreated instance show the current page immediately.
        outState.putParcelableArrayList("report_array", reportArray);
        outState.putInt("requested_page_no", m_nRequestedPageNo);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onHandleMessage(Message msg, Context ourContext) {
        // arg1 carries the id of the request the worker answered, which picks the handler below.
        int nResponseId = msg.arg1;

        switch (msg.what) {
            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE:
                // The progress indicator is hidden for every send-and-read reply before dispatch,
                // whatever the request id.
                this.HideProgress();
                switch (nResponseId) {
                    // begin bounced sale report response
                    case CAppRequests.REQ_BEGIN_BOUNCED_SALE_REPORT:
                        OnBeginBouncedSaleReportDetailsResponse(msg);
                        break;

                    // get bounced sale report page response
                    case CAppRequests.REQ_GET_BOUNCED_SALE_REPORT_PAGE_RECORDS:
                        OnGetBouncedSalePageReportResponse(msg);
                        break;

                    // disconnected
                    case CAppRequests.REQ_END_BOUNCED_SALE_REPORT:
                        // The reply to the end request closes this activity.
                        this.finish();
                        break;
                }
                return true;
        }

        // Other message types are reported as not handled.
        return false;
    }

    /**
     * Handles the begin reply in three checks: the transport result, then the status in the JSON
     * body, then parsing of the report header. Any failure logs the error and shows an alert
     * tagged "close_dlg". On success it records the total and requests the first page.
     */
    private void OnBeginBouncedSaleReportDetailsResponse(Message msg) {
        String strResponseData;

        CResult result = new CResult();
        Bundle msgData = msg.getData();

        try {
            CMLCommon.ParseResult(msgData, result);
            if (0 == result.nResult) {
                strResponseData = msgData.getString("response_data");
                JSONObject joResponseData = new JSONObject(strResponseData);
                if (!CMLCommon.IsStatusSuccess(joResponseData, result)) {
                    CLogger.LogError("MVWRemoteCustConnect", "OnBeginBouncedSaleReportDetailsResponse",
                            "Failed to get report details\r\n");
                    ShowAlert("Error", result.strErrorMessage, "close_dlg");
                } else {
                    result = CClientRptBouncedSale.ParseBeginBouncedSaleReportFromResponse(strResponseData);
                    if (0 != result.nResult) {
                        CLogger.LogError("MVWRemoteCustConnect",
                                "ActivityRptBouncedSale::OnBeginBouncedSaleReportDetailsResponse()",
                                "Failed to parse Begin Bounced Sale Report details \r\n");
                        ShowAlert("Error", result.strErrorMessage, "close_dlg");
                    } else {
                        m_nTotalRecords = result.ret1;
                        // 50 records per page
                        m_nTotalPages = (int) Math.ceil((double) result.ret1 / AppConstants.RECORDS_PER_PAGE_OF_REPORT);
                        // m_nPageNo is still 0 at this point, so this requests page 1.
                        m_nRequestedPageNo = m_nPageNo + 1;
                        GetReportPage(m_nRequestedPageNo);
                    }
                }
            } else {
                CLogger.LogError("MVWRemoteCustConnect", "OnBeginBouncedSaleReportDetailsResponse",
                        "Failed to get report details\r\n");
                ShowAlert("Error", result.strErrorMessage, "close_dlg");
            }
        } catch (Exception ex) {
            CLogger.LogError("MVWRemoteCustConnect", "OnBeginBouncedSaleReportDetailsResponse",
                    "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage() + " while getting report details", "close_dlg");
        }
    }

    /**
     * Submits a request for one page; the reply is handled in OnGetBouncedSalePageReportResponse.
     * Page numbers outside 1..m_nTotalPages are dropped without a request, which also stops
     * Previous on page 1 and Next on the last page.
     */
    private void GetReportPage(int nPageNo) {
        CResult result;
        String strOnErrorAction;

        if ((nPageNo < 1) || (nPageNo > m_nTotalPages))
            return;

        // A failure before any page has loaded uses "close_dlg"; once a page is showing, it uses
        // "continue_same_page".
        if (m_nPageNo == 0)
            strOnErrorAction = "close_dlg";
        else
            strOnErrorAction = "continue_same_page";

        result = CClientRptBouncedSale.SubmitGetBouncedSaleReportPage(nPageNo, mTaskFragment.messenger,
                true, AppConstants.RECORDS_PER_PAGE_OF_REPORT);
        if (0 != result.nResult) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptBouncedSale::GetReportPage()",
                    "Could not submit get bounced sale report request\r\n");
            ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
        } else
            ShowProgress();
    }

    /**
     * Processes a page reply with the same three checks as the begin reply. Parsed rows go into a
     * fresh list, so a failed parse leaves the shown page untouched.
     */
    private void OnGetBouncedSalePageReportResponse(Message msg) {
        String strResponseData, strOnErrorAction;

        CResult result = new CResult();
        Bundle msgData = msg.getData();

        if (m_nPageNo == 0)
            strOnErrorAction = "close_dlg";
        else
            strOnErrorAction = "continue_same_page";

        try {
            CMLCommon.ParseResult(msgData, result);
            if (0 == result.nResult) {
                strResponseData = msgData.getString("response_data");
                JSONObject joResponseData = new JSONObject(strResponseData);
                if (!CMLCommon.IsStatusSuccess(joResponseData, result)) {
                    CLogger.LogError("MVWRemoteCustConnect", "OnGetBouncedSalePageReportResponse",
                            "Failed to get report details\r\n");
                    ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
                } else {
                    ArrayList<CRptBouncedSaleDetails> detailsArray = new ArrayList<CRptBouncedSaleDetails>();
                    result = CClientRptBouncedSale.ParseBouncedSaleReportDetailsFromResponse(strResponseData,
                            detailsArray);
                    if (0 != result.nResult) {
                        CLogger.LogError("MVWRemoteCustConnect", "OnGetBouncedSalePageReportResponse",
                                "Failed to parse report details\r\n");
                        ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
                    } else {
                        // Both references must point at the new list: reportArray is what gets
                        // saved on recreation, and the adapter's list is what gets drawn.
                        reportArray = detailsArray;
                        rptListAdapter.list = detailsArray;
                        // The height is recalculated at the current width before the adapter is
                        // notified of the new rows.
                        CCommonFuncs.setListViewHeightBasedOnChildren(lstBouncedSaleReportRecords,
                                lstBouncedSaleReportRecords.getWidth(), View.MeasureSpec.EXACTLY);
                        rptListAdapter.notifyDataSetChanged();
                        // The requested page becomes current only here, after a successful parse.
                        m_nPageNo = m_nRequestedPageNo;
                        this.SetPrevAndNextButtons();
                        // Posting the scroll defers it until after the queued layout pass, so the
                        // view returns to the top of the new page.
                        lstBouncedSaleReportRecords.post(new Runnable() {
                            public void run() {
                                scrollViewRptBouncedSale.smoothScrollTo(0, 0);
                            }
                        });
                    }
                }
            } else {
                CLogger.LogError("MVWRemoteCustConnect", "OnGetBouncedSalePageReportResponse",
                        "Failed to get report details\r\n");
                ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
            }
        } catch (Exception ex) {
            CLogger.LogError("MVWRemoteCustConnect", "OnGetBouncedSalePageReportResponse",
                    "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert("Error", ex.getMessage() + " while getting report details", strOnErrorAction);
        }
    }

    @Override
    public void onBackPressed() {
        this.TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        // The dialog tag identifies this confirmation in onDialogPositiveClick.
        this.ShowYesNoDialog("Confirm !!", "Do you want to close this report?", "CloseRptBouncedSaleFragment");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Only the close confirmation is acted on; other dialog tags are ignored.
        if (dialog.getTag().equalsIgnoreCase("CloseRptBouncedSaleFragment")) {
            // The end request is only submitted; the customer menu is then brought forward with
            // CLEAR_TOP and this activity finishes without waiting for the end reply.
            this.CallEndBouncedSaleReport();
            Intent intent = new Intent(getApplicationContext(), ActivityCustomerMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Asks the server to end the report session; on success it refreshes the buttons and shows
     * progress, and on failure it alerts with "close_dlg".
     */
    private void CallEndBouncedSaleReport() {
        CResult result;

        result = CClientRptBouncedSale.SubmitEndBouncedSaleReport(mTaskFragment.messenger, true);
        if (0 != result.nResult) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptBouncedSale::CallEndBouncedSaleReport()",
                    "Could not submit end bounced sale report request\r\n");
            ShowAlert("Error", result.strErrorMessage, "close_dlg");
        } else {
            this.SetPrevAndNextButtons();
            ShowProgress();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrevious:
                // The target is stored before submitting so the page handler can commit it when
                // the reply parses; out-of-range values are dropped by GetReportPage.
                m_nRequestedPageNo = m_nPageNo - 1;
                GetReportPage(m_nRequestedPageNo);
                break;

            case R.id.btnNext:
                m_nRequestedPageNo = m_nPageNo + 1;
                GetReportPage(m_nRequestedPageNo);
                break;
        }
    }
}
