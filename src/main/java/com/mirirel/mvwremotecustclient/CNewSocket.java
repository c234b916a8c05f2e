package com.mirirel.mvwremotecustclient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * Wraps a SocketChannel and Selector: connects in blocking mode, then sends and reads non-blocking
 * with timeouts, keeping the last error code and message.
 */
public class CNewSocket {

    //Constants to be used in RegisterFortNotification function.
    public static final int   READ_EVENT = 1;
    public static final int   WRITE_EVENT = 4;


    private Selector              selector = null;
    private SocketChannel         socketChannel = null;

    /**
     * 0 means success, 2 a bad parameter, 101 a timeout, 102 a socket error, 103 the peer closing
     * the connection.
     */
    int                     nLastError;
    private String                  strLastError;

    CNewSocket()
    {
        nLastError = 0;
        this.strLastError = "";
    }

    @Override
    protected void finalize() throws Throwable
    {
        try {
            Close();
        } finally {
            super.finalize();
        }
    }
    //User has to call RegisterFortNotification function before calling Send and Read function.
    public boolean Connect(String strIPAddress, int nPort, int nTimeout)
    {
        boolean bRet = true;
        try {
            this.nLastError = AppError.E_EXSOCKET_SOCKERR;
            this.strLastError = "socket error";

            CLogger.LogInfo("MVWRemoteCustConnect", "CNewSocket::Connect", "Connecting to Address: %s\r\n", strIPAddress);
            socketChannel = SocketChannel.open();
            // Socket.connect with a timeout needs the channel in blocking mode, so the switch to
            // non-blocking comes only after it.
            socketChannel.configureBlocking(true);
            socketChannel.socket().connect(new InetSocketAddress(strIPAddress, nPort), nTimeout);

            socketChannel.configureBlocking(false);   //! Set it to non-blocking for normal functioning.
            CLogger.LogInfo("MVWRemoteCustConnect", "CNewSocket::Connect", "Connect Successful\r\n");

            this.nLastError = 0;
            this.strLastError = "";
            bRet = true;
        }
        catch (Exception e) {
            bRet = false;

            this.nLastError = AppError.E_EXSOCKET_SOCKERR;
            // An exception without a message (an unknown host, say) is named by its class.
            this.strLastError = (e.getMessage() != null) ? e.getMessage() : e.toString();
            // Replaces every occurrence of the text "54321" in the message with ":".
            this.strLastError = this.strLastError.replace(Integer.toString(AppConstants.GCSL_SERVER_PORT), ":");

            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Connect", "Connect failed. %s\r\n", this.strLastError);

            try {
                // The channel opened above is closed again on failure, so a failed Connect leaves
                // no open channel.
                if (socketChannel.isOpen()) {
                    socketChannel.close(); //close the socket
                }
            }
            catch (Exception eCloseChannel) {
                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Connect", "%s\r\n", eCloseChannel.getMessage().replace(Integer.toString(AppConstants.GCSL_SERVER_PORT), ":"));
            }
        }

        return bRet;
    }

    //Registers the connected socket with a selector. Must be called after Connect and before Send and Read.
    public boolean RegisterFortNotification(int nFlag)
    {
        boolean bRet = true;

        try {
            this.nLastError = AppError.E_EXSOCKET_SOCKERR;
            this.strLastError = "socket error";
            //Socket should be connected before registering for Fort notifications.
            if (socketChannel == null) {
                this.nLastError = AppError.E_EXSOCKET_SOCKERR;
                this.strLastError = "socket is not connected";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::RegisterFortNotification", "%s\r\n", this.strLastError);

                return false;
            }

            // These properties only affect sockets created after they are set, not the channel
            // already connected.
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "false");

            // Each call opens a new selector, closing any earlier one.
            if (selector != null) selector.close();
            selector = Selector.open();
            // Registering needs a non-blocking channel, which Connect already set.
            socketChannel.register(selector, nFlag);
            this.nLastError = 0;
            this.strLastError = "";
            bRet = true;
        }
        catch (Exception e) {
            bRet = false;
            this.strLastError = e.getMessage();

            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::RegisterFortNotification", "Exception occurred: %s\r\n", this.strLastError);
        }

        return bRet;
    }

    //Closes the socket. Call it in your destructor to avoid socket leaks.
    boolean Close()
    {
        boolean bRet = true;

        try {
            this.nLastError = AppError.E_EXSOCKET_SOCKERR;
            this.strLastError = "socket error";

            if (socketChannel == null) {
                this.nLastError = AppError.E_EXSOCKET_SOCKERR;
                this.strLastError = "socket is not connected";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Close", "%s\r\n", this.strLastError);
                return false;           //you should connect the socket before calling close.
            }

            if (socketChannel.isOpen()) {
                socketChannel.close();
            }

            // A socket whose registration never ran or failed has no selector.
            if ((selector != null) && selector.isOpen()) {
                selector.close();
            }

            this.nLastError = 0;
            this.strLastError = "";
            bRet = true;
        }
        catch (Exception e) {
            bRet = false;
            this.strLastError = e.getMessage();

            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Close", "Exception occurred: %s\r\n", this.strLastError);
        }

        return bRet;
    }

    //Send data over network.
    //Parameters: stSendParams - byBuffer holds the data; the first nLen bytes of byBuffer are sent over the network.
    public boolean Send(CSocketSendParams stSendParams)
    {
        boolean bRet = false;
        strLastError = "socket error";
        this.nLastError = AppError.E_EXSOCKET_SOCKERR;

        // A null buffer is refused below, as an invalid parameter.
        int nActualBufferPosition = (stSendParams.byBuffer == null) ? 0 : stSendParams.byBuffer.position();
        int nActualBufferLimit = (stSendParams.byBuffer == null) ? 0 : stSendParams.byBuffer.limit();
        int nLen = stSendParams.nLen;
        //put the number of bytes sent 0. It will be later set inside while loop.
        stSendParams.nLenSent = 0;

        try {

            //Socket should be connected for Sending Data.
            if ((selector == null) || (socketChannel == null))
            {
                this.nLastError = AppError.E_EXSOCKET_SOCKERR;
                this.strLastError = "socket is not connected";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Send", "%s\r\n", this.strLastError);
                return false;
            }

            if (!IsConnected())
            {
                this.nLastError = AppError.E_EXSOCKET_SOCKERR;
                this.strLastError = "socket is not connected";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Send", "%s\r\n", this.strLastError);
                return false;
            }

            //Check if data buffer is NULL.
            if (stSendParams.byBuffer == null)
            {
                this.nLastError = AppError.E_INVALID_PARAM;
                this.strLastError = "Invalid parameter: Data Buffer";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Send", "%s\r\n", this.strLastError);
                return false;
            }

            //Check if datalength is 0.
            if (stSendParams.nLen <= 0)
            {
                this.nLastError = AppError.E_INVALID_PARAM;
                this.strLastError = "Invalid parameter: Data Length";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Send", "%s\r\n", this.strLastError);
                return false;
            }

            //Check if datalength is greater than limit of data buffer.
            if (stSendParams.nLen > stSendParams.byBuffer.limit())
            {
                this.nLastError = AppError.E_INVALID_PARAM;
                this.strLastError = "Invalid parameter: Data Length. Data length exceeds data buffer limit";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Send", "%s\r\n", this.strLastError);
                return false;
            }

            //set position to beginning of buffer.
            ((Buffer) stSendParams.byBuffer).position(0);

            //set limt to only NumberOfBytesToSend.
            if (stSendParams.nLen < stSendParams.byBuffer.limit())
            {
                ((Buffer) stSendParams.byBuffer).limit(stSendParams.nLen);
            }

            // The same key serves Send and Read, so the interest set must be switched to write
            // before selecting.
            socketChannel.keyFor(selector).interestOps(WRITE_EVENT);

            int nBytesSent = 0;

            //loop until all bytes are sent.
            while (stSendParams.byBuffer.remaining() > 0)
            {
                //! Thread is put on hold here.
                //! It will be up if space is available to write data.
                if (selector.select(stSendParams.nTimeout) == 0)
                {
                    this.nLastError = AppError.E_EXSOCKET_TIMEDOUT;
                    this.strLastError = "Wait for write timed out";

                    CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Send", "%s\r\n", this.strLastError);
                    // On timeout bRet stays false and nLenSent holds what was already written.
                    break;
                }

                Iterator<SelectionKey> itrkey = selector.selectedKeys().iterator();
                while (itrkey.hasNext())
                {
                    SelectionKey key = itrkey.next();
                    // Selected keys must be removed by hand, or the same key comes back on the
                    // next select.
                    itrkey.remove();

                    if (!key.isValid())
                    {
                        this.nLastError = AppError.E_EXSOCKET_SOCKERR;
                        this.strLastError = "status of channel is not valid for writing data";

                        CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Send", "%s\r\n", this.strLastError);
                        continue;
                    }

                    //! Write data here.
                    if (key.isWritable()) {
                        nBytesSent = socketChannel.write(stSendParams.byBuffer);

                        // write does not return -1 in the channel contract; a closed peer surfaces
                        // as an IOException caught below.
                        if (nBytesSent == -1) {
                            this.nLastError = AppError.E_EXSOCKET_SOCKET_DISCONNECTED;
                            this.strLastError = "Remote entity shut the socket down";

                            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Send", "%s\r\n", this.strLastError);

                            //restore the position and limit of source byte buffer.
                            ((Buffer) stSendParams.byBuffer).position(nActualBufferPosition);
                            ((Buffer) stSendParams.byBuffer).limit(nActualBufferLimit);

                            return false;
                        }

                        //add the number of bytes sent.
                        stSendParams.nLenSent += nBytesSent;

                        if (nLen <= stSendParams.nLenSent)
                        {
                            break;
                        }
                    }
                }

                // Success needs all nLen bytes; a partial write loops back to select again.
                if (stSendParams.nLenSent >= nLen) {
                    bRet = true;
                    this.nLastError = 0;
                    this.strLastError = "";
                    CLogger.LogInfo("MVWRemoteCustConnect", "CNewSocket::Send", "Send successful\r\n");

                    break;
                }
            }
        }
        catch (IOException ioe) {
            this.strLastError = ioe.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Send", "Exception occurred: %s\r\n", this.strLastError);
        }
        catch (Exception exp) {
            this.strLastError = exp.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Send", "Exception occurred: %s\r\n", this.strLastError);
        }

        //restore the position and limit of source byte buffer.
        ((Buffer) stSendParams.byBuffer).position(nActualBufferPosition);
        ((Buffer) stSendParams.byBuffer).limit(nActualBufferLimit);

        return bRet;
    }

    //Read data from network.
    boolean Read(CSocketReadParams stReadParams)
    {
        boolean bRet = false;

        strLastError = "socket error";
        this.nLastError = AppError.E_EXSOCKET_SOCKERR;

        //locals
        int nActualBufferLimit = (stReadParams.byBuffer == null) ? 0 : stReadParams.byBuffer.limit();
        stReadParams.nLenReceived = 0;        //Put number of bytes received 0. It will be later added inside while statement.

        try {

            //Socket should be connected for Reading Data.
            if ((selector == null) || (socketChannel == null))
            {
                this.nLastError = AppError.E_EXSOCKET_SOCKERR;
                this.strLastError = "socket is not connected";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Read", "%s\r\n", this.strLastError);
                return false;
            }

            if (!IsConnected())
            {
                this.nLastError = AppError.E_EXSOCKET_SOCKERR;
                this.strLastError = "socket is not connected";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Read", "%s\r\n", this.strLastError);
                return false;
            }

            //Check if data buffer is NULL.
            if (stReadParams.byBuffer == null) {
                this.nLastError = AppError.E_INVALID_PARAM;
                this.strLastError = "Invalid parameter: Data Buffer";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Read", "%s\r\n", this.strLastError);
                return false;
            }

            //Check if datalength is 0.
            if (nActualBufferLimit <= 0) {
                this.nLastError = AppError.E_INVALID_PARAM;
                this.strLastError = "Invalid parameter: Data Length";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Read", "%s\r\n", this.strLastError);
                return false;
            }

            //set position to beginning of buffer.
            ((Buffer) stReadParams.byBuffer).position(0);

            socketChannel.keyFor(selector).interestOps(READ_EVENT);

            int nBytesRead = 0;
            int nBytesReceived = 0;

            // Loops until the buffer is full, the wait times out, or the peer closes.
            while (true) {
                //! Thread is put on hold here.
                //! It will be up if data is available to read.
                if (selector.select(stReadParams.nTimeout) == 0) {
                    this.nLastError = AppError.E_EXSOCKET_TIMEDOUT;
                    this.strLastError = "Wait for data timed out";

                    CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Read", "%s\r\n", this.strLastError);
                    break;
                }

                Iterator<SelectionKey> itrkey = selector.selectedKeys().iterator();

                while (itrkey.hasNext()) {
                    SelectionKey key = itrkey.next();
                    itrkey.remove();

                    if (!key.isValid()) {
                        this.nLastError = AppError.E_EXSOCKET_SOCKERR;
                        this.strLastError = "status of channel is not valid for reading data";

                        CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Read", "%s\r\n", this.strLastError);
                        continue;
                    }

                    //! Read data from socket here.
                    if (key.isReadable()) {
                        // read never writes past the buffer's limit, so at most the remaining
                        // bytes are taken per call.
                        nBytesRead = socketChannel.read(stReadParams.byBuffer);

                        // End of stream returns at once, skipping the flip and the discard step
                        // below.
                        if (nBytesRead == -1) {
                            this.nLastError = AppError.E_EXSOCKET_SOCKET_DISCONNECTED;
                            this.strLastError = "Remote entity shut the socket down";

                            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Read", "%s\r\n", this.strLastError);
                            return false;
                        }

                        // e.g. a limit of 18 read as 10 then 8 bytes reaches the limit on the
                        // second read.
                        nBytesReceived += nBytesRead;

                        //add the number of bytes received.
                        stReadParams.nLenReceived = nBytesReceived;

                        if (nActualBufferLimit <= nBytesReceived) {
                            break;
                        }
                    }
                }

                //is all bytes are read.
                if (stReadParams.nLenReceived >= nActualBufferLimit) {
                    CLogger.LogInfo("MVWRemoteCustConnect", "CNewSocket::Read", "Read successful\r\n");

                    this.nLastError = 0;
                    this.strLastError = "";
                    bRet = true;

                    break;
                }
            }
        }
        catch (IOException ioe) {
            this.strLastError = ioe.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Read", "Exception occurred: %s\r\n", this.strLastError);
        }
        catch (Exception exp) {
            this.strLastError = exp.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::Read", "Exception occurred: %s\r\n", this.strLastError);
        }

        // On success the position goes back to 0 and the limit to the bytes read.
        if (true == bRet)
        {
            //Prepare the buffer for reading the received data.
            ((Buffer) stReadParams.byBuffer).flip();
        }
        else
        {
            //! This is a network error.
            //! Wait some time so that remaining data from server can be read before sending next request.

            if (((AppError.E_EXSOCKET_SOCKERR == this.nLastError) || (AppError.E_EXSOCKET_TIMEDOUT == this.nLastError)) && (stReadParams.nDiscardDataTime > 0)) {
                ReadAndDiscardData(stReadParams);
            }
        }
        return bRet;
    }

    //Read pending data from network and discard it.
    void ReadAndDiscardData(CSocketReadParams sockReadParams)
    {
        strLastError = "socket error";
        this.nLastError = AppError.E_EXSOCKET_SOCKERR;

        long nBytesDiscardedDueToError = 0;
        sockReadParams.nLenReceived = 0;

        try {
            //Socket should be connected for Reading Data.
            if ((selector == null) || (socketChannel == null))
            {
                this.nLastError = AppError.E_EXSOCKET_SOCKERR;
                this.strLastError = "socket is not connected";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::ReadAndDiscardData", "%s\r\n", this.strLastError);
                return;
            }

            if (!IsConnected())
            {
                this.nLastError = AppError.E_EXSOCKET_SOCKERR;
                this.strLastError = "socket is not connected";

                CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::ReadAndDiscardData", "%s\r\n", this.strLastError);
                return;
            }

            // A scratch buffer reused for each read; its position is reset after every read so the
            // content is dropped.
            ByteBuffer buffer = ByteBuffer.allocate(512);
            //set position to beginning of buffer.
            ((Buffer) buffer).position(0);

            //Wait for some time to discard data from server before sending a new request.
            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::ReadAndDiscardData", "Waiting for %d miliseconds to discard data\r\n", sockReadParams.nDiscardDataTime);
            Thread.sleep(sockReadParams.nDiscardDataTime);

            socketChannel.keyFor(selector).interestOps(READ_EVENT);

            // Short wait time for discarding data after waiting for some time in above step.
            int nTimeForDiscardingData = 10;      //in miliseconds

            //! Discard all data from socket and then send next request to server.
            while (selector.select(nTimeForDiscardingData) != 0)
            {
                Iterator<SelectionKey> itrkey = selector.selectedKeys().iterator();

                while (itrkey.hasNext())
                {
                    SelectionKey key = itrkey.next();
                    itrkey.remove();

                    if (!key.isValid())
                    {
                        this.nLastError = AppError.E_EXSOCKET_SOCKERR;
                        this.strLastError = "status of channel is not valid for reading data";
                        CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::ReadAndDiscardData", "%s\r\n", this.strLastError);

                        continue;
                    }

                    //! Read data here and discard it.
                    if (key.isReadable())
                    {
                        int nBytesRead = socketChannel.read(buffer);

                        if (nBytesRead == -1)
                        {
                            this.nLastError = AppError.E_EXSOCKET_SOCKET_DISCONNECTED;
                            this.strLastError = "Remote entity shut the socket down";

                            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::ReadAndDiscardData", "%s\r\n", this.strLastError);
                            return;
                        }

                        nBytesDiscardedDueToError += nBytesRead;
                        ((Buffer) buffer).position(0);
                    }
                }

            }
            // The error is kept set after draining, since the original request still failed.
            this.nLastError = AppError.E_EXSOCKET_SOCKERR;
            this.strLastError = "Network Error";
            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::ReadAndDiscardData", "%s\r\n", this.strLastError);
        }
        catch (IOException ioe) {
            this.strLastError = ioe.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::ReadAndDiscardData", "Exception occurred: %s\r\n", this.strLastError);
        }
        catch (Exception exp) {
            this.strLastError = exp.getMessage();
            CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::ReadAndDiscardData", "Exception occurred: %s\r\n", this.strLastError);
        }

        CLogger.LogError("MVWRemoteCustConnect", "CNewSocket::ReadAndDiscardData", "Total bytes discarded due to network error = %d\r\n", nBytesDiscardedDueToError);
    }

    /**
     * Requires a selector too, so a connected socket is not reported connected until
     * RegisterFortNotification has run.
     */
    public boolean IsConnected()
    {
        boolean bRet = false;
        if (selector != null) {
            if ((socketChannel != null) && (socketChannel.isOpen()) && (socketChannel.isConnected())) {
                bRet = true;
            }
        }

        return bRet;
    }

    public String GetLastErrorMessage()
    {
        return strLastError;
    }

    public int GetLastError()
    {
        return nLastError;
    }
}
