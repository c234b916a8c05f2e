/*
 * Holds per-firm settings returned by the server, such as quantity limits, account details and
 * scheme flags, plus financial-year dates derived from them. Each server call comes as a pair: a
 * Submit method builds a ClassMethod request naming ServerCommonConfig and a method, then passes
 * it with a request code and Messenger to CClientApp, and a FromResponse method parses the JSON
 * reply. RetrieveConfigDataFromResponse overwrites the fields in place. The max sale order items
 * pair instead returns its value in CResult.ret3 without touching the fields.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class CClientCommonConfig {
    double nMaxQty;
    double nMaxQtyPerc;
    String strFirmName;
    String strAcName;
    String strAcShortAdd;
    String strAcTelephone;
    String strAcMobile;
    double nPartyDiscPerc;
    boolean bLocalParty;
    String strFinYearStart;
    boolean bTakeAutoScmStatus;
    double nScmMethod;
    boolean bNetRateScm;
    boolean bCalcForScmBelowHalf;
    double nMinNRScmQty;
    double nMinNRScmQtyPerc;
    double nMaxLocalItems;
    double nMaxOsItems;
    double nMaxItems;
    double nMaxSaleOrderItems;
    double nTranType;
    int nFirmId;

    /**
     * Filled from FINYEARSTART and FIRSTYEAR when a config reply is parsed; until then all three
     * hold the time the defaults were set.
     */
    Calendar FinYearStart;
    Calendar FinYearEnd;
    Calendar MinAllowedDateForRpt;

    CClientCommonConfig() {
        SetMembersToDefaults();
    } //CClientCommonConfig()

    /**
     * Resets every field, including fresh Calendar objects set to the current time.
     */
    void SetMembersToDefaults() {
        nMaxQty = 0.0;
        nMaxQtyPerc = 0.0;
        strFirmName = "";
        strAcName = "";
        strAcShortAdd = "";
        strAcTelephone = "";
        strAcMobile = "";
        nPartyDiscPerc = 0.0;
        bLocalParty = false;
        strFinYearStart = "";
        bTakeAutoScmStatus = false;
        nScmMethod = 0.0;
        bNetRateScm = false;
        bCalcForScmBelowHalf = false;
        nMinNRScmQty = 0.0;
        nMinNRScmQtyPerc = 0.0;
        nMaxLocalItems = 0.0;
        nMaxOsItems = 0.0;
        nMaxItems = 0.0;
        nMaxSaleOrderItems = 0.0;
        nTranType = 0.0;
        nFirmId = 0;

        FinYearStart = Calendar.getInstance();
        FinYearEnd = Calendar.getInstance();
        MinAllowedDateForRpt = Calendar.getInstance();
    } //void SetMembersToDefaults()

    public CResult SubmitRetrieveConfigData(Messenger messenger) {
        CCommContext ccSend = new CCommContext();

        ccSend.InsertRequest("ClassMethod");
        ccSend.InsertRequestStringValue("ClassName", "ServerCommonConfig");
        ccSend.InsertRequestStringValue("MethodName", "RetrieveConfigData");

        // The result is whatever SubmitRequestAndReadResponse returns for
        // REQ_RETRIEVE_CONFIG_DATA; no field of this object is changed by the call.
        return CClientApp.GetInstance().SubmitRequestAndReadResponse(
                CAppRequests.REQ_RETRIEVE_CONFIG_DATA, ccSend, messenger);
    } //SubmitRetrieveConfigData(Messenger messenger)

    /**
     * Fields are assigned one by one, so a missing required key or an unparsable date throws
     * midway, leaving earlier fields updated and later ones unchanged, and the result is
     * E_EXCEPTION_OCCURRED.
     */
    public CResult RetrieveConfigDataFromResponse(String psResp) {
        CResult result = new CResult();
        JSONObject jobj;
        Date convertedDate;
        String strDate;

        try {
            jobj = new JSONObject(psResp);

            nMaxQty = jobj.getDouble("MAXQTY");
            nMaxQtyPerc = jobj.getDouble("MAXQTYPERC");
            strFirmName = jobj.getString("FIRMNAME");
            strAcName = jobj.getString("ACNAME");
            strAcShortAdd = jobj.getString("ACSHORTADD");
            strAcTelephone = jobj.getString("ACTEL");
            strAcMobile = jobj.getString("ACMOBILE");

            nPartyDiscPerc = jobj.getDouble("PARTYCD");
            bLocalParty = CMLCommon.GetBoolean(jobj, "LOCALPARTY");
            strFinYearStart = jobj.getString("FINYEARSTART");
            bTakeAutoScmStatus = CMLCommon.GetBoolean(jobj, "AUTOSCM");
            nScmMethod = jobj.getDouble("SCMMETHOD");
            bNetRateScm = CMLCommon.GetBoolean(jobj, "NETRATESCM");
            bCalcForScmBelowHalf = CMLCommon.GetBoolean(jobj, "SCMBELOWHF");
            nMinNRScmQty = jobj.getDouble("MINNRSCMQT");
            nMinNRScmQtyPerc = jobj.getDouble("MINNRQTYPC");
            nMaxLocalItems = jobj.getDouble("MAXLOCDCIT");
            nMaxOsItems = jobj.getDouble("MAXOSDCIT");
            nMaxItems = jobj.getDouble("MAXITEMS");
            nMaxSaleOrderItems = jobj.getDouble("MAXSALEORDERITEMS");

            // TRANTYPE and FIRMID are optional; when absent the previous values stay.
            if (jobj.has("TRANTYPE")) {
                nTranType = jobj.getDouble("TRANTYPE");
            }
            if (jobj.has("FIRMID")) {
                nFirmId = jobj.getInt("FIRMID");
            }

            // Expects day/month/year with slashes; SimpleDateFormat is lenient by default, so
            // out-of-range parts such as month 13 roll over instead of failing.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            strDate = jobj.getString("FINYEARSTART");
            convertedDate = dateFormat.parse(strDate);
            FinYearStart.setTime(convertedDate);
            // The year ends on March 31 of the year after the start's year, whatever the start
            // month; set keeps the hour, minute and second fields as they were.
            FinYearEnd.set(FinYearStart.get(Calendar.YEAR) + 1, Calendar.MARCH, 31);


            if (jobj.has("FIRSTYEAR")) {
                strDate = jobj.getString("FIRSTYEAR");
                convertedDate = dateFormat.parse(strDate);
                MinAllowedDateForRpt.setTime(convertedDate);
            } else {
                // Without FIRSTYEAR the earliest report date falls back to the financial-year
                // start parsed above.
                MinAllowedDateForRpt.setTime(convertedDate);
            }

            result.nResult = 0;
            result.strErrorMessage = "";
        } catch (Exception e) {
            result.nResult = AppError.E_EXCEPTION_OCCURRED;
            result.strErrorMessage = e.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "RetrieveConfigDataFromResponse",
                    "Exception occurred %s\r\n", result.strErrorMessage);
        }
        return result;
    } //RetrieveConfigDataFromResponse(String psResp)

    /**
     * Same request shape as the config call, with a BranchId number added.
     */
    public CResult SubmitRetrieveMaxSaleOrderItemsServerConfigData(int pnBranchId, Messenger messenger) {
        CCommContext ccSend = new CCommContext();

        ccSend.InsertRequest("ClassMethod");
        ccSend.InsertRequestStringValue("ClassName", "ServerCommonConfig");
        ccSend.InsertRequestStringValue("MethodName", "RetrieveMaxSaleOrderItemsServerConfigData");
        ccSend.InsertRequestNumericValue("BranchId", pnBranchId);

        return CClientApp.GetInstance().SubmitRequestAndReadResponse(
                CAppRequests.REQ_RETRIEVE_MAX_SALE_ORDER_ITEMS_CONFIG_DATA, ccSend, messenger);
    } //CResult SubmitRetrieveMaxSaleOrderItemsServerConfigData(int pnBranchId, Messenger messenger)

    public CResult RetrieveMaxSaleOrderItemsServerConfigDataFromResponse(String psResp) {
        CResult result = new CResult();
        JSONObject jobj;

        try {
            jobj = new JSONObject(psResp);

            // The value goes only to result.ret3; nMaxSaleOrderItems on this object is not
            // updated.
            result.ret3 = jobj.getDouble("MAXSALEORDERITEMS");
            result.nResult = 0;
            result.strErrorMessage = "";
        } catch (Exception e) {
            result.nResult = AppError.E_EXCEPTION_OCCURRED;
            result.strErrorMessage = e.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "RetrieveMaxSaleOrderItemsServerConfigDataFromResponse",
                    "Exception occurred %s\r\n", result.strErrorMessage);
        }
        return result;
    } //RetrieveMaxSaleOrderItemsServerConfigDataFromResponse(String psResp)

} //public class CClientCommonConfig
