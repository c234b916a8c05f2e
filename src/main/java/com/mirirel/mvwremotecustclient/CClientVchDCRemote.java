/*
 * Sends an add-new request for a DC voucher built from allocated batches and parses the created
 * voucher's number, internal id and net amount from the reply. A caller sets nSmanCode, nDCType,
 * strNarration and allocatedBatches, then calls SubmitAddNew. The reply text goes to the static
 * ParseAddNewResult. Both methods report failures as CResult codes instead of throwing.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientVchDCRemote {
    double nSmanCode;
    public CBatchDetails allocatedBatches;
    String strNarration;
    /**
     * Sent as dctypecode. It is zero by default, and the request still carries that zero.
     */
    int nDCType;

    CClientVchDCRemote()
    {
        nSmanCode = 0.0;
        allocatedBatches = null;
        strNarration = "";
        nDCType = 0;
    }

    CResult SubmitAddNew(Messenger wnd)
    {
        CResult ret = new CResult();
        try {
            CCommContext ctxt = new CCommContext();
            ctxt.InsertRequest("ClassMethod");
            ctxt.InsertRequestStringValue("ClassName", "VchDCServer");
            ctxt.InsertRequestStringValue("MethodName", "ProcessDCVoucher");
            ctxt.InsertRequestNumericValue("smancode", nSmanCode);
            // strNarration travels under the key collectiontime, not narration as in the
            // sale-order and proforma requests.
            ctxt.InsertRequestStringValue("collectiontime", strNarration);
            ctxt.InsertRequestNumericValue("dctypecode", nDCType);
            JSONArray jsonArr = new JSONArray();
            JSONObject jsonRequest = ctxt.m_jsonRequest;
            // allocatedBatches starts null; calling before it is set throws inside the try and
            // returns E_EXCEPTION_OCCURRED.
            for(int i = 0; i < allocatedBatches.batchArray.size(); i++) {
                CBatch batchDet = allocatedBatches.batchArray.get(i);
                // Each record is a bare array, so the receiver depends on this order: product
                // code, qty, scheme qty, scheme discount, stock id. For example, a batch with code
                // 12, qty 5, scmqty 1, scmdisc 0 and stock id 88 becomes an array holding 12, 5,
                // 1, 0, 88 in that order.
                JSONArray arrObj = new JSONArray();
                arrObj.put(batchDet.nProdCode);
                arrObj.put(batchDet.nQty);
                arrObj.put(batchDet.nScmQty);
                arrObj.put(batchDet.nScmDisc);
                arrObj.put(batchDet.nStockId);
                jsonArr.put(arrObj);
            }
            jsonRequest.put("records", jsonArr);
            ret = CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_ADD_NEW_DC_VOUCHER, ctxt, wnd);
        }
        catch (Exception ex) {
            ret.nResult = AppError.E_EXCEPTION_OCCURRED;
            ret.strErrorMessage = ex.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "SubmitAddNew", "Exception occurred %s\r\n", ret.strErrorMessage);
        }
        return ret;
    }

    public static CResult ParseAddNewResult(String resultJson, CVoucherDetails vchDetail)
    {
        CResult ret = new CResult();
        try {
            if ( null == vchDetail ) {
                ret.nResult = AppError.E_INVALID_PARAM;
                ret.strErrorMessage = "Invalid parameter";
                CLogger.LogError("MVWRemoteCustConnect", "ParseAddNewResult", "Invalid parameter: DC voucher details\r\n");
                return ret;
            }
            JSONObject json = new JSONObject(resultJson);
            vchDetail.strVCHNo = json.getString("VCHNO");
            vchDetail.internal = json.getDouble("INTERNAL");
            // NET is also required here, unlike the sale-order and proforma parsers, so a reply
            // without it fails the whole parse.
            vchDetail.nNet = json.getDouble("NET");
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
}
