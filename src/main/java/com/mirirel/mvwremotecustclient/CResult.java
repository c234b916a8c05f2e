/*
 * Carries a result code and error message plus general return slots: an Object, two longs, seven
 * doubles and a string. It starts at code 1 with the message "Error not set" until a callee writes
 * its own.
 */
package com.mirirel.mvwremotecustclient;

public class CResult {

    int nResult;                        //! operation result code.
    String strErrorMessage;             //! operation result message in case of failure.

    Object obj;
    long ret1;
    long  ret2;
    double  ret3;
    double  ret4;
    double  ret5;
    double  ret6;
    double  ret7;
    double  ret8;
    double  ret9;
    String  ret10;

    CResult() {
        nResult = 1;
        strErrorMessage = "Error not set";
        obj = null;
        ret1 = 0;
        ret2 = 0;
        ret3 = 0;
        ret4 = 0;
        ret5 = 0;
        ret6 = 0;
        ret7 = 0;
        ret8 = 0;
        ret9 = 0;
        ret10 = "";
    }
}
