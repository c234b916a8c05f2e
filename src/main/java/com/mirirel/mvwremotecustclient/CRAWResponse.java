package com.mirirel.mvwremotecustclient;

import java.nio.ByteBuffer;

/**
 * Raw response bytes plus the result code and message from CResponse.
 */
public class CRAWResponse extends CResponse {

    ByteBuffer byActualDataBuffer;      //! Data buffer - "ActualDataBuffer".
    int nActualDataSize;                //! Data Size - "actual data size".
    int nBytesRead;                     //! number of actual data bytes read.

    public CRAWResponse() {
        byActualDataBuffer = null;
        nActualDataSize = 0;
        nBytesRead = 0;
    }
}
