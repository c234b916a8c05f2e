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

import org.json.JSONObject;

/**
 * Sale outstanding report, the first screen after login. Servers that allow it (MVWP 2.4 and later,
 * bAllowPaginationInOSReport) send it in pages of 50 with the running total carried across pages;
 * older ones send it whole. Closing it ends the paged report and opens the customer menu.
 */
public class ActivityRptSaleOutstanding extends ActivityCustomBase implements View.OnClickListener {

    TextView lblTitleFirmName, lblReportTitle, lblTotalBalAmt, lblTotalDueAmt, lblRunningTotal, lblCurrentPage;
    Button btnPrevious, btnNext;
    ListView lstOSReportRecords;
    OSReportDetailsListAdapter rptListAdapter;
    ScrollView scrollViewRptOS;

    private static final String TAG_TASK_FRAGMENT = "task_rpt_sale_outstanding";

    int m_nPageNo = 0, m_nTotalPages, m_nRequestedPageNo;
    double m_nTotalBalAmt, m_nTotalDueAmt, m_nRunningTotal;
    long m_nTotalRecords;
    ArrayList<CRptOSRecordDetails> reportArray;

    boolean m_bLoadingFirstTime = true;
    boolean bPaged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rpt_sale_outstanding);

        FragmentManager fm = getFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        SetTitle();

        bPaged = CClientApp.GetInstance().connectedCustomerData.bAllowPaginationInOSReport;

        lblTitleFirmName = findViewById(R.id.lblTitleFirmName);
        lblReportTitle = findViewById(R.id.lblReportTitle);
        lblTotalBalAmt = findViewById(R.id.lblTotalBalAmt);
        lblTotalDueAmt = findViewById(R.id.lblTotalDueAmt);
        lblRunningTotal = findViewById(R.id.lblRunningTotal);
        lblCurrentPage = findViewById(R.id.lblCurrentPage);
        lstOSReportRecords = findViewById(R.id.lstPendingCNReport);
        scrollViewRptOS = findViewById(R.id.scrollViewRptPendingCN);

        btnPrevious = findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(this);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        CreateProgressBar();

        if (savedInstanceState == null) {
            m_bLoadingFirstTime = true;
            m_nPageNo = 0;
            m_nTotalPages = 0;
            m_nTotalBalAmt = 0;
            m_nTotalDueAmt = 0;
            m_nRunningTotal = 0;
            m_nTotalRecords = 0;
            reportArray = new ArrayList<>();
            m_nRequestedPageNo = 0;
        } else {
            m_bLoadingFirstTime = false;
            m_nPageNo = savedInstanceState.getInt("pageno", 0);
            m_nTotalPages = savedInstanceState.getInt("totalpages", 0);
            m_nTotalBalAmt = savedInstanceState.getDouble("totalbalamt", 0);
            m_nTotalDueAmt = savedInstanceState.getDouble("totaldueamt", 0);
            m_nRunningTotal = savedInstanceState.getDouble("runningtotal", 0);
            m_nTotalRecords = savedInstanceState.getLong("totalrecords", 0);
            reportArray = savedInstanceState.getParcelableArrayList("report_array");
            m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);
        }

        lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName));
        lblReportTitle.setText(String.format("%s %s", getString(R.string.sale_outstanding_report_title), CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strAcName)));

        rptListAdapter = new OSReportDetailsListAdapter(this, reportArray);
        lstOSReportRecords.setAdapter(rptListAdapter);

        lstOSReportRecords.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if ((right - left) != (oldRight - oldLeft))
                    CCommonFuncs.setListViewHeightBasedOnChildren(lstOSReportRecords, (right - left), View.MeasureSpec.EXACTLY);
            }
        });

        SetPrevAndNextButtons();
    }

    private void SetPrevAndNextButtons() {
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        if (m_nPageNo == 1 || m_nPageNo == 0)
            btnPrevious.setEnabled(false);
        if (m_nPageNo == m_nTotalPages)
            btnNext.setEnabled(false);

        lblTotalBalAmt.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalBalAmt, 2));
        lblTotalDueAmt.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalDueAmt, 2));
        lblRunningTotal.setText(CCommonFuncs.GetFormattedNumberString(m_nRunningTotal, 2));

        if (m_nTotalPages > 0)
            lblCurrentPage.setText("Page " + m_nPageNo + " of " + m_nTotalPages);
        else
            lblCurrentPage.setText("Page 1 of 1");
    }

    @Override
    public void onResume() {
        super.onResume();

        HandleResume();

        if (m_bLoadingFirstTime) {
            CResult result;
            if (bPaged) {
                // The running total is carried across pages in connectedCustomerData; a new report
                // starts it again.
                CClientApp.GetInstance().connectedCustomerData.nLastRunningTotal = 0;
                CClientApp.GetInstance().connectedCustomerData.nLastPageTotalAmt = 0;
                result = CClientRptSaleOutstanding.SubmitBeginSaleOutstandingReportDetails(mTaskFragment.messenger);
            } else
                result = CClientRptSaleOutstanding.SubmitGetOSReportDetails(mTaskFragment.messenger);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleOutstanding::onResume()", "Could not submit begin/get Sale Outstanding report request\r\n");
                ShowAlert("Error", result.strErrorMessage, "close_dlg");
                return;
            }
            m_bLoadingFirstTime = false;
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
        savedInstanceState.putInt("pageno", m_nPageNo);
        savedInstanceState.putInt("totalpages", m_nTotalPages);
        savedInstanceState.putDouble("totalbalamt", m_nTotalBalAmt);
        savedInstanceState.putDouble("totaldueamt", m_nTotalDueAmt);
        savedInstanceState.putDouble("runningtotal", m_nRunningTotal);
        savedInstanceState.putLong("totalrecords", m_nTotalRecords);
        savedInstanceState.putParcelableArrayList("report_array", reportArray);
        savedInstanceState.putInt("requested_page_no", m_nRequestedPageNo);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onHandleMessage(Message msg, Context ctx) {
        if (msg.what != CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE)
            return false;

        HideProgress();

        switch (msg.arg1) {
            case CAppRequests.REQ_GET_OS_REPORT_RECORDS:
                OnGetOSReportDetailsResponse(msg);
                break;

            case CAppRequests.REQ_BEGIN_SALE_OUTSTANDING_REPORT:
                OnBeginSaleOutstandingReportResponse(msg);
                break;

            case CAppRequests.REQ_GET_SALE_OUTSTANDING_REPORT_PAGE_RECORDS:
                OnGetSaleOutstandingPageReportResponse(msg);
                break;

            case CAppRequests.REQ_END_SALE_OUTSTANDING_REPORT:
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Checks the transport result and the reply's status; returns the reply text, or null after
     * showing the error with the given dialog tag.
     */
    private String GetResponseOrShowError(Message msg, String strOnErrorAction) {
        CResult result = new CResult();
        Bundle dataBundle = msg.getData();
        try {
            CMLCommon.ParseResult(dataBundle, result);
            if (result.nResult == 0) {
                String strResponse = dataBundle.getString("response_data");
                if (CMLCommon.IsStatusSuccess(new JSONObject(strResponse), result))
                    return strResponse;
            }
        } catch (Exception e) {
            result.strErrorMessage = e.getMessage() + " while getting report details";
        }
        CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleOutstanding::GetResponseOrShowError()", "Failed to get report details\r\n");
        ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
        return null;
    }

    private void OnGetOSReportDetailsResponse(Message msg) {
        String strResponse = GetResponseOrShowError(msg, "close_dlg");
        if (strResponse == null)
            return;

        ArrayList<CRptOSRecordDetails> tmpReportArray = new ArrayList<>();
        CResult result = CClientRptSaleOutstanding.ParseOSReportDetailsFromResponse(strResponse, tmpReportArray);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleOutstanding::OnGetOSReportDetailsResponse()", "Failed to parse report details\r\n");
            ShowAlert("Error", result.strErrorMessage, "close_dlg");
            return;
        }
        m_nTotalRecords = tmpReportArray.size();
        m_nTotalPages = 1;
        m_nTotalBalAmt = result.ret3;
        m_nTotalDueAmt = result.ret4;
        m_nRequestedPageNo = 1;
        ShowPage(tmpReportArray);
    }

    private void OnBeginSaleOutstandingReportResponse(Message msg) {
        String strResponse = GetResponseOrShowError(msg, "close_dlg");
        if (strResponse == null)
            return;

        // ret1 carries the record count, ret3 the total balance and ret4 the overdue total.
        CResult result = CClientRptSaleOutstanding.ParseBeginSaleOutstandingReportFromResponse(strResponse);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleOutstanding::OnBeginSaleOutstandingReportResponse()", "Failed to parse Begin Sale Outstanding Report details \r\n");
            ShowAlert("Error", result.strErrorMessage, "close_dlg");
            return;
        }
        m_nTotalRecords = result.ret1;
        m_nTotalPages = (int) Math.ceil((double) m_nTotalRecords / AppConstants.RECORDS_PER_PAGE_OF_REPORT);
        m_nTotalBalAmt = result.ret3;
        m_nTotalDueAmt = result.ret4;

        m_nRequestedPageNo = m_nPageNo + 1;
        GetReportPage(m_nRequestedPageNo);
    }

    private void OnGetSaleOutstandingPageReportResponse(Message msg) {
        String strOnErrorAction = (m_nPageNo == 0) ? "close_dlg" : "continue_same_page";
        String strResponse = GetResponseOrShowError(msg, strOnErrorAction);
        if (strResponse == null)
            return;

        // Going back a page rolls the running total back before this page's rows are added again.
        ArrayList<CRptOSRecordDetails> tmpReportArray = new ArrayList<>();
        CResult result = CClientRptSaleOutstanding.ParseSaleOutstandingReportDetailsFromResponse(strResponse, tmpReportArray, m_nRequestedPageNo < m_nPageNo);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleOutstanding::OnGetSaleOutstandingPageReportResponse()", "Failed to parse report details\r\n");
            ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
            return;
        }
        ShowPage(tmpReportArray);
    }

    private void ShowPage(ArrayList<CRptOSRecordDetails> tmpReportArray) {
        reportArray = tmpReportArray;
        rptListAdapter.list = tmpReportArray;
        m_nRunningTotal = tmpReportArray.get(tmpReportArray.size() - 1).nRunningTotal;

        CCommonFuncs.setListViewHeightBasedOnChildren(lstOSReportRecords, lstOSReportRecords.getWidth(), View.MeasureSpec.EXACTLY);
        rptListAdapter.notifyDataSetChanged();

        m_nPageNo = m_nRequestedPageNo;
        SetPrevAndNextButtons();

        lstOSReportRecords.post(new Runnable() {
            public void run() {
                scrollViewRptOS.smoothScrollTo(0, 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        ShowYesNoDialog("Confirm !!", "Do you want to close this report?", "CloseRptSaleOutstandingFragment");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if (dialog.getTag().equalsIgnoreCase("CloseRptSaleOutstandingFragment"))
            CloseReport();
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        // Login is done, so a report that cannot be shown still leads on to the customer menu.
        if ("close_dlg".equals(dialog.getTag()))
            CloseReport();
    }

    private void CloseReport() {
        if (bPaged) {
            CResult result = CClientRptSaleOutstanding.SubmitEndSaleOutstandingReport(mTaskFragment.messenger);
            if (result.nResult != 0)
                CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleOutstanding::CloseReport()", "Could not submit end sale outstanding report request\r\n");
        }
        startActivity(new Intent(getApplicationContext(), ActivityCustomerMenu.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPrevious:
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

    private void GetReportPage(int nRequestedPage) {
        if (!bPaged || nRequestedPage < 1 || nRequestedPage > m_nTotalPages)
            return;

        String strOnErrorAction = (m_nPageNo == 0) ? "close_dlg" : "continue_same_page";

        CResult result = CClientRptSaleOutstanding.SubmitGetSaleOutstandingReportPage(nRequestedPage, AppConstants.RECORDS_PER_PAGE_OF_REPORT, mTaskFragment.messenger);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleOutstanding::GetReportPage()", "Could not submit get Sale Outstanding report request\r\n");
            ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
            return;
        }
        ShowProgress();
    }
}
