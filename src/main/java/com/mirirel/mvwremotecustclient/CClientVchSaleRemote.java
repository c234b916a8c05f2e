/*
 * Sends an add-new sale bill built from allocated batches and parses the bill number, internal id
 * and net amount from the reply. The request layout matches the DC voucher apart from the absent
 * dctypecode and the target server class. The caller sets the fields, calls SubmitAddNew, and then
 * passes the reply text to the static ParseAddNewResult.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientVchSaleRemote {
    double nSmanCode;
    /**
     * Must be set, with its batchArray, before SubmitAddNew. The constructor leaves it null, and a
     * null here makes the call return E_EXCEPTION_OCCURRED.
     */
    public CBatchDetails allocatedBatches;
    String strNarration;

    CClientVchSaleRemote()
    {
        nSmanCode = 0.0;
        allocatedBatches = null;
        strNarration = "";
    }

    CResult SubmitAddNew(Messenger wnd)
    {
        CResult ret = new CResult();
        try {
            CCommContext ctxt = new CCommContext();
            ctxt.InsertRequest("ClassMethod");
            ctxt.InsertRequestStringValue("ClassName", "VchSaleServer");
            ctxt.InsertRequestStringValue("MethodName", "ProcessSaleVoucher");
            ctxt.InsertRequestNumericValue("smancode", nSmanCode);
            // strNarration is sent under the key collectiontime.
            ctxt.InsertRequestStringValue("collectiontime", strNarration);
            JSONArray jsonArr = new JSONArray();
            JSONObject jsonRequest = ctxt.m_jsonRequest;
            // One record per allocated batch in list order, each a bare array of product code,
            // qty, scheme qty, scheme discount and stock id. An empty batchArray sends an empty
            // records array.
            for(int i = 0; i < allocatedBatches.batchArray.size(); i++) {
                CBatch batchDet = allocatedBatches.batchArray.get(i);
                JSONArray arrObj = new JSONArray();
                arrObj.put(batchDet.nProdCode);
                arrObj.put(batchDet.nQty);
                arrObj.put(batchDet.nScmQty);
                arrObj.put(batchDet.nScmDisc);
                arrObj.put(batchDet.nStockId);
                jsonArr.put(arrObj);
            }
            jsonRequest.put("records", jsonArr);
            ret = CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_ADD_NEW_SALE_BILL, ctxt, wnd);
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
                CLogger.LogError("MVWRemoteCustConnect", "ParseAddNewResult", "Invalid parameter: sale voucher details\r\n");
                return ret;
            }
            // VCHNO, INTERNAL and NET must all be present. A missing key throws and leaves any
            // earlier fields of vchDetail already written.
            JSONObject json = new JSONObject(resultJson);
            vchDetail.strVCHNo = json.getString("VCHNO");
            vchDetail.internal = json.getDouble("INTERNAL");
            vchDetail.nNet = json.getDouble("NET");
            // Zero signals success to the caller.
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
