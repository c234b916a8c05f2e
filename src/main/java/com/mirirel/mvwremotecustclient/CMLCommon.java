/*
 * Turns service results delivered in a Bundle or JSON object into strings, flags and CResult
 * fields. GetJSONResponseString yields the response text, IsStatusSuccess and ParseResult fill a
 * caller-supplied CResult with an error code and message, and GetBoolean reads integer flags.
 * Failures are logged through CLogger and reported through the CResult or an empty string rather
 * than thrown, except in GetBoolean, which passes JSONException to its caller.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CMLCommon 
{ 	 	
	public static String GetJSONResponseString(Bundle bundle)
	{
		String strResult = ""; 
		try
		{
			// "response_data" may hold either a String or a byte array of UTF-16LE text.
			Object obj = bundle.get("response_data");
			if( obj instanceof String)
			{ 
				strResult = bundle.getString("response_data");				
			}
			else
			{
				byte[] byteArray = bundle.getByteArray("response_data");
				ByteBuffer buff = ByteBuffer.wrap( byteArray );
				// Drops the last two bytes, one UTF-16 code unit, before decoding; e.g. a 6-byte
				// array decodes its first 4 bytes into 2 characters. Arrays shorter than two bytes
				// are decoded whole.
				if(2 <= buff.limit())
					buff.limit(buff.limit()-2);
				Charset charset = Charset.forName("UTF-16LE"); 
				CharsetDecoder decoder = charset.newDecoder();
				CharBuffer ch = decoder.decode(buff);
				strResult = ch.toString(); 
			} 
		}
		catch(Exception ex)
		{
			// A null bundle, a missing array or malformed UTF-16 data ends here and yields an
			// empty string.
			strResult = "";
		}
		return strResult;
	}
	
	public static boolean IsStatusSuccess( final JSONObject jobj, CResult result )
	{
		boolean bSuccess = true;
		try
		{
			if(null == result)
			{
				CLogger.LogError("MVWRemoteCustConnect", "IsStatusSuccess", "Invalid param result\r\n");
				return false;
			}
			result.ret1 = jobj.getInt("status");
			// A status of 0 is failure and any other integer is success; a missing or non-integer
			// "status" throws and is reported as E_EXCEPTION_OCCURRED.
			if( 0 == result.ret1)
			{
				//Let's parse the error message and return			
				CLogger.LogError("MVWRemoteCustConnect", "IsStatusSuccess", "Server Response Status key is false\r\n");
				bSuccess = false; 
				result.nResult = AppError.E_SERVER_ERROR;
				if( jobj.has("message") )
				{
					result.strErrorMessage = jobj.getString("message"); 
					CLogger.LogError("MVWRemoteCustConnect", "IsStatusSuccess", "Error Message from server: %s\r\n", result.strErrorMessage);
				}
				else
				{
					result.strErrorMessage = "Error";
					CLogger.LogError("MVWRemoteCustConnect", "IsStatusSuccess", "Server has not set the message corresponding to status\r\n");
				}
			}
			else
			{
				result.nResult = 0;
			}
		}
		catch(Exception ex)
		{ 
			result.nResult = AppError.E_EXCEPTION_OCCURRED;
			result.strErrorMessage = ex.getMessage();
			CLogger.LogError("MVWRemoteCustConnect", "IsStatusSuccess", "Exception occurred %s\r\n", result.strErrorMessage);			
			bSuccess = false;
		}			
		return bSuccess;
	}
	
	public static void ParseResult(Bundle bundle, CResult result)
	{
        if(null == result)
        {
        	CLogger.LogError("MVWRemoteCustConnect", "ParseResult", "invalid parameter: result\r\n");
        	return;
        }
        
		if(null == bundle)
		{
			result.nResult = AppError.E_INVALID_PARAM;
			result.strErrorMessage = "result is null";
			CLogger.LogError("MVWRemoteCustConnect", "ParseResult", "invalid parameter: result bundle\r\n");			
			return;
		} 
		
	    // Bundle.getInt returns 0 for a missing key, so a bundle without "error_code" reads as
	    // success with an empty message.
	    result.nResult = bundle.getInt("error_code");
	    if( 0 == result.nResult )
	    {
	    	result.strErrorMessage = "";
	    }
	    else
	    {
		    result.strErrorMessage = bundle.getString("error_message");
	    }
	}
	
	public static boolean GetBoolean(final JSONObject obj, final String strKey)
		throws JSONException
	{
		boolean bValue = false;
		// isNull is true for a missing key or JSON null, both giving false; otherwise any nonzero
		// integer, e.g. 2, gives true, and a non-numeric value throws JSONException.
		if( !obj.isNull(strKey) )
		{
			int val = obj.getInt(strKey);
			if(0 != val)
				bValue = true;
		} 
		return bValue;
	}
}
