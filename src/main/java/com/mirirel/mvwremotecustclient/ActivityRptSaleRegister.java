/*
 * Runs a paged report of sale bills for one date range, talking to the server through asynchronous
 * requests whose replies come back through onHandleMessage. Opening the screen sends a begin
 * request, and its reply gives the record count and total. The screen then fetches page 1, and
 * Previous and Next fetch the neighbouring pages through GetReportPage. The requested page number
 * is kept apart from the shown page number until a page reply has been parsed, so a failed fetch
 * leaves the current page in place. Confirming the back dialog sends an end request and returns to
 * the customer menu.
 */
package com.mirirel.mvwremotecustclient;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * The customer's sale bills in a date range, a page of 50 at a time, with their total. Tapping a
 * bill downloads that bill's file and shares it as ActivityCustomerMenu shares the columnar report.
 */
public class ActivityRptSaleRegister extends ActivityCustomBase implements View.OnClickListener {

    /**
     * Views looked up once in onCreate; the list and scroll view use the layout ids named for the
     * pending CN report.
     */
    TextView lblTitleFirmName, lblTitleDateRange, lblReportTitle, lblTotalAmt, lblCurrentPage;
    Button btnPrevious, btnNext;
    ListView lstSaleRegisterReportRecords;
    SaleRegisterReportDetailsListAdapter rptListAdapter;
    ScrollView scrollViewRptSaleRegister;

    /**
     * Tag used to look up the helper fragment whose messenger carries every request's reply back
     * to this screen.
     */
    private static final String TAG_TASK_FRAGMENT = "task_rpt_sale_register";

    /**
     * m_nPageNo is the page on screen, with 0 meaning none loaded yet. m_nRequestedPageNo is the
     * page asked for but not yet confirmed, and m_nTotalPages is derived from the record count.
     */
    int m_nPageNo = 0, m_nTotalPages, m_nRequestedPageNo;
    /**
     * Grand total of the whole report as sent in the begin reply, not a sum of the rows on the
     * current page.
     */
    double m_nTotalAmt;
    long m_nTotalRecords;
    ArrayList<CRptSaleRegisterDetails> reportArray;
    Calendar dtFromDate, dtToDate;

    /**
     * True only when onCreate ran without saved state, so onResume sends the begin request once
     * per fresh start and not after a recreation.
     */
    boolean m_bLoadingFirstTime = true;

    /**
     * Path of the last bill written for sharing, kept so onActivityResult can remove it.
     */
    File internalFile;

    /**
     * The calendars exist before onCreate so it can set them from the intent extras or the saved
     * state.
     */
    public ActivityRptSaleRegister() {
        super();
        dtFromDate = Calendar.getInstance();
        dtToDate = Calendar.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rpt_sale_register);

        // Reuses a helper fragment already added under the tag and adds a new one only when none
        // is found.
        FragmentManager fm = getFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        SetTitle();

        lblTitleFirmName = findViewById(R.id.lblTitleFirmName);
        lblTitleDateRange = findViewById(R.id.lblTitleDateRange);
        lblReportTitle = findViewById(R.id.lblReportTitle);
        lblTotalAmt = findViewById(R.id.lblTotalAmt);
        lblCurrentPage = findViewById(R.id.lblCurrentPage);
        lstSaleRegisterReportRecords = findViewById(R.id.lstPendingCNReport);
        scrollViewRptSaleRegister = findViewById(R.id.scrollViewRptPendingCN);

        btnPrevious = findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(this);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        CreateProgressBar();

        int nFromYear, nFromMonth, nFromDay, nToYear, nToMonth, nToDay;

        // A fresh start reads the range from the intent and clears the paging state; a recreation
        // restores the same keys that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            m_bLoadingFirstTime = true;

            Intent intent = getIntent();
            nFromYear = intent.getIntExtra("fromyear", 0);
            nFromMonth = intent.getIntExtra("frommonth", 0);
            nFromDay = intent.getIntExtra("fromday", 0);
            nToYear = intent.getIntExtra("toyear", 0);
            nToMonth = intent.getIntExtra("tomonth", 0);
            nToDay = intent.getIntExtra("today", 0);

            m_nPageNo = 0;
            m_nTotalPages = 0;
            m_nTotalAmt = 0;
            m_nTotalRecords = 0;
            reportArray = new ArrayList<>();
            m_nRequestedPageNo = 0;
        } else {
            m_bLoadingFirstTime = false;

            m_nPageNo = savedInstanceState.getInt("pageno", 0);
            m_nTotalPages = savedInstanceState.getInt("totalpages", 0);
            m_nTotalAmt = savedInstanceState.getDouble("totalamt", 0);
            m_nTotalRecords = savedInstanceState.getLong("totalrecords", 0);

            nFromYear = savedInstanceState.getInt("fromyear", 0);
            nFromMonth = savedInstanceState.getInt("frommonth", 0);
            nFromDay = savedInstanceState.getInt("fromday", 0);
            nToYear = savedInstanceState.getInt("toyear", 0);
            nToMonth = savedInstanceState.getInt("tomonth", 0);
            nToDay = savedInstanceState.getInt("today", 0);

            reportArray = savedInstanceState.getParcelableArrayList("report_array");

            m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);
        }
        // The month values are zero-based Calendar months, and the display below adds 1, so a
        // month extra of 0 shows as 1.
        dtFromDate.set(nFromYear, nFromMonth, nFromDay);
        dtToDate.set(nToYear, nToMonth, nToDay);

        String strFrom, strTo;

        // Built as day/month/year with no zero padding, so the fifth day of the first month shows
        // as 5/1 followed by the year.
        strFrom = dtFromDate.get(Calendar.DAY_OF_MONTH) + "/" + (dtFromDate.get(Calendar.MONTH) + 1) + "/" + dtFromDate.get(Calendar.YEAR);
        strTo = dtToDate.get(Calendar.DAY_OF_MONTH) + "/" + (dtToDate.get(Calendar.MONTH) + 1) + "/" + dtToDate.get(Calendar.YEAR);

        lblTitleDateRange.setText(String.format("%s-%s", strFrom, strTo));

        lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName));

        lblReportTitle.setText(String.format("%s %s", getString(R.string.sale_register_report_title), CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strAcName)));

        rptListAdapter = new SaleRegisterReportDetailsListAdapter(this, reportArray);
        lstSaleRegisterReportRecords.setAdapter(rptListAdapter);

        // The list's height is computed from its rows for a given width, so it is recomputed
        // whenever the list is laid out at a new width.
        lstSaleRegisterReportRecords.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a width change triggers a recompute, so layout passes that change just the
                // height or position leave the list alone.
                if ((right - left) != (oldRight - oldLeft))
                    CCommonFuncs.setListViewHeightBasedOnChildren(lstSaleRegisterReportRecords, (right - left), View.MeasureSpec.EXACTLY);
            }
        });

        // A tapped bill is asked for by its date and voucher id; the reply (35) carries its file.
        lstSaleRegisterReportRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The position maps straight into the adapter's current page, so the bill is
                // always from the page on screen.
                CRptSaleRegisterDetails details = rptListAdapter.getItem(i);
                CResult result = CClientRptSaleRegister.SubmitGetSaleVoucherEmailData(details.strDate, details.nVchId, mTaskFragment.messenger, true);
                if (result.nResult != 0) {
                    CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleRegister::onItemClick()", "Could not submit get sale voucher email data request\r\n");
                    ShowAlert("Error", result.strErrorMessage, "continue_same_page");
                    return;
                }
                ShowProgress();
            }
        });

        SetPrevAndNextButtons();
    }

    /**
     * Sets both buttons and both labels from m_nPageNo, m_nTotalPages and m_nTotalAmt, so it must
     * run after any of those change.
     */
    private void SetPrevAndNextButtons() {
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        // Page 0 means nothing is loaded yet, which disables Previous just as page 1 does.
        if (m_nPageNo == 1 || m_nPageNo == 0)
            btnPrevious.setEnabled(false);

        // With zero records both values are 0, so Next is disabled too, and the label below falls
        // back to "Page 1 of 1".
        if (m_nPageNo == m_nTotalPages)
            btnNext.setEnabled(false);

        lblTotalAmt.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalAmt, 2));

        if (m_nTotalPages > 0)
            lblCurrentPage.setText("Page " + m_nPageNo + " of " + m_nTotalPages);
        else
            lblCurrentPage.setText("Page 1 of 1");
    }

    @Override
    public void onResume() {
        super.onResume();

        HandleResume();

        // Only once: this screen resumes again when the share chooser of a bill returns.
        if (m_bLoadingFirstTime) {
            m_bLoadingFirstTime = false;
            CResult result = CClientRptSaleRegister.SubmitBeginSaleRegisterReportDetails(dtFromDate, dtToDate, mTaskFragment.messenger, true);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleRegister::onResume()", "Could not submit begin sale register report request\r\n");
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
        savedInstanceState.putInt("pageno", m_nPageNo);
        savedInstanceState.putInt("totalpages", m_nTotalPages);
        savedInstanceState.putDouble("totalamt", m_nTotalAmt);
        savedInstanceState.putLong("totalrecords", m_nTotalRecords);

        savedInstanceState.putInt("fromyear", dtFromDate.get(Calendar.YEAR));
        savedInstanceState.putInt("frommonth", dtFromDate.get(Calendar.MONTH));
        savedInstanceState.putInt("fromday", dtFromDate.get(Calendar.DAY_OF_MONTH));

        savedInstanceState.putInt("toyear", dtToDate.get(Calendar.YEAR));
        savedInstanceState.putInt("tomonth", dtToDate.get(Calendar.MONTH));
        savedInstanceState.putInt("today", dtToDate.get(Calendar.DAY_OF_MONTH));

        savedInstanceState.putParcelableArrayList("report_array", reportArray);

        savedInstanceState.putInt("requested_page_no", m_nRequestedPageNo);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns false for any message other than a request reply, leaving it to other handlers.
     * Every reply, of any command, is dispatched by the command code in arg1.
     */
    @Override
    public boolean onHandleMessage(Message msg, Context ctx) {
        int uCmd = msg.arg1;
        int msgId = msg.what;

        if (msgId != CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE)
            return false;

        // One progress indicator is shown per request, so it is hidden before the reply is
        // examined, whether that reply succeeds or fails.
        HideProgress();

        switch (uCmd) {
            case CAppRequests.REQ_BEGIN_SALE_REGISTER_REPORT:
                OnBeginSaleRegisterReportDetailsResponse(msg);
                break;

            case CAppRequests.REQ_GET_SALE_REGISTER_REPORT_PAGE_RECORDS:
                OnGetSaleRegisterPageReportResponse(msg);
                break;

            case CAppRequests.REQ_END_SALE_REGISTER_REPORT:
                finish();
                break;

            case CAppRequests.REQ_GET_SALE_VOUCHER_EMAIL_DATA:
                OnGetSaleVoucherEmailDataResponse(msg);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Each reply is checked in three steps: the transport result, then the JSON status, then the
     * report-specific parse. Any failure alerts with close_dlg, because no page exists yet to stay
     * on.
     */
    private void OnBeginSaleRegisterReportDetailsResponse(Message msgFromServer) {
        CResult result = new CResult();

        Bundle dataBundle = msgFromServer.getData();

        try {
            CMLCommon.ParseResult(dataBundle, result);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "OnBeginSaleRegisterReportDetailsResponse", "Failed to get report details\r\n");
                ShowAlert("Error", result.strErrorMessage, "close_dlg");
                return;
            }

            String strResponse = dataBundle.getString("response_data");

            JSONObject statusJSONObj = new JSONObject(strResponse);

            if (!CMLCommon.IsStatusSuccess(statusJSONObj, result)) {
                CLogger.LogError("MVWRemoteCustConnect", "OnBeginSaleRegisterReportDetailsResponse", "Failed to get report details\r\n");
                ShowAlert("Error", result.strErrorMessage, "close_dlg");
                return;
            }

            // ret1 carries the record count and ret3 the total amount of the whole report.
            result = CClientRptSaleRegister.ParseBeginSaleRegisterReportFromResponse(strResponse);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleRegister::OnBeginSaleRegisterReportDetailsResponse()", "Failed to parse Begin Sale Register Report details \r\n");
                ShowAlert("Error", result.strErrorMessage, "close_dlg");
                return;
            }
            m_nTotalRecords = result.ret1;
            // The cast to double keeps the division from truncating; 120 records at 50 per page
            // give ceil(2.4) = 3 pages, and 0 records give 0 pages.
            m_nTotalPages = (int) Math.ceil((double) m_nTotalRecords / AppConstants.RECORDS_PER_PAGE_OF_REPORT);
            m_nTotalAmt = result.ret3;

            // m_nPageNo is still 0 here on a fresh start, so this asks for page 1. With 0 pages,
            // GetReportPage returns without sending, leaving an empty list and no progress shown.
            m_nRequestedPageNo = m_nPageNo + 1;
            GetReportPage(m_nRequestedPageNo);

        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "OnBeginSaleRegisterReportDetailsResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", "close_dlg");
        }
    }

    private void OnGetSaleRegisterPageReportResponse(Message msgFromServer) {
        CResult result = new CResult();

        Bundle dataBundle = msgFromServer.getData();

        // A failure before any page has loaded uses close_dlg; once a page is shown, the alert
        // uses continue_same_page instead.
        String strOnErrorAction = "continue_same_page";
        if (m_nPageNo == 0)
            strOnErrorAction = "close_dlg";

        try {
            CMLCommon.ParseResult(dataBundle, result);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "OnGetSaleRegisterPageReportResponse", "Failed to get report details\r\n");
                ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
                return;
            }

            String strResponse = dataBundle.getString("response_data");

            JSONObject statusJSONObj = new JSONObject(strResponse);

            if (!CMLCommon.IsStatusSuccess(statusJSONObj, result)) {
                CLogger.LogError("MVWRemoteCustConnect", "OnGetSaleRegisterPageReportResponse", "Failed to get report details\r\n");
                ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
                return;
            }

            // Rows are parsed into a separate list, so a failed parse leaves both reportArray and
            // the adapter's list unchanged.
            ArrayList<CRptSaleRegisterDetails> tmpReportArray = new ArrayList<CRptSaleRegisterDetails>();

            result = CClientRptSaleRegister.ParseSaleRegisterReportDetailsFromResponse(strResponse, tmpReportArray);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "OnGetSaleRegisterPageReportResponse", "Failed to parse report details\r\n");
                ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
                return;
            }

            // Keeps reportArray and the adapter pointing at the same list, since reportArray is
            // what onSaveInstanceState stores.
            reportArray = tmpReportArray;

            rptListAdapter.list = tmpReportArray;

            // The height is set from the new rows at the list's current width before the adapter
            // is notified of the change.
            CCommonFuncs.setListViewHeightBasedOnChildren(lstSaleRegisterReportRecords, lstSaleRegisterReportRecords.getWidth(), View.MeasureSpec.EXACTLY);
            rptListAdapter.notifyDataSetChanged();

            // The page number is committed only here, after a successful parse; the buttons and
            // label are then refreshed from it.
            m_nPageNo = m_nRequestedPageNo;

            SetPrevAndNextButtons();

            // Posted to run after the list has been laid out with the new rows, then scrolls the
            // outer view back to the top.
            lstSaleRegisterReportRecords.post(new Runnable() {
                public void run() {
                    scrollViewRptSaleRegister.smoothScrollTo(0, 0);
                }
            });

        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "OnGetSaleRegisterPageReportResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting report details", strOnErrorAction);
        }
    }

    /**
     * Writes the bill's file from the reply and shares it; the file is deleted when the chooser
     * returns (REQUEST_SHARE_SALE_BILL).
     */
    private void OnGetSaleVoucherEmailDataResponse(Message msgFromServer) {
        CResult result = new CResult();

        Bundle dataBundle = msgFromServer.getData();

        try {
            CMLCommon.ParseResult(dataBundle, result);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "OnGetSaleVoucherEmailDataResponse", "Failed to get sale bill\r\n");
                ShowAlert("Error", result.strErrorMessage, "continue_same_page");
                return;
            }

            JSONObject jsonResponse = new JSONObject(dataBundle.getString("response_data"));

            if (!CMLCommon.IsStatusSuccess(jsonResponse, result)) {
                CLogger.LogError("MVWRemoteCustConnect", "OnGetSaleVoucherEmailDataResponse", "Failed to get sale bill\r\n");
                ShowAlert("Error", result.strErrorMessage, "continue_same_page");
                return;
            }

            if (createSaleBillFile(jsonResponse.getString(AppConstants.KEY_FILE_NAME), jsonResponse.getString(AppConstants.KEY_FILE_DATA)))
                shareFile();

        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "OnGetSaleVoucherEmailDataResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while download and share sale bill", "continue_same_page");
        }
    }

    /**
     * Returns true only when the bytes reach disk. Both failure paths share a single alert and
     * return false, so the caller shares only on success.
     */
    private boolean createSaleBillFile(String strFileName, String base64FileData) {
        // Malformed Base64 throws here, outside the loop, and is caught by the caller's catch
        // block rather than by the alert below.
        byte[] data = Base64.decode(base64FileData, Base64.DEFAULT);
        File dirToShare = new File(getFilesDir(), "shareSaleBill");
        // Set before writing, so it names this bill's path even when the write fails.
        internalFile = new File(dirToShare, strFileName);

        // A loop that runs once, so that break jumps to the shared failure path and return true
        // skips it.
        do {
            if (!dirToShare.exists() && !dirToShare.mkdirs()) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleRegister::createSaleBillFile", "Directory not created\r\n");
                break;
            }
            try {
                // Opening the stream truncates any earlier file of the same name, and the
                // try-with-resources block closes it even if write throws.
                try (FileOutputStream outputStream = new FileOutputStream(internalFile)) {
                    outputStream.write(data);
                }
            } catch (IOException e) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleRegister::createSaleBillFile", "Exception occurred. %s\r\n", e.getMessage());
                break;
            }
            return true;
        } while (false);

        ShowAlert("Error", "Could not save the sale bill file", "continue_same_page");
        return false;
    }

    /**
     * Shares the file at internalFile through a FileProvider content URI, so createSaleBillFile
     * must have succeeded first.
     */
    private void shareFile() {
        Uri fileURI = FileProvider.getUriForFile(getApplicationContext(), AppConstants.AUTHORITY, internalFile);

        CMasterSystem masterSystem = new CMasterSystem(this);
        // The recipient is the email from the system record when GetSystemRecord returns true, and
        // an empty string otherwise.
        String emailId = masterSystem.GetSystemRecord() ? masterSystem.m_strEmail : "";

        String message = "Dear Sir/Madam,\n" +
                "Copy of sale bill has been attached herewith.\n\n" +
                "Thanks,\n" +
                "From " + CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Notification: Sale bill has been generated for you at our end");

        // The MIME type is the one the content resolver reports for the provider URI, which
        // follows from the file name.
        emailIntent.setType(getContentResolver().getType(fileURI));
        emailIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
        // Started for a result so that onActivityResult sees REQUEST_SHARE_SALE_BILL when the
        // chooser closes.
        startActivityForResult(Intent.createChooser(emailIntent, AppConstants.strReportNames[AppConstants.REPORT_TYPE_SALE_REGISTER]), AppConstants.REQUEST_SHARE_SALE_BILL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The shared bill's file is no longer needed, whatever the chooser returns.
        if (requestCode == AppConstants.REQUEST_SHARE_SALE_BILL && internalFile != null && internalFile.exists())
            internalFile.delete();
    }

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    /**
     * Back never closes the screen directly; it only opens a confirm dialog tagged
     * CloseRptSaleRegisterFragment.
     */
    @Override
    protected void TakeOnBackPressedAction() {
        ShowYesNoDialog("Confirm !!", "Do you want to close this report?", "CloseRptSaleRegisterFragment");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The tag is matched ignoring case, and any other dialog's positive click is ignored.
        if (dialog.getTag().equalsIgnoreCase("CloseRptSaleRegisterFragment")) {
            CallEndSaleRegisterReport();

            // The screen opens the menu and finishes right after submitting the end request,
            // without waiting for its reply, which also calls finish when it arrives.
            Intent intent = new Intent(getApplicationContext(), ActivityCustomerMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends the end request through the helper fragment. A submit failure alerts with close_dlg;
     * otherwise the buttons are refreshed and progress is shown until the reply arrives.
     */
    private void CallEndSaleRegisterReport() {
        CResult result = CClientRptSaleRegister.SubmitEndSaleRegisterReport(mTaskFragment.messenger, true);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleRegister::CallEndSaleRegisterReport()", "Could not submit end sale register report request\r\n");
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
                // Only the requested number changes here; m_nPageNo stays put until the page reply
                // parses, and GetReportPage drops numbers outside the valid range.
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
     * Sends one page request for nRequestedPage, asking for RECORDS_PER_PAGE_OF_REPORT rows. The
     * reply is handled by OnGetSaleRegisterPageReportResponse.
     */
    private void GetReportPage(int nRequestedPage) {

        // Valid pages run from 1 to m_nTotalPages. Out-of-range numbers, such as page 1 of an
        // empty report or page 0 from Previous, return silently with no progress shown.
        if (nRequestedPage < 1 || nRequestedPage > m_nTotalPages)
            return;

        // The same rule as in the page reply handler: close_dlg before the first page has loaded,
        // continue_same_page after.
        String strOnErrorAction = "continue_same_page";
        if (m_nPageNo == 0)
            strOnErrorAction = "close_dlg";

        CResult result = CClientRptSaleRegister.SubmitGetSaleRegisterReportPage(nRequestedPage, mTaskFragment.messenger, true, AppConstants.RECORDS_PER_PAGE_OF_REPORT);

        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityRptSaleRegister::GetReportPage()", "Could not submit get Sale Register report request\r\n");
            ShowAlert("Error", result.strErrorMessage, strOnErrorAction);
            return;
        }
        ShowProgress();
    }
}
