/*
 * Searches salesmen by text through a class-method request on the comm context and returns the
 * matches as CSalesmanDetails in the CResult's obj. It runs the same staged checks as the other
 * master lookups: transport failure, server status, empty list, then record parsing. Any exception
 * becomes E_EXCEPTION_OCCURRED.
 */
package com.mirirel.mvwremotecustclient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientMasterSalesman {
    public static CResult GetMatchingSalesman(String strTextToMatch, int nBranchId) {
        CResult rsltRetVal = new CResult();
        List<CSalesmanDetails> listMatchingSalesMan = new ArrayList<CSalesmanDetails>();
        boolean bRetVal;

        try {
            CCommContext pCommContext = new CCommContext();
            pCommContext.InsertRequest("ClassMethod");
            pCommContext.InsertRequestStringValue("ClassName", "MasterSalesman");
            pCommContext.InsertRequestStringValue("MethodName", "GetCustSalesmanList");
            pCommContext.InsertRequestStringValue("TextToMatch", strTextToMatch);
            // At most 25 salesmen are requested.
            pCommContext.InsertRequestNumericValue("RecordCountRequested", 25);    //TODO: Define as a contant in a common define file

            // A positive nBranchId adds a branch filter; zero or less searches without one.
            if (nBranchId > 0) {
                pCommContext.InsertRequestNumericValue("BranchId", nBranchId);
            }

            // On a false return, the context's error code and message are passed back unchanged.
            bRetVal = CClientApp.GetInstance().SendRequestAndReadResponse(pCommContext);
            if (bRetVal == false) {
                rsltRetVal.nResult = pCommContext.nResult;
                rsltRetVal.strErrorMessage = pCommContext.strErrorMessage;

                CLogger.LogError("MVWRemoteCustConnect", "GetMatchingSalesman", "Failed to get matching salesman list\r\n");

                return (rsltRetVal);
            }

            String strResponse = pCommContext.m_jsonResponse.toString();

            JSONObject jsonResponse = new JSONObject(strResponse);
            // A failed status returns rsltRetVal as IsStatusSuccess filled it.
            bRetVal = CMLCommon.IsStatusSuccess(jsonResponse, rsltRetVal);
            if (bRetVal == false) {
                CLogger.LogInfo("MVWRemoteCustConnect", "GetMatchingSalesman", "status not success\r\n");

                return (rsltRetVal);
            }

            JSONArray jsonRecords = jsonResponse.getJSONArray("records");
            // Zero records is reported as E_ZERO_RECORDS, not as success with an empty list.
            if (jsonRecords.length() == 0) {
                //TODO: This case can also be handled as success with 0 matching records i.e. rsltRetVal.nResult = 0
                CLogger.LogInfo("MVWRemoteCustConnect", "GetMatchingSalesman", "No matching salesmen found for text: %s\r\n", strTextToMatch);
                rsltRetVal.nResult = AppError.E_ZERO_RECORDS;
                rsltRetVal.strErrorMessage = "No matching records found";

                return (rsltRetVal);
            }

            for (int nIndex=0; nIndex<jsonRecords.length(); nIndex++) {
                // Records are positional arrays: index 0 is the salesman code, read as a double,
                // and index 1 is the name. A bad record aborts the loop, and the partly built list
                // is never stored in obj.
                JSONArray jsonSalesman = jsonRecords.getJSONArray(nIndex);

                CSalesmanDetails pSmanDetails = new CSalesmanDetails();

                pSmanDetails.nSmanCode = jsonSalesman.getDouble(0);
                pSmanDetails.strSmanName = jsonSalesman.getString(1);

                listMatchingSalesMan.add(pSmanDetails);
            }

            rsltRetVal.nResult = 0;
            rsltRetVal.strErrorMessage = "";
            rsltRetVal.obj = listMatchingSalesMan;

        } catch (Exception exp) {
            rsltRetVal.nResult = AppError.E_EXCEPTION_OCCURRED;
            // getMessage() can return null, so the stored message may be null.
            rsltRetVal.strErrorMessage = exp.getMessage();

            CLogger.LogError("MVWRemoteCustConnect", "GetMatchingSalesman", "Exception occurred %s\r\n", rsltRetVal.strErrorMessage);
        }

        return (rsltRetVal);
    }
}
