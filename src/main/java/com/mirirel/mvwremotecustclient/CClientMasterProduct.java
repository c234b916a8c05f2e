/*
 * Wraps the product requests in three kinds of static method. GetMatchingProducts sends a search
 * through the comm context and returns a list of CProdDetails in the CResult. The Submit methods
 * only build a class-method request and pass it with a request code and Messenger to
 * SubmitRequestAndReadResponse, returning its CResult unchanged. The Parse methods take a response
 * string and fill objects the caller supplies, in place. Batch and sale-order parsing share
 * SetSchemeFromJsonArr to fill up to five scheme slabs.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CClientMasterProduct {
    public static CResult GetMatchingProducts(String strTextToMatch, int nBranchId) {
        CResult rsltRetVal = new CResult();
        List<CProdDetails> listMatchingProducts = new ArrayList<CProdDetails>();
        boolean bRetVal;

        try {
            CCommContext pCommContext = new CCommContext();
            pCommContext.InsertRequest("ClassMethod");
            pCommContext.InsertRequestStringValue("ClassName", "MasterProduct");
            pCommContext.InsertRequestStringValue("MethodName", "GetMatchingProductNameList");
            pCommContext.InsertRequestStringValue("TextToMatch", strTextToMatch);
            // Asks for at most 30 products; ListWithNoProdAlias is always sent as true.
            pCommContext.InsertRequestNumericValue("RecordCountRequested", 30);    //TODO: Define as a contant in a common define file
            pCommContext.InsertRequestBoolValue("ListWithNoProdAlias", true);

            // The branch filter is added only for a positive id; zero or a negative value searches
            // with no BranchId at all.
            if (nBranchId > 0) {
                pCommContext.InsertRequestNumericValue("BranchId", nBranchId);
            }

            // A false return means no usable reply, so the context's own error code and message
            // become the result.
            bRetVal = CClientApp.GetInstance().SendRequestAndReadResponse(pCommContext);
            if (bRetVal == false) {
                rsltRetVal.nResult = pCommContext.nResult;
                rsltRetVal.strErrorMessage = pCommContext.strErrorMessage;

                CLogger.LogError("MVWRemoteCustConnect", "GetMatchingProducts", "Failed to get matching product list\r\n");

                return (rsltRetVal);
            }

            String strResponse = pCommContext.m_jsonResponse.toString();

            JSONObject jsonResponse = new JSONObject(strResponse);
            // On a failed status, rsltRetVal is returned as IsStatusSuccess left it, with obj
            // unset.
            bRetVal = CMLCommon.IsStatusSuccess(jsonResponse, rsltRetVal);
            if (bRetVal == false) {
                CLogger.LogInfo("MVWRemoteCustConnect", "GetMatchingProducts", "status not success\r\n");

                return (rsltRetVal);
            }

            JSONArray jsonRecords = jsonResponse.getJSONArray("records");
            // No matches yields E_ZERO_RECORDS instead of success, so an empty search has a code
            // apart from transport or parse errors.
            if (jsonRecords.length() == 0) {
                //TODO: This case can also be handled as success with 0 matching records i.e. rsltRetVal.nResult = 0
                CLogger.LogInfo("MVWRemoteCustConnect", "GetMatchingProducts", "No matching products found for text: %s\r\n", strTextToMatch);
                rsltRetVal.nResult = AppError.E_ZERO_RECORDS;
                rsltRetVal.strErrorMessage = "No matching records found";

                return (rsltRetVal);
            }

            for (int nIndex=0; nIndex<jsonRecords.length(); nIndex++) {
                // Each record is a six-slot positional array: code, name, alias, unit, short name
                // and balance quantity. The code is read as a double, so a record starting with
                // 1001 and ending with 12.5 gives nProdCode 1001.0 and nBalQty 12.5.
                JSONArray jsonRecord = jsonRecords.getJSONArray(nIndex);

                CProdDetails pProdDetails = new CProdDetails();

                // A missing slot or a value of the wrong type throws into the catch block, and
                // products read so far are lost because obj is assigned only after the loop.
                pProdDetails.nProdCode = jsonRecord.getDouble(0);
                pProdDetails.strProdName = jsonRecord.getString(1);
                pProdDetails.strAlias = jsonRecord.getString(2);
                pProdDetails.strUnit = jsonRecord.getString(3);
                pProdDetails.strShortName = jsonRecord.getString(4);
                pProdDetails.nBalQty = jsonRecord.getDouble(5);

                listMatchingProducts.add(pProdDetails);
            }

            rsltRetVal.nResult = 0;
            rsltRetVal.strErrorMessage = "";
            rsltRetVal.obj = listMatchingProducts;

        } catch (Exception exp) {
            rsltRetVal.nResult = AppError.E_EXCEPTION_OCCURRED;
            rsltRetVal.strErrorMessage = exp.getMessage();

            CLogger.LogError("MVWRemoteCustConnect", "GetMatchingProducts", "Exception occurred %s\r\n", rsltRetVal.strErrorMessage);
        }

        return (rsltRetVal);
    }

    /**
     * Sends the product code under the lowercase key prodcode. Unlike the sale-order request, it
     * adds no branch filter.
     */
    public static CResult SubmitGetProductDetails(double nProdCode, Messenger msgHandler) {
        CCommContext pCommContext = new CCommContext();
        pCommContext.InsertRequest("ClassMethod");
        pCommContext.InsertRequestStringValue("ClassName", "MasterProduct");
        pCommContext.InsertRequestStringValue("MethodName", "GetProductDetails");
        pCommContext.InsertRequestNumericValue("prodcode", nProdCode);

        return (CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_PRODUCT_DETAILS, pCommContext, msgHandler));
    }

    /**
     * Fills only nMinProdQty and nMaxProdQty from the minqty and maxqty keys of the response
     * object. A null target is refused before any parsing.
     */
    public static CResult ParseProductDetailsFromResponse(String strResponse, CDCProdDetails pProdDetails) {
        CResult rsltRetVal = new CResult();

        try {
            if (pProdDetails == null) {
                rsltRetVal.nResult = AppError.E_INVALID_PARAM;
                rsltRetVal.strErrorMessage = "Invalid parameter: product Details";

                CLogger.LogError("MVWRemoteCustConnect", "ParseProductDetailsFromResponse", rsltRetVal.strErrorMessage);

                return (rsltRetVal);
            }

            JSONObject jsonData = new JSONObject(strResponse);

            pProdDetails.nMinProdQty = jsonData.getDouble("minqty");
            // Both keys are required. If maxqty is missing, minqty has already been written, so
            // the target holds a new minimum beside its old maximum while the result reports
            // E_EXCEPTION_OCCURRED.
            pProdDetails.nMaxProdQty = jsonData.getDouble("maxqty");

            rsltRetVal.nResult = 0;
            rsltRetVal.strErrorMessage = "";
        } catch (Exception exp) {
            rsltRetVal.nResult = AppError.E_EXCEPTION_OCCURRED;
            rsltRetVal.strErrorMessage = exp.getMessage();

            CLogger.LogError("MVWRemoteCustConnect", "ParseProductDetailsFromResponse", "Exception occurred %s\r\n", rsltRetVal.strErrorMessage);
        }

        return (rsltRetVal);
    }

    /**
     * Same steps and the same partial-write behaviour as the overload above, applied to a
     * sale-bill product.
     */
    public static CResult ParseProductDetailsFromResponse(String strResponse, CSaleBillProdDetails pProdDetails) {
        CResult rsltRetVal = new CResult();

        try {
            if (pProdDetails == null) {
                rsltRetVal.nResult = AppError.E_INVALID_PARAM;
                rsltRetVal.strErrorMessage = "Invalid parameter: product Details";

                CLogger.LogError("MVWRemoteCustConnect", "ParseProductDetailsFromResponse", rsltRetVal.strErrorMessage);

                return (rsltRetVal);
            }

            JSONObject jsonData = new JSONObject(strResponse);

            pProdDetails.nMinProdQty = jsonData.getDouble("minqty");
            pProdDetails.nMaxProdQty = jsonData.getDouble("maxqty");

            rsltRetVal.nResult = 0;
            rsltRetVal.strErrorMessage = "";
        } catch (Exception exp) {
            rsltRetVal.nResult = AppError.E_EXCEPTION_OCCURRED;
            rsltRetVal.strErrorMessage = exp.getMessage();

            CLogger.LogError("MVWRemoteCustConnect", "ParseProductDetailsFromResponse", "Exception occurred %s\r\n", rsltRetVal.strErrorMessage);
        }

        return (rsltRetVal);
    }

    public static CResult SubmitGetBatchDetails(double nProdCode, Messenger msgHandler) {
        CCommContext pCommContext = new CCommContext();
        pCommContext.InsertRequest("ClassMethod");
        pCommContext.InsertRequestStringValue("ClassName", "MasterProduct");
        pCommContext.InsertRequestStringValue("MethodName", "GetProductBatchDetails");
        pCommContext.InsertRequestNumericValue("prodcode", nProdCode);

        return (CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_PRODUCT_BATCH_DETAILS, pCommContext, msgHandler));
    }

    /**
     * Rebuilds pBatchDetails and pSchDetails from a batch response for the product nProdCode. Both
     * targets must be non-null, and both are reset before parsing, so a successful call keeps
     * nothing from an earlier product.
     */
    public static CResult ParseProductBatchDetails(double nProdCode, String strResponse, CBatchDetails pBatchDetails, CSchDetails pSchDetails) {
        CResult rsltRetVal = new CResult();

        try {
            if (pBatchDetails == null) {
                rsltRetVal.nResult = AppError.E_INVALID_PARAM;
                rsltRetVal.strErrorMessage = "Invalid parameter: Batch details";

                CLogger.LogError("MVWRemoteCustConnect", "GetProductBatchDetailsFromResponse", "%s\r\n", rsltRetVal.strErrorMessage);

                return (rsltRetVal);
            }

            if (pSchDetails == null) {
                rsltRetVal.nResult = AppError.E_INVALID_PARAM;
                rsltRetVal.strErrorMessage = "Invalid parameter: Scheme details";

                CLogger.LogError("MVWRemoteCustConnect", "GetProductBatchDetailsFromResponse", "%s\r\n", rsltRetVal.strErrorMessage);

                return (rsltRetVal);
            }

            pBatchDetails.nTotalStock = 0d;
            // Clearing first matters because batches are appended below; without it a second call
            // would add to the previous product's list and total.
            pBatchDetails.batchArray.clear();

            //set default values for scheme data
            pSchDetails.SetDefaultData();

            // A malformed string or a missing records array throws here, after the reset. The
            // caller is then left with an empty batch list, default schemes and an
            // E_EXCEPTION_OCCURRED result.
            JSONObject jsonRespObj = new JSONObject(strResponse);
            JSONArray jsonRecords = jsonRespObj.getJSONArray("records");

            for (int nIndex=0; nIndex<jsonRecords.length(); nIndex++) {
                JSONArray jsonRecord = jsonRecords.getJSONArray(nIndex);

                CBatch pBatch = new CBatch();

                // Records carry no product code, so each batch is stamped with the one passed in.
                pBatch.nProdCode = nProdCode;

                // The record layout is positional: stock id, MRP, sale rate, balance and VAT
                // percent.
                pBatch.nStockId = jsonRecord.getDouble(0);
                pBatch.nMRP = jsonRecord.getDouble(1);
                pBatch.nSaleRate = jsonRecord.getDouble(2);
                pBatch.nBalance = jsonRecord.getDouble(3);
                pBatch.nVatPerc = jsonRecord.getDouble(4);

                pBatchDetails.batchArray.add(pBatch);

                // nTotalStock is the sum of all batch balances, so balances of 10 and 5.5 give
                // 15.5. An empty records array is accepted; it leaves the total at 0 and reports
                // success.
                pBatchDetails.nTotalStock += pBatch.nBalance;
            }

            //Parse Scheme Details
            if (jsonRespObj.has("schemes")) {
                // Without a schemes key, the defaults set above stay in place.
                SetSchemeFromJsonArr(jsonRespObj, pSchDetails);
            }

            rsltRetVal.nResult = 0;
            rsltRetVal.strErrorMessage = "";
        } catch (Exception exp) {
            rsltRetVal.nResult = AppError.E_EXCEPTION_OCCURRED;
            rsltRetVal.strErrorMessage = exp.getMessage();

            CLogger.LogError("MVWRemoteCustConnect", "GetProductBatchDetailsFromResponse", "Exception occurred %s\r\n", rsltRetVal.strErrorMessage);
        }

        return (rsltRetVal);
    }

    /**
     * Copies up to five scheme entries into the numbered slabs of pSchDetails. Entry i, a
     * positional array of quantity, free quantity and free percent, goes to slab i+1. With two
     * entries only slabs 1 and 2 change, and entries past the fifth are ignored. Exceptions are
     * logged and swallowed, so the caller still reports success, and slabs written before the
     * failing entry keep their new values.
     */
    private static void SetSchemeFromJsonArr(JSONObject jsonRespObj, CSchDetails pSchDetails) {
        try {
            JSONArray jsonRecords = jsonRespObj.getJSONArray("schemes");

            if (jsonRecords.length() > 0) {
                JSONArray jsonRecord = jsonRecords.getJSONArray(0);

                pSchDetails.nQty1 = jsonRecord.getDouble(0);
                pSchDetails.nFree1 = jsonRecord.getDouble(1);
                pSchDetails.nFreePer1 = jsonRecord.getDouble(2);
            }

            if (jsonRecords.length() > 1) {
                JSONArray jsonRecord = jsonRecords.getJSONArray(1);

                pSchDetails.nQty2 = jsonRecord.getDouble(0);
                pSchDetails.nFree2 = jsonRecord.getDouble(1);
                pSchDetails.nFreePer2 = jsonRecord.getDouble(2);
            }

            if (jsonRecords.length() > 2) {
                JSONArray jsonRecord = jsonRecords.getJSONArray(2);

                pSchDetails.nQty3 = jsonRecord.getDouble(0);
                pSchDetails.nFree3 = jsonRecord.getDouble(1);
                pSchDetails.nFreePer3 = jsonRecord.getDouble(2);
            }

            if (jsonRecords.length() > 3) {
                JSONArray jsonRecord = jsonRecords.getJSONArray(3);

                pSchDetails.nQty4 = jsonRecord.getDouble(0);
                pSchDetails.nFree4 = jsonRecord.getDouble(1);
                pSchDetails.nFreePer4 = jsonRecord.getDouble(2);
            }

            if (jsonRecords.length() > 4) {
                JSONArray jsonRecord = jsonRecords.getJSONArray(4);

                pSchDetails.nQty5 = jsonRecord.getDouble(0);
                pSchDetails.nFree5 = jsonRecord.getDouble(1);
                pSchDetails.nFreePer5 = jsonRecord.getDouble(2);
            }

        } catch (Exception exp) {
            CLogger.LogError("MVWRemoteCustConnect", "SetSchemeFromJsonArr", "Exception occurred %s\r\n", exp.getMessage());
        }
    }

    /**
     * The branch filter works as in GetMatchingProducts: BranchId is sent only when nBranchId is
     * positive.
     */
    public static CResult SubmitGetProductDetailsForSaleOrder(int nBranchId, double nProdCode, Messenger msgHandler) {
        CCommContext pCommContext = new CCommContext();
        pCommContext.InsertRequest("ClassMethod");
        pCommContext.InsertRequestStringValue("ClassName", "MasterProduct");
        pCommContext.InsertRequestStringValue("MethodName", "GetProductDetailsForSaleOrder");
        pCommContext.InsertRequestNumericValue("prodcode", nProdCode);

        if (nBranchId > 0) {
            pCommContext.InsertRequestNumericValue("BranchId", nBranchId);
        }

        return (CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_PRODUCT_DETAILS_FOR_SALE_ORDER, pCommContext, msgHandler));
    }

    /**
     * Reads the MRP and sale rate from the upper-case keys MRP and SALERATE, then reads scheme
     * slabs if the response has them. pSchDetails may be null as long as the response has no
     * schemes key. Unlike batch parsing, the scheme slabs are not reset first, so any slab not in
     * the response keeps its earlier value.
     */
    public static CResult ParseSaleOrderProductDetailsFromResponse(String strResponse, CSaleOrderProdDetails pProdDetails, CSchDetails pSchDetails) {
        CResult rsltRetVal = new CResult();

        try {
            if (pProdDetails == null) {
                rsltRetVal.nResult = AppError.E_INVALID_PARAM;
                rsltRetVal.strErrorMessage = "Invalid parameter: product Details";

                CLogger.LogError("MVWRemoteCustConnect", "ParseProductDetailsFromResponse", rsltRetVal.strErrorMessage);

                return (rsltRetVal);
            }

            JSONObject jsonData = new JSONObject(strResponse);

            pProdDetails.nMRP = jsonData.getDouble("MRP");
            pProdDetails.nSaleRate = jsonData.getDouble("SALERATE");

            //Parse scheme Data
            if (jsonData.has("schemes")) {
                // This check comes after the MRP and sale rate are stored, so an E_INVALID_PARAM
                // result here still leaves those two fields updated.
                if (pSchDetails == null) {
                    rsltRetVal.nResult = AppError.E_INVALID_PARAM;
                    rsltRetVal.strErrorMessage = "Invalid parameter: scheme Details";

                    CLogger.LogError("MVWRemoteCustConnect", "ParseProductDetailsFromResponse", rsltRetVal.strErrorMessage);

                    return (rsltRetVal);
                }

                SetSchemeFromJsonArr(jsonData, pSchDetails);
            }

            rsltRetVal.nResult = 0;
            rsltRetVal.strErrorMessage = "";
        } catch (Exception exp) {
            rsltRetVal.nResult = AppError.E_EXCEPTION_OCCURRED;
            rsltRetVal.strErrorMessage = exp.getMessage();

            CLogger.LogError("MVWRemoteCustConnect", "ParseProductDetailsFromResponse", "Exception occurred %s\r\n", rsltRetVal.strErrorMessage);
        }

        return (rsltRetVal);
    }

    /**
     * Same request shape as SubmitGetProductDetails, with its own method name and request code.
     */
    public static CResult SubmitGetProductDetailsForCNProforma(double nProdCode, Messenger msgHandler) {
        CCommContext pCommContext = new CCommContext();
        pCommContext.InsertRequest("ClassMethod");
        pCommContext.InsertRequestStringValue("ClassName", "MasterProduct");
        pCommContext.InsertRequestStringValue("MethodName", "GetProductDetailsForCNProforma");
        pCommContext.InsertRequestNumericValue("prodcode", nProdCode);

        return (CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_PRODUCT_DETAILS_FOR_CN_PROFORMA, pCommContext, msgHandler));
    }
}
