/*
 * Carries the inputs and results of one LZExpand call: the source and destination buffers with
 * their sizes go in, and the produced byte count, result code and message come out.
 */
package com.mirirel.mvwremotecustclient;

public class CExpandParams {
    //input parameters
    byte[] byCompressedDataBuffer;
    int nCompressedDataSize;
    byte[] byActualDataBuffer;
    int nActualDataBufferSize;

    //output parameters
    int nActualDataSize;
    int nResult;
    String strErrorMessage;

    CExpandParams() {
        byCompressedDataBuffer = null;
        nCompressedDataSize = 0;
        byActualDataBuffer = null;
        nActualDataBufferSize = 0;

        nActualDataSize = 0;
        // Starts as a non-zero result with a placeholder message, so an object that was never
        // filled in reads as failed.
        nResult = 1;
        strErrorMessage = "Error not set";

        return;
    }
}
