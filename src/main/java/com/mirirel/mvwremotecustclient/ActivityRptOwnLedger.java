/*
 * Shows one account's ledger report for a date range, one server-side page at a time, with
 * opening, total and closing balances. A fresh launch reads the dates from the intent. The first
 * onResume then submits a begin request through the task fragment's messenger. Replies arrive in
 * onHandleMessage: the begin reply stores the record count and balances and asks for page 1, and
 * each page reply replaces the list rows and updates the buttons and labels. Closing from the
 * back-press dialog submits an end request and returns to the customer menu, and page, totals,
 * dates and rows are saved so a recreated activity redraws without asking again.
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

public class ActivityRptOwnLedger extends ActivityCustomBase
		implements View.OnClickListener
{

	private final static String TAG_TASK_FRAGMENT = "task_rpt_own_ledger";

	/**
	 * Number of the page now on screen, counted from 1; 0 means no page has loaded yet, which also
	 * decides whether errors close the report or keep the current page.
	 */
	int m_nPageNo = 0;
	int m_nTotalPages;
	long m_nTotalRecords;
    boolean m_bLoadingFirstTime = true;
    double m_nOPBalDebit;
    double m_nOPBalCredit;
    double m_nTotalsDebit;
    double m_nTotalsCredit;
    double m_nClBalDebit;
    double m_nClBalCredit;
    double m_nClBalAfterDeductNonDepoChqs;
    String strClBalAfterDeductNonDepoChqsCrDr;

	Calendar dtFromDate = Calendar.getInstance();
	Calendar dtToDate = Calendar.getInstance();

	ArrayList<CRptOwnLedgerDetails> reportArray;

	// UI Components
	OwnLedgerReportDetailsListAdapter rptListAdapter;
	Button btnPrevious;
	Button btnNext;
	TextView lblTitleFirmName;
	TextView lblTitleDateRange;
	TextView lblReportTitle;
	TextView lblCurrentPage;
	TextView lblOPBalDebit;
	TextView lblOPBalCredit;
	TextView lblTotalsDebit;
	TextView lblTotalsCredit;
	TextView lblClBalDebit;
	TextView lblClBalCredit;
	TextView lblClBalAfterDeductNonDepoChqs;
	TextView lblClBalAfterDeductNonDepoChqsCrDr;
	ScrollView scrollViewRptOwnLedger;
	ListView lstOwnLedgerReportRecords;

	/**
	 * Page asked for but not yet received; it is kept apart from m_nPageNo so a failed request
	 * leaves the shown page unchanged, and it is saved in the bundle so a reply arriving after
	 * recreation still commits the right page.
	 */
	int m_nRequestedPageNo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rpt_own_ledger);

		FragmentManager fm = getFragmentManager();
		mTaskFragment = (MainActivityFragment)fm.findFragmentByTag(TAG_TASK_FRAGMENT);

		// An existing fragment found under the tag is reused instead of adding a second one; its
		// messenger is what every request below is handed so replies come back to onHandleMessage.
		if(mTaskFragment == null)
		{
			mTaskFragment = new MainActivityFragment();
			fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
		}

		SetTitle();

		lblTitleFirmName = (TextView)findViewById(R.id.lblTitleFirmName);
		lblTitleDateRange = (TextView)findViewById(R.id.lblTitleDateRange);
		lblReportTitle = (TextView)findViewById(R.id.lblReportTitle);
		lblCurrentPage = (TextView)findViewById(R.id.lblCurrentPage);
		lblOPBalDebit = (TextView)findViewById(R.id.lblOPBalDebit);
		lblOPBalCredit = (TextView)findViewById(R.id.lblOPBalCredit);
		lblTotalsDebit = (TextView)findViewById(R.id.lblTotalsDebit);
		lblTotalsCredit = (TextView)findViewById(R.id.lblTotalsCredit);
		lblClBalDebit = (TextView)findViewById(R.id.lblClBalDebit);
		lblClBalCredit = (TextView)findViewById(R.id.lblClBalCredit);
		lblClBalAfterDeductNonDepoChqs =
				(TextView)findViewById(R.id.lblClBalAfterDeductNonDepoChqs);
		lblClBalAfterDeductNonDepoChqsCrDr =
				(TextView)findViewById(R.id.lblClBalAfterDeductNonDepoChqsCrDr);
		lstOwnLedgerReportRecords = (ListView)findViewById(R.id.lstOwnLedgerReport);
		scrollViewRptOwnLedger = (ScrollView)findViewById(R.id.scrollViewRptOwnLedger);

		btnPrevious = (Button)findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(this);

		btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);

		CreateProgressBar();

		int fromYear;
		int fromMonth;
		int fromDay;
		int toYear;
		int toMonth;
		int toDay;

		if(savedInstanceState == null)
		{
            // Only a fresh launch starts the report from onResume; a restored instance keeps the
            // rows and totals saved before.
            m_bLoadingFirstTime = true;

			Intent intent = getIntent();
			// Months are stored 0-based, as Calendar.set expects, and onSaveInstanceState writes
			// them back the same way, so both branches feed Calendar.set alike.
			fromYear = intent.getIntExtra("fromyear", 0);
			fromMonth = intent.getIntExtra("frommonth", 0);
			fromDay = intent.getIntExtra("fromday", 0);
			toYear = intent.getIntExtra("toyear", 0);
			toMonth = intent.getIntExtra("tomonth", 0);
			toDay = intent.getIntExtra("today", 0);

			m_nPageNo = 0;
			m_nTotalPages = 0;
			m_nTotalRecords = 0L;
            m_nOPBalDebit = 0;
            m_nOPBalCredit = 0;
            m_nTotalsDebit = 0;
            m_nTotalsCredit = 0;
            m_nClBalDebit = 0;
            m_nClBalCredit = 0;
            m_nClBalAfterDeductNonDepoChqs = 0;
            strClBalAfterDeductNonDepoChqsCrDr = "";
			reportArray = new ArrayList<>();
			m_nRequestedPageNo = 0;
		}
		else
		{
            m_bLoadingFirstTime = false;

            m_nPageNo = savedInstanceState.getInt("pageno", 0);
			m_nTotalPages = savedInstanceState.getInt("totalpages", 0);
			m_nTotalRecords = savedInstanceState.getLong("totalrecords", 0);
            m_nOPBalDebit = savedInstanceState.getDouble("opbaldebit", 0.0f);
            m_nOPBalCredit = savedInstanceState.getDouble("opbalcredit", 0.0f);
            m_nTotalsDebit = savedInstanceState.getDouble("totalsdebit", 0.0f);
            m_nTotalsCredit = savedInstanceState.getDouble("totalscredit", 0.0f);
            m_nClBalDebit = savedInstanceState.getDouble("clbaldebit", 0.0f);
            m_nClBalCredit = savedInstanceState.getDouble("clbalcredit", 0.0f);
            m_nClBalAfterDeductNonDepoChqs = savedInstanceState
                    .getDouble("clbalafterdeductnondepochqs", 0.0f);
            strClBalAfterDeductNonDepoChqsCrDr = savedInstanceState
                    .getString("clbalafterdeductnondepochqscrdr");

			fromYear = savedInstanceState.getInt("fromyear", 0);
			fromMonth = savedInstanceState.getInt("frommonth", 0);
			fromDay = savedInstanceState.getInt("fromday", 0);
			toYear = savedInstanceState.getInt("toyear", 0);
			toMonth = savedInstanceState.getInt("tomonth", 0);
			toDay = savedInstanceState.getInt("today", 0);

			// The restored page rows come from onSaveInstanceState, so no page request is needed
			// to redraw after recreation.
			reportArray = savedInstanceState.getParcelableArrayList("report_array");

			m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);
		}

		dtFromDate.set(fromYear, fromMonth, fromDay);
		dtToDate.set(toYear, toMonth, toDay);

		String strDateFrom, strDateTo;
		// Calendar months count from 0, hence the +1: day 5, month index 2 prints as 5/3 followed
		// by the year.
		strDateFrom = String
				.format("%s/%s/%s", dtFromDate.get(Calendar.DATE),
						(dtFromDate.get(Calendar.MONTH) + 1),
						dtFromDate.get(Calendar.YEAR));
		strDateTo = String
				.format("%s/%s/%s", dtToDate.get(Calendar.DATE),
						(dtToDate.get(Calendar.MONTH) + 1),
						dtToDate.get(Calendar.YEAR));

		lblTitleDateRange.setText(String.format("%s-%s", strDateFrom, strDateTo));
		lblTitleFirmName
				.setText(
						CCommonFuncs
								.trimRight(CClientApp
										.GetInstance().commonConfig.strFirmName));

		lblReportTitle.setText(String.format("%s %s",
				getString(R.string.own_ledger_report_title),
				CCommonFuncs.trimRight(CClientApp
						.GetInstance().commonConfig.strAcName)));

		rptListAdapter =
				new OwnLedgerReportDetailsListAdapter(this, reportArray);
		lstOwnLedgerReportRecords.setAdapter(rptListAdapter);

		// The list sits inside a ScrollView, so its height is recomputed from its children; this
		// is redone only when the width changes, because the row heights measured depend on that
		// width.
		lstOwnLedgerReportRecords.addOnLayoutChangeListener(
				new View.OnLayoutChangeListener()
				{
					@Override
					public void onLayoutChange(View v,
											   int left,
											   int top,
											   int right,
											   int bottom,
											   int oldLeft,
											   int oldTop,
											   int oldRight,
											   int oldBottom)
					{
						int width = right - left;
						if(oldRight - oldLeft != width)
						{
							CCommonFuncs
									.setListViewHeightBasedOnChildren(lstOwnLedgerReportRecords,
											width, View.MeasureSpec.EXACTLY
									);
						}
					}
				}
		);

		// Draws the buttons, balances and page label from whatever state was loaded or restored
		// above.
		SetPrevAndNextButtons();
	}

	/**
	 * Sets button states and refills every balance label and the page label from the fields, so it
	 * must run after any change to them.
	 */
	private void SetPrevAndNextButtons()
	{
		btnPrevious.setEnabled(true);
		btnNext.setEnabled(true);

		// Previous is off on the first page and before any page loads; Next is off on the last
		// page. Page 1 of 3 leaves only Next on, page 3 of 3 only Previous, and 0 of 0 leaves both
		// off.
		if(m_nPageNo == 1 || m_nPageNo == 0)
		{
			btnPrevious.setEnabled(false);
		}

		if(m_nPageNo == m_nTotalPages)
		{
			btnNext.setEnabled(false);
		}

        lblOPBalDebit.setText(
                CCommonFuncs.GetFormattedNumberString(m_nOPBalDebit, 2)
        );
        lblOPBalCredit.setText(
                CCommonFuncs.GetFormattedNumberString(m_nOPBalCredit, 2)
        );

        lblTotalsDebit.setText(
                CCommonFuncs.GetFormattedNumberString(m_nTotalsDebit, 2)
        );
        lblTotalsCredit.setText(
                CCommonFuncs.GetFormattedNumberString(m_nTotalsCredit, 2)
        );

        lblClBalDebit.setText(
                CCommonFuncs.GetFormattedNumberString(m_nClBalDebit, 2)
        );
        lblClBalCredit.setText(
                CCommonFuncs.GetFormattedNumberString(m_nClBalCredit, 2)
        );

        lblClBalAfterDeductNonDepoChqs.setText(
                CCommonFuncs.GetFormattedNumberString(m_nClBalAfterDeductNonDepoChqs, 2)
        );
        lblClBalAfterDeductNonDepoChqsCrDr.setText(strClBalAfterDeductNonDepoChqsCrDr);

		// With no pages (zero records or nothing loaded yet) the label still reads as a single
		// page rather than "Page 0 of 0".
		if(m_nTotalPages > 0)
		{
			lblCurrentPage.setText("Page " + m_nPageNo + " of " + m_nTotalPages);
		}
		else
		{
			lblCurrentPage.setText("Page 1 of 1");
		}
	}

	public void onResume()
	{
		super.onResume();

		HandleResume();

		// The flag is cleared before submitting so later resumes, such as returning from a dialog,
		// do not start the report again.
		if (m_bLoadingFirstTime) {
			m_bLoadingFirstTime = false;

			CResult cResult = CClientRptOwnLedger.SubmitBeginOwnLedgerReportDetails
					(
							dtFromDate,
							dtToDate,
							mTaskFragment.messenger,
							true
					);
			if (cResult.nResult != 0) {
				CLogger.LogError(
						"MVWRemoteCustConnect",
						"ActivityRptOwnLedger::onResume()",
						"Could not submit begin/get Own Ledger report request\r\n"
				);

				// The begin request could not be submitted, so the alert is given the close_dlg
				// action; otherwise the progress indicator stays up until onHandleMessage hides
				// it.
				ShowAlert("Error", cResult.strErrorMessage, "close_dlg");
			} else {
				ShowProgress();
			}
		}
	}

	public void onPause()
	{
		super.onPause();

		HandlePause();
	}

	/**
	 * Dates are saved as separate Calendar fields, with the month kept 0-based to match how
	 * onCreate reads them back.
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("pageno", m_nPageNo);
		outState.putInt("totalpages", m_nTotalPages);
		outState.putLong("totalrecords", m_nTotalRecords);
		outState.putDouble("opbaldebit", m_nOPBalDebit);
		outState.putDouble("opbalcredit", m_nOPBalCredit);
		outState.putDouble("totalsdebit", m_nTotalsDebit);
		outState.putDouble("totalscredit", m_nTotalsCredit);
		outState.putDouble("clbaldebit", m_nClBalDebit);
		outState.putDouble("clbalcredit", m_nClBalCredit);
		outState.putDouble(
				"clbalafterdeductnondepochqs",
				m_nClBalAfterDeductNonDepoChqs
		);
		outState.putString(
				"clbalafterdeductnondepochqscrdr",
				strClBalAfterDeductNonDepoChqsCrDr
		);
		outState.putInt("fromyear", dtFromDate.get(Calendar.YEAR));
		outState.putInt("frommonth", dtFromDate.get(Calendar.MONTH));
		outState.putInt("fromday", dtFromDate.get(Calendar.DATE));
		outState.putInt("toyear", dtToDate.get(Calendar.YEAR));
		outState.putInt("tomonth", dtToDate.get(Calendar.MONTH));
		outState.putInt("today", dtToDate.get(Calendar.DATE));
		outState.putParcelableArrayList("report_array", reportArray);
		outState.putInt("requested_page_no", m_nRequestedPageNo);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns true for every send-and-read reply, even one whose request id matches no case below,
	 * and false for other message kinds.
	 */
	public boolean onHandleMessage(Message msg, Context context)
	{
		int nMsgId;

		nMsgId = msg.arg1;

		// Only response messages (102) are handled here
		if(msg.what != CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE)
		{
			return false;
		}

		// The indicator is hidden before dispatch because each handler either shows an alert or
		// submits a follow-up request that shows it again.
		HideProgress();

		switch(nMsgId)
		{
			case CAppRequests.REQ_BEGIN_OWN_LEDGER_REPORT:
			{
                OnBeginOwnLedgerReportDetailsResponse(msg);
				break;
			}
			case CAppRequests.REQ_GET_OWN_LEDGER_REPORT_PAGE_RECORDS:
			{
                OnGetOwnLedgerPageReportResponse(msg);
				break;
			}
            case CAppRequests.REQ_END_OWN_LEDGER_REPORT:
            {
                // The end reply closes the activity; the end request is sent from
                // CallEndOwnLedgerReport.
                finish();
                break;
            }
		}

		return true;
	}

    /**
     * Checks the reply in three stages (result in the bundle, status in the JSON, then report
     * parsing) and stops with an alert at the first failure, leaving every field unchanged.
     */
    private void OnBeginOwnLedgerReportDetailsResponse(Message msg)
    {
        Bundle data;
        CResult cResult = new CResult();

        data = msg.getData();

        try
        {
            CMLCommon.ParseResult(data, cResult);
            if (cResult.nResult != 0) {
                CLogger.LogError(
                        "MVWRemoteCustConnect",
                        "OnBeginOwnLedgerReportDetailsResponse",
                        "Failed to get report details\r\n"
                );

                ShowAlert("Error", cResult.strErrorMessage, "close_dlg");

                return;
            }

            String strResponseData = data.getString("response_data");
            JSONObject jsonResponse = new JSONObject(strResponseData);

            if (!CMLCommon.IsStatusSuccess(jsonResponse, cResult)) {
                CLogger.LogError(
                        "MVWRemoteCustConnect",
                        "OnBeginOwnLedgerReportDetailsResponse",
                        "Failed to get report details\r\n"
                );

                ShowAlert("Error", cResult.strErrorMessage, "close_dlg");

                return;
            }

            cResult = CClientRptOwnLedger.ParseBeginOwnLedgerReportFromResponse
                    (
                            strResponseData
                    );
            if (cResult.nResult != 0) {
                CLogger.LogError(
                        "MVWRemoteCustConnect",
                        "ActivityRptOwnLedger::OnBeginOwnLedgerReportDetailsResponse()",
                        "Failed to parse Begin Own Ledger Report details \r\n"
                );

                ShowAlert("Error", cResult.strErrorMessage, "close_dlg");

                return;
            }

            // The cast to double keeps the division from truncating: with 45 records and a page
            // size of 20, ceil(2.25) gives 3 pages, where integer division would give 2.
            m_nTotalRecords = cResult.ret1;
            m_nTotalPages = (int) Math.ceil((double) m_nTotalRecords / AppConstants.RECORDS_PER_PAGE_OF_REPORT);

            // On a fresh load m_nPageNo is 0 here, so this asks for page 1.
            m_nRequestedPageNo = m_nPageNo + 1;

            // ret2 is not read; ret3 to ret10 fill the balance fields that SetPrevAndNextButtons
            // displays once the page reply arrives.
            m_nOPBalDebit = cResult.ret3;
            m_nOPBalCredit = cResult.ret4;
            m_nTotalsDebit = cResult.ret5;
            m_nTotalsCredit = cResult.ret6;
            m_nClBalDebit = cResult.ret7;
            m_nClBalCredit = cResult.ret8;
            m_nClBalAfterDeductNonDepoChqs = cResult.ret9;
            strClBalAfterDeductNonDepoChqsCrDr = cResult.ret10;

            GetReportPage(m_nRequestedPageNo);
        }
        catch(Exception ex)
        {
            CLogger.LogError(
                    "MVWRemoteCustConnect",
                    "OnBeginOwnLedgerReportDetailsResponse",
                    "Exception occurred. %s\r\n",
                    ex.getMessage()
            );

            // Any JSON or parse exception also ends in close_dlg, since no page has been shown
            // yet.
            ShowAlert("Error", ex.getMessage() + " while getting report details",
                    "close_dlg");
        }
    }

	/**
	 * Requests outside 1..m_nTotalPages return silently, so Previous on page 1 (asking for 0) or
	 * any request when total pages is 0 sends nothing and leaves the progress indicator off.
	 */
	private void GetReportPage(int nRequestedReportPageNo)
	{
		if(nRequestedReportPageNo < 1 || nRequestedReportPageNo > m_nTotalPages)
		{
			return;
		}

		String strOnCloseAction;

		// Before any page is shown a failure closes the report; once a page is on screen the alert
		// is given the continue_same_page action instead.
		if(m_nPageNo == 0)
		{
			strOnCloseAction = "close_dlg";
		}
		else
		{
			strOnCloseAction = "continue_same_page";
		}

		CResult cResult = CClientRptOwnLedger.SubmitGetOwnLedgerReportPage
				(
						nRequestedReportPageNo,
						mTaskFragment.messenger,
						true,
						AppConstants.RECORDS_PER_PAGE_OF_REPORT
				);
		if (cResult.nResult != 0) {
			CLogger.LogError(
					"MVWRemoteCustConnect",
					"ActivityRptOwnLedger::GetReportPage()",
					"Could not submit get Own Ledger report request\r\n"
			);

			ShowAlert("Error", cResult.strErrorMessage, strOnCloseAction);

			return;
		}

		ShowProgress();
	}

	/**
	 * A failure at any stage alerts and returns before the rows or m_nPageNo change, so the page
	 * on screen stays as it was.
	 */
	private void OnGetOwnLedgerPageReportResponse(Message msg)
	{
		Bundle data;
		CResult cResult = new CResult();

		data = msg.getData();

		String strOnCloseAction;

		if(m_nPageNo == 0)
		{
			strOnCloseAction = "close_dlg";
		}
		else
		{
			strOnCloseAction = "continue_same_page";
		}

		try {
			CMLCommon.ParseResult(data, cResult);
			if (cResult.nResult != 0) {
				CLogger.LogError(
						"MVWRemoteCustConnect",
						"OnGetOwnLedgerPageReportResponse",
						"Failed to get report details\r\n"
				);

				ShowAlert("Error", cResult.strErrorMessage, strOnCloseAction);

				return;
			}

			String strResponseData = data.getString("response_data");
			JSONObject jsonResponse = new JSONObject(strResponseData);

			if (!CMLCommon.IsStatusSuccess(jsonResponse, cResult)) {
				CLogger.LogError(
						"MVWRemoteCustConnect",
						"OnGetOwnLedgerPageReportResponse",
						"Failed to get report details\r\n"
				);

				ShowAlert("Error", cResult.strErrorMessage, strOnCloseAction);

				return;
			}

			// Rows are parsed into a new list and swapped in only after parsing succeeds, so a bad
			// reply never leaves half a page in the adapter.
			ArrayList<CRptOwnLedgerDetails> ownLedgerDetailsArray = new ArrayList<>();

			cResult = CClientRptOwnLedger.ParseOwnLedgerReportDetailsFromResponse(
					strResponseData,
					ownLedgerDetailsArray
			);
			if (cResult.nResult != 0) {
				CLogger.LogError(
						"MVWRemoteCustConnect",
						"OnGetOwnLedgerPageReportResponse",
						"Failed to parse report details\r\n"
				);

				ShowAlert("Error", cResult.strErrorMessage, strOnCloseAction);

				return;
			}

			reportArray = ownLedgerDetailsArray;
			// The adapter's list is replaced directly, then the height is measured at the current
			// width before notifying the adapter of the change.
			rptListAdapter.list = reportArray;

			CCommonFuncs
					.setListViewHeightBasedOnChildren(lstOwnLedgerReportRecords,
							lstOwnLedgerReportRecords.getWidth(),
							View.MeasureSpec.EXACTLY
					);

			rptListAdapter.notifyDataSetChanged();

			// The requested page becomes the current one only here, after the rows are in place,
			// and the labels and buttons are refreshed to match.
			m_nPageNo = m_nRequestedPageNo;
			SetPrevAndNextButtons();
			// Posting defers the scroll until after the pending layout, so the outer ScrollView
			// returns to the top of the new page.
			lstOwnLedgerReportRecords.post(
					new Runnable() {
						@Override
						public void run() {
							scrollViewRptOwnLedger.smoothScrollTo(0, 0);
						}
					}
			);
		} catch (Exception ex) {
			CLogger.LogError(
					"MVWRemoteCustConnect",
					"OnGetOwnLedgerPageReportResponse",
					"Exception occurred. %s\r\n",
					ex.getMessage()
			);

			ShowAlert("Error", ex.getMessage() + " while getting report details", strOnCloseAction);
		}
	}

	@Override
	public void onBackPressed()
	{
		TakeOnBackPressedAction();
	}

	/**
	 * The dialog's tag is what onDialogPositiveClick matches to recognise this confirmation.
	 */
	protected void TakeOnBackPressedAction()
	{
		ShowYesNoDialog(
				"Confirm !!",
				"Do you want to close this report?",
				"CloseRptOwnLedgerFragment"
		);
	}

	public void onDialogPositiveClick(DialogFragment dialog)
	{
		// Submits the end request, then opens the customer menu with FLAG_ACTIVITY_CLEAR_TOP,
		// which clears activities above an existing menu instance, and finishes this one.
		if(dialog.getTag().equalsIgnoreCase("CloseRptOwnLedgerFragment"))
		{
			CallEndOwnLedgerReport();

			Intent intent = new Intent(getApplicationContext(), ActivityCustomerMenu.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Sends the end request through the task fragment's messenger; a submit failure alerts with
	 * close_dlg and skips the progress indicator.
	 */
	private void CallEndOwnLedgerReport()
	{
		CResult cResult = CClientRptOwnLedger.SubmitEndOwnLedgerReport(mTaskFragment.messenger, true);
		if(cResult.nResult != 0)
		{
			CLogger.LogError(
					"MVWRemoteCustConnect",
					"ActivityRptOwnLedger::CallEndOwnLedgerReport()",
					"Could not submit end own ledger report request\r\n"
			);

			ShowAlert("Error", cResult.strErrorMessage, "close_dlg");

			return;
		}

		SetPrevAndNextButtons();

		ShowProgress();
	}

	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnNext:
			{
				// m_nRequestedPageNo changes before the bounds check in GetReportPage, but
				// m_nPageNo moves only when the page reply succeeds.
				m_nRequestedPageNo = m_nPageNo + 1;
				GetReportPage(m_nRequestedPageNo);
				break;
			}
			case R.id.btnPrevious:
			{
				m_nRequestedPageNo = m_nPageNo - 1;
				GetReportPage(m_nRequestedPageNo);
				break;
			}
		}
	}
}
