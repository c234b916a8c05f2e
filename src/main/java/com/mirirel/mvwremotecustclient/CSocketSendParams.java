/*
 * Carries one socket send's buffer, intended and sent lengths and timeout, starting empty.
 */
package com.mirirel.mvwremotecustclient;

import java.nio.ByteBuffer;

public class CSocketSendParams {
    ByteBuffer byBuffer;
    int nLen;
    int nLenSent;
    int nTimeout;

    public CSocketSendParams() {
        byBuffer = null;
        nLen = 0;
        nLenSent = 0;
        nTimeout = AppConstants.GCSL_CLIENT_TIMEOUT_MILLISECS; // 300 secs / 5 mins
    }
}
