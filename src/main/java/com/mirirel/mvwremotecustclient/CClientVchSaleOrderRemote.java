/*
 * Sends an add-new sale order and a validation request, and parses the created voucher from the
 * reply. Both requests carry nSmanCode. They also carry the branch id when nBranchId is positive,
 * under different keys: BranchId for the order and BranchIdForSaleOrder for validation.
 * SubmitAddNew sends each line of saleOrderTranDetails as a positional array, while
 * ParseAddNewResult is static and works on the reply text alone. Failures come back as CResult
 * codes, not exceptions.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientVchSaleOrderRemote {
    /**
     * Zero or negative means no branch, and the key is then left out of both requests.
     */
    int nBranchId;
    double nSmanCode;
    /**
     * Null until the caller sets it; SubmitAddNew throws on null inside its try and reports
     * E_EXCEPTION_OCCURRED.
     */
    ArrayList<CSaleOrderTranDetails> saleOrderTranDetails;
    String strNarration;

    CClientVchSaleOrderRemote()
    {
        nBranchId = 0;
        nSmanCode = 0.0;
        saleOrderTranDetails = null;
        strNarration = "";
    }

    CResult SubmitAddNew(Messenger wnd)
    {
        CResult ret = new CResult();
        try {
            CCommContext ctxt = new CCommContext();
            ctxt.InsertRequest("ClassMethod");
            ctxt.InsertRequestStringValue("ClassName", "VchSaleOrderServer");
            ctxt.InsertRequestStringValue("MethodName", "ProcessSaleOrderVoucher");
            ctxt.InsertRequestNumericValue("smancode", nSmanCode);
            ctxt.InsertRequestStringValue("narration", strNarration);
            // With nBranchId 3 the request gains BranchId 3; with 0 the key is absent rather than
            // sent as 0.
            if ( nBranchId  > 0)
                ctxt.InsertRequestNumericValue("BranchId", nBranchId);
            JSONArray jsonArr = new JSONArray();
            JSONObject jsonRequest = ctxt.m_jsonRequest;
            for(int i = 0; i < saleOrderTranDetails.size(); i++) {
                CSaleOrderTranDetails tranDet = saleOrderTranDetails.get(i);
                // Three positional values, product code, qty and scheme qty. There is no discount
                // or stock id, unlike the batch-based sale and DC records.
                JSONArray arrObj = new JSONArray();
                arrObj.put(tranDet.nProdCode);
                arrObj.put(tranDet.nQty);
                arrObj.put(tranDet.nScmQty);
                jsonArr.put(arrObj);
            }
            jsonRequest.put("records", jsonArr);
            ret = CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_ADD_NEW_SALE_ORDER, ctxt, wnd);
        }
        catch (Exception ex) {
            ret.nResult = AppError.E_EXCEPTION_OCCURRED;
            ret.strErrorMessage = ex.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "SubmitAddNew", "Exception occurred %s\r\n", ret.strErrorMessage);
        }
        return ret;
    }

    /**
     * Reads only VCHNO and INTERNAL; NET is not read from this reply. A null vchDetail returns
     * E_INVALID_PARAM without parsing.
     */
    public static CResult ParseAddNewResult(String resultJson, CVoucherDetails vchDetail)
    {
        CResult ret = new CResult();
        try {
            if ( null == vchDetail ) {
                ret.nResult = AppError.E_INVALID_PARAM;
                ret.strErrorMessage = "Invalid parameter";
                CLogger.LogError("MVWRemoteCustConnect", "ParseAddNewResult", "Invalid parameter: sale order voucher details\r\n");
                return ret;
            }
            JSONObject json = new JSONObject(resultJson);
            vchDetail.strVCHNo = json.getString("VCHNO");
            vchDetail.internal = json.getDouble("INTERNAL");
            ret.nResult = 0;
            ret.strErrorMessage = "";
        }
        catch (Exception ex) {
            ret.nResult = AppError.E_EXCEPTION_OCCURRED;
            ret.strErrorMessage = ex.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "ParseAddNewResult", "Exception occurred %s\r\n", ret.strErrorMessage);
        }
        return ret;
    }

    /**
     * Calls the same server method as the proforma validation. Instead of withproducttrkdetails it
     * sends the salesman code and the optional branch; jsonProdIds is placed in the request as
     * given.
     */
    CResult GetDetailsForValidation(Messenger wnd, JSONArray jsonProdIds)
    {
        CResult ret = new CResult();
        try {
            CCommContext ctxt = new CCommContext();
            ctxt.InsertRequest("ClassMethod");
            ctxt.InsertRequestStringValue("ClassName", "VchUnsavedEntryServer");
            ctxt.InsertRequestStringValue("MethodName", "GetDetailsForValidation");
            ctxt.InsertRequestNumericValue("smancode", nSmanCode);
            if ( nBranchId  > 0)
                ctxt.InsertRequestNumericValue("BranchIdForSaleOrder", nBranchId);
            JSONObject jsonRequest = ctxt.m_jsonRequest;
            jsonRequest.put("productids", jsonProdIds);
            ret = CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_DETAILS_FOR_VALIDATION, ctxt, wnd);
        }
        catch (Exception ex) {
            ret.nResult = AppError.E_EXCEPTION_OCCURRED;
            ret.strErrorMessage = ex.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "GetDetailsForValidation", "Exception occurred %s\r\n", ret.strErrorMessage);
        }
        return ret;
    }
}
