/*
 * Builds a GetImageAndNoteDetails class-method request with the image and note serial numbers. It
 * then passes that request, its request code and the caller's Messenger to
 * SubmitRequestAndReadResponse and returns that call's CResult unchanged.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Messenger;

public class CClientImageBannersAndNotes {
    public static CResult SubmitGetImageAndNoteDetails(int nImageSrNo, int nNoteSrNo, Messenger msgHandler) {
        CCommContext pCommContext = new CCommContext();
        pCommContext.InsertRequest("ClassMethod");
        pCommContext.InsertRequestStringValue("ClassName", "CClientImageBannersAndNotes");
        pCommContext.InsertRequestStringValue("MethodName", "GetImageAndNoteDetails");
        pCommContext.InsertRequestNumericValue("ImageSrNo", nImageSrNo);
        pCommContext.InsertRequestNumericValue("NoteSrNo", nNoteSrNo);

        return (CClientApp.GetInstance().SubmitRequestAndReadResponse(CAppRequests.REQ_GET_IMAGE_AND_NOTE_DETAILS, pCommContext, msgHandler));
    }
}
