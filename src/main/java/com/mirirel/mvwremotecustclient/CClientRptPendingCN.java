/*
 * Builds and submits pending-CN report requests for server class CRptPendingCN and parses the JSON
 * replies into CResult values. Begin sends the date range, GetPage sends a page number and page
 * size, and End sends only the class and method names. Each goes in a new CCommContext to the
 * CClientApp singleton. The parse methods read the count and two totals from a Begin reply, and
 * build CRptPendingCNDetails rows from a page reply, where the position of the amounts depends on
 * how many columns the first row has.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptPendingCN {
	
	public static CResult SubmitBeginPendingCNReportDetails(Calendar calFromDate,
														    Calendar calToDate,
													        Messenger messenger,
													        boolean bProvision)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptPendingCN");
		commctx.InsertRequestStringValue("MethodName", "BeginPendingCNReport");
		
		// Calendar.MONTH runs from 0, so 1 is added, and no field is zero-padded; day 9 with MONTH
		// 1 becomes "9-2-" followed by the year.
		String strParam = calFromDate.get(Calendar.DAY_OF_MONTH) + "-" + 
						  (calFromDate.get(Calendar.MONTH) + 1) + "-" + 
						  calFromDate.get(Calendar.YEAR);
		
		commctx.InsertRequestStringValue("fromdate", strParam);
		
		strParam = calToDate.get(Calendar.DAY_OF_MONTH) + "-" + 
				   (calToDate.get(Calendar.MONTH) + 1) + "-" + 
				   calToDate.get(Calendar.YEAR);

		commctx.InsertRequestStringValue("todate", strParam);

		// A false bProvision returns null without sending the request.
		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_BEGIN_PENDING_CN_REPORT, commctx, messenger);
		}
		
		return null;
	}

	
	public static CResult SubmitGetPendingCNReportPage(int nPageNo,
													   Messenger messenger,
													   boolean bProvision,
													   int nRecsPerPage)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptPendingCN");
		commctx.InsertRequestStringValue("MethodName", "GetPendingCNReportPage");

		commctx.InsertRequestNumericValue("pageno", nPageNo);
		commctx.InsertRequestNumericValue("recordsperpage", nRecsPerPage);

		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_PENDING_CN_REPORT_PAGE_RECORDS, commctx, messenger);
		}
		else
		{
			// Without bProvision the request is sent synchronously through
			// SendRequestAndReadResponse, and the CResult takes commctx's code, error text and the
			// JSON response as a String.
			CClientApp.GetInstance().SendRequestAndReadResponse(commctx);
			
			CResult result = new CResult();
			
			result.nResult = commctx.nResult; 
			result.strErrorMessage = commctx.strErrorMessage;
			result.obj = commctx.m_jsonResponse.toString();
			
			return result;
		}
	}

    /**
     * Sends no parameters; it is sent only when bProvision is set, and null is returned otherwise.
     */
    public static CResult SubmitEndPendingCNReport(Messenger messenger,
    											   boolean bProvision)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptPendingCN");
		commctx.InsertRequestStringValue("MethodName", "EndPendingCNReport");
		
		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_END_PENDING_CN_REPORT, commctx, messenger);
		}
		
		return null;
	}
	
	/**
	 * Appends rows to the caller's list, which must not be null and is not cleared first, and
	 * returns that list in obj on success.
	 */
	public static CResult ParsePendingCNReportDetailsFromResponse(String strJsonMsg,
																  ArrayList<CRptPendingCNDetails> resultList)
	{
		CResult result = new CResult();
		
		try 
		{
			if (resultList == null)
			{
				result.nResult = AppError.E_INVALID_PARAM;
				result.strErrorMessage = "Invalid parameter: result list";
				
				CLogger.LogError("MVWRemoteCustConnect", 
								 "ParsePendingCNReportDetailsFromResponse", 
								 result.strErrorMessage);
				
				return result;
			}

			JSONObject jObject = new JSONObject(strJsonMsg);
			
			JSONArray jArrayRecords = jObject.getJSONArray("records");

			// An empty records array returns E_ZERO_RECORDS before any row is read.
			if (jArrayRecords.length()==0)
			{
				CLogger.LogInfo("MVWRemoteCustConnect", 
								"ParsePendingCNReportDetailsFromResponse", 
								"No records found\r\n");
				
				result.nResult = AppError.E_ZERO_RECORDS; 
				result.strErrorMessage = "No records found";
				
				return result;
			}
			
			int nRowsCount = jArrayRecords.length();
			
			if (nRowsCount > 0)
			{
				// The column count is taken from the first row only and applied to every row, so a
				// later row of a different width is still read with the first row's layout.
				JSONArray jArrayPerLine = jArrayRecords.getJSONArray(0);
				
				int nColCount = jArrayPerLine.length();

				for (int iIndex = 0; iIndex < nRowsCount; iIndex++)
				{
					jArrayPerLine = jArrayRecords.getJSONArray(iIndex);
					
					CRptPendingCNDetails rptDetails = new CRptPendingCNDetails();
					
					rptDetails.strDate = jArrayPerLine.getString(0);		
					rptDetails.strVchNo = jArrayPerLine.getString(1);
					
					// A four-column row [date, voucher, 100.0, 40.0] gives CN amount 100.0 and
					// balance 40.0. A five-column row [date, voucher, x, 100.0, 40.0] gives the
					// same values by skipping position 2. Any width other than 4 uses positions 3
					// and 4.
					if (nColCount == 4)
					{
						//We are getting cn amount & bal amount
						rptDetails.nCNAmount = jArrayPerLine.getDouble(2);
						rptDetails.nBalAmount = jArrayPerLine.getDouble(3);
					}
					else
					{
						//An extra column comes before cn amount & bal amount
						rptDetails.nCNAmount = jArrayPerLine.getDouble(3);
						rptDetails.nBalAmount = jArrayPerLine.getDouble(4);
					}
					
					resultList.add(rptDetails);
				}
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
							 "ParsePendingCNReportDetailsFromResponse", 
							 "Exception occurred %s\r\n", result.strErrorMessage);
		}
	
		return result;
	}

	/**
	 * On success ret1 holds the record count, ret3 the total CN amount and ret4 the total balance
	 * amount.
	 */
	public static CResult ParseBeginPendingCNReportFromResponse(String strJsonMsg)
	{
		CResult result = new CResult();
		
		try 
		{
			JSONObject jObject = new JSONObject(strJsonMsg);
			
			// Both totals are read before the zero check, so a reply that lacks either of them
			// becomes E_EXCEPTION_OCCURRED rather than E_ZERO_RECORDS.
			int nRecordCount = jObject.getInt("recordcount");
			double nTotalCNAmount = jObject.getDouble("totalcnamount");
			double nTotalBalAmount = jObject.getDouble("totalbalamount");
			
			if (nRecordCount==0)
			{
				CLogger.LogInfo("MVWRemoteCustConnect", 
								"ParsePendingCNReportDetailsFromResponse", 
								"No records found\r\n");
				
				result.nResult = AppError.E_ZERO_RECORDS; 
				result.strErrorMessage = "No records found";
				
				return result;
			}
			
			result.nResult = 0; 
			result.strErrorMessage = "";
			result.ret1 = nRecordCount;
			result.ret3 = nTotalCNAmount;
			result.ret4 = nTotalBalAmount;
		}
		catch (Exception ex) 
		{
			result.nResult = AppError.E_EXCEPTION_OCCURRED; 
			result.strErrorMessage = ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect", 
							 "ParsePendingCNReportDetailsFromResponse", 
							 "Exception occurred %s\r\n", result.strErrorMessage);
		}
	
		return result;
	}
}
