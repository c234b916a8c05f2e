/*
 * Builds and submits own-ledger report requests for server class CRptOwnLedger and parses the JSON
 * replies. Each submit method creates a fresh CCommContext, names the Begin, GetPage or End server
 * method, adds that method's parameters and passes the context to the CClientApp singleton. The
 * date range goes only with Begin, and paging values only with GetPage.
 * ParseBeginOwnLedgerReportFromResponse unpacks the record count and the balance figures into
 * CResult's numbered fields, while ParseOwnLedgerReportDetailsFromResponse turns a page reply into
 * CRptOwnLedgerDetails rows.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptOwnLedger {
	
	public static CResult SubmitBeginOwnLedgerReportDetails(Calendar calFromDate,
														    Calendar calToDate,
													        Messenger messenger,
													        boolean bProvision)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptOwnLedger");
		commctx.InsertRequestStringValue("MethodName", "BeginOwnLedgerReport");
		
		// The date is formatted as day-month-year from the Calendar fields, adding 1 because MONTH
		// starts at 0, with no padding: day 15 with MONTH 5 gives "15-6-" and then the year.
		String strParam = calFromDate.get(Calendar.DAY_OF_MONTH) + "-" + 
						  (calFromDate.get(Calendar.MONTH) + 1) + "-" + 
						  calFromDate.get(Calendar.YEAR);
		
		commctx.InsertRequestStringValue("fromdate", strParam);
		
		strParam = calToDate.get(Calendar.DAY_OF_MONTH) + "-" + 
				   (calToDate.get(Calendar.MONTH) + 1) + "-" + 
				   calToDate.get(Calendar.YEAR);

		commctx.InsertRequestStringValue("todate", strParam);

		// Only a true bProvision sends the request; otherwise the method returns null and the
		// request is discarded.
		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_BEGIN_OWN_LEDGER_REPORT, commctx, messenger);
		}
		
		return null;
	}
	
	public static CResult SubmitGetOwnLedgerReportPage(int nPageNo,
			  										   Messenger messenger,
   												       boolean bProvision,
   												       int nRecsPerPage)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptOwnLedger");
		commctx.InsertRequestStringValue("MethodName", "GetOwnLedgerReportPage");

		commctx.InsertRequestNumericValue("pageno", nPageNo);
		commctx.InsertRequestNumericValue("recordsperpage", nRecsPerPage);

		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_OWN_LEDGER_REPORT_PAGE_RECORDS, commctx, messenger);
		}
		else
		{
			// The non-provision path sends directly and builds the CResult from commctx, putting
			// the JSON response in obj as a String that can be handed to
			// ParseOwnLedgerReportDetailsFromResponse.
			CClientApp.GetInstance().SendRequestAndReadResponse(commctx);
			
			CResult result = new CResult();
			
			result.nResult = commctx.nResult; 
			result.strErrorMessage = commctx.strErrorMessage;
			result.obj = commctx.m_jsonResponse.toString();
			
			return result;
		}
	}

    /**
     * Takes no report parameters; like Begin, it is sent only when bProvision is true and
     * otherwise returns null.
     */
    public static CResult SubmitEndOwnLedgerReport(Messenger messenger,
    											   boolean bProvision)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptOwnLedger");
		commctx.InsertRequestStringValue("MethodName", "EndOwnLedgerReport");
		
		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_END_OWN_LEDGER_REPORT, commctx, messenger);
		}
		
		return null;
	}
	
	/**
	 * Parses a page reply into ledger rows appended to resultList, which must not be null (a null
	 * list gives E_INVALID_PARAM). On success obj refers to that same list.
	 */
	public static CResult ParseOwnLedgerReportDetailsFromResponse(String strJsonMsg,
			  													  ArrayList<CRptOwnLedgerDetails> resultList)
	{
		CResult result = new CResult();
		
		try 
		{
			if (resultList == null)
			{
				result.nResult = AppError.E_INVALID_PARAM;
				result.strErrorMessage = "Invalid parameter: result list";
				
				CLogger.LogError("MVWRemoteCustConnect", 
								 "ParseOwnLedgerReportDetailsFromResponse", 
								 result.strErrorMessage);
				
				return result;
			}

			JSONObject jObject = new JSONObject(strJsonMsg);
			
			JSONArray jArrayRecords = jObject.getJSONArray("records");

			// An empty records array gives E_ZERO_RECORDS and adds nothing to the list.
			if (jArrayRecords.length()==0)
			{
				CLogger.LogInfo("MVWRemoteCustConnect", 
								"ParseOwnLedgerReportDetailsFromResponse", 
								"No records found\r\n");
				
				result.nResult = AppError.E_ZERO_RECORDS; 
				result.strErrorMessage = "No records found";
				
				return result;
			}
			
			for (int iIndex = 0; iIndex < jArrayRecords.length(); iIndex++)
			{
				// The row layout is positional: date, voucher number, voucher type and cheque/bill
				// number as strings at 0 to 3, then debit at 4 and credit at 5 as doubles. A short
				// or mistyped row throws, leaving the earlier rows in the list.
				JSONArray jArrayPerLine = jArrayRecords.getJSONArray(iIndex);
				
				CRptOwnLedgerDetails rptDetails = new CRptOwnLedgerDetails();
				
				rptDetails.strDate = jArrayPerLine.getString(0);		
				rptDetails.strVchNo = jArrayPerLine.getString(1);		
				rptDetails.strVchType = jArrayPerLine.getString(2);
				rptDetails.strChqBillNo = jArrayPerLine.getString(3);		
				rptDetails.nDebit = jArrayPerLine.getDouble(4);
				rptDetails.nCredit = jArrayPerLine.getDouble(5);
				
				resultList.add(rptDetails);
			}
			
			result.nResult = 0; 
			result.strErrorMessage = "";
			result.obj = resultList;   
		}
		catch (Exception ex) 
		{
			result.nResult = AppError.E_EXCEPTION_OCCURRED; 
			result.strErrorMessage = ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect", 
							 "ParseOwnLedgerReportDetailsFromResponse", 
							 "Exception occurred %s\r\n", result.strErrorMessage);
		}
	
		return result;
	}

	/**
	 * Every key is read before the record count is checked, so if any of the nine keys is missing
	 * the result is E_EXCEPTION_OCCURRED, even when recordcount is zero.
	 */
	public static CResult ParseBeginOwnLedgerReportFromResponse(String strJsonMsg)
	{
		CResult result = new CResult();
		
		try 
		{
			JSONObject jObject = new JSONObject(strJsonMsg);
			
			int nRecordCount = jObject.getInt("recordcount");
			double OpBalDbt = jObject.getDouble("opbaldebit");
			double OpBalCrdt = jObject.getDouble("opbalcredit");
			double nTotalsDbt = jObject.getDouble("totalsdebit");
			double nTotalsCrdt = jObject.getDouble("totalscredit");
			double ClBalDbt = jObject.getDouble("clbaldebit");
			double ClBalCrdt = jObject.getDouble("clbalcredit");
			double ClBalAfterDedChq = jObject.getDouble("clbalafterdeductnondepochqs");
			String ClBalAfterDedChqsCrDr = jObject.getString("clbalafterdeductnondepochqscrdr");
			
			if (nRecordCount==0)
			{
				CLogger.LogInfo("MVWRemoteCustConnect", 
								"ParseOwnLedgerReportDetailsFromResponse", 
								"No records found\r\n");
				
				result.nResult = AppError.E_ZERO_RECORDS; 
				result.strErrorMessage = "No records found";
				
				return result;
			}
			
			// On success ret1 holds the count, ret3 to ret9 hold, in order, the opening debit and
			// credit, the total debit and credit, the closing debit and credit and the closing
			// balance after non-deposited cheques, and ret10 holds the string read from
			// clbalafterdeductnondepochqscrdr; ret2 is not set.
			result.nResult = 0; 
			result.strErrorMessage = "";
			result.ret1 = nRecordCount;
			result.ret3 = OpBalDbt;
			result.ret4 = OpBalCrdt;
			result.ret5 = nTotalsDbt;
			result.ret6 = nTotalsCrdt;
			result.ret7 = ClBalDbt;
			result.ret8 = ClBalCrdt;
			result.ret9 = ClBalAfterDedChq;
			result.ret10 = ClBalAfterDedChqsCrDr;
		}
		catch (Exception ex) 
		{
			result.nResult = AppError.E_EXCEPTION_OCCURRED; 
			result.strErrorMessage = ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect", 
							 "ParseOwnLedgerReportDetailsFromResponse", 
							 "Exception occurred %s\r\n", result.strErrorMessage);
		}
	
		return result;
	}
}
