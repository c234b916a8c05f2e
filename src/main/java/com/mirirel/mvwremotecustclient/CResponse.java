package com.mirirel.mvwremotecustclient;

public class CResponse {

    int nResult;                        //! operation result code.
    String strErrorMessage;             //! operation result message in case of failure.

    /**
     * Unlike CResult and CRAWRequest, this starts at result 0 and an empty message.
     */
    CResponse() {
        nResult = 0;
        strErrorMessage = "";
    }

}
