/*
 * Builds the client-side requests for a paged rate master report held on the server and parses its
 * JSON replies. Each Submit method fills a new CCommContext with a ClassMethod call that names
 * CRptRateMaster and a server method. It then hands the context to the CClientApp singleton along
 * with a request code and the caller's Messenger. The Parse methods turn the JSON text into
 * CRptRateMasterDetails rows or a record count and titles, all carried in a CResult. Parse
 * failures never escape as exceptions: they come back as an AppError code and message and are
 * logged through CLogger.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptRateMaster {

	/**
	 * Opens the report for one product id and batch code. When bProcess is false the request is
	 * built but never passed on, and null is returned, so callers must check for null.
	 */
	public static CResult SubmitBeginRateMasterReportDetails(int nProductId, String strBatchCode, Messenger hMessenger, boolean  bProcess)
	{
		CCommContext cc=new CCommContext();

		cc.InsertRequest("ClassMethod");
		
		cc.InsertRequestStringValue("ClassName","CRptRateMaster");
		cc.InsertRequestStringValue("MethodName","BeginRateMasterReport");		
		cc.InsertRequestNumericValue("product_id", nProductId);
		cc.InsertRequestStringValue("batch_code", strBatchCode);
		
		if(bProcess)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_BEGIN_RATE_MASTER_REPORT,cc,hMessenger);
		}
		
		return null;
	}
	
	/**
	 * Requests page nPageNo holding nRecordsPerPage rows. With bProcess true the request goes
	 * through SubmitRequestAndReadResponse with a request code. Otherwise
	 * SendRequestAndReadResponse runs on the calling thread and its outcome is copied into a new
	 * CResult.
	 */
	public static CResult SubmitGetRateMasterReportPage(int nPageNo, Messenger hMessenger, boolean bProcess, int nRecordsPerPage)
	{
		CCommContext cc=new CCommContext();

		cc.InsertRequest("ClassMethod");
		
		cc.InsertRequestStringValue("ClassName","CRptRateMaster");
		cc.InsertRequestStringValue("MethodName","GetRateMasterReportPage");		
		cc.InsertRequestNumericValue("pageno", nPageNo);
		cc.InsertRequestNumericValue("recordsperpage", nRecordsPerPage);
		
		
		
		if(bProcess)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_RATE_MASTER_REPORT_PAGE_RECORDS,cc,hMessenger);
		}
		else {
			CClientApp.GetInstance().SendRequestAndReadResponse(cc);	
			
			CResult r=new CResult();
			r.nResult=cc.nResult;
			r.strErrorMessage=cc.strErrorMessage;
			// obj holds the raw response JSON as text, which is the form
			// ParseRateMasterReportDetailsFromResponse takes as strResp.
			r.obj=cc.m_jsonResponse.toString();
			
			return r;
		}
			
	}

	
	
	/**
	 * Closes the report. As with the begin call, nothing is sent and null is returned when
	 * bProcess is false.
	 */
	public static CResult SubmitEndRateMasterReport(Messenger hMessenger, boolean  bProcess)
	{
		CCommContext cc=new CCommContext();

		cc.InsertRequest("ClassMethod");
		cc.InsertRequestStringValue("ClassName","CRptRateMaster");
		cc.InsertRequestStringValue("MethodName","EndRateMasterReport");
		
		if(bProcess) {
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_END_RATE_MASTER_REPORT,cc,hMessenger);
		}
		return null;
	}
	
	/**
	 * Appends one CRptRateMasterDetails to the caller's list for each row of the "records" array,
	 * and on success also returns that same list in obj. Each row is a JSON array read by
	 * position: batch code, expiry date, MRP and sale rate.
	 */
	public static CResult ParseRateMasterReportDetailsFromResponse( String strResp,
			ArrayList<CRptRateMasterDetails>result)
	{
		CResult r=new CResult();
		
		try
		{
			// A null list is rejected before any JSON is parsed.
			if(result == null)
			{
				r.nResult = AppError.E_INVALID_PARAM;
				r.strErrorMessage = "Invalid parameter: result list";
				CLogger.LogError("MVWRemoteCustConnect","ParseRateMasterReportDetailsFromResponse",r.strErrorMessage);
				return r;
			}
			
			JSONObject objResp = new JSONObject(strResp);
			JSONArray arr = objResp.getJSONArray("records");

			// An empty array gives E_ZERO_RECORDS and leaves the list untouched.
			if (arr.length() == 0)
			{
				
				CLogger.LogInfo("MVWRemoteCustConnect","ParseRateMasterReportDetailsFromResponse","No records found\r\n");
				r.nResult = AppError.E_ZERO_RECORDS;
				r.strErrorMessage="No records found";
				return r;
			}
			
			// Rows are added one at a time. If row 3 is malformed, rows 0 to 2 stay in the list
			// even though the result is E_EXCEPTION_OCCURRED.
			for(int i=0;i<arr.length();i++)
			{
				JSONArray recordarr=arr.getJSONArray(i);
				
				CRptRateMasterDetails vd=new CRptRateMasterDetails();
				vd.strBatchCode = recordarr.getString(0);
				vd.strExpDate = recordarr.getString(1);
				vd.nMrp = recordarr.getDouble(2);
				vd.nSaleRate = recordarr.getDouble(3);
				 
				
				result.add(vd);
			}
			
			r.nResult =0;
			r.strErrorMessage="";
			r.obj=result;
		}
		catch(Exception ex)
		{
			r.nResult=AppError.E_EXCEPTION_OCCURRED;
			r.strErrorMessage=ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect","ParseRateMasterReportDetailsFromResponse","Exception occurred %s\r\n",r.strErrorMessage);
		}
		
		return r;
	}
	
	/**
	 * Reads the reply to the begin call, putting the record count in ret1, the sub title in ret10
	 * and the date range text in obj.
	 */
	public static CResult ParseBeginRateMasterReportFromResponse( String strResp)
	{
		CResult r=new CResult();
		
		try
		{
			
			// All three keys are read before the count is checked. A reply with count 0 but no
			// sub_title therefore yields E_EXCEPTION_OCCURRED rather than E_ZERO_RECORDS.
			JSONObject objResp = new JSONObject(strResp);
			int nRecordCount = objResp.getInt("recordcount");
			String strDateRange=objResp.getString("date_range");
			String strSubTitle=objResp.getString("sub_title");			
			
			if (nRecordCount == 0)
			{
				
				CLogger.LogInfo("MVWRemoteCustConnect","ParseBeginRateMasterReportFromResponse","No records found\r\n");
				r.nResult = AppError.E_ZERO_RECORDS;
				r.strErrorMessage="No records found";
				return r;
			}
			
			
			
			r.nResult =0;
			r.strErrorMessage="";
			
			r.ret1=nRecordCount;
			r.ret10=strSubTitle;
			
			r.obj=strDateRange;
		}
		catch(Exception ex)
		{
			r.nResult=AppError.E_EXCEPTION_OCCURRED;
			r.strErrorMessage=ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect","ParseBeginRateMasterReportFromResponse","Exception occurred %s\r\n",r.strErrorMessage);
		}
		
		return r;
	}
	
}
