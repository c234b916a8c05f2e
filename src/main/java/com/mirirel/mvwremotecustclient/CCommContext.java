/*
 * Holds one request and its reply as JSON objects, together with raw byte buffers and a status.
 * Request builders create a context, add scalar fields through the Insert methods, and may put
 * arrays directly on m_jsonRequest. The GetProperty methods then read typed values from
 * m_jsonResponse. Insert methods report failure by returning false and GetProperty methods by
 * returning a CResult code, so none of them throws.
 */
package com.mirirel.mvwremotecustclient;

import org.json.JSONObject;

public class CCommContext {
    /**
     * Request and response types both start as AppConstants.TYPE_JSON.
     */
    int m_nRequestType;
    JSONObject  m_jsonRequest;
    int m_nResponseType;
    JSONObject  m_jsonResponse;
    byte[]  m_rawRequest;
    int m_rawRequestSize;
    byte[]  m_rawResponse;
    /**
     * Starts at 1 with a placeholder message, so a context whose status is never written reads as
     * failed.
     */
    int nResult;
    String strErrorMessage;

    CCommContext()
    {
        m_nRequestType = AppConstants.TYPE_JSON;
        m_jsonRequest = new JSONObject();
        m_nResponseType = AppConstants.TYPE_JSON;
        m_jsonResponse = new JSONObject();
        m_rawRequest = null;
        m_rawRequestSize = 0;
        m_rawResponse = null;
        nResult = 1;
        strErrorMessage = "Error not set";
    }

    /**
     * Keeps the caller's array reference and the size as given; dataSize is not checked against
     * data.length.
     */
    void SetRawRequest(byte[] data, int dataSize)
    {
        m_rawRequest = data;
        m_rawRequestSize = dataSize;
    }

    /**
     * Stores the value under the fixed key request, so a second call replaces the first.
     */
    Boolean InsertRequest(String strRequestVal) {
        try {
            m_jsonRequest.put("request", strRequestVal);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    Boolean InsertRequestStringValue(String strName, String strVal) {
        try {
            m_jsonRequest.put(strName, strVal);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    Boolean InsertRequestNumericValue(String strName, int iVal) {
        try {
            m_jsonRequest.put(strName, iVal);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * org.json rejects NaN and infinite doubles, and that rejection comes back here as false.
     */
    Boolean InsertRequestNumericValue(String strName, double dVal) {
        try {
            m_jsonRequest.put(strName, dVal);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    Boolean InsertRequestBoolValue(String strName, boolean bVal) {
        try {
            m_jsonRequest.put(strName, bVal);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * The value is returned in ret.obj. A missing key gives E_INVALID_PARAM with the key named in
     * the message. A present value that cannot be read as a string gives E_EXCEPTION_OCCURRED.
     */
    public CResult GetPropertyStringValue(String propName)
    {
        CResult ret = new CResult();
        try {
            String strRet;
            if ( true == m_jsonResponse.has(propName) ) {
                ret.nResult = 0;
                strRet = m_jsonResponse.getString(propName);
                ret.obj = strRet;
            }
            else {
                ret.nResult = AppError.E_INVALID_PARAM;
                ret.strErrorMessage = "key not present: " + propName;
            }
        }
        catch (Exception ex) {
            ret.nResult = AppError.E_EXCEPTION_OCCURRED;
            ret.strErrorMessage = ex.getMessage();
        }
        return ret;
    }

    /**
     * The value goes to ret1, while doubles go to ret3 and strings to obj, so callers must read
     * the field that matches the method.
     */
    public CResult GetPropertyIntValue(String propName)
    {
        CResult ret = new CResult();
        try {
            int intRet;
            if ( true == m_jsonResponse.has(propName) ) {
                ret.nResult = 0;
                intRet = m_jsonResponse.getInt(propName);
                ret.ret1 = intRet;
            }
            else {
                ret.nResult = AppError.E_INVALID_PARAM;
                ret.strErrorMessage = "key not present: " + propName;
            }
        }
        catch (Exception ex) {
            ret.nResult = AppError.E_EXCEPTION_OCCURRED;
            ret.strErrorMessage = ex.getMessage();
        }
        return ret;
    }

    public CResult GetPropertyDoubleValue(String propName)
    {
        CResult ret = new CResult();
        try {
            double dblRet;
            if ( true == m_jsonResponse.has(propName) ) {
                ret.nResult = 0;
                dblRet = m_jsonResponse.getDouble(propName);
                ret.ret3 = dblRet;
            }
            else {
                ret.nResult = AppError.E_INVALID_PARAM;
                ret.strErrorMessage = "key not present: " + propName;
            }
        }
        catch (Exception ex) {
            ret.nResult = AppError.E_EXCEPTION_OCCURRED;
            ret.strErrorMessage = ex.getMessage();
        }
        return ret;
    }

    /**
     * The boolean comes back as 1 or 0 in ret1; for example, a reply field true yields ret1 equal
     * to 1.
     */
    public CResult GetPropertyBooleanValue(String propName)
    {
        CResult ret = new CResult();
        try {
            boolean bRet;
            if ( true == m_jsonResponse.has(propName) ) {
                ret.nResult = 0;
                bRet = m_jsonResponse.getBoolean(propName);
                if ( true == bRet )
                    ret.ret1 = 1;
                else
                    ret.ret1 = 0;
            }
            else {
                ret.nResult = AppError.E_INVALID_PARAM;
                ret.strErrorMessage = "key not present: " + propName;
            }
        }
        catch (Exception ex) {
            ret.nResult = AppError.E_EXCEPTION_OCCURRED;
            ret.strErrorMessage = ex.getMessage();
        }
        return ret;
    }

    /**
     * Sends a boolean as the number 1 or 0, so false is sent as 0.
     */
    Boolean InsertRequestBooleanToNumericValue(String strName, boolean bVal) {
        try {
            int value;
            if ( true == bVal )
                value = 1;
            else
                value = 0;
            m_jsonRequest.put(strName, value);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

}
