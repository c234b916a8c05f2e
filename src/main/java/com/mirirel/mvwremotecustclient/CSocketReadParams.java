package com.mirirel.mvwremotecustclient;

import java.nio.ByteBuffer;

public class CSocketReadParams {
    ByteBuffer byBuffer;
    int nLenReceived;
    int nTimeout;
    int nDiscardDataTime;

    /**
     * The buffer starts unset. Both timeouts are in milliseconds.
     */
    CSocketReadParams() {
        byBuffer = null;
        nLenReceived = 0;
        nTimeout = 300000; // 300 secs / 5 mins
        nDiscardDataTime = 10000; // 10 secs
    }
}
