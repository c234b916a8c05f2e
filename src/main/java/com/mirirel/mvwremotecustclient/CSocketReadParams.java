/*
 * Carries one socket read's buffer, received byte count and timeouts, starting empty with both
 * timeouts taken from AppConstants.
 */
package com.mirirel.mvwremotecustclient;

import java.nio.ByteBuffer;

public class CSocketReadParams {
    ByteBuffer byBuffer;
    int nLenReceived;
    int nTimeout;
    int nDiscardDataTime;

    CSocketReadParams() {
        byBuffer = null;
        nLenReceived = 0;
        nTimeout = AppConstants.GCSL_CLIENT_TIMEOUT_MILLISECS; // 300 secs / 5 mins
        nDiscardDataTime = AppConstants.GCSL_NETWORK_ERROR_TIMEOUT_MILLISECS; // 10 secs
    }
}
