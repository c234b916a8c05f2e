package com.mirirel.mvwremotecustclient;

import java.nio.ByteBuffer;

public class CRAWRequest {

    /**
     * Carries the raw bytes to send and, after the call, how many went out and the result.
     */
    ByteBuffer byActualDataBuffer;      //! Data buffer - "ActualDataBuffer".
    int nActualDataSize;                //! Data Size - "actual data size".
    int nBytesSent;                     //! number of actual data bytes sent.
    int nResult;                        //! operation result code.
    String strErrorMessage;             //! operation result message in case of failure.

    CRAWRequest() {
        byActualDataBuffer = null;
        nActualDataSize = 0;
        nBytesSent = 0;
        // 1 is the initial value standing for not yet set; a result of 0 is used elsewhere for
        // success.
        nResult = 1;        //not yet set.
        strErrorMessage = "Error not set";
    }
}
