/*
 * Builds and submits order-status report requests for server class CRptOrderStatus and parses the
 * JSON replies into CResult values. The Begin request carries the date range, page requests carry
 * a page number and size, and the End request carries only the class and method names. Each
 * request gets its own CCommContext and is handed to the CClientApp singleton. The parse methods
 * read the record count and total amount from a Begin reply, and turn a page reply into
 * CRptOrderStatusDetails rows added to a caller-supplied list.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptOrderStatus {
	
	public static CResult SubmitBeginOrderStatusReportDetails(Calendar calFromDate,
														      Calendar calToDate,
													          Messenger messenger,
													          boolean bProvision)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptOrderStatus");
		commctx.InsertRequestStringValue("MethodName", "BeginOrderStatusReport");
		
		// Calendar.MONTH is zero-based, hence the +1; no zero padding is applied, so day 3 with
		// MONTH 10 becomes "3-11-" followed by the year.
		String strParam = calFromDate.get(Calendar.DAY_OF_MONTH) + "-" + 
						  (calFromDate.get(Calendar.MONTH) + 1) + "-" + 
						  calFromDate.get(Calendar.YEAR);
		
		commctx.InsertRequestStringValue("fromdate", strParam);
		
		strParam = calToDate.get(Calendar.DAY_OF_MONTH) + "-" + 
				   (calToDate.get(Calendar.MONTH) + 1) + "-" + 
				   calToDate.get(Calendar.YEAR);

		commctx.InsertRequestStringValue("todate", strParam);

		// When bProvision is false the request is built but never sent, and null is returned.
		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_BEGIN_ORDER_STATUS_REPORT, commctx, messenger);
		}
		
		return null;
	}
	
	public static CResult SubmitGetOrderStatusReportPage(int nPageNo,
			  										     Messenger messenger,
			  										     boolean bProvision,
			  										     int nRecsPerPage)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptOrderStatus");
		commctx.InsertRequestStringValue("MethodName", "GetOrderStatusReportPage");

		commctx.InsertRequestNumericValue("pageno", nPageNo);
		commctx.InsertRequestNumericValue("recordsperpage", nRecsPerPage);

		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_ORDER_STATUS_REPORT_PAGE_RECORDS, commctx, messenger);
		}
		else
		{
			// Without bProvision the request is sent through SendRequestAndReadResponse, and
			// commctx's result code, error text and JSON response, converted to a String, are
			// copied into a new CResult.
			CClientApp.GetInstance().SendRequestAndReadResponse(commctx);
			
			CResult result = new CResult();
			
			result.nResult = commctx.nResult; 
			result.strErrorMessage = commctx.strErrorMessage;
			result.obj = commctx.m_jsonResponse.toString();
			
			return result;
		}
	}

    /**
     * Ends the report with a request that has no parameters; it is sent only when bProvision is
     * true, and null is returned otherwise.
     */
    public static CResult SubmitEndOrderStatusReport(Messenger messenger,
    											     boolean bProvision)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptOrderStatus");
		commctx.InsertRequestStringValue("MethodName", "EndOrderStatusReport");
		
		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_END_ORDER_STATUS_REPORT, commctx, messenger);
		}
		
		return null;
	}
	
	/**
	 * Fills the caller's list in place: a null list returns E_INVALID_PARAM before the JSON is
	 * read, and the list is never cleared, so passing the same list for several pages accumulates
	 * rows.
	 */
	public static CResult ParseOrderStatusReportDetailsFromResponse(String strJsonMsg,
			  														ArrayList<CRptOrderStatusDetails> resultList)
	{
		CResult result = new CResult();
		
		try 
		{
			if (resultList == null)
			{
				result.nResult = AppError.E_INVALID_PARAM;
				result.strErrorMessage = "Invalid parameter: result list";
				
				CLogger.LogError("MVWRemoteCustConnect", 
								 "ParseOrderStatusReportDetailsFromResponse", 
								 result.strErrorMessage);
				
				return result;
			}

			JSONObject jObject = new JSONObject(strJsonMsg);
			
			JSONArray jArrayRecords = jObject.getJSONArray("records");

			// No rows means E_ZERO_RECORDS, with obj left unset.
			if (jArrayRecords.length()==0)
			{
				CLogger.LogInfo("MVWRemoteCustConnect", 
								"ParseOrderStatusReportDetailsFromResponse", 
								"No records found\r\n");
				
				result.nResult = AppError.E_ZERO_RECORDS; 
				result.strErrorMessage = "No records found";
				
				return result;
			}
			
			for (int iIndex = 0; iIndex < jArrayRecords.length(); iIndex++)
			{
				// Each row must be an array whose positions 0 to 4 are date, time, voucher number,
				// reference number and order status as strings, with the amount as a double at 5.
				// Any mismatch throws into the catch, and rows already appended remain.
				JSONArray jArrayPerLine = jArrayRecords.getJSONArray(iIndex);
				
				CRptOrderStatusDetails rptDetails = new CRptOrderStatusDetails();
				
				rptDetails.strDate = jArrayPerLine.getString(0);		
				rptDetails.strTime = jArrayPerLine.getString(1);		
				rptDetails.strVchNo = jArrayPerLine.getString(2);
				rptDetails.strRefNo = jArrayPerLine.getString(3);		
				rptDetails.strOrderStatus = jArrayPerLine.getString(4);		
				rptDetails.nAmount = jArrayPerLine.getDouble(5);
				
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
							 "ParseOrderStatusReportDetailsFromResponse", 
							 "Exception occurred %s\r\n", result.strErrorMessage);
		}
	
		return result;
	}

	/**
	 * Returns ret1 as the record count and ret3 as the total amount on success, and E_ZERO_RECORDS
	 * when the count is zero.
	 */
	public static CResult ParseBeginOrderStatusReportFromResponse(String strJsonMsg)
	{
		CResult result = new CResult();
		
		try 
		{
			JSONObject jObject = new JSONObject(strJsonMsg);
			
			int nTotalRecordCount = jObject.getInt("recordcount");
			// The total is read before the zero check, so a reply that lacks totalamt ends as
			// E_EXCEPTION_OCCURRED even when recordcount is zero.
			double dTotalAmount = jObject.getDouble("totalamt");

			if (nTotalRecordCount==0)
			{
				CLogger.LogInfo("MVWRemoteCustConnect", 
								"ParseOrderStatusReportDetailsFromResponse", 
								"No records found\r\n");
				
				result.nResult = AppError.E_ZERO_RECORDS; 
				result.strErrorMessage = "No records found";
				
				return result;
			}
			
			result.nResult = 0; 
			result.strErrorMessage = "";
			result.ret1 = nTotalRecordCount;
			result.ret3 = dTotalAmount;
		}
		catch (Exception ex) 
		{
			result.nResult = AppError.E_EXCEPTION_OCCURRED; 
			result.strErrorMessage = ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect", 
							 "ParseOrderStatusReportDetailsFromResponse", 
							 "Exception occurred %s\r\n", result.strErrorMessage);
		}
	
		return result;
	}
}
