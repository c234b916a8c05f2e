package com.mirirel.mvwremotecustclient;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Batch-wise product rate report, after ActivityRptPendingCN: the batches of the product in the intent (extras
 * product_id, batch_code, request_id) with expiry, MRP and sale rate, paged. Opened by ActivityVchCNProformaQty to
 * pick a batch: a row picked returns mrp, batch_code and expiry; Back returns nothing. Either way it returns to its
 * caller after ending the report (request 45).
 */
public class ActivityRptRateMaster extends ActivityCustomBase implements View.OnClickListener {

    TextView lblTitleFirmName, lblReportTitle, lblSubTitle, lblDateRange, lblCurrentPage;
    Button btnPrevious, btnNext;
    ListView lstRateMasterReportRecords;
    RateMasterReportDetailsListAdapter rptListAdapter;
    ScrollView scrollViewRptRateMaster;

    private static final String TAG_TASK_FRAGMENT = "task_rpt_rate_master";

    int m_nPageNo = 0, m_nTotalPages, m_nRequestedPageNo;
    long m_nTotalRecords;
    int nProductId, nRequestId;
    String strBatchCode, strDateRange, strSubTitle;
    ArrayList<CRptRateMasterDetails> reportArray;

    boolean m_bLoadingFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rpt_rate_master);

        FragmentManager fm = getFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        SetTitle();

        lblTitleFirmName = findViewById(R.id.lblTitleFirmName);
        lblReportTitle = findViewById(R.id.lblReportTitle);
        lblSubTitle = findViewById(R.id.lblSubTitle);
        lblDateRange = findViewById(R.id.lblDateRange);
        lblCurrentPage = findViewById(R.id.lblCurrentPage);
        lstRateMasterReportRecords = findViewById(R.id.lstPendingCNReport);
        scrollViewRptRateMaster = findViewById(R.id.scrollViewRptPendingCN);

        btnPrevious = findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(this);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        CreateProgressBar();

        // The inputs come from the launching intent on a fresh start and from the saved state after a restore.
        Bundle inputs = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        m_bLoadingFirstTime = savedInstanceState == null;
        nProductId = inputs.getInt("product_id", 0);
        strBatchCode = inputs.getString("batch_code", "");
        nRequestId = inputs.getInt("request_id", 0);
        m_nPageNo = inputs.getInt("pageno", 0);
        m_nTotalPages = inputs.getInt("totalpages", 0);
        m_nTotalRecords = inputs.getLong("totalrecords", 0);
        m_nRequestedPageNo = inputs.getInt("requested_page_no", 0);
        strDateRange = inputs.getString("date_range", "");
        strSubTitle = inputs.getString("sub_title", "");
        reportArray = savedInstanceState == null ? new ArrayList<CRptRateMasterDetails>() : savedInstanceState.<CRptRateMasterDetails>getParcelableArrayList("report_array");

        lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName));
        lblReportTitle.setText(AppConstants.strReportNames[7]);
        lblSubTitle.setText(strSubTitle);
        lblDateRange.setText(strDateRange);

        rptListAdapter = new RateMasterReportDetailsListAdapter(this, reportArray);
        lstRateMasterReportRecords.setAdapter(rptListAdapter);
        lstRateMasterReportRecords.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if ((right - left) != (oldRight - oldLeft))
                    CCommonFuncs.setListViewHeightBasedOnChildren(lstRateMasterReportRecords, (right - left), View.MeasureSpec.EXACTLY);
            }
        });
        lstRateMasterReportRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a caller picking a batch gets a row back.
                if (nRequestId != AppConstants.REQUEST_SHOW_RATE_MASTER_REPORT)
                    return;
                CRptRateMasterDetails row = rptListAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("mrp", row.nMrp);
                intent.putExtra("batch_code", row.strBatchCode);
                intent.putExtra("expiry", row.strExpDate);
                CloseReport(RESULT_OK, intent);
            }
        });

        SetPrevAndNextButtons();
    }

    private void SetPrevAndNextButtons() {
        btnPrevious.setEnabled(m_nPageNo > 1);
        btnNext.setEnabled(m_nPageNo != m_nTotalPages);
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
            m_bLoadingFirstTime = false;
            CResult result = CClientRptRateMaster.SubmitBeginRateMasterReportDetails(nProductId, strBatchCode, mTaskFragment.messenger, true);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityRptRateMaster::onResume()", "Could not submit begin rate master report request\r\n");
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
        savedInstanceState.putInt("product_id", nProductId);
        savedInstanceState.putString("batch_code", strBatchCode);
        savedInstanceState.putInt("request_id", nRequestId);
        savedInstanceState.putInt("pageno", m_nPageNo);
        savedInstanceState.putInt("totalpages", m_nTotalPages);
        savedInstanceState.putLong("totalrecords", m_nTotalRecords);
        savedInstanceState.putInt("requested_page_no", m_nRequestedPageNo);
        savedInstanceState.putString("date_range", strDateRange);
        savedInstanceState.putString("sub_title", strSubTitle);
        savedInstanceState.putParcelableArrayList("report_array", reportArray);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onHandleMessage(Message msg, Context ctx) {
        if (msg.what != CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE)
            return false;
        HideProgress();
        switch (msg.arg1) {
            case CAppRequests.REQ_BEGIN_RATE_MASTER_REPORT:
                OnBeginRateMasterReportDetailsResponse(msg);
                break;

            case CAppRequests.REQ_GET_RATE_MASTER_REPORT_PAGE_RECORDS:
                OnGetRateMasterPageReportResponse(msg);
                break;

            // Reply to the end-report request sent from CloseReport.
            case CAppRequests.REQ_END_RATE_MASTER_REPORT:
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    private void OnBeginRateMasterReportDetailsResponse(Message msgFromServer) {
        CResult result = new CResult();
        try {
            do {
                JSONObject statusJSONObj = ActivitySaleOrder.SuccessResponse(msgFromServer, result);
                if (statusJSONObj == null)
                    break;
                // ret1 carries the record count, ret10 the subtitle and obj the date range.
                result = CClientRptRateMaster.ParseBeginRateMasterReportFromResponse(statusJSONObj.toString());
                if (result.nResult != 0)
                    break;
                m_nTotalRecords = result.ret1;
                m_nTotalPages = (int) Math.ceil((double) m_nTotalRecords / AppConstants.RECORDS_PER_PAGE_OF_REPORT);
                strSubTitle = result.ret10;
                strDateRange = (String) result.obj;
                lblSubTitle.setText(strSubTitle);
                lblDateRange.setText(strDateRange);
                m_nRequestedPageNo = m_nPageNo + 1;
                GetReportPage(m_nRequestedPageNo);
                return;
            } while (false);
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptRateMaster::OnBeginRateMasterReportDetailsResponse()", "Failed to get report details\r\n");
            ShowAlert("Error", result.strErrorMessage, "close_dlg");
        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "OnBeginRateMasterReportDetailsResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", "close_dlg");
        }
    }

    private void OnGetRateMasterPageReportResponse(Message msgFromServer) {
        CResult result = new CResult();
        String strOnErrorAction = m_nPageNo == 0 ? "close_dlg" : "continue_same_page";
        try {
            do {
                JSONObject statusJSONObj = ActivitySaleOrder.SuccessResponse(msgFromServer, result);
                if (statusJSONObj == null)
                    break;
                ArrayList<CRptRateMasterDetails> tmpReportArray = new ArrayList<CRptRateMasterDetails>();
                result = CClientRptRateMaster.ParseRateMasterReportDetailsFromResponse(statusJSONObj.toString(), tmpReportArray);
                if (result.nResult != 0)
                    break;
                reportArray = tmpReportArray;
                rptListAdapter.list = tmpReportArray;
                CCommonFuncs.setListViewHeightBasedOnChildren(lstRateMasterReportRecords, lstRateMasterReportRecords.getWidth(), View.MeasureSpec.EXACTLY);
                rptListAdapter.notifyDataSetChanged();
                m_nPageNo = m_nRequestedPageNo;
                SetPrevAndNextButtons();
                lstRateMasterReportRecords.post(new Runnable() {
                    public void run() {
                        scrollViewRptRateMaster.smoothScrollTo(0, 0);
                    }
                });
                return;
            } while (false);
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptRateMaster::OnGetRateMasterPageReportResponse()", "Failed to get report details\r\n");
            ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "OnGetRateMasterPageReportResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", strOnErrorAction);
        }
    }

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        CloseReport(RESULT_CANCELED, null);
    }

    /** An error before any page was shown leaves nothing to pick from, so the report closes as on Back. */
    @Override
    public void onDialogOkClick(DialogFragment dialog) {
        if ("close_dlg".equals(dialog.getTag()))
            CloseReport(RESULT_CANCELED, null);
    }

    /** Sets the result for the caller, ends the report (request 45) and finishes on its reply, or at once if it cannot be sent. */
    private void CloseReport(int nResultCode, Intent intent) {
        setResult(nResultCode, intent);
        CResult result = CClientRptRateMaster.SubmitEndRateMasterReport(mTaskFragment.messenger, true);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptRateMaster::CloseReport()", "Could not submit end rate master report request\r\n");
            finish();
            return;
        }
        ShowProgress();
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
        if (nRequestedPage < 1 || nRequestedPage > m_nTotalPages)
            return;
        CResult result = CClientRptRateMaster.SubmitGetRateMasterReportPage(nRequestedPage, mTaskFragment.messenger, true, AppConstants.RECORDS_PER_PAGE_OF_REPORT);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptRateMaster::GetReportPage()", "Could not submit get rate master report page request\r\n");
            ShowAlert("Error", result.strErrorMessage, m_nPageNo == 0 ? "close_dlg" : "continue_same_page");
            return;
        }
        ShowProgress();
    }
}
