/*
 * Frames requests and responses over one socket kept for the object's lifetime. Init copies port,
 * timeouts and the compression flag into config and sets up the shared logger; BaseConnect then
 * opens the socket and registers it for read events, and SendRequest and ReadResponse exchange
 * messages over it. Each message is a header built from msgSign and two sizes, followed by a
 * payload that is LZSS-compressed when config.bCompressionEnabled is set. The same flag also picks
 * which header size ReadResponse treats as the payload length. Every outcome is reported through
 * nResult and strErrorMessage on a result, request or response object, with zero meaning success,
 * and exceptions become E_EXCEPTION_OCCURRED instead of propagating.
 */
package com.mirirel.mvwremotecustclient;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class CClientBase {

    /**
     * Created once with the object and used by every network method here; BaseDisconnect closes it
     * but does not replace it.
     */
    private CNewSocket socket = new CNewSocket();

    /** The most bytes read and discarded after a message signature that does not match. */
    static final int MAX_DISCARD_DATA_SIZE = 1024 * 1024;

    /**
     * Settings read by every network call; Init fills port, timeouts and the compression flag,
     * while strServerIP is read by BaseConnect but not copied by Init.
     */
    CLIENT_CONFIG_PARAMS config = new CLIENT_CONFIG_PARAMS();
    /**
     * Signature written ahead of every request and expected at the head of every response.
     */
    CMsgSign msgSign;

    CClientBase() {
        msgSign = new CMsgSign();
        // Fixed signature bytes; ReadandValidateMsgSign compares the whole byArrSign array, so
        // changing them changes which responses are accepted.
        msgSign.byArrSign[0] = (byte)0x43;
        msgSign.byArrSign[1] = (byte)0x43;
    } //CClientBase()

    /**
     * Copies settings into config instead of keeping paramsIn, so later changes to paramsIn have
     * no effect; log level and file size are applied before the path, and only a failed
     * SetLogFilePath makes the result E_INVALID_PARAM.
     */
    CResult Init(CLIENT_CONFIG_PARAMS paramsIn, String strLogFolderPath) {
        CResult result = new CResult();
        config.nPort = paramsIn.nPort;
        config.nTimeOut = paramsIn.nTimeOut;
        config.nNetworkErrorTimeOut = paramsIn.nNetworkErrorTimeOut;
        config.bCompressionEnabled = paramsIn.bCompressionEnabled;
        CLogger logger = CLogger.GetInstance();
        logger.SetLogLevel(paramsIn.nLogLevel);
        logger.SetLogFileMaxSize(paramsIn.nLogFileMaxSize);

        if (!logger.SetLogFilePath(strLogFolderPath, paramsIn.strLogfilePath)) {
            result.strErrorMessage = "Failed to set Log file path " + paramsIn.strLogfilePath;
            result.nResult = AppError.E_INVALID_PARAM;
            CLogger.LogError("MVWRemoteCustConnect", "CClientBase::Init", "%s\r\n", result.strErrorMessage);
        } else {
            result.strErrorMessage = "";
            result.nResult = 0;
            CLogger.LogInfo("MVWRemoteCustConnect", "CClientBase::Init", "Init successful\r\n");
        }
        return result;
    } //CResult Init()

    /**
     * The do/while(false) lets each failure break to the single return; outcomes are no network, a
     * failed connect (E_EXSOCKET_SOCKERR with the socket's message), a failed read-event
     * registration, or success with nResult 0.
     */
    CResult BaseConnect() {
        CResult result = new CResult();
        CNewSocket socket = this.socket;
        try {
            do {
                if (!CCommonFuncs.IsNetworkConnected()) {
                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::Connect", "%s\r\n",
                            AppError.STR_EXSOCKET_NO_NETWORK);
                    result.nResult = AppError.E_EXSOCKET_NO_NETWORK;
                    result.strErrorMessage = AppError.STR_EXSOCKET_NO_NETWORK;
                    break;
                }
                // Uses config.nTimeOut for the connect; strServerIP must already be on config,
                // since Init does not set it.
                if (socket.Connect(config.strServerIP, config.nPort, config.nTimeOut)) {
                    // A connected socket that cannot be registered for read events is closed
                    // again, and the result keeps the registration error while BaseDisconnect's
                    // own result is dropped.
                    if (!socket.RegisterFortNotification(CNewSocket.READ_EVENT)) {
                        result.strErrorMessage = socket.GetLastErrorMessage() + " Socket will be disconnected";
                        result.nResult = AppError.E_EXSOCKET_EVENT_REGISTRATION_FAILED;
                        CLogger.LogError("MVWRemoteCustConnect", "CClientBase::Connect",
                                "Calling disconnect\r\n");
                        BaseDisconnect();
                        break;
                    }
                    result.nResult = 0;
                    result.strErrorMessage = "";
                    CLogger.LogInfo("MVWRemoteCustConnect", "CClientBase::Connect",
                            "Connect to %s:%d successful\r\n",
                            this.config.strServerIP, this.config.nPort);
                    break;
                }
                result.strErrorMessage = socket.GetLastErrorMessage();
                result.nResult = AppError.E_EXSOCKET_SOCKERR;
            } while (false);
        } catch (Exception e) {
            result.strErrorMessage = "Connect failed. " + e.getMessage();
            result.nResult = AppError.E_EXCEPTION_OCCURRED;
            CLogger.LogError("MVWRemoteCustConnect", "CClientBase::Connect",
                    "Exception occurred: %s\r\n", result.strErrorMessage);
        }
        return result;
    } //CResult BaseConnect()

    /**
     * Returns nResult 0 when Close succeeds; a false Close gives E_EXSOCKET_SOCKERR with the
     * socket's last message and returns before logging.
     */
    CResult BaseDisconnect() {
        CResult result = new CResult();
        try {
            result.nResult = 0;
            result.strErrorMessage = "";
            if (!socket.Close()) {
                result.strErrorMessage = socket.GetLastErrorMessage();
                result.nResult = AppError.E_EXSOCKET_SOCKERR;
                return result;
            }
            CLogger.LogError("MVWRemoteCustConnect", "CClientBase::Disconnect",
                    "Socket Disconnected\r\n");
        } catch (Exception e) {
            result.strErrorMessage = "Disconnect failed. " + e.getMessage();
            result.nResult = AppError.E_EXCEPTION_OCCURRED;
            CLogger.LogError("MVWRemoteCustConnect", "CClientBase::Disconnect",
                    "Exception occurred: %s\r\n", result.strErrorMessage);
        }
        return result;
    } //CResult BaseDisconnect()

    /**
     * Returns true only when both header and payload are sent; every other path returns false with
     * the reason in request.nResult and request.strErrorMessage, except a null request, which
     * returns false with nothing set.
     */
    public boolean SendRequest(CRAWRequest request) {
        boolean bResult = false;
        try {
            do {
                if (null == request) break;
                if (!CCommonFuncs.IsNetworkConnected()) {
                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::SendRequest", "%s\r\n", AppError.STR_EXSOCKET_NO_NETWORK);
                    request.nResult = AppError.E_EXSOCKET_NO_NETWORK;
                    request.strErrorMessage = AppError.STR_EXSOCKET_NO_NETWORK;
                    break;
                }

                // Checks run in order: buffer present, size above zero, size within the buffer's
                // limit; for example a limit of 100 with nActualDataSize 120 stops at the third
                // check.
                if (null == request.byActualDataBuffer) {
                    request.nResult = AppError.E_INVALID_PARAM;
                    request.strErrorMessage = "Invalid parameter: request actual-data buffer null";
                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::SendRequest", "%s\r\n", request.strErrorMessage);
                    break;
                }

                if (request.nActualDataSize <= 0) {
                    request.nResult = AppError.E_INVALID_PARAM;
                    request.strErrorMessage = "Invalid parameter: request actual-data size";
                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::SendRequest", "%s\r\n", request.strErrorMessage);
                    break;
                }

                if (request.byActualDataBuffer.limit() < request.nActualDataSize) {
                    request.nResult = AppError.E_INVALID_PARAM;
                    request.strErrorMessage = "Invalid parameter: request actual-data size exceeds actual data buffer limit";
                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::SendRequest", "%s\r\n", request.strErrorMessage);
                    break;
                }

                // Counts header and payload bytes together and starts from zero on each call.
                request.nBytesSent = 0;
                // Stays 0 when compression is off, so the header then carries 0 as the compressed
                // size.
                int nCompressedByteCount = 0;
                CCompressParams compressParams = null;
                if (config.bCompressionEnabled) {
                    compressParams = new CCompressParams();
                    compressParams.nActualDataSize = request.nActualDataSize;
                    // Passes the whole backing array rather than a slice from the buffer's
                    // position; a buffer without an accessible array makes array() throw, which
                    // the catch turns into E_EXCEPTION_OCCURRED.
                    compressParams.byActualData = request.byActualDataBuffer.array();
                    // The first attempt gets 1.5 times the input size, e.g. 1000 bytes of data
                    // gets a 1500-byte buffer; the cast truncates, so 3 bytes get 4.
                    ByteBuffer compressBB = ByteBuffer.allocate((int) (request.nActualDataSize * 1.5));
                    compressParams.byCompressedData = compressBB.array();
                    compressParams.nCompressedBufferSize = compressBB.capacity();

                    CLZSS.LZCompress(compressParams);

                    CLogger.LogInfo("MVWRemoteCustConnect", "CClientBase::SendRequest",
                            " Actual Data size: %d. Compressed Data size: %ld\r\n", request.nActualDataSize, compressParams.nCompressedByteCount);

                    // Retry with a buffer of the size reported by the compressor
                    if (AppError.E_LZSS_INSUFFICIENT_COMPRESSED_BUFF_SIZE == compressParams.nResult) {
                        CLogger.LogWarning("MVWRemoteCustConnect", "CClientBase::SendRequest",
                                "Compression failed due to insufficient compress buffer size. Required = %d\r\n", compressParams.nCompressedByteCount);
                        // After the first pass nCompressedByteCount holds the size the compressor
                        // needs, so the new buffer is exactly that size; only one retry is made.
                        compressParams.byCompressedData = new byte[compressParams.nCompressedByteCount];
                        compressParams.nCompressedBufferSize = compressParams.nCompressedByteCount;
                        CLZSS.LZCompress(compressParams);
                    }

                    // Any error still present, including a second size failure, ends the call
                    // before anything is written to the socket.
                    if (0 != compressParams.nResult) {
                        request.strErrorMessage = "Failed to compress data ." + compressParams.strErrorMessage;
                        request.nResult = compressParams.nResult;
                        CLogger.LogError("MVWRemoteCustConnect", "CClientBase::SendRequest", "%s\r\n", request.strErrorMessage);
                        break;
                    }

                    nCompressedByteCount = compressParams.nCompressedByteCount;

                    CLogger.LogInfo("MVWRemoteCustConnect", "CClientBase::SendRequest", "Compression successful\r\n");
                } //if (config.bCompressionEnabled)

                // Message signature followed by compressed and actual data sizes, big-endian
                ByteBuffer signBB = msgSign.ToByteBuffer();
                // putInt writes at the buffer's current position and throws
                // BufferOverflowException when fewer than four bytes remain; the two sizes go out
                // big-endian whatever the buffer's own order, which is restored afterwards.
                ByteOrder originalOrder = signBB.order();
                signBB.order(ByteOrder.BIG_ENDIAN);
                signBB.putInt(nCompressedByteCount);
                signBB.putInt(request.nActualDataSize);
                signBB.order(originalOrder);

                CSocketSendParams sendParams = new CSocketSendParams();
                sendParams.byBuffer = signBB;
                // Send length is the header buffer's limit, not the position reached after the two
                // puts.
                sendParams.nLen = signBB.limit();
                sendParams.nTimeout = config.nTimeOut;

                if (!socket.Send(sendParams)) {
                    request.strErrorMessage = AppError.STR_EXSOCKET_SENDFAILED + " " + socket.GetLastErrorMessage();
                    request.nResult = socket.GetLastError();
                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::SendRequest", "Failed to send message signature for request\r\n");
                    break;
                }

                // Header bytes are counted before the payload is attempted, so after a payload
                // failure nBytesSent still shows how far the send got.
                request.nBytesSent += sendParams.nLenSent;

                boolean bRet;
                // Payload is the compressed bytes when compression is on, otherwise the caller's
                // buffer with nActualDataSize; nLenSent is reset so the addition below counts only
                // this send.
                if (config.bCompressionEnabled) {
                    sendParams.nLenSent = 0;
                    sendParams.byBuffer = ByteBuffer.wrap(compressParams.byCompressedData);
                    sendParams.nLen = compressParams.nCompressedByteCount;
                    sendParams.nTimeout = config.nTimeOut;
                } else {
                    sendParams.nLenSent = 0;
                    sendParams.byBuffer = request.byActualDataBuffer;
                    sendParams.nLen = request.nActualDataSize;
                    sendParams.nTimeout = config.nTimeOut;
                }
                bRet = socket.Send(sendParams);
                // Added before bRet is checked, so bytes sent by a failing Send are still counted.
                request.nBytesSent += sendParams.nLenSent;

                if (!bRet) {
                    request.strErrorMessage = AppError.STR_EXSOCKET_SENDFAILED + " " + socket.GetLastErrorMessage();
                    request.nResult = socket.GetLastError();
                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::SendRequest", "Failed to send request data\r\n");
                    break;
                } else {
                    request.strErrorMessage = "";
                    request.nResult = 0;
                }
                bResult = true;
            } while (false);
        } catch (Exception e) {
            request.strErrorMessage = "Send Request failed. " + e.getMessage();
            request.nResult = AppError.E_EXCEPTION_OCCURRED;
            CLogger.LogError("MVWRemoteCustConnect", "CClientBase::SendRequest",
                    "Exception occurred. %s\r\n", request.strErrorMessage);
        } //catch(Exception e)
        return bResult;
    } //public boolean SendRequest(CRAWRequest request)

    /**
     * Reads one header and its payload, expanding it when compression is on; returns true only
     * when the payload is read and, if compressed, expands to exactly the size the header
     * announced, leaving the data in response.byActualDataBuffer.
     */
    public boolean ReadResponse(CRAWResponse response) {
        boolean bResult = false;
        boolean bRet = false;
        try {
            do {
                if (null == response) break;
                if (!CCommonFuncs.IsNetworkConnected()) {
                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::ReadResponse", "%s\r\n", AppError.STR_EXSOCKET_NO_NETWORK);
                    response.nResult = AppError.E_EXSOCKET_NO_NETWORK;
                    response.strErrorMessage = AppError.STR_EXSOCKET_NO_NETWORK;
                    break;
                }
                response.strErrorMessage = "";
                // Preset so that a path that breaks without setting its own code still reports a
                // socket error.
                response.nResult = AppError.E_EXSOCKET_SOCKERR;

                CReadMsgSignParams params = new CReadMsgSignParams();
                // Copies the signature bytes into the params object, so the comparison uses this
                // client's signature without touching msgSign.
                System.arraycopy(msgSign.byArrSign, 0, params.msgSignExpected.byArrSign, 0, AppConstants.GCSL_MESSAGE_SIGNATURE_LENGTH);
                params.bCompressionEnabled = config.bCompressionEnabled;
                params.bInvalidData = false;
                params.nTimeout = config.nTimeOut;
                response.nResult = ReadandValidateMsgSign(params);
                // bInvalidData is checked as well because it stays true after any failure inside
                // ReadandValidateMsgSign.
                if ((0 != response.nResult) || (params.bInvalidData == true)) {
                    response.strErrorMessage = params.strErrorMessage;
                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::ReadResponse",
                            "%s\r\n", response.strErrorMessage);
                    break;
                }

                CMsgSign msgSignReceived = params.msgSignReceived;

                // Both buffers are sized from the received header; a negative size makes allocate
                // throw, which ends in the catch with E_EXCEPTION_OCCURRED.
                response.byActualDataBuffer = ByteBuffer.allocate(msgSignReceived.nActualDataSize);
                ByteBuffer byCompDataBuffer = null;
                if (config.bCompressionEnabled) {
                    byCompDataBuffer = ByteBuffer.allocate(msgSignReceived.nCompressedDataSize);
                }
                response.nBytesRead = 0;
                CSocketReadParams readParams = new CSocketReadParams();
                readParams.nLenReceived = 0;
                readParams.nTimeout = config.nTimeOut;

                // With compression off the payload goes straight into the response buffer; with it
                // on, into the compressed buffer that is expanded below.
                if (true == config.bCompressionEnabled) {
                    readParams.byBuffer = byCompDataBuffer;
                } else {
                    readParams.byBuffer = response.byActualDataBuffer;
                }
                // Uses nNetworkErrorTimeOut, the same value as the header read in
                // ReadandValidateMsgSign.
                readParams.nDiscardDataTime = config.nNetworkErrorTimeOut;

                bRet = socket.Read(readParams);
                if (!bRet) {
                    response.nResult = socket.nLastError;
                    response.strErrorMessage = AppError.STR_EXSOCKET_READFAILED + " " + socket.GetLastErrorMessage();
                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::ReadResponse", "Failed to read response data\r\n");
                    break;
                } //if (!bRet)

                if (true == config.bCompressionEnabled) {
                    CExpandParams expandParams = new CExpandParams();
                    expandParams.byCompressedDataBuffer = byCompDataBuffer.array();
                    expandParams.nCompressedDataSize = msgSignReceived.nCompressedDataSize;
                    expandParams.byActualDataBuffer = response.byActualDataBuffer.array();
                    expandParams.nActualDataBufferSize = msgSignReceived.nActualDataSize;

                    // Expands into the response buffer's backing array, which was sized from the
                    // header's actual size.
                    CLZSS.LZExpand(expandParams);
                    // Retry with a buffer of the size reported by the expander
                    if (AppError.E_LZSS_INSUFFICIENT_EXPAND_BUFF_SIZE == expandParams.nResult) {
                        CLogger.LogWarning("MVWRemoteCustConnect", "CClientBase::ReadResponse",
                                "expand failed due to insufficient actual data buffer size. Required = %d\r\n", expandParams.nActualDataSize);
                        // The retry swaps in a buffer of the size the expander reported; the size
                        // check further down still rejects any result that differs from the
                        // header's size.
                        response.byActualDataBuffer = ByteBuffer.allocate(expandParams.nActualDataSize);
                        expandParams.byActualDataBuffer = response.byActualDataBuffer.array();
                        expandParams.nActualDataBufferSize = expandParams.nActualDataSize;
                        CLZSS.LZExpand(expandParams);
                    }
                    if (0 != expandParams.nResult) {
                        response.strErrorMessage = "Failed to expand data ." + expandParams.strErrorMessage;
                        response.nResult = expandParams.nResult;
                        ((Buffer) response.byActualDataBuffer).position(0);
                        CLogger.LogError("MVWRemoteCustConnect", "CClientBase::ReadResponse", "%s\r\n", response.strErrorMessage);
                        break;
                    }
                    // Check if actual size match
                    if (expandParams.nActualDataSize != msgSignReceived.nActualDataSize) {
                        // Example: a header announcing 500 bytes whose payload expands to 480 ends
                        // here with E_EXSOCKET_INVALIDDATA and a false return.
                        response.strErrorMessage = String.format("Expanded byte count and actual data byte count of response mismatched.")
                                + String.format(" Actual size: %d, Expanded Bytes: %d", msgSignReceived.nActualDataSize, expandParams.nActualDataSize);
                        response.nResult = AppError.E_EXSOCKET_INVALIDDATA;
                        CLogger.LogError("MVWRemoteCustConnect", "CClientBase::ReadResponse", "%s\r\n", response.strErrorMessage);
                        break;
                    }
                } //if (true == config.bCompressionEnabled)

                // Set only on success; with compression off it equals the size of the buffer that
                // was read.
                response.nActualDataSize = msgSignReceived.nActualDataSize;
                response.nResult = 0;
                response.strErrorMessage = "";
                bResult = bRet;
            } while (false);
        } catch (Exception e) {
            response.strErrorMessage = "Read response failed. " + e.getMessage();
            response.nResult = AppError.E_EXCEPTION_OCCURRED;
            CLogger.LogError("MVWRemoteCustConnect", "CClientBase::ReadResponse", "Exception occurred: %s\r\n", response.strErrorMessage);
        }
        return bResult;
    } //public boolean ReadResponse(CRAWResponse response)

    /**
     * In/out block for ReadandValidateMsgSign: the caller fills the expected signature and
     * compression flag, and the method fills msgSignReceived, bInvalidData and strErrorMessage.
     */
    public class CReadMsgSignParams {
        CMsgSign msgSignExpected = new CMsgSign();
        CMsgSign msgSignReceived = new CMsgSign();
        boolean bInvalidData = false;
        int nTimeout = AppConstants.GCSL_CLIENT_TIMEOUT_MILLISECS;
        boolean bCompressionEnabled = true;
        String strErrorMessage = "";
    } //class CReadMsgSignParams

    /**
     * Returns 0 only when the received signature matches; otherwise the socket's error,
     * E_EXSOCKET_INVALIDDATA after a successful discard, E_INVALID_PARAM for null params, or
     * E_EXCEPTION_OCCURRED.
     */
    public int ReadandValidateMsgSign(CReadMsgSignParams params) {
        int nRet;
        try {
            if (null == params) {
                CLogger.LogError("MVWRemoteCustConnect", "CClientBase::ReadandValidateMsgSign", "Invalid parameter params\r\n");
                nRet = AppError.E_INVALID_PARAM;
                return nRet;
            }

            // bInvalidData starts true and the received header is zeroed, so every early return
            // leaves a state that callers treat as invalid.
            params.bInvalidData = true;
            Arrays.fill(params.msgSignReceived.byArrSign, (byte)0);
            params.msgSignReceived.nActualDataSize = 0;
            params.msgSignReceived.nCompressedDataSize = 0;

            CSocketReadParams readParams = new CSocketReadParams();
            // The header is read as a fixed 18-byte block and then parsed by FromByteBuffer.
            readParams.byBuffer = ByteBuffer.allocate(18);
            readParams.nLenReceived = 0;
            readParams.nTimeout = config.nTimeOut;
            readParams.nDiscardDataTime = config.nNetworkErrorTimeOut;

            if (!socket.Read(readParams)) {
                nRet = socket.nLastError;
                params.strErrorMessage = AppError.STR_EXSOCKET_READFAILED + " " + socket.GetLastErrorMessage();
                CLogger.LogError("MVWRemoteCustConnect", "CClientBase::ReadandValidateMsgSign", "Failed to read message signature\r\n");
                return nRet;
            }

            params.msgSignReceived.FromByteBuffer(readParams.byBuffer);

            // Only the signature bytes are compared; the two sizes are not checked here.
            if (Arrays.equals(params.msgSignExpected.byArrSign, params.msgSignReceived.byArrSign)) {
                params.bInvalidData = false;
                params.strErrorMessage = "";
                nRet = 0;
            } else {
                nRet = AppError.E_EXSOCKET_SOCKERR;
            }

            if (true == params.bInvalidData) {
                // Signature mismatch: read the following payload and discard it. Its size came with
                // the wrong signature, so a size below 0 or above MAX_DISCARD_DATA_SIZE is not
                // allocated, and the read of an empty buffer fails as an invalid parameter.
                CSocketReadParams discardDataParams = new CSocketReadParams();
                // Uses the same compression flag as the payload read to pick the size of the data
                // that follows; e.g. with compression on and a compressed size of 2048, 2048 bytes
                // are read and dropped, while a size of 2,000,000 is over the limit and becomes 0.
                int nDiscardDataSize = params.bCompressionEnabled ? params.msgSignReceived.nCompressedDataSize : params.msgSignReceived.nActualDataSize;
                if (nDiscardDataSize < 0 || nDiscardDataSize > MAX_DISCARD_DATA_SIZE) nDiscardDataSize = 0;
                discardDataParams.byBuffer = ByteBuffer.allocate(nDiscardDataSize);
                discardDataParams.nLenReceived = 0;
                discardDataParams.nTimeout = config.nTimeOut;
                discardDataParams.nDiscardDataTime = config.nNetworkErrorTimeOut;

                if (!socket.Read(discardDataParams)) {
                    nRet = socket.nLastError;
                    params.strErrorMessage = "Message signature mismatch. "
                            + AppError.STR_EXSOCKET_READFAILED + " " + socket.GetLastErrorMessage();

                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::ReadandValidateMsgSign",
                            "Message signature mismatch. Failed to read data from server.\r\n");
                } else{
                    // A successful discard still ends in E_EXSOCKET_INVALIDDATA, so the caller
                    // never uses that response.
                    nRet = AppError.E_EXSOCKET_INVALIDDATA;
                    params.strErrorMessage = "Message signature mismatch. response data discarded";
                    CLogger.LogError("MVWRemoteCustConnect", "CClientBase::ReadandValidateMsgSign", "%s\r\n", params.strErrorMessage);
                }
            }
        } catch (Exception e) {
            params.strErrorMessage = "Exception: "+e.getMessage();
            nRet = AppError.E_EXCEPTION_OCCURRED;
            CLogger.LogError("MVWRemoteCustConnect", "CClientBase::ReadandValidateMsgSign",
                    "Exception occurred: %s\r\n", params.strErrorMessage);
        }
        return nRet;
    } //public int ReadandValidateMsgSign(CReadMsgSignParams params)

    /**
     * Any exception from the socket check is swallowed and reported as not connected.
     */
    public boolean IsConnected() {
        try {
            if (null == this.socket) return false;
            return this.socket.IsConnected();
        } catch(Exception e) { }
        return false;
    }

}
