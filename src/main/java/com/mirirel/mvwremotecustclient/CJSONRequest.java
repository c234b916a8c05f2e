/*
 * Holds a JSON request string with a result code and error message, starting empty with result 0.
 */
package com.mirirel.mvwremotecustclient;

public class CJSONRequest {

    String  jsonRequestString;

    int nResult;
    String strErrorMessage;

    CJSONRequest() {

        jsonRequestString = "";

        nResult = 0;
        strErrorMessage = "";

        return;
    }
}
