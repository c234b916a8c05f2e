/*
 * Fetches the transaction type for a sale bill in two steps. SubmitGetTranType sends a
 * class-method request with no parameters through SubmitRequestAndReadResponse.
 * ParseTranTypeFromResponse reads a response string and stores the type in a SaleBillFragment.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientMasterTranType {
    public static CResult SubmitGetTranType(Messenger msgHandler) {
        CCommContext pCommContext = new CCommContext();
        pCommContext.InsertRequest("ClassMethod");
        pCommContext.InsertRequestStringValue("ClassName", "MasterTranType");
        pCommContext.InsertRequestStringValue("MethodName", "GetTranType");

        return (CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_TRAN_TYPE_DETAILS, pCommContext, msgHandler));
    }

    public static CResult ParseTranTypeFromResponse(String strResponse, SaleBillFragment pSaleBillFragment) {
        CResult rsltRetVal = new CResult();

        try {
            // The string is parsed before the fragment is checked, so a malformed response yields
            // E_EXCEPTION_OCCURRED even when the fragment is null.
            JSONObject jsonResponse = new JSONObject(strResponse);

            if (pSaleBillFragment==null) {
                rsltRetVal.nResult = AppError.E_INVALID_PARAM;
                rsltRetVal.strErrorMessage = "Invalid parameter: Sale Bill Fragment details";

                CLogger.LogError("MVWRemoteCustConnect", "ParseTranTypeFromResponse", rsltRetVal.strErrorMessage);

                return (rsltRetVal);
            }

            JSONArray jsonRecords = jsonResponse.getJSONArray("records");
            // With no records, the fragment's nTranType is left untouched and E_ZERO_RECORDS is
            // returned.
            if (jsonRecords.length() == 0) {
                //TODO: This case can also be handled as success with 0 matching records i.e. rsltRetVal.nResult = 0
                CLogger.LogInfo("MVWRemoteCustConnect", "ParseTranTypeFromResponse", "No records found: %s\r\n");
                rsltRetVal.nResult = AppError.E_ZERO_RECORDS;
                rsltRetVal.strErrorMessage = "No records found";

                return (rsltRetVal);
            }

            // Only the first element of the first record is used, and any further records are
            // ignored. A non-integer value throws into the catch block, leaving nTranType as it
            // was.
            JSONArray jsonTranType = jsonRecords.getJSONArray(0);

            pSaleBillFragment.nTranType = jsonTranType.getInt(0);

            rsltRetVal.nResult = 0;
            rsltRetVal.strErrorMessage = "";
        } catch (Exception exp) {
            rsltRetVal.nResult = AppError.E_EXCEPTION_OCCURRED;
            rsltRetVal.strErrorMessage = exp.getMessage();

            CLogger.LogError("MVWRemoteCustConnect", "ParseTranTypeFromResponse", "Exception occurred %s\r\n", rsltRetVal.strErrorMessage);
        }

        return (rsltRetVal);
    }
}
