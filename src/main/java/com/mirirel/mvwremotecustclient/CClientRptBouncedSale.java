/*
 * Builds bounced-sale report requests, sends them through the CClientApp singleton, and turns the
 * JSON replies into CResult values. Each submit method fills a fresh CCommContext with a
 * ClassMethod request that names class CRptBouncedSale and one of the methods
 * BeginBouncedSaleReport, GetBouncedSaleReportPage or EndBouncedSaleReport. Only the Begin request
 * carries the date range; page requests carry just a page number and a page size. The two parse
 * methods read a Begin reply (the record count) and a page reply (the row list).
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptBouncedSale {
	public static CResult SubmitBeginBouncedSaleReportDetails(Calendar calFromDate,
														      Calendar calToDate,
													          Messenger messenger,
													          boolean bProvision)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptBouncedSale");
		commctx.InsertRequestStringValue("MethodName", "BeginBouncedSaleReport");
		
		// Dates go out as day-month-year with no zero padding, and Calendar.MONTH counts from
		// zero, hence the +1: day 7 with MONTH 0 gives "7-1-" followed by the year.
		String strParam = calFromDate.get(Calendar.DAY_OF_MONTH) + "-" + 
						  (calFromDate.get(Calendar.MONTH) + 1) + "-" + 
						  calFromDate.get(Calendar.YEAR);
		
		commctx.InsertRequestStringValue("fromdate", strParam);
		
		strParam = calToDate.get(Calendar.DAY_OF_MONTH) + "-" + 
				   (calToDate.get(Calendar.MONTH) + 1) + "-" + 
				   calToDate.get(Calendar.YEAR);

		commctx.InsertRequestStringValue("todate", strParam);

		// With bProvision false nothing is sent, the request built above is discarded, and the
		// caller gets null rather than a CResult.
		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_BEGIN_BOUNCED_SALE_REPORT, commctx, messenger);
		}
		
		return null;
	}
	
	public static CResult SubmitGetBouncedSaleReportPage(int nPageNo,
			  										     Messenger messenger,
			  										     boolean bProvision,
			  										     int nRecsPerPage)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptBouncedSale");
		commctx.InsertRequestStringValue("MethodName", "GetBouncedSaleReportPage");

		commctx.InsertRequestNumericValue("pageno", nPageNo);
		commctx.InsertRequestNumericValue("recordsperpage", nRecsPerPage);

		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_BOUNCED_SALE_REPORT_PAGE_RECORDS, commctx, messenger);
		}
		else
		{
			// Without bProvision the request goes through SendRequestAndReadResponse instead, and
			// the outcome is copied out of commctx: its result code, its error text, and the JSON
			// response as a String, which is the type ParseBouncedSaleReportDetailsFromResponse
			// takes as strJsonMsg.
			CClientApp.GetInstance().SendRequestAndReadResponse(commctx);
			
			CResult result = new CResult();
			
			result.nResult = commctx.nResult; 
			result.strErrorMessage = commctx.strErrorMessage;
			result.obj = commctx.m_jsonResponse.toString();
			
			return result;
		}
	}

    /**
     * Carries no parameters beyond the class and method names, and like the Begin request it is
     * only sent when bProvision is set.
     */
    public static CResult SubmitEndBouncedSaleReport(Messenger messenger,
    											     boolean bProvision)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptBouncedSale");
		commctx.InsertRequestStringValue("MethodName", "EndBouncedSaleReport");
		
		if (bProvision)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_END_BOUNCED_SALE_REPORT, commctx, messenger);
		}
		
		return null;
	}

	/**
	 * Appends one CRptBouncedSaleDetails per entry of the reply's records array to the caller's
	 * list without clearing it first, and on success sets obj to that same list.
	 */
	public static CResult ParseBouncedSaleReportDetailsFromResponse(String strJsonMsg,
																    ArrayList<CRptBouncedSaleDetails> resultList)
	{
		CResult result = new CResult();
		
		try 
		{
			if (resultList == null)
			{
				result.nResult = AppError.E_INVALID_PARAM;
				result.strErrorMessage = "Invalid parameter: result list";
				
				CLogger.LogError("MVWRemoteCustConnect", 
								 "ParseBouncedSaleReportDetailsFromResponse", 
								 result.strErrorMessage);
				
				return result;
			}

			JSONObject jObject = new JSONObject(strJsonMsg);
			
			JSONArray jArrayRecords = jObject.getJSONArray("records");

			// An empty records array yields E_ZERO_RECORDS, leaves obj unset and leaves the list
			// unchanged.
			if (jArrayRecords.length()==0)
			{
				CLogger.LogInfo("MVWRemoteCustConnect", 
								"ParseBouncedSaleReportDetailsFromResponse", 
								"No records found\r\n");
				
				result.nResult = AppError.E_ZERO_RECORDS; 
				result.strErrorMessage = "No records found";
				
				return result;
			}
			
			for (int iIndex = 0; iIndex < jArrayRecords.length(); iIndex++)
			{
				// Each record is a positional array: date, product name, unit and company as
				// strings at 0 to 3, and quantity as a double at 4. A short row or a wrong type
				// throws, and the rows added before it stay in the list.
				JSONArray jArrayPerLine = jArrayRecords.getJSONArray(iIndex);
				
				CRptBouncedSaleDetails rptDetails = new CRptBouncedSaleDetails();
				
				rptDetails.strDate = jArrayPerLine.getString(0);		
				rptDetails.strProductName = jArrayPerLine.getString(1);		
				rptDetails.strUnit = jArrayPerLine.getString(2);
				rptDetails.strCompany = jArrayPerLine.getString(3);		
				rptDetails.nQty = jArrayPerLine.getDouble(4);
				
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
							 "ParseBouncedSaleReportDetailsFromResponse", 
							 "Exception occurred %s\r\n", result.strErrorMessage);
		}
	
		return result;
	}

	/**
	 * A recordcount of zero gives E_ZERO_RECORDS; otherwise the count goes to ret1. Bad JSON or a
	 * missing key gives E_EXCEPTION_OCCURRED with the exception's message.
	 */
	public static CResult ParseBeginBouncedSaleReportFromResponse(String strJsonMsg)
	{
		CResult result = new CResult();
		
		try 
		{
			JSONObject jObject = new JSONObject(strJsonMsg);
			
			int nTotalRecordCount = jObject.getInt("recordcount");
			
			if (nTotalRecordCount==0)
			{
				CLogger.LogInfo("MVWRemoteCustConnect", 
								"ParseBeginBouncedSaleReportFromResponse", 
								"No records found\r\n");
				
				result.nResult = AppError.E_ZERO_RECORDS; 
				result.strErrorMessage = "No records found";
				
				return result;
			}
			
			result.nResult = 0; 
			result.strErrorMessage = "";
			result.ret1 = nTotalRecordCount;
		}
		catch (Exception ex) 
		{
			result.nResult = AppError.E_EXCEPTION_OCCURRED; 
			result.strErrorMessage = ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect", 
							 "ParseBeginBouncedSaleReportFromResponse", 
							 "Exception occurred %s\r\n", result.strErrorMessage);
		}
	
		return result;
	}
	
}
