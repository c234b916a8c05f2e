/*
 * Sends a single request to server class CRptColumnarSale, method DownloadRptColumnarSaleInExcel,
 * with a from and to date, and returns whatever CClientApp reports back.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.util.Calendar;

public class CClientRptColumnarSale {
	
	public static CResult DownloadRptColumnarSaleInExcel(Calendar calFromDate,
							  						     Calendar calToDate,
												         Messenger messenger)
	{
		CCommContext commctx = new CCommContext();
		
		//Insert request to class & method
		commctx.InsertRequest("ClassMethod");
		commctx.InsertRequestStringValue("ClassName", "CRptColumnarSale");
		commctx.InsertRequestStringValue("MethodName", "DownloadRptColumnarSaleInExcel");
		
		// Uses the same unpadded day-month-year form as the other report requests, with the
		// zero-based MONTH shifted up by one.
		String strParam = calFromDate.get(Calendar.DAY_OF_MONTH) + "-" +
						  (calFromDate.get(Calendar.MONTH) + 1) + "-" +
						  calFromDate.get(Calendar.YEAR);
						
		commctx.InsertRequestStringValue("fromdate", strParam);
		
		strParam = calToDate.get(Calendar.DAY_OF_MONTH) + "-" +
			   	   (calToDate.get(Calendar.MONTH) + 1) + "-" +
			   	   calToDate.get(Calendar.YEAR);

		commctx.InsertRequestStringValue("todate", strParam);

		// There is no bProvision switch here, so the request is always submitted.
		return CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_DOWNLOAD_COLUMNAR_SALE_REPORT_IN_EXCEL, commctx, messenger);
	}
	
	
}
