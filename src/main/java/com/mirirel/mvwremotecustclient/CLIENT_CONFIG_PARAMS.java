/*
 * Holds the client's server address and port, logging settings, timeouts and compression switch.
 * The constructor takes the port and timeouts from AppConstants, leaves the address and log path
 * empty, and enables compression.
 */
package com.mirirel.mvwremotecustclient;

public class CLIENT_CONFIG_PARAMS {

    String  strServerIP;
    int     nPort;

    int     nLogLevel;
    String  strLogfilePath;
    long    nLogFileMaxSize;

    int     nTimeOut;
    int     nNetworkErrorTimeOut;

    boolean     bCompressionEnabled;

    public CLIENT_CONFIG_PARAMS() {

        strServerIP = "";
        nPort = AppConstants.GCSL_SERVER_PORT;

        nLogLevel = 0;
        strLogfilePath = "";

        nTimeOut = AppConstants.GCSL_CLIENT_TIMEOUT_MILLISECS;
        nNetworkErrorTimeOut = AppConstants.GCSL_NETWORK_ERROR_TIMEOUT_MILLISECS;

        bCompressionEnabled = true;

        return;
    }
}
