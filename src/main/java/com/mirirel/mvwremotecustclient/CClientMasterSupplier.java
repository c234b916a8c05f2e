/*
 * Finds suppliers that match a search string by posting a JSON request over HTTP and reading the
 * JSON reply into a list of CSupplierDetails. The result comes back in a CResult, with the list in
 * obj only on full success; otherwise nResult shows which stage failed. Unlike the comm-context
 * lookups, each record here is a JSON object read by key and not a positional array.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Supplier lookup that goes over plain HTTP POST to the supplier directory, whose address is the
 * "supplier_directory_address" setting, rather than through the comm context used by the other masters.
 */
public class CClientMasterSupplier {
    public static CResult GetMatchingSupplierList(String strTextToMatch) {
        CResult rsltRetVal = new CResult();
        List<CSupplierDetails> listMatchingSuppliers = new ArrayList<CSupplierDetails>();
        boolean bRetVal;

        try {
            // accumulate acts like put for a key used once, so each field holds a single value.
            JSONObject jsonRequestObj = new JSONObject();
            jsonRequestObj.accumulate("MethodName", "GetMatchingSupplierList");
            jsonRequestObj.accumulate("TextToMatch", strTextToMatch);
            // The count is sent as the JSON string "25", not as a number.
            jsonRequestObj.accumulate("RecordCountRequested", "25");

            StringBuilder strRespBuilder = new StringBuilder();
            Context context = CClientApp.GetInstance().getApplicationContext();
            // The host comes from the default shared preferences under the key named by the
            // pref_supplier_directory_address resource, with a built-in default when the setting
            // is unset. The API path is fixed.
            bRetVal = CClientApp.SendHTTPPostRequest(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(R.string.pref_supplier_directory_address), "service.example"), "/api/GetMVWRSSuppliers.api",
                    jsonRequestObj.toString(), strRespBuilder);
            if (bRetVal == false) {
                // On failure, the message is whatever text SendHTTPPostRequest left in the
                // builder, which is empty if it wrote none.
                rsltRetVal.nResult = AppError.E_GENERIC_ERROR;
                rsltRetVal.strErrorMessage = strRespBuilder.toString();

                CLogger.LogError("MVWRemoteCustConnect", "GetMatchingSupplierList", "Failed to get matching supplier list\r\n");

                return (rsltRetVal);
            }

            JSONObject jsonResponse = new JSONObject(strRespBuilder.toString());
            bRetVal = CMLCommon.IsStatusSuccess(jsonResponse, rsltRetVal);
            if (bRetVal == false) {
                CLogger.LogInfo("MVWRemoteCustConnect", "GetMatchingSupplierList", "status not success\r\n");

                return (rsltRetVal);
            }

            JSONArray jsonRecords = jsonResponse.getJSONArray("records");
            if (jsonRecords.length() == 0) {
                //TODO: This case can also be handled as success with 0 matching records i.e. rsltRetVal.nResult = 0
                CLogger.LogInfo("MVWRemoteCustConnect", "GetMatchingSupplierList", "No matching suppliers found for text: %s\r\n", strTextToMatch);
                rsltRetVal.nResult = AppError.E_ZERO_RECORDS;
                rsltRetVal.strErrorMessage = "No matching records found";

                return (rsltRetVal);
            }

            for (int nIndex=0; nIndex<jsonRecords.length(); nIndex++) {
                // Each record must have custname, shortaddr and server keys. getString throws when
                // one is missing, which drops the whole list through the catch block.
                JSONObject jsonSupplier = jsonRecords.getJSONObject(nIndex);

                CSupplierDetails pSupplierDetails = new CSupplierDetails();

                pSupplierDetails.strSupplierName = jsonSupplier.getString("custname");
                pSupplierDetails.strSupplierShortAdd = jsonSupplier.getString("shortaddr");
                // strServerIP takes the server value exactly as given.
                pSupplierDetails.strServerIP = jsonSupplier.getString("server");

                listMatchingSuppliers.add(pSupplierDetails);

            }

            rsltRetVal.nResult = 0;
            rsltRetVal.strErrorMessage = "";
            rsltRetVal.obj = listMatchingSuppliers;

        } catch (Exception exp) {
            rsltRetVal.nResult = AppError.E_EXCEPTION_OCCURRED;
            rsltRetVal.strErrorMessage = exp.getMessage();

            CLogger.LogError("MVWRemoteCustConnect", "GetMatchingSupplierList", "Exception occurred %s\r\n", rsltRetVal.strErrorMessage);
        }

        return (rsltRetVal);
    }

}
