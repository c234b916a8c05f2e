package com.mirirel.mvwremotecustclient;

//
//  This class contains the error codes used by the client and the server
//
public class AppError {
    /**
     * Codes below 100 come from the server, 101 to 106 from client socket handling, 201 and 202
     * from LZSS, and 401 and above are server-generated.
     */
    public final static int E_SUCCESS = 0;						//	Success
    public final static int E_GENERIC_ERROR = 1;				//	Generic error
    public final static int E_INVALID_PARAM = 2;				//  Invalid parameter passed to server
    public final static int E_EXCEPTION_OCCURRED = 3;			//  Some operation led to exception on server
    public final static int E_DB_ERROR = 4;						//  Some database error occurred at server
    public final static int E_DUPLICATE_ENTRY = 5;				//  Some duplicate entry error occurred at server

    public final static int E_EXSOCKET_TIMEDOUT = 101;			//  Raised if timeout occurrs while reading from the socket
    public final static int E_EXSOCKET_SOCKERR = 102;   		//  Raised if any underlying socket error occurrs
    public final static int E_EXSOCKET_SOCKET_DISCONNECTED = 103;   		//  Raised if while read/write opertation, socket is detected to be disconnected
    public final static int E_EXSOCKET_EVENT_REGISTRATION_FAILED = 104;	//	Raised when the application was not able to register for the network event.
    public final static int E_EXSOCKET_INVALIDDATA = 105;	            //	Raised when the data was not proper while transferring data through the socket
    public final static int E_EXSOCKET_NO_NETWORK = 106;	            //  Raised when network is not available

    /**
     * These texts are static but not final, so any code may replace them at runtime.
     */
    public static String STR_EXSOCKET_NO_NETWORK = "Network not available.";
    public static String STR_EXSOCKET_READFAILED = "Failed to read data from server.";
    public static String STR_EXSOCKET_SENDFAILED = "Failed to send request to server.";

    //
    //	Return Value Errors	returned by LZSS
    //
    public final static int E_LZSS_INSUFFICIENT_COMPRESSED_BUFF_SIZE = 201;
    public final static int E_LZSS_INSUFFICIENT_EXPAND_BUFF_SIZE = 202;

    //
    //	Server Generated Errors
    //
    public final static int E_SERVER_ERROR  = 401;
    /**
     * Signals an empty query result rather than a failure, so callers may treat it as "no data".
     */
    public final static int E_ZERO_RECORDS  = 402;      /* Some operation gives zero records (database query) */
}
