/*
 * Builds and sends requests for a CN proforma voucher and reads back the voucher the server
 * created. A caller fills cnProformaTranDetails and strNarration and calls SubmitAddNew, which
 * sends one request whose records array holds a keyed object per line. The reply text then goes to
 * the static ParseAddNewResult, which fills a CVoucherDetails. GetDetailsForValidation sends a
 * separate request built only from its arguments and reads no instance fields. Every method
 * catches its exceptions and reports them as an E_EXCEPTION_OCCURRED result.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientVchCNProformaRemote {
    /**
     * Lines to submit, one record each in list order. The constructor leaves it null, so it must
     * be set before SubmitAddNew; otherwise the loop throws inside the try and the call returns
     * E_EXCEPTION_OCCURRED.
     */
    ArrayList<CCNProformaTranDetails> cnProformaTranDetails;
    String strNarration;

    CClientVchCNProformaRemote()
    {
        cnProformaTranDetails = null;
        strNarration = "";
    }

    /**
     * Returns the CResult from SubmitRequestAndReadResponse once the request is built and sent;
     * otherwise it returns the local result carrying the exception message.
     */
    CResult SubmitAddNew(Messenger wnd)
    {
        CResult ret = new CResult();
        try {
            CCommContext ctxt = new CCommContext();
            ctxt.InsertRequest("ClassMethod");
            ctxt.InsertRequestStringValue("ClassName", "VchCNProformaServer");
            ctxt.InsertRequestStringValue("MethodName", "ProcessCNProformaVoucher");
            ctxt.InsertRequestStringValue("narration", strNarration);
            JSONArray jsonArr = new JSONArray();
            // The records array is put straight on the request object because the Insert helpers
            // take only scalar values.
            JSONObject jsonRequest = ctxt.m_jsonRequest;
            for(int i = 0; i < cnProformaTranDetails.size(); i++) {
                CCNProformaTranDetails tranDet = cnProformaTranDetails.get(i);
                JSONObject jsonRecord = new JSONObject();
                jsonRecord.put("prodcode", tranDet.nProdCode);
                jsonRecord.put("qty", tranDet.nQty);
                jsonRecord.put("scmqty", tranDet.nScmQty);
                // Batch, expiry and MRP are sent only when both batch flags are set, and expiry
                // and MRP also need their own flags. A line with bTrkMrp true but bTrkBatch false
                // therefore sends just prodcode, qty and scmqty.
                if (tranDet.bIsBatchwiseTracking && tranDet.bTrkBatch) {
                    jsonRecord.put("batch", tranDet.strBatch);
                    if (tranDet.bTrkExpdt)
                        jsonRecord.put("expiry", tranDet.strExpiry);
                    if (tranDet.bTrkMrp)
                        jsonRecord.put("mrp", tranDet.nMRP);
                }
                jsonArr.put(jsonRecord);
            }
            jsonRequest.put("records", jsonArr);
            ret = CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_ADD_NEW_CN_PROFORMA, ctxt, wnd);
        }
        catch (Exception ex) {
            ret.nResult = AppError.E_EXCEPTION_OCCURRED;
            ret.strErrorMessage = ex.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "SubmitAddNew", "Exception occurred %s\r\n", ret.strErrorMessage);
        }
        return ret;
    }

    /**
     * Static, so it works on reply text alone. A null vchDetail returns E_INVALID_PARAM before any
     * parsing.
     */
    public static CResult ParseAddNewResult(String resultJson, CVoucherDetails vchDetail)
    {
        CResult ret = new CResult();
        try {
            if ( null == vchDetail ) {
                ret.nResult = AppError.E_INVALID_PARAM;
                ret.strErrorMessage = "Invalid parameter";
                CLogger.LogError("MVWRemoteCustConnect", "ParseAddNewResult", "Invalid parameter: cn proforma voucher details\r\n");
                return ret;
            }
            // VCHNO and INTERNAL are both required. If INTERNAL is missing, the throw comes after
            // strVCHNo has already been written into vchDetail.
            JSONObject json = new JSONObject(resultJson);
            vchDetail.strVCHNo = json.getString("VCHNO");
            vchDetail.internal = json.getDouble("INTERNAL");
            // Zero marks success to the caller.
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
     * Requests validation details for the given product ids with withproducttrkdetails set to 1.
     * Nothing is parsed here; the result is whatever SubmitRequestAndReadResponse returns.
     */
    CResult GetDetailsForValidation(Messenger wnd, JSONArray jsonProdIds)
    {
        CResult ret = new CResult();
        try {
            CCommContext ctxt = new CCommContext();
            ctxt.InsertRequest("ClassMethod");
            ctxt.InsertRequestStringValue("ClassName", "VchUnsavedEntryServer");
            ctxt.InsertRequestStringValue("MethodName", "GetDetailsForValidation");
            ctxt.InsertRequestNumericValue("withproducttrkdetails", 1);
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
