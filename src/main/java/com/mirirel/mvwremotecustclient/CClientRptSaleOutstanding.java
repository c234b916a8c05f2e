/*
 * Builds the client-side requests for the sale outstanding report, both as a single query and as a
 * begin, page and end sequence. Every Submit method fills a CCommContext with a ClassMethod call
 * on the server's CRptSaleOutstanding and submits it through the CClientApp singleton with a
 * request code and Messenger. The Parse methods turn JSON replies into CRptOSRecordDetails rows
 * with a cumulative balance, or into counts and totals, returned in a CResult. Row fields are read
 * by column position, and column 4 is used as the balance whenever column 3 is zero. The paged
 * parser keeps its running total in CClientApp's connectedCustomerData between calls, so the
 * cumulative column depends on the order in which pages are parsed.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientRptSaleOutstanding {
	
	/**
	 * Asks for the outstanding list in one request; besides the class and method names it carries
	 * no paging or filter values.
	 */
	public static CResult SubmitGetOSReportDetails(Messenger hMessenger)
	{
		CCommContext cc=new CCommContext();
		
		cc.InsertRequest("ClassMethod");
		
		cc.InsertRequestStringValue("ClassName","CRptSaleOutstanding");
		cc.InsertRequestStringValue("MethodName","Query");
		
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_OS_REPORT_RECORDS,cc,hMessenger);
	}
	
	/**
	 * Builds a row for each entry of "records" with its cumulative balance, and returns the list
	 * in obj. The grand total goes in ret3 and the total of rows with positive due days in ret4.
	 * Columns 0 and 6 of each row are never read.
	 */
	public static CResult ParseOSReportDetailsFromResponse( String strResp,
															ArrayList<CRptOSRecordDetails>result)
	{
		CResult r=new CResult();
		
		try
		{
			if(result == null)
			{
				r.nResult = AppError.E_INVALID_PARAM;
				r.strErrorMessage = "Invalid parameter: result list";
				CLogger.LogError("MVWRemoteCustConnect","GetRptSaleOutstanding",r.strErrorMessage);
				return r;
			}
			
			JSONObject objResp = new JSONObject(strResp);
			JSONArray arr = objResp.getJSONArray("records");

			if (arr.length() == 0)
			{
				
				CLogger.LogInfo("MVWRemoteCustConnect","GetRptSaleOutstanding","No Outstanding bills on server.\r\n");
				r.nResult = AppError.E_ZERO_RECORDS;
				r.strErrorMessage="No outstanding bills on server";
				return r;
			}
			
			// Example: a row with balance 100 and 0 due days, followed by a row with 0 in column
			// 3, 50 in column 4 and 3 due days, gives running totals 100 and 150, with ret3 150
			// and ret4 50.
			double nRunningTotal=0,nDueTotal=0;

			for(int i=0;i<arr.length();i++)
			{
				JSONArray recordarr=arr.getJSONArray(i);
				
				CRptOSRecordDetails od=new CRptOSRecordDetails();
				
				od.strDate=recordarr.getString(1);
				od.strVchNo=recordarr.getString(2);
				od.nBalAmt=recordarr.getDouble(3);
				
				// Fall back to the next amount column when the first one is zero
				if(od.nBalAmt == 0)
				{
					od.nBalAmt=recordarr.getDouble(4);	
				}
				
				od.nDueDays=recordarr.getDouble(5);
				od.strSalesmanName=recordarr.getString(7);
				
				nRunningTotal+=od.nBalAmt;
				od.nRunningTotal=nRunningTotal;
				// Only rows with due days above zero add to the overdue total.
				if(od.nDueDays > 0)
				{
					nDueTotal+=od.nBalAmt;
				}
				
				result.add(od);
				
				
			}
			
			r.nResult =0;
			r.strErrorMessage="";
			r.obj=result;
			
			r.ret3=nRunningTotal;
			r.ret4=nDueTotal;
			
		}
		catch(Exception ex)
		{
			r.nResult=AppError.E_EXCEPTION_OCCURRED;
			r.strErrorMessage=ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect","GetRptSaleOutstanding","Exception occurred %s\r\n",r.strErrorMessage);
		}
		
		return r;
	}
	
	/**
	 * Opens the paged report on the server; the request carries no filters.
	 */
	public static CResult SubmitBeginSaleOutstandingReportDetails(Messenger hMessenger)
	{
		CCommContext cc=new CCommContext();
		
		cc.InsertRequest("ClassMethod");
		
		cc.InsertRequestStringValue("ClassName","CRptSaleOutstanding");
		cc.InsertRequestStringValue("MethodName","BeginSaleOutstandingReport");
		
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_BEGIN_SALE_OUTSTANDING_REPORT,cc,hMessenger);
	}

	/**
	 * Requests page nPageNo with nRecordsPerPage rows. Unlike the paging calls in the other report
	 * classes, this one always submits through SubmitRequestAndReadResponse.
	 */
	public static CResult SubmitGetSaleOutstandingReportPage( int nPageNo,
                                                              int nRecordsPerPage,
                                                              Messenger hMessenger)
	{
		CCommContext cc=new CCommContext();
		
		cc.InsertRequest("ClassMethod");
		
		cc.InsertRequestStringValue("ClassName","CRptSaleOutstanding");
		cc.InsertRequestStringValue("MethodName","GetSaleOutstandingReportPage");
		
		cc.InsertRequestNumericValue("pageno", nPageNo);
		cc.InsertRequestNumericValue("recordsperpage", nRecordsPerPage);
		
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_SALE_OUTSTANDING_REPORT_PAGE_RECORDS,cc,hMessenger);
	}


	
	/**
	 * Closes the paged report; it is always submitted, with no bProcess switch.
	 */
	public static CResult SubmitEndSaleOutstandingReport(Messenger hMessenger)
	{
		CCommContext cc=new CCommContext();
		
		cc.InsertRequest("ClassMethod");
		cc.InsertRequestStringValue("ClassName","CRptSaleOutstanding");
		cc.InsertRequestStringValue("MethodName","EndSaleOutstandingReport");
		
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_END_SALE_OUTSTANDING_REPORT,cc,hMessenger);
	}
	
	/**
	 * Returns the server's record count in ret1, total balance in ret3 and total bill due amount
	 * in ret4, and leaves obj unset. All three keys are read first, so a missing key gives
	 * E_EXCEPTION_OCCURRED even when the count is zero.
	 */
	public static CResult ParseBeginSaleOutstandingReportFromResponse( String strResp)
	{
		CResult r=new CResult();
		
		try
		{
			JSONObject objResp = new JSONObject(strResp);
			int nTotalRecords = objResp.getInt("recordcount");
			double nTotalBalAmt=objResp.getDouble("totalbalamt");	
			double nTotalBillDueAmt=objResp.getDouble("totalbilldueamt");
			
			if(nTotalRecords == 0)
			{
				CLogger.LogInfo("MVWRemoteCustConnect","ParseBeginSaleOutstandingReportFromResponse","No records found\r\n");
				r.nResult = AppError.E_ZERO_RECORDS;
				r.strErrorMessage="No records found";
				return r;
				
			}
			
			r.nResult =0;
			r.strErrorMessage="";
			r.ret1=nTotalRecords;
			r.ret3=nTotalBalAmt;
			r.ret4=nTotalBillDueAmt;
				
			
		}
		catch(Exception ex)
		{
			r.nResult=AppError.E_EXCEPTION_OCCURRED;
			r.strErrorMessage=ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect","ParseBeginSaleOutstandingReportFromResponse","Exception occurred %s\r\n",r.strErrorMessage);
		}
		
		return r;
	}
	
	/**
	 * Parses one page, continuing the total kept in connectedCustomerData.nLastRunningTotal. It
	 * records this page's sum in nLastPageTotalAmt for the next call's rollback.
	 */
	public static CResult ParseSaleOutstandingReportDetailsFromResponse( String strResp,
																		 ArrayList<CRptOSRecordDetails>result,
																		 boolean bAdjustGrandTotals)
	{
		CResult r=new CResult();
		
		try
		{
			if(result == null)
			{
				r.nResult = AppError.E_INVALID_PARAM;
				r.strErrorMessage = "Invalid parameter: result list";
				CLogger.LogError("MVWRemoteCustConnect","ParseSaleOutstandingReportDetailsFromResponse",r.strErrorMessage);
				return r;
			}
			
			JSONObject objResp = new JSONObject(strResp);
			JSONArray arr = objResp.getJSONArray("records");

			if (arr.length() == 0)
			{
				
				CLogger.LogInfo("MVWRemoteCustConnect","ParseSaleOutstandingReportDetailsFromResponse","No records found\r\n");
				r.nResult = AppError.E_ZERO_RECORDS;
				r.strErrorMessage="No records found";
				return r;
			}
			
			// Roll the running total back by the previous page and by this page before re-adding this page's rows
			if(bAdjustGrandTotals)
			{
				// Example: with nLastRunningTotal at 300, nLastPageTotalAmt at 120 and this page
				// summing to 180, the total drops to 0. The rows then show running totals that
				// climb to 180, and both stored values end at 180.
				CClientApp.GetInstance().connectedCustomerData.nLastRunningTotal-=CClientApp.GetInstance().connectedCustomerData.nLastPageTotalAmt;
				
				double nTotalBalAmt=0;
				
				for(int i=0;i<arr.length();i++)
				{
					JSONArray recordarr=arr.getJSONArray(i);
					// Uses the same column 4 fallback as the row loop below, so the amount rolled
					// back equals the amount re-added.
					double nBalAmt=recordarr.getDouble(3);
					
					if(nBalAmt == 0)
					{
						nBalAmt = recordarr.getDouble(4);
					}
					
					nTotalBalAmt+=nBalAmt;
					
				}
				
				
				CClientApp.GetInstance().connectedCustomerData.nLastRunningTotal -= nTotalBalAmt;
			}
			
			
			double nCurPageTotalAmt=0;
			
			for(int i=0;i<arr.length();i++)
			{
				JSONArray recordarr=arr.getJSONArray(i);
				
				CRptOSRecordDetails od=new CRptOSRecordDetails();
				
				od.strDate=recordarr.getString(1);
				od.strVchNo=recordarr.getString(2);
				od.nBalAmt=recordarr.getDouble(3);
				
				if(od.nBalAmt == 0)
				{
					od.nBalAmt=recordarr.getDouble(4);	
				}
				
				od.nDueDays=recordarr.getDouble(5);
				od.strSalesmanName=recordarr.getString(7);
				
				// Without bAdjustGrandTotals, rows continue from whatever total the previous call
				// left behind.
				CClientApp.GetInstance().connectedCustomerData.nLastRunningTotal += od.nBalAmt;
				
				od.nRunningTotal = CClientApp.GetInstance().connectedCustomerData.nLastRunningTotal;
				nCurPageTotalAmt += od.nBalAmt;
				
				result.add(od);
			}
			
			// Stored only after every row has parsed. An empty page leaves both shared values
			// unchanged. An exception part way through leaves nLastPageTotalAmt unchanged, but
			// nLastRunningTotal has already moved by the rows parsed so far.
			CClientApp.GetInstance().connectedCustomerData.nLastPageTotalAmt = nCurPageTotalAmt;
			
			r.nResult =0;
			r.strErrorMessage="";
			r.obj=result;
		}
		catch(Exception ex)
		{
			r.nResult=AppError.E_EXCEPTION_OCCURRED;
			r.strErrorMessage=ex.getMessage();
			
			CLogger.LogError("MVWRemoteCustConnect","ParseSaleOutstandingReportDetailsFromResponse","Exception occurred %s\r\n",r.strErrorMessage);
		}
		
		return r;
	}
	

	
	
}
