/*
 * Looks up branches that match a search string. It sends a class-method request through a comm
 * context and reads the reply from that context once SendRequestAndReadResponse returns. The reply
 * becomes a list of CBranchDetails in the CResult's obj, which is set only on full success. Other
 * outcomes leave an error code and message: transport failure, bad server status, no matches, or
 * an exception while parsing.
 */
package com.mirirel.mvwremotecustclient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientMasterCustomer {
    public static CResult GetMatchingListOfCustomerLinkedAndUserAllowedBranches(String strTextToMatch) {
        CResult rsltRetVal = new CResult();
        List<CBranchDetails> listMatchingBranches = new ArrayList<CBranchDetails>();
        boolean bRetVal;

        try {
            CCommContext pCommContext = new CCommContext();
            pCommContext.InsertRequest("ClassMethod");
            pCommContext.InsertRequestStringValue("ClassName", "CMstCustomer");
            pCommContext.InsertRequestStringValue("MethodName", "GetMatchingListOfCustomerLinkedAndUserAllowedBranches");
            pCommContext.InsertRequestStringValue("TextToMatch", strTextToMatch);
            // Asks the server for at most 25 matching branches.
            pCommContext.InsertRequestNumericValue("RecordCountRequested", 25);    //TODO: Define as a contant in a common define file

            // A false return means no usable reply arrived, so the context's own error code and
            // message become the result.
            bRetVal = CClientApp.GetInstance().SendRequestAndReadResponse(pCommContext);
            if (bRetVal == false) {
                rsltRetVal.nResult = pCommContext.nResult;
                rsltRetVal.strErrorMessage = pCommContext.strErrorMessage;

                CLogger.LogError("MVWRemoteCustConnect", "GetMatchingListOfCustomerLinkedAndUserAllowedBranches", "Failed to get matching branch list\r\n");

                return (rsltRetVal);
            }

            String strResponse = pCommContext.m_jsonResponse.toString();

            // The response is serialized and parsed again, so the code below works on its own
            // JSONObject and not on the context's.
            JSONObject jsonResponse = new JSONObject(strResponse);
            // If the status check fails, rsltRetVal is returned exactly as IsStatusSuccess left
            // it.
            bRetVal = CMLCommon.IsStatusSuccess(jsonResponse, rsltRetVal);
            if (bRetVal == false) {
                CLogger.LogInfo("MVWRemoteCustConnect", "GetMatchingListOfCustomerLinkedAndUserAllowedBranches", "status not success\r\n");

                return (rsltRetVal);
            }

            JSONArray jsonRecords = jsonResponse.getJSONArray("records");
            // An empty list is reported as E_ZERO_RECORDS rather than success, so callers see
            // "nothing matched" as a code of its own.
            if (jsonRecords.length() == 0) {
                //TODO: This case can also be handled as success with 0 matching records i.e. rsltRetVal.nResult = 0
                CLogger.LogInfo("MVWRemoteCustConnect", "GetMatchingListOfCustomerLinkedAndUserAllowedBranches", "No matching branch found for text: %s\r\n", strTextToMatch);
                rsltRetVal.nResult = AppError.E_ZERO_RECORDS;
                rsltRetVal.strErrorMessage = "No matching records found";

                return (rsltRetVal);
            }

            for (int nIndex=0; nIndex<jsonRecords.length(); nIndex++) {
                // Each record is a positional array: index 0 is the branch id and index 1 its
                // name. A non-integer id throws into the catch block, and branches already read
                // are dropped because obj is only set after the loop.
                JSONArray jsonBranch = jsonRecords.getJSONArray(nIndex);

                CBranchDetails pBranchDetails = new CBranchDetails();

                pBranchDetails.nBranchId = jsonBranch.getInt(0);
                pBranchDetails.strBranchName = jsonBranch.getString(1);

                listMatchingBranches.add(pBranchDetails);
            }

            rsltRetVal.nResult = 0;
            rsltRetVal.strErrorMessage = "";
            rsltRetVal.obj = listMatchingBranches;

        } catch (Exception exp) {
            // getMessage() can return null, so strErrorMessage may be null here.
            rsltRetVal.nResult = AppError.E_EXCEPTION_OCCURRED;
            rsltRetVal.strErrorMessage = exp.getMessage();

            CLogger.LogError("MVWRemoteCustConnect", "GetMatchingListOfCustomerLinkedAndUserAllowedBranches", "Exception occurred %s\r\n", rsltRetVal.strErrorMessage);
        }

        return (rsltRetVal);
    }
}
