/*
 * Runs a looper thread that does connect, disconnect and request/response work for CClientApp off
 * the caller's thread. Once the looper is ready, onLooperPrepared stores a handler in a static
 * field. The static sendMessage posts through that handler, and handleMessage dispatches each
 * message by its what code. sendMessage works only after that point, and a thread started later
 * replaces the shared handler.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CWorkerThread extends HandlerThread implements Handler.Callback {

    public static final int MSG_CONNECT = 100;
    public static final int MSG_DISCONNECT = 101;
    public static final int MSG_SENDREQUEST_AND_READ_RESPONSE = 102;

    private static Handler threadHandler;

    public CWorkerThread(String name) {
        super(name);
    }

    public CWorkerThread(String name, int priority) {
        super(name, priority);
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Construct a handler to delegate messages to this thread
        // Handler created will be associated with current thread
        threadHandler = new Handler(getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) { // Handler callback method
        // Unknown codes fall through and are still reported as handled.
        switch (msg.what) {
            case MSG_CONNECT:
                CClientApp.GetInstance().Connect(msg);
                break;
            case MSG_DISCONNECT:
                CClientApp.GetInstance().Disconnect(msg);
                break;
            case MSG_SENDREQUEST_AND_READ_RESPONSE:
                CClientApp.GetInstance().SendRequestAndReadResponse(msg);
                break;
        }
        return true;
    }

    public static void sendMessage(Message msg) {
        threadHandler.sendMessage(msg);
    }
}
