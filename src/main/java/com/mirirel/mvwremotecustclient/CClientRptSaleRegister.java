/*
 * Builds the client-side requests for a sale register report over a date range, plus a request for
 * one voucher's email data. The Submit methods fill a CCommContext with a ClassMethod call on the
 * server's CRptSaleRegister. Each either submits it through the CClientApp singleton with a
 * request code and Messenger, or, where bProcess is false, returns null without sending. The page
 * call is the exception: with bProcess false it sends synchronously instead. The Parse methods
 * read the JSON replies into CRptSaleRegisterDetails rows or into a count and total in a CResult,
 * and report failures as error codes rather than throwing.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptSaleRegister {
	
	/**
	 * Sends the range as two day-month-year strings without zero padding. Calendar.MONTH counts
	 * from 0, hence the +1, so day 5 with MONTH 2 gives "5-3-" followed by the year. With bProcess
	 * false nothing is sent and null is returned.
	 */
	public static CResult SubmitBeginSaleRegisterReportDetails(Calendar calFromDate, Calendar calToDate, Messenger hMessenger, boolean bProcess)
	{
		CCommContext cc=new CCommContext();
		
		String strFromDate=calFromDate.get(Calendar.DATE)+"-"+((calFromDate.get((Calendar.MONTH))+1)+"-"+calFromDate.get(Calendar.YEAR));
		String strToDate=calToDate.get(Calendar.DATE)+"-"+((calToDate.get((Calendar.MONTH))+1)+"-"+calToDate.get(Calendar.YEAR));
		
		cc.InsertRequest("ClassMethod");
		
		cc.InsertRequestStringValue("ClassName","CRptSaleRegister");
		cc.InsertRequestStringValue("MethodName","BeginSaleRegisterReport");
		
		cc.InsertRequestStringValue("fromdate",strFromDate);
		cc.InsertRequestStringValue("todate",strToDate);
		
		if(bProcess)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_BEGIN_SALE_REGISTER_REPORT,cc,hMessenger);
		}
		
		return null;
	}
	
	/**
	 * With bProcess false this sends on the calling thread through SendRequestAndReadResponse. It
	 * returns the context's result code and message, with the raw response JSON as text in obj,
	 * which is the input ParseSaleRegisterReportDetailsFromResponse expects.
	 */
	public static CResult SubmitGetSaleRegisterReportPage(int nPageNo, Messenger hMessenger, boolean  bProcess, int nRecordsPerPage)
	{
		CCommContext cc=new CCommContext();

		cc.InsertRequest("ClassMethod");
		
		cc.InsertRequestStringValue("ClassName","CRptSaleRegister");
		cc.InsertRequestStringValue("MethodName","GetSaleRegisterReportPage");		
		cc.InsertRequestNumericValue("pageno", nPageNo);
		cc.InsertRequestNumericValue("recordsperpage", nRecordsPerPage);
		
		
		
		if(bProcess)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_SALE_REGISTER_REPORT_PAGE_RECORDS,cc,hMessenger);
		}
		else {
			CClientApp.GetInstance().SendRequestAndReadResponse(cc);	
			
			CResult r=new CResult();
			r.nResult=cc.nResult;
			r.strErrorMessage=cc.strErrorMessage;
			r.obj=cc.m_jsonResponse.toString();
			
			return r;
		}
			
	}
	
	/**
	 * Closes the report; it returns null without sending when bProcess is false.
	 */
	public static CResult SubmitEndSaleRegisterReport(Messenger hMessenger, boolean  bProcess)
	{
		CCommContext cc=new CCommContext();

		cc.InsertRequest("ClassMethod");
		cc.InsertRequestStringValue("ClassName","CRptSaleRegister");
		cc.InsertRequestStringValue("MethodName","EndSaleRegisterReport");
		
		if(bProcess) {
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_END_SALE_REGISTER_REPORT,cc,hMessenger);
		}
		return null;
	}
	
	/**
	 * Appends one row to the caller's list for each entry of "records", read by position: date,
	 * transaction type, voucher number, amount and an integer voucher id. A null list is rejected
	 * and an empty array gives E_ZERO_RECORDS. Rows parsed before a failing row stay in the list.
	 */
	public static CResult ParseSaleRegisterReportDetailsFromResponse( String strResp,
			ArrayList<CRptSaleRegisterDetails>result)
	{
		CResult r=new CResult();
		
		try
		{
			if(result == null)
			{
				r.nResult = AppError.E_INVALID_PARAM;
				r.strErrorMessage = "Invalid parameter: result list";
				CLogger.LogError("MVWRemoteCustConnect","ParseSaleRegisterReportDetailsFromResponse",r.strErrorMessage);
				return r;
			}
			
			JSONObject objResp = new JSONObject(strResp);
			JSONArray arr = objResp.getJSONArray("records");

			if (arr.length() == 0)
			{
				
				CLogger.LogInfo("MVWRemoteCustConnect","ParseSaleRegisterReportDetailsFromResponse","No records found\r\n");
				r.nResult = AppError.E_ZERO_RECORDS;
				r.strErrorMessage="No records found";
				return r;
			}
			
			for(int i=0;i<arr.length();i++)
			{
				JSONArray recordarr=arr.getJSONArray(i);
				
				CRptSaleRegisterDetails sd=new CRptSaleRegisterDetails();
				sd.strDate = recordarr.getString(0);
				sd.strTranType = recordarr.getString(1);
				sd.strVchNo = recordarr.getString(2);
				sd.nAmount = recordarr.getDouble(3);
				sd.nVchId=recordarr.getInt(4);
				
				result.add(sd);
			}
			
			r.nResult =0;
			r.strErrorMessage="";
			r.obj=result;
		}
		catch(Exception ex)
		{
			r.nResult=AppError.E_EXCEPTION_OCCURRED;
			r.strErrorMessage=ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect","ParseSaleRegisterReportDetailsFromResponse","Exception occurred %s\r\n",r.strErrorMessage);
		}
		
		return r;
	}
	
	/**
	 * Returns the record count in ret1 and the total amount in ret3. Both keys are read before the
	 * zero check, so a missing totalamt gives E_EXCEPTION_OCCURRED.
	 */
	public static CResult ParseBeginSaleRegisterReportFromResponse( String strResp)
	{
		CResult r=new CResult();
		
		try
		{
			
			JSONObject objResp = new JSONObject(strResp);
			int nRecordCount = objResp.getInt("recordcount");	
			double nTotalAmt=objResp.getDouble("totalamt");
			
			if (nRecordCount == 0)
			{
				
				CLogger.LogInfo("MVWRemoteCustConnect","ParseSaleRegisterReportDetailsFromResponse","No records found\r\n");
				r.nResult = AppError.E_ZERO_RECORDS;
				r.strErrorMessage="No records found";
				return r;
			}
			
			
			r.nResult =0;
			r.strErrorMessage="";
			r.ret1=nRecordCount;
			r.ret3=nTotalAmt;
		}
		catch(Exception ex)
		{
			r.nResult=AppError.E_EXCEPTION_OCCURRED;
			r.strErrorMessage=ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect","ParseSaleRegisterReportDetailsFromResponse","Exception occurred %s\r\n",r.strErrorMessage);
		}
		
		return r;
	}
	
	/**
	 * Asks for the email data of one voucher, identified by its date string and id. vchdate is
	 * sent exactly as given, not rebuilt from a Calendar like the register's range dates. With
	 * bProcess false nothing is sent and null is returned.
	 */
	public static CResult SubmitGetSaleVoucherEmailData(String strVchDate, int nVchid, Messenger hMessenger, boolean  bProcess)
	{
		CCommContext cc=new CCommContext();

		cc.InsertRequest("ClassMethod");
		
		cc.InsertRequestStringValue("ClassName","CRptSaleRegister");
		cc.InsertRequestStringValue("MethodName","GetSaleVoucherEmailData");		
		cc.InsertRequestStringValue("vchdate", strVchDate);
		cc.InsertRequestNumericValue("vchid", nVchid);
		
		
		if(bProcess)
		{
			return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_SALE_VOUCHER_EMAIL_DATA,cc,hMessenger);
		}
		
		return null;
			
	}
	

}
