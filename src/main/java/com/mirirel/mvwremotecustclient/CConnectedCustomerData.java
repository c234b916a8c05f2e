/*
 * Holds what the server grants a connected customer: messages, billing, order and report
 * permissions, banner and note counts, and a branch count. RetrieveFromResponse resets the fields
 * to defaults, reads the keys that are always expected, then calls SetSupportedFeatureFlags. That
 * method compares CClientApp's static server name and major/minor version with the minimums held
 * here. Each optional key group is read only when its flag is set, so the flags must be computed
 * before those reads. A server that is older or not named strAppNameMVWP never has its optional
 * keys read.
 */
package com.mirirel.mvwremotecustclient;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONObject;

public class CConnectedCustomerData {
    String strBroadcastMsg;
    String strLoginMsg;
    boolean bAllowBilling;
    boolean bAllowOrder;
    boolean bCreditLimitExceeded;
    boolean bAllowDC;
    boolean bShowSaleRateInOrder;
    boolean bShowSchInOrder;
    boolean bAllowRptPendingCN;
    boolean bAllowRptOwnLedger;
    boolean bAllowRptOrderStatus;
    boolean bAllowRptColumnarSale;
    boolean bAllowRptSaleRegister;
    boolean bAllowRptBouncedSale;
    boolean bAllowVchCNProformaCreate;

    int nImagesCount;
    int nNotesCount;

    boolean bAllowPaginationInOSReport;


    /**
     * Server name the version minimums apply to; when CClientApp.strApplicationName differs,
     * SetSupportedFeatureFlags raises no flag and every optional group is skipped.
     */
    public String strAppNameMVWP;
    /**
     * Each feature group has a major/minor minimum and a support flag. A feature is on when the
     * server major exceeds the minimum major, or equals it with a minor at least the minimum
     * minor.
     */
    int nMinMVWPMajorVerPendCNLedgerOrdStatusSaveIncompSaColumnar;
    int nMinMVWPMinorVerPendCNLedgerOrdStatusSaveIncompSaColumnar;
    boolean bIsSupportedPendCNLedgerOrdStatusSaveIncompSaColumnar;

    int nMinMVWPMajorVerSaleRegister;
    int nMinMVWPMinorVerSaleRegister;
    boolean bIsSupportedSaleRegister;

    //Pagination in OS report option
    int nMinMVWPMajorVerRptOSPagination;
    int nMinMVWPMinorVerRptOSPagination;

    int nMinMVWPMajorVerBannerRptBouncedSaleVchCNProforma;
    int nMinMVWPMinorVerBannerRptBouncedSaleVchCNProforma;
    boolean bIsSupportedBannerRptBouncedSaleVchCNProforma;

    int nMinMVWPMajorVerDeleteEnrollmentFromServerFeature;
    int nMinMVWPMinorVerDeleteEnrollmentFromServerFeature;
    boolean bIsSupportedDeleteEnrollmentFromServerFeature;

    int nMinMVWPMajorVerSupportMultiFirmSelectionFeature;
    int nMinMVWPMinorVerSupportMultiFirmSelectionFeature;
    boolean bIsSupportedMultiFirmSelection;

    int nMinMVWPMajorVerSupportBranchSelectionInSaleOrderVch;
    int nMinMVWPMinorVerSupportBranchSelectionInSaleOrderVch;
    boolean bIsSupportedBranchSelectionInSaleOrderVch;
    /**
     * Read from CountOfCustLinkedBranches only when branch selection is supported; otherwise stays
     * 0.
     */
    int nCountOfCustomerLinkedAndUserAllowedBranches;


    double nLastRunningTotal;
    double nLastPageTotalAmt;

    /**
     * Replaced by a fresh empty list on each reset; RetrieveFromResponse leaves it empty.
     */
    public ArrayList<Uri> arrURIs;
    /**
     * Sized from NotesCount with null entries when banners are supported; setMembersToDefaults
     * does not touch it.
     */
    public String []arrNotes;

    CConnectedCustomerData(){

        setMembersToDefaults();
    }

    /**
     * Every support flag goes back to false here. SetSupportedFeatureFlags only raises flags,
     * apart from one override, so this reset must come first. The version minimums are also set
     * here each time.
     */
    public void setMembersToDefaults(){

        strBroadcastMsg = "";
        strLoginMsg = "";
        bAllowBilling = false;
        bAllowOrder = false;
        bCreditLimitExceeded = false;
        bAllowDC = false;
        bShowSaleRateInOrder = false;
        bShowSchInOrder = false;
        bAllowRptPendingCN = false;
        bAllowRptOwnLedger = false;
        bAllowRptOrderStatus = false;
        bAllowRptColumnarSale = false;
        bAllowRptSaleRegister = false;
        bAllowRptBouncedSale = false;
        bAllowVchCNProformaCreate = false;
        nImagesCount  = 0;
        nNotesCount = 0;
        arrURIs = new ArrayList<Uri>();


        strAppNameMVWP = "MVWP";
        // Minimum 2.1 gates the four report keys read in the first gated block.
        nMinMVWPMajorVerPendCNLedgerOrdStatusSaveIncompSaColumnar = 2;
        nMinMVWPMinorVerPendCNLedgerOrdStatusSaveIncompSaColumnar = 1;
        bIsSupportedPendCNLedgerOrdStatusSaveIncompSaColumnar = false;

        //Sale register
        nMinMVWPMajorVerSaleRegister = 2;
        nMinMVWPMinorVerSaleRegister = 2;
        bIsSupportedSaleRegister = false;

        //Pagination for OS report
        bAllowPaginationInOSReport = false;
        nMinMVWPMajorVerRptOSPagination = 2;
        // Pagination comes only from this version check, minimum 2.4; no JSON key sets it.
        nMinMVWPMinorVerRptOSPagination = 4;

        //Images for banners, notes
        nMinMVWPMajorVerBannerRptBouncedSaleVchCNProforma = 2;
        // Minimum 2.14: a server at 2.13 leaves banners off, while 2.14 or 3.0 turns them on.
        nMinMVWPMinorVerBannerRptBouncedSaleVchCNProforma = 14;
        bIsSupportedBannerRptBouncedSaleVchCNProforma = false;

        //Delete enrollment from server feature
        nMinMVWPMajorVerDeleteEnrollmentFromServerFeature = 2;
        nMinMVWPMinorVerDeleteEnrollmentFromServerFeature = 31;
        bIsSupportedDeleteEnrollmentFromServerFeature = false;

        //Enrollment of more than one firm from a customer
        nMinMVWPMajorVerSupportMultiFirmSelectionFeature = 2;
        nMinMVWPMinorVerSupportMultiFirmSelectionFeature = 33;
        bIsSupportedMultiFirmSelection = false;

        //Branch selection in Sale order voucher
        nMinMVWPMajorVerSupportBranchSelectionInSaleOrderVch = 2;
        nMinMVWPMinorVerSupportBranchSelectionInSaleOrderVch = 35;
        bIsSupportedBranchSelectionInSaleOrderVch = false;
        nCountOfCustomerLinkedAndUserAllowedBranches = 0;

        nLastRunningTotal = 0;
        nLastPageTotalAmt = 0;

    }

    /**
     * Returns 0 on success. On any exception the result carries E_EXCEPTION_OCCURRED and the
     * message, and fields read before the failure keep their new values while the rest stay at
     * their defaults.
     */
    public CResult RetrieveFromResponse(String ResponseData){
        CResult oResult = new CResult();

        setMembersToDefaults();
        try {

            JSONObject resultResponse = new JSONObject(ResponseData);
            // getString and getInt throw when a key is absent, so BroadcastMsg, LoginMsg and each
            // counted key in an enabled group are required.
            strBroadcastMsg = resultResponse.getString("BroadcastMsg");
            strLoginMsg = resultResponse.getString("LoginMsg");
            bAllowBilling = CMLCommon.GetBoolean(resultResponse, "AllowBilling");
            bAllowOrder = CMLCommon.GetBoolean(resultResponse, "AllowOrder");
            bCreditLimitExceeded = CMLCommon.GetBoolean(resultResponse, "creditlimitexceeded");
            bAllowDC = CMLCommon.GetBoolean(resultResponse, "AllowDC");
            bShowSaleRateInOrder = CMLCommon.GetBoolean(resultResponse, "ShowSRInOrder");
            bShowSchInOrder = CMLCommon.GetBoolean(resultResponse, "ShowSchInOrder");


            // Must run before the gated reads below, since each block tests a flag set by this
            // call.
            SetSupportedFeatureFlags();

            if(bIsSupportedPendCNLedgerOrdStatusSaveIncompSaColumnar) {
                bAllowRptPendingCN = CMLCommon.GetBoolean(resultResponse, "AllowRptPendingCN");
                bAllowRptOwnLedger = CMLCommon.GetBoolean(resultResponse, "AllowRptOwnLedger");
                bAllowRptOrderStatus = CMLCommon.GetBoolean(resultResponse, "AllowRptOrderStatus");
                bAllowRptColumnarSale = CMLCommon.GetBoolean(resultResponse, "AllowRptColumnarSale");
            }

            if(bIsSupportedSaleRegister) {
                bAllowRptSaleRegister = CMLCommon.GetBoolean(resultResponse, "AllowRptSaleRegister");
            }

            if(bIsSupportedBannerRptBouncedSaleVchCNProforma){
                nImagesCount = resultResponse.getInt("ImagesCount");
                nNotesCount = resultResponse.getInt("NotesCount");

                // A negative NotesCount makes this allocation throw, which ends in the catch
                // below.
                arrNotes = new String[nNotesCount];

                bAllowVchCNProformaCreate = CMLCommon.GetBoolean(resultResponse, "AllowVchCNProformaCreate");
                bAllowRptBouncedSale = CMLCommon.GetBoolean(resultResponse, "AllowRptBouncedSale");
            }

            if(bIsSupportedBranchSelectionInSaleOrderVch){
                nCountOfCustomerLinkedAndUserAllowedBranches = resultResponse.getInt("CountOfCustLinkedBranches");
            }

            oResult.nResult = 0;
            oResult.strErrorMessage = "";

        }catch(Exception e){
            oResult.nResult = AppError.E_EXCEPTION_OCCURRED;
            oResult.strErrorMessage = e.getMessage();

            CLogger.LogError("MVWRemoteCustConnect",
                    "RetrieveFromResponse",
                    "Exception occurred %s\r\n",
                    oResult.strErrorMessage);
        }

        return oResult;
    }

    /**
     * The server version is read from CClientApp statics at call time. Because flags are only
     * raised here, except for the delete-enrollment override, it depends on setMembersToDefaults
     * having cleared them.
     */
    public void SetSupportedFeatureFlags(){
        if(CClientApp.strApplicationName.equals(strAppNameMVWP))
        {
            if(CClientApp.nServerVersionMajor > nMinMVWPMajorVerPendCNLedgerOrdStatusSaveIncompSaColumnar)
                bIsSupportedPendCNLedgerOrdStatusSaveIncompSaColumnar = true;
            else if(CClientApp.nServerVersionMajor == nMinMVWPMajorVerPendCNLedgerOrdStatusSaveIncompSaColumnar){
                if(CClientApp.nServerVersionMinor >= nMinMVWPMinorVerPendCNLedgerOrdStatusSaveIncompSaColumnar)
                    bIsSupportedPendCNLedgerOrdStatusSaveIncompSaColumnar = true;
            }

            if(CClientApp.nServerVersionMajor > nMinMVWPMajorVerSaleRegister)
                bIsSupportedSaleRegister = true;
            else if(CClientApp.nServerVersionMajor == nMinMVWPMajorVerSaleRegister){
                if(CClientApp.nServerVersionMinor >= nMinMVWPMinorVerSaleRegister)
                    bIsSupportedSaleRegister = true;
            }

            if(CClientApp.nServerVersionMajor > nMinMVWPMajorVerRptOSPagination)
                bAllowPaginationInOSReport = true;
            else if(CClientApp.nServerVersionMajor == nMinMVWPMajorVerRptOSPagination){
                if(CClientApp.nServerVersionMinor >= nMinMVWPMinorVerRptOSPagination)
                    bAllowPaginationInOSReport = true;
            }

            if(CClientApp.nServerVersionMajor > nMinMVWPMajorVerBannerRptBouncedSaleVchCNProforma)
                bIsSupportedBannerRptBouncedSaleVchCNProforma = true;
            else if(CClientApp.nServerVersionMajor == nMinMVWPMajorVerBannerRptBouncedSaleVchCNProforma){
                if(CClientApp.nServerVersionMinor >= nMinMVWPMinorVerBannerRptBouncedSaleVchCNProforma)
                    bIsSupportedBannerRptBouncedSaleVchCNProforma = true;
            }

            if(CClientApp.nServerVersionMajor > nMinMVWPMajorVerDeleteEnrollmentFromServerFeature)
                bIsSupportedDeleteEnrollmentFromServerFeature = true;
            else if(CClientApp.nServerVersionMajor == nMinMVWPMajorVerDeleteEnrollmentFromServerFeature){
                if(CClientApp.nServerVersionMinor >= nMinMVWPMinorVerDeleteEnrollmentFromServerFeature)
                    bIsSupportedDeleteEnrollmentFromServerFeature = true;
            }

            if(CClientApp.nServerVersionMajor > nMinMVWPMajorVerSupportMultiFirmSelectionFeature) {
                bIsSupportedMultiFirmSelection = true;
                // Order matters: this block runs after the delete-enrollment block and turns that
                // flag back off. Delete-enrollment is therefore on only for 2.31 and 2.32: 2.32
                // gives delete on and multi-firm off, and 2.33 gives the reverse.
                bIsSupportedDeleteEnrollmentFromServerFeature = false;
            }
            else if(CClientApp.nServerVersionMajor == nMinMVWPMajorVerSupportMultiFirmSelectionFeature){
                if(CClientApp.nServerVersionMinor >= nMinMVWPMinorVerSupportMultiFirmSelectionFeature) {
                    bIsSupportedMultiFirmSelection = true;
                    bIsSupportedDeleteEnrollmentFromServerFeature = false;
                }

            }

            if(CClientApp.nServerVersionMajor > nMinMVWPMajorVerSupportBranchSelectionInSaleOrderVch)
                bIsSupportedBranchSelectionInSaleOrderVch = true;
            else if(CClientApp.nServerVersionMajor == nMinMVWPMajorVerSupportBranchSelectionInSaleOrderVch){
                if(CClientApp.nServerVersionMinor >= nMinMVWPMinorVerSupportBranchSelectionInSaleOrderVch)
                    bIsSupportedBranchSelectionInSaleOrderVch = true;
            }
        }
    }

}
