/*
 * Shows a paged order-status report for a date range by exchanging requests with a server through
 * the messenger of a MainActivityFragment. onCreate takes the date range, page counters and
 * current page rows from the launching intent or from saved state. onResume submits a begin-report
 * request on first load only. Replies arrive in onHandleMessage: the begin reply sets the totals
 * and requests page 1, a page reply replaces the list rows and moves m_nPageNo forward, and the
 * end reply finishes the activity. Previous and Next request the adjacent page, and confirming the
 * back dialog submits an end-report request and returns to the customer menu.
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

public class ActivityRptOrderStatus extends ActivityCustomBase implements View.OnClickListener {
	
	/**
	 * Tag under which the task fragment is added, so that onCreate finds the existing instance
	 * after recreation instead of adding a second one.
	 */
	private static final String TAG_TASK_FRAGMENT = "task_rpt_order_status";

	TextView lblTitleFirmName, lblTitleDateRange,
			 lblReportTitle;
	
	TextView lblCurrentPage, lblTotalAmt;
	
	Button btnPrevious, btnNext;
	
	ListView lstOrderStatusReportRecords;

	// Kept as a field so the list's post() callback can scroll it back to the top
	ScrollView scrollViewRptOrderStatus;
	
	OrderStatusReportDetailsListAdapter rptListAdapter;
	
	/**
	 * Page currently on screen, counted from 1; 0 means no page has loaded yet, which disables
	 * Previous and makes error dialogs use "close_dlg".
	 */
	int m_nPageNo = 0;

	/**
	 * True only on a fresh launch; onResume clears it after submitting the begin request, so later
	 * resumes and restored instances do not restart the report.
	 */
	boolean m_bLoadingFirstTime = true;

	Calendar dtFromDate = Calendar.getInstance();
	Calendar dtToDate = Calendar.getInstance();

	/**
	 * Holds only the rows of the page on screen; it is replaced whole on each page reply and saved
	 * as a parcelable list.
	 */
	ArrayList<CRptOrderStatusDetails> reportArray;

	/**
	 * m_nRequestedPageNo is the page asked for but not yet received; it is copied into m_nPageNo
	 * only after a page reply parses, so a failed request leaves the current page in place.
	 */
	int m_nTotalPages, m_nRequestedPageNo;
	long m_nTotalRecords;
	/**
	 * Grand total taken from the begin reply (ret3) and shown unchanged on every page.
	 */
	double m_nTotalAmt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_rpt_order_status);

		FragmentManager fragMgr = getFragmentManager();

		mTaskFragment = (MainActivityFragment) fragMgr
				.findFragmentByTag(TAG_TASK_FRAGMENT);

		if (mTaskFragment == null) {

			mTaskFragment = new MainActivityFragment();

			fragMgr.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT)
					.commit();
		}

		SetTitle();

		lblTitleFirmName = (TextView) findViewById(R.id.lblTitleFirmName);
		lblTitleDateRange = (TextView) findViewById(R.id.lblTitleDateRange);
		lblReportTitle = (TextView) findViewById(R.id.lblReportTitle);
		lblCurrentPage = (TextView) findViewById(R.id.lblCurrentPage);
		lblTotalAmt = (TextView) findViewById(R.id.lblTotalAmt);
		
		lstOrderStatusReportRecords = (ListView) findViewById(R.id.lstOrderStatusReport);
		scrollViewRptOrderStatus = (ScrollView) findViewById(R.id.scrollViewRptOrderStatus);
		
		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		CreateProgressBar();
		
		int nFromDateYear = 0;
		int nFromDateMonth = 0;
		int nFromDateDay = 0;

		int nToDateYear = 0;
		int nToDateMonth = 0;
		int nToDateDay = 0;
		
		// A null bundle means a fresh launch, so the range comes from the intent and all counters
		// start at zero; otherwise everything, including the rows already fetched, comes from the
		// saved bundle and nothing is requested again.
		if (savedInstanceState == null) {

			m_bLoadingFirstTime = true;

			Intent intent = getIntent();

			// Month extras use Calendar's 0-based month, because they go straight into
			// Calendar.set and the display adds 1.
			nFromDateYear = intent.getIntExtra("fromyear", 0);
			nFromDateMonth = intent.getIntExtra("frommonth", 0);
			nFromDateDay = intent.getIntExtra("fromday", 0);

			nToDateYear = intent.getIntExtra("toyear", 0);
			nToDateMonth = intent.getIntExtra("tomonth", 0);
			nToDateDay = intent.getIntExtra("today", 0);
			
			m_nPageNo = 0;
			m_nTotalPages = 0;
			m_nTotalRecords = 0;
			m_nTotalAmt = 0;
			
			reportArray = new ArrayList<CRptOrderStatusDetails>();
			
			m_nRequestedPageNo = 0;		
		} else {		
		
			m_bLoadingFirstTime = false;
			
			m_nPageNo = savedInstanceState.getInt("pageno", 0);

			m_nTotalPages = savedInstanceState
					.getInt("totalpages", 0);

			m_nTotalRecords = savedInstanceState.getLong(
					"totalrecords", 0);
			
			m_nTotalAmt = savedInstanceState.getDouble("totalamt", 0);

			nFromDateYear = savedInstanceState.getInt("fromyear", 0);

			nFromDateMonth = savedInstanceState.getInt("frommonth",
					0);

			nFromDateDay = savedInstanceState.getInt("fromday", 0);

			nToDateYear = savedInstanceState.getInt("toyear", 0);

			nToDateMonth = savedInstanceState.getInt("tomonth", 0);

			nToDateDay = savedInstanceState.getInt("today", 0);

			reportArray = savedInstanceState
					.getParcelableArrayList("report_array");	
			
			m_nRequestedPageNo = savedInstanceState.getInt("requested_page_no", 0);
		}
		
		// set changes only year, month and day; the time of day stays as it was when getInstance
		// was called.
		dtFromDate.set(nFromDateYear, nFromDateMonth, nFromDateDay);
		dtToDate.set(nToDateYear, nToDateMonth, nToDateDay);

		// Builds day/month/year for the title, adding 1 to the 0-based month, so month index 2 is
		// shown as 3.
		String strFromDate = dtFromDate.get(Calendar.DATE) + "/"
				+ (dtFromDate.get(Calendar.MONTH) + 1) + "/"
				+ dtFromDate.get(Calendar.YEAR);

		String strToDate = dtToDate.get(Calendar.DATE) + "/"
				+ (dtToDate.get(Calendar.MONTH) + 1) + "/"
				+ dtToDate.get(Calendar.YEAR);

		// Report Title
		
		lblTitleDateRange.setText(String.format("%s-%s", strFromDate,
				strToDate));
		
		lblTitleFirmName.setText(CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName));
		
		lblReportTitle.setText(String.format("%s %s", 
				getString(R.string.order_status_report_title), 
				CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strAcName)));
		
		// The adapter starts with reportArray; a page reply later points its list field at the new
		// rows.
		rptListAdapter = new OrderStatusReportDetailsListAdapter(ActivityRptOrderStatus.this, reportArray);
		
		lstOrderStatusReportRecords.setAdapter(rptListAdapter);

		lstOrderStatusReportRecords.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

				int nNewWidth = right - left;
				int nOldWidth = oldRight - oldLeft;
				
				// Re-measure the list height only when its width changes
				if(nNewWidth != nOldWidth) {

					// Passes the new width with EXACTLY so the list height is measured again at
					// the width it now has.
					CCommonFuncs.setListViewHeightBasedOnChildren(lstOrderStatusReportRecords, nNewWidth, View.MeasureSpec.EXACTLY);					
					
				}				
				
			}			
		});

		SetPrevAndNextButtons();			
		
	}

	/**
	 * Enables both buttons, then disables Previous on page 0 or 1 and Next when m_nPageNo equals
	 * m_nTotalPages. With 3 pages on page 3, Next is off and the label reads "Page 3 of 3". With 0
	 * pages and nothing loaded, both buttons are off.
	 */
	private void SetPrevAndNextButtons() {
		btnPrevious.setEnabled(true);
		btnNext.setEnabled(true);
		
		if((m_nPageNo == 1) || (m_nPageNo == 0)) {
			btnPrevious.setEnabled(false);
		}
		
		if(m_nPageNo == m_nTotalPages) {
			btnNext.setEnabled(false);
		}
		
		lblTotalAmt.setText(CCommonFuncs.GetFormattedNumberString(m_nTotalAmt, 2));

		// An empty report (0 pages) still shows "Page 1 of 1" rather than "Page 0 of 0".
		if(m_nTotalPages > 0) {
			lblCurrentPage.setText("Page " + m_nPageNo + " of " + m_nTotalPages);		
		} else {
			lblCurrentPage.setText("Page 1 of 1");		
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();

		HandleResume();
		
		CResult result;

		if (m_bLoadingFirstTime) {
			m_bLoadingFirstTime = false;
			// The reply is not returned here; it comes back as a message handled in
			// onHandleMessage, which also hides the progress shown below.
			result = CClientRptOrderStatus.SubmitBeginOrderStatusReportDetails(dtFromDate, dtToDate, mTaskFragment.messenger, true);			
			
			if (result.nResult != 0) {

				CLogger.LogError("MVWRemoteCustConnect",
									"ActivityRptOrderStatus::onResume()",
						 			"Could not submit begin/get Order Status report request\r\n");

				ShowAlert("Error", result.strErrorMessage, "close_dlg");
				
			} else {

				ShowProgress();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		HandlePause();	
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones onCreate reads when it restores state.
		outState.putInt("pageno", m_nPageNo);
		outState.putInt("totalpages", m_nTotalPages);
		outState.putLong("totalrecords", m_nTotalRecords);
		outState.putDouble("totalamt", m_nTotalAmt);
		
		outState.putInt("fromyear", dtFromDate.get(Calendar.YEAR));
		outState.putInt("frommonth", dtFromDate.get(Calendar.MONTH));
		outState.putInt("fromday", dtFromDate.get(Calendar.DATE));
		
		outState.putInt("toyear", dtToDate.get(Calendar.YEAR));
		outState.putInt("tomonth", dtToDate.get(Calendar.MONTH));
		outState.putInt("today", dtToDate.get(Calendar.DATE));
		
		outState.putParcelableArrayList("report_array", reportArray);
		outState.putInt("requested_page_no", m_nRequestedPageNo);

		// Always call super class so it can save the view hierarchy 
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onHandleMessage(Message msg, Context ctx) {
		
		int nMsgWhat = msg.what;
		
		int nMsgArg = msg.arg1;
		
		switch(nMsgWhat) {
			
			// Only worker send-and-read messages are consumed. Progress is hidden before arg1
			// selects the handler by request type, and an unknown request type is still reported
			// as handled.
			case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE: 
				
				HideProgress();
				
				switch (nMsgArg) {
				
					case CAppRequests.REQ_BEGIN_ORDER_STATUS_REPORT:
						OnBeginOrderStatusReportDetailsResponse(msg);
						return true;

					case CAppRequests.REQ_GET_ORDER_STATUS_REPORT_PAGE_RECORDS:
						OnGetOrderStatusPageReportResponse(msg);	
						return true;

					case CAppRequests.REQ_END_ORDER_STATUS_REPORT:
						finish();
						return true;
						
				}

				return true;
		
			default:
				break;		
			
		}// end switch(nMsgWhat) 
		
		// Any other message kind is reported as not handled.
		return false;
	}
	
	private void OnBeginOrderStatusReportDetailsResponse(Message msg) {

		CResult result = new CResult();
		Bundle bundle = msg.getData();
		
		// Always parse the result first
		try {
			
			// ParseResult fills result from the bundle; a nonzero nResult means the request itself
			// failed, before any response body is read.
			CMLCommon.ParseResult(bundle, result);

			if (result.nResult != 0) {

				CLogger.LogError("MVWRemoteCustConnect",
								 "OnBeginOrderStatusReportDetailsResponse",
								 "Failed to get report details\r\n");

				ShowAlert("Error", result.strErrorMessage, "close_dlg");

				return;

			}

			String strRespData = bundle.getString("response_data");
			
			JSONObject response = new JSONObject(strRespData);
			
			// A second check on the status carried inside the JSON body, for a reply that arrived
			// but reports failure.
			if(CMLCommon.IsStatusSuccess(response, result) == false) {
				
				CLogger.LogError("MVWRemoteCustConnect", 
								"OnBeginOrderStatusReportDetailsResponse", 
								"Failed to get report details\r\n");

				ShowAlert("Error", result.strErrorMessage, "close_dlg");

				return;				
			}
			
			result = CClientRptOrderStatus.ParseBeginOrderStatusReportFromResponse(strRespData);
			
			if(result.nResult != 0) {
				
				CLogger.LogError("MVWRemoteCustConnect",
								"ActivityRptOrderStatus::OnBeginOrderStatusReportDetailsResponse()",
								"Failed to parse Begin Order Status Report details \r\n");

				ShowAlert("Error", result.strErrorMessage, "close_dlg");

				return;				
			}

			// ret1 is the record count; pages are rounded up, so 45 records at 20 per page gives
			// 45/20 = 2.25, which becomes 3 pages, and 0 records gives 0 pages.
			m_nTotalRecords = result.ret1;
			m_nTotalPages = (int) Math.ceil((double) result.ret1
					/ AppConstants.RECORDS_PER_PAGE_OF_REPORT);

			// m_nPageNo is still 0 here on a fresh load, so page 1 is requested.
			m_nRequestedPageNo = m_nPageNo + 1;
			
			m_nTotalAmt = result.ret3;
			
			// With 0 pages, GetReportPage returns without sending, so an empty report shows no
			// rows and no progress.
			GetReportPage(m_nRequestedPageNo);
			
		} catch (Exception e) {

			CLogger.LogError("MVWRemoteCustConnect",
								"OnBeginOrderStatusReportDetailsResponse",
								"Exception occurred. %s\r\n", e.getMessage());

			ShowAlert("Error", e.getMessage() + " while getting report details", "close_dlg");
			
		}
		
	}
	
	private void GetReportPage(int nRequestedPageNo) {

		// Rejects page numbers outside 1..m_nTotalPages without sending, which covers Previous on
		// page 1 and Next on the last page.
		if ((nRequestedPageNo < 1) || (nRequestedPageNo > m_nTotalPages)) {
			return;
		}
		
		// Before any page has loaded, an error closes the report; after that, the dialog keeps the
		// current page.
		String strDismissAction = (m_nPageNo == 0) ? "close_dlg" : "continue_same_page";

		CResult result = CClientRptOrderStatus.SubmitGetOrderStatusReportPage(nRequestedPageNo, mTaskFragment.messenger, true, AppConstants.RECORDS_PER_PAGE_OF_REPORT);

		if (result.nResult != 0) {

			CLogger.LogError("MVWRemoteCustConnect",
								"ActivityRptOrderStatus::GetReportPage()",
								"Could not submit get Order Status report request\r\n");						

			ShowAlert("Error", result.strErrorMessage, strDismissAction);

		} else {

			ShowProgress();

		}
		
	}
	
	private void OnGetOrderStatusPageReportResponse(Message msg) {
		
		CResult result = new CResult();
		Bundle bundle = msg.getData();
		
		String strDismissAction = (m_nPageNo == 0) ? "close_dlg" : "continue_same_page";

		// Always parse the result first
		try {
			
			CMLCommon.ParseResult(bundle, result);

			if (result.nResult != 0) {

				CLogger.LogError("MVWRemoteCustConnect",
								"OnGetOrderStatusPageReportResponse",
						 		"Failed to get report details\r\n");

				ShowAlert("Error", result.strErrorMessage, strDismissAction);

				return;

			}

			String strRespData = bundle.getString("response_data");
			
			JSONObject response = new JSONObject(strRespData);
			
			if(CMLCommon.IsStatusSuccess(response, result) == false) {
				
				CLogger.LogError("MVWRemoteCustConnect", 
						"OnGetOrderStatusPageReportResponse", 
						"Failed to get report details\r\n");

				ShowAlert("Error", result.strErrorMessage, strDismissAction);

				return;				
			}
			
			ArrayList<CRptOrderStatusDetails> newReportArray = new ArrayList<CRptOrderStatusDetails>();

			result = CClientRptOrderStatus.ParseOrderStatusReportDetailsFromResponse(strRespData, newReportArray);
			
			if(result.nResult != 0) {
				
				CLogger.LogError("MVWRemoteCustConnect", 
								"OnGetOrderStatusPageReportResponse", 
								"Failed to parse report details\r\n");

				ShowAlert("Error", result.strErrorMessage, strDismissAction);

				return;				
			}
			
			// The field and the adapter share the new list, so onSaveInstanceState saves exactly
			// the rows on screen.
			reportArray = newReportArray;
			
			rptListAdapter.list = newReportArray;
			
			CCommonFuncs.setListViewHeightBasedOnChildren(lstOrderStatusReportRecords,
					lstOrderStatusReportRecords.getWidth(), View.MeasureSpec.EXACTLY);
			
			rptListAdapter.notifyDataSetChanged();
			
			// The page number moves forward only here, after the rows have been parsed and
			// applied.
			m_nPageNo = m_nRequestedPageNo;
			
			SetPrevAndNextButtons();
			
			// Force scroll up to the top of the list view
			// If you don't do this it may show the list view in the middle, because
			// old contents were at a scrolled position
			lstOrderStatusReportRecords.post(new Runnable() {
				
				@Override
				public void run() {
					
					scrollViewRptOrderStatus.smoothScrollTo(0,0);					
				}
			});
			
		} catch (Exception e) {

			CLogger.LogError("MVWRemoteCustConnect",
							"OnGetOrderStatusPageReportResponse",
							"Exception occurred. %s\r\n", e.getMessage());

			ShowAlert("Error", e.getMessage() + " while getting report details", strDismissAction);
			
		}
		
	}
	
	@Override
	public void onBackPressed() {
		
		TakeOnBackPressedAction();		
	}
	
	@Override
	protected void TakeOnBackPressedAction() {

		ShowYesNoDialog("Confirm !!", "Do you want to close this report?", "CloseRptOrderStatusFragment");
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {

		// Only the close-report confirmation from TakeOnBackPressedAction is acted on; other
		// dialogs are ignored.
		if(dialog.getTag().equalsIgnoreCase("CloseRptOrderStatusFragment")) {
			
			// The end request is submitted and the activity then finishes at once, without waiting
			// for the end reply that would otherwise call finish.
			CallEndOrderStatusReport();
						
			Intent mainIntent = new Intent(getApplicationContext(), ActivityCustomerMenu.class); 
			// CLEAR_TOP brings back an existing customer menu instead of stacking a new one on top
			// of activities above it.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(mainIntent);
			finish();
		}			
	}
	
	private void CallEndOrderStatusReport() {

		CResult result = CClientRptOrderStatus.SubmitEndOrderStatusReport(mTaskFragment.messenger, true);

		if (result.nResult != 0) {

			CLogger.LogError("MVWRemoteCustConnect",
								"ActivityRptOrderStatus::CallEndOrderStatusReport()",
								"Could not submit end order status report request\r\n");

			ShowAlert("Error", result.strErrorMessage, "close_dlg");

		} else {
		
			// Refreshes the buttons and labels from the current counters while the end request is
			// pending.
			SetPrevAndNextButtons();
			
			ShowProgress();

		}
		
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		
			case R.id.btnPrevious:
				// Asks for one page before the current one; GetReportPage drops page 0, and
				// m_nPageNo changes only when the reply arrives.
				m_nRequestedPageNo = m_nPageNo - 1;
				GetReportPage(m_nRequestedPageNo);
				break;

			case R.id.btnNext:
				// Asks for one page after the current one; a number past m_nTotalPages is dropped
				// by GetReportPage without a request.
				m_nRequestedPageNo = m_nPageNo + 1;
				GetReportPage(m_nRequestedPageNo);
				break;
		
		}
		
	}
	
}
