/*
 * Plain holder that pairs an input byte array and its size with an output buffer, its capacity and
 * used byte count, plus a status code and message.
 */
package com.mirirel.mvwremotecustclient;

public class CCompressParams {

    byte[] byActualData;
    long nActualDataSize;
    byte[] byCompressedData;
    long nCompressedBufferSize;
    int nCompressedByteCount;
    int nResult;
    String strErrorMessage;

    CCompressParams()
    {
        this.byActualData = null;
        this.nActualDataSize = 0;

        this.byCompressedData = null;
        this.nCompressedBufferSize = 0;
        this.nCompressedByteCount = 0;

        // Status starts at 1 with a placeholder message, so it reads as not succeeded until a
        // result is stored.
        this.nResult = 1;
        this.strErrorMessage = "Error not set";
    }

}
