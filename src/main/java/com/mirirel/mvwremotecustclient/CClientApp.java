/*
 * Holds one process-wide client that queues connect, disconnect and request/response work as
 * messages, then runs the blocking exchanges and answers each message's replyTo with a bundle of
 * error_code, error_message and response_data. The Submit methods build the message bundle, and
 * the Message overloads unpack it, call the synchronized Connect, Disconnect or
 * SendRequestAndReadResponse, and reply. JSON requests go out as null-terminated UTF-16LE bytes,
 * and responses are decoded the same way. One static lock keeps each send/read pair from
 * interleaving with another exchange or with a connect or disconnect. A lost socket triggers a
 * reconnect and restarts the UI, and a separate static helper performs a plain HTTP POST.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class CClientApp extends CClientBase {
	/**
	 * Created lazily by GetInstance; the private constructor means all access goes through that
	 * method.
	 */
	static private CClientApp _instance;
	/**
	 * Lock taken by Connect, Disconnect and the send/read exchange, so each holds the connection
	 * exclusively while it runs.
	 */
	public static final Object objSyncRequestResponse;
	/**
	 * Started in GetInstance when the instance is first built and quit from finalize; StopThread
	 * sets it back to null.
	 */
	private static CWorkerThread myNetworkLibThread;
	public static double nSelectedSupplierId;
	public static double nServerVersion;
	public static double nServerVersionMajor;
	public static double nServerVersionMinor;
	public static String strApplicationName;
	private static final String workerThreadName = "appWorkerThread";
	public CClientCommonConfig commonConfig;
	public CConnectedCustomerData connectedCustomerData;
	public CMasterSupplier masterSupplier;
	Context appContext;
	/**
	 * Set from the package's FLAG_DEBUGGABLE in setApplicationContext; stays false if that is
	 * never called or the lookup throws.
	 */
	boolean bIsDebuggable;

	static {
		objSyncRequestResponse = new Object();
	}

	/**
	 * Must run before masterSupplier or SubmitEnrollmentRequest needs a context, since the
	 * constructor leaves both context fields null.
	 */
	public void setApplicationContext(Context context) {
		appContext = context;
		masterSupplier.context = appContext;

		try {
			PackageManager packageManager;
			ApplicationInfo appInfo;

			packageManager = appContext.getPackageManager();
			appInfo = packageManager.getApplicationInfo(
					appContext.getPackageName(), 0);
			// Masks a single bit, so any other flags set on the package do not affect the result.
			bIsDebuggable = ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		} catch (Exception e) {
		}
	}

	public Context getApplicationContext() {
		return appContext;
	}

	private static void StartThread() {
		myNetworkLibThread = new CWorkerThread(workerThreadName);
		myNetworkLibThread.start();
	}

	private static void StopThread() {
		myNetworkLibThread.quit();
		myNetworkLibThread = null;
	}

	/**
	 * Fills the four bytes of msgSign inherited from the base class, then resets the static
	 * version and name fields to their defaults.
	 */
	private CClientApp() {
		msgSign.byArrSign[0] = 'M';
		msgSign.byArrSign[1] = 'V';
		msgSign.byArrSign[2] = 'W';
		msgSign.byArrSign[3] = 'R';

		commonConfig = new CClientCommonConfig();
		connectedCustomerData = new CConnectedCustomerData();
		masterSupplier = new CMasterSupplier(null);
		appContext = null;
		bIsDebuggable = false;
		strApplicationName = "";
		nServerVersionMajor = 0;
		nServerVersionMinor = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			StopThread();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Builds the instance and starts the worker thread together on first use; later calls return
	 * the same object without starting another thread.
	 */
	public static CClientApp GetInstance() {

		if (_instance == null) {
			_instance = new CClientApp();
			StartThread();
		}

		return _instance;
	}

	/**
	 * The returned CResult comes from CCommonFuncs.SubmitMessage; Connect(Message) builds the
	 * reply with the same MSG_CONNECT code.
	 */
	public CResult SubmitConnect(Messenger replyTo) {

		return CCommonFuncs.SubmitMessage(CWorkerThread.MSG_CONNECT,
				0, 0, null, replyTo);

	}

	public CResult SubmitDisconnect(Messenger replyTo) {
		CLogger.LogError("MVWRemoteCustConnect",
				"SubmitDisconnect", "Submitting Disconnect Request\r\n");

		// Supplier fields are reset before the disconnect is even queued, so they read as defaults
		// while the request is pending.
		masterSupplier.SetMembersToDefaults();
		return CCommonFuncs.SubmitMessage(
				CWorkerThread.MSG_DISCONNECT, 0, 0, null, replyTo);
	}

	/**
	 * A null context is rejected immediately with E_INVALID_PARAM and nothing is queued.
	 */
	public CResult SubmitRequestAndReadResponse(int requestId,
			CCommContext cCommContext, Messenger replyTo) {
		CResult Result;
		Bundle bundle;
		CResult cResult;

		if (cCommContext == null) {
			Result = new CResult();
			Result.nResult = AppError.E_INVALID_PARAM;
			Result.strErrorMessage = "Invalid parameter";

			return Result;
		}

		bundle = new Bundle();
		// request type 1 is raw bytes, 0 is JSON
		if (AppConstants.TYPE_RAW == cCommContext.m_nRequestType) {
			// The same "request_data" key holds either a byte array or a string; the handler tells
			// them apart by the value's runtime type.
			bundle.putByteArray("request_data",
					cCommContext.m_rawRequest);
			bundle.putInt("raw_request_data_size",
					cCommContext.m_rawRequestSize);
		} else {
			bundle.putString("request_data",
					cCommContext.m_jsonRequest.toString());
		}

		// The request id travels in arg1 and the response type in arg2;
		// SendRequestAndReadResponse(Message) reads them from the same slots and echoes arg1 back.
		cResult = CCommonFuncs.SubmitMessage(
				CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE, requestId,
				cCommContext.m_nResponseType, bundle, replyTo);

		if (cCommContext.m_nRequestType == AppConstants.TYPE_JSON) {
			cResult.obj = cCommContext.m_jsonRequest.toString();
		}

		return cResult;
	}

	/**
	 * Locks the same object as the exchange, so a connect never runs between a send and its read.
	 */
	public CResult Connect() {
		synchronized (objSyncRequestResponse) {
			return (BaseConnect());
		}
	}

	public CResult Disconnect() {
		synchronized (objSyncRequestResponse) {
			return (BaseDisconnect());
		}
	}

	/**
	 * Encodes the JSON text as UTF-16LE with a two-byte terminator and passes it to the raw
	 * overload. It reports the outcome both in its return value and in jsonRequest.nResult.
	 */
	public boolean SendRequest(CJSONRequest jsonRequest) {
		int nSize;
		ByteBuffer byteBuffer;
		CRAWRequest rawRequest;
		boolean bRetVal;
		ByteOrder oldOrder;

		bRetVal = false;

		if (jsonRequest == null) {
			return bRetVal;
		}

		try {
			if (jsonRequest.jsonRequestString == null
					|| jsonRequest.jsonRequestString.equals("")) {
				jsonRequest.nResult = AppError.E_INVALID_PARAM;
				jsonRequest.strErrorMessage = "Invalid parameter - request string";
				CLogger.LogError("MVWRemoteCustConnect",
						"CClientApp::SendRequest", "%s\r\n",
						jsonRequest.strErrorMessage);
				return bRetVal;
			}

			// UTF-16 characters plus a terminating null character
			nSize = 2 * (1 + jsonRequest.jsonRequestString.length());

			byteBuffer = ByteBuffer.allocate(nSize);

			// set byteOrder to LITTLE_ENDIAN
			oldOrder = byteBuffer.order();
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

			// The char view takes its byte order when asCharBuffer is called, so little-endian
			// must be set first. Restoring the order afterwards does not change bytes already
			// written. The last two bytes stay zero from allocate, and they form the terminator.
			byteBuffer.asCharBuffer().put(jsonRequest.jsonRequestString);

			// restore byteOrder
			byteBuffer.order(oldOrder);

			rawRequest = new CRAWRequest();
			rawRequest.byActualDataBuffer = byteBuffer;
			rawRequest.nActualDataSize = nSize;

			// Calls the raw-request overload inherited from the base class and copies its error
			// code and message only when it fails.
			bRetVal = GetInstance().SendRequest(rawRequest);

			if (!bRetVal) {
				jsonRequest.nResult = rawRequest.nResult;
				jsonRequest.strErrorMessage = rawRequest.strErrorMessage;
			} else {
				// Clearing the error on success lets callers test nResult != 0 instead of the
				// boolean.
				jsonRequest.nResult = 0;
				jsonRequest.strErrorMessage = "";
			}

		} catch (Exception e) {
			bRetVal = false;
			jsonRequest.nResult = AppError.E_EXCEPTION_OCCURRED;
			jsonRequest.strErrorMessage = "Send Request failed. "
					+ e.getMessage();
			CLogger.LogError("MVWRemoteCustConnect",
					"CClientApp::SendRequest",
					"Exception occurred. %s\r\n",
					jsonRequest.strErrorMessage);

		}

		return bRetVal;
	}

	/**
	 * Reads a raw response through the base class and then parses it as a UTF-16LE JSON object.
	 * Any failure leaves jsonResponse.jsonResponse null and records an error code.
	 */
	public boolean ReadResponse(CJSONResponse jsonResponse) {

		boolean bRetVal;
		JSONObject jsonObject = null;
		CRAWResponse rawResponse;
		CharBuffer charBuffer = null;
		bRetVal = false;

		try {
			if (jsonResponse == null) {
				CLogger.LogError("MVWRemoteCustConnect",
						"CClientApp::ReadResponse", "null parameter\r\n");

				return bRetVal;
			}

			// Cleared first so a failed read never leaves an object from an earlier call.
			jsonResponse.jsonResponse = null;

			rawResponse = new CRAWResponse();

			bRetVal = GetInstance().ReadResponse(rawResponse);

			if (!bRetVal) {
				jsonResponse.nResult = rawResponse.nResult;
				jsonResponse.strErrorMessage = rawResponse.strErrorMessage;

				return bRetVal;
			}

			try {
				// drop the trailing null character of the response
				if (rawResponse.byActualDataBuffer.limit() >= 2) {
					// remove one null character
					rawResponse.byActualDataBuffer
							.limit(rawResponse.byActualDataBuffer.limit() - 2);
				}

				// For a 6-byte buffer holding "{}" plus terminator, the limit drops to 4 and two
				// characters are decoded. A buffer under 2 bytes is decoded unchanged. Malformed
				// UTF-16 throws into the inner catch.
				Charset charset = Charset.forName("UTF-16LE");
				CharsetDecoder decoder = charset.newDecoder();
				charBuffer = decoder.decode(rawResponse.byActualDataBuffer);

				// Text that is not a JSON object throws here, and the result becomes
				// E_EXCEPTION_OCCURRED with bRetVal false.
				jsonObject = new JSONObject(charBuffer.toString());
				jsonResponse.jsonResponse = jsonObject;

			} catch (Exception e) {
				bRetVal = false;
				jsonResponse.nResult = AppError.E_EXCEPTION_OCCURRED;
				jsonResponse.strErrorMessage = "Read Response failed. "
						+ e.getMessage();
				CLogger.LogError("MVWRemoteCustConnect",
						"CClientApp::ReadResponse",
						"Exception occurred %s\r\n",
						jsonResponse.strErrorMessage);
			}
		} catch (Exception e) {
			bRetVal = false;
			jsonResponse.nResult = AppError.E_EXCEPTION_OCCURRED;
			jsonResponse.strErrorMessage = "Read Response failed. "
					+ e.getMessage();
			CLogger.LogError("MVWRemoteCustConnect",
					"CClientApp::ReadResponse", "Exception occurred %s\r\n",
					jsonResponse.strErrorMessage);
		}

		return bRetVal;
	}

	/**
	 * Runs one synchronous exchange and stores the result or error in cCommContext. If the socket
	 * error code is set, it reconnects and restarts the activity stack before returning false.
	 */
	public boolean SendRequestAndReadResponse(CCommContext cCommContext) {
		boolean bRetVal = false;
		try {
			boolean bRequestSent;
			// The lock spans both the send and the read, so no other exchange or connect can slip
			// a message in between.
			synchronized (objSyncRequestResponse) {
				// The do-while(false) only serves as a block that break can leave at any failure
				// point.
				do {
					CClientApp obClientApp = CClientApp.GetInstance();
					if (cCommContext.m_nRequestType == AppConstants.TYPE_JSON) {
						CJSONRequest jsonRequest = new CJSONRequest();
						jsonRequest.jsonRequestString = cCommContext.m_jsonRequest
								.toString();

						obClientApp.SendRequest(jsonRequest);
						// The JSON overload sets nResult to 0 on success, so this check reads its
						// outcome rather than the ignored boolean.
						if (jsonRequest.nResult != 0) {
							cCommContext.nResult = jsonRequest.nResult;
							cCommContext.strErrorMessage = jsonRequest.strErrorMessage;
							bRequestSent = false;
							break;
						} else
							bRequestSent = true;

					} else {
						CRAWRequest rawRequest = new CRAWRequest();
						rawRequest.byActualDataBuffer = ByteBuffer
								.wrap(cCommContext.m_rawRequest);
						rawRequest.nActualDataSize = cCommContext.m_rawRequestSize;

						// The raw path depends on the base class setting rawRequest.nResult; a
						// nonzero value stops before any read.
						GetInstance().SendRequest(rawRequest);
						if (rawRequest.nResult != 0) {
							cCommContext.nResult = rawRequest.nResult;
							cCommContext.strErrorMessage = rawRequest.strErrorMessage;
							bRequestSent = false;
							break;
						} else
							bRequestSent = true;
					}

					if (!bRequestSent) {
						bRetVal = false;
						break;
					}

					// A JSON response ends the block here, and the raw read below runs only for
					// other response types.
					if (cCommContext.m_nResponseType == AppConstants.TYPE_JSON) {
						CJSONResponse jsonResponse = new CJSONResponse();
						obClientApp.ReadResponse(jsonResponse);

						cCommContext.nResult = jsonResponse.nResult;
						cCommContext.strErrorMessage = jsonResponse.strErrorMessage;
						if (jsonResponse.nResult != 0) {
							bRetVal = false;
							break;
						}

						cCommContext.m_jsonResponse = jsonResponse.jsonResponse;
						bRetVal = true;
						break;
					}

					CRAWResponse rawResponse = new CRAWResponse();
					GetInstance().ReadResponse(rawResponse);

					cCommContext.nResult = rawResponse.nResult;
					cCommContext.strErrorMessage = rawResponse.strErrorMessage;

					if (rawResponse.nResult != 0) {
						bRetVal = false;
						break;
					}

					// The raw result is the response buffer's backing array, which becomes the
					// byte array the handler sends back.
					cCommContext.m_rawResponse = rawResponse.byActualDataBuffer
							.array();
					bRetVal = true;
				} while (false);
			}
		} catch (Exception e) {
			// An exception is recorded in the context instead of being thrown, so the socket-error
			// check below still runs on the stored code.
			cCommContext.nResult = AppError.E_EXCEPTION_OCCURRED;
			cCommContext.strErrorMessage = e.getMessage();
			CLogger.LogError("MVWRemoteCustConnect",
					"CCLientApp::SendRequestAndReadResponse",
					"Exception occurred %s\r\n",
					cCommContext.strErrorMessage);
		}

		// 102: connection with the supplier was lost
		if (AppError.E_EXSOCKET_SOCKERR == cCommContext.nResult) {
			// First try to reconnect
			GetInstance().Disconnect();
			// This runs after the lock is released; Disconnect and Connect each take it
			// themselves. Success restarts at the customer menu with LoginCustomer set. Failure
			// deletes banner files and returns to the main menu.
			CResult eResult = GetInstance().Connect();
			if (eResult.nResult == 0) {
				Context context = getApplicationContext();
				// CLEAR_TASK only takes effect together with NEW_TASK, and NEW_TASK is also needed
				// to start an activity from this non-activity context.
				Intent intent = new Intent(context,
						ActivityCustomerMenu.class);

				// Closing all the Activities
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra(
						"LoginCustomer", true);
				intent.putExtra(
						"AlertMessage",
						"Connection with supplier was lost. Restored the connection.");

				// Add new Flag to start new Activity
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			} else {
				CCommonFuncs.DeleteImageBannersFiles(getApplicationContext());

				Context context = getApplicationContext();
				Intent intent = new Intent(context, ActivityMainMenu.class);
				// Closing all the Activities
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("AlertMessage",
						"Connection with supplier is lost. You may try connecting again.");

				// Add new Flag to start new Activity
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			}
		}

		// After a socket error the value is false, because every failure path inside the block
		// sets it so.
		return bRetVal;
	}

	/**
	 * Handler counterpart of SubmitConnect: it connects under the lock and posts error_code and
	 * error_message back under MSG_CONNECT.
	 */
	public void Connect(Message msgCaller) {
		Bundle bundleRetVal;
		Message msg;
		CResult eResult;

		eResult = GetInstance().Connect();
		try {
			bundleRetVal = new Bundle();
			bundleRetVal.putInt("error_code",
					eResult.nResult);
			bundleRetVal.putString("error_message",
					eResult.strErrorMessage);

			msg = Message
					.obtain(null, CWorkerThread.MSG_CONNECT);
			msg.setData(bundleRetVal);

			// A missing replyTo or a failed send is caught and logged, so the caller then gets no
			// reply.
			msgCaller.replyTo.send(msg);
		} catch (Exception e) {
			CLogger.LogError("MVWRemoteCustConnect", "Connect",
					"Exception occurred %s\r\n", e.getMessage());
		}
	}

	public void Disconnect(Message msgCaller) {
		Bundle bundleRetVal;
		Message msg;
		CResult eResult;

		eResult = GetInstance().Disconnect();

		try {
			bundleRetVal = new Bundle();
			bundleRetVal.putInt("error_code",
					eResult.nResult);
			bundleRetVal.putString("error_message",
					eResult.strErrorMessage);

			msg = Message
					.obtain(null, CWorkerThread.MSG_DISCONNECT);
			msg.setData(bundleRetVal);

			msgCaller.replyTo.send(msg);
		} catch (Exception e) {
			CLogger.LogError("MVWRemoteCustConnect", "Disconnect",
					"Exception occurred %s\r\n", e.getMessage());
		}
	}

	/**
	 * Rebuilds a CCommContext from the bundle that SubmitRequestAndReadResponse packed, runs the
	 * exchange and replies. A null message is ignored without any reply.
	 */
	public void SendRequestAndReadResponse(Message msgCaller) {
		Message msg;
		Bundle bundleCaller, bundleRetVal;
		CCommContext cCommContext;
		int nResponseType;
		Object objTemp;

		if (msgCaller == null) {
			return;
		}

		try {
			bundleCaller = msgCaller.getData();
			// arg2 carries the response type; any value other than TYPE_JSON is treated as raw.
			nResponseType = msgCaller.arg2;

			bundleRetVal = new Bundle();

			if (bundleCaller == null) {
				bundleRetVal
						.putString("error_message",
								"Invalid parameter: null request details");
				bundleRetVal.putInt("error_code",
						AppError.E_INVALID_PARAM);
				CLogger.LogError("MVWRemoteCustConnect",
						"SendRequestAndReadResponse",
						"Invalid parameter: null request details\r\n");
			} else {
				cCommContext = new CCommContext();
				objTemp = bundleCaller
						.get("request_data");
				// A String value means a JSON request. Anything else, including a missing key, is
				// read as raw bytes with the accompanying size.
				if (objTemp instanceof String) {
					cCommContext.m_nRequestType = AppConstants.TYPE_JSON;
					cCommContext.m_jsonRequest = new JSONObject(
							(String) objTemp);
				} else {
					cCommContext.m_nRequestType = AppConstants.TYPE_RAW;
					cCommContext.m_rawRequest = bundleCaller
							.getByteArray("request_data");
					cCommContext.m_rawRequestSize = bundleCaller
							.getInt("raw_request_data_size");
				}
				if (nResponseType == AppConstants.TYPE_JSON) {
					cCommContext.m_nResponseType = AppConstants.TYPE_JSON;
				} else {
					cCommContext.m_nResponseType = AppConstants.TYPE_RAW;
				}

				// On the socket error code no reply is sent at all, because the reconnect path has
				// already replaced the activity stack.
				GetInstance().SendRequestAndReadResponse(cCommContext);

				// Special handling for connection lost.
				if (AppError.E_EXSOCKET_SOCKERR == cCommContext.nResult) {
					// Connection lost. We have already handled this in
					// SendRequestAndReadResponse, do not show the error to the
					// caller
					return;
				}

				bundleRetVal.putInt("error_code",
						cCommContext.nResult);
				bundleRetVal.putString("error_message",
						cCommContext.strErrorMessage);

				// response_data is added only when the result is 0, so a failed reply carries just
				// the error fields.
				if (cCommContext.nResult == 0) {
					if (nResponseType == AppConstants.TYPE_JSON) {
						bundleRetVal.putString(
								"response_data",
								cCommContext.m_jsonResponse.toString());
					} else {
						bundleRetVal.putByteArray(
								"response_data",
								cCommContext.m_rawResponse);
					}
				}
			}

			// Echoes what and arg1 (the request id) so the receiver can match this reply to the
			// request it sent.
			msg = Message.obtain(null, msgCaller.what, msgCaller.arg1,
					nResponseType, null);

			msg.setData(bundleRetVal);

			msgCaller.replyTo.send(msg);
		} catch (Exception e) {
			CLogger.LogError("MVWRemoteCustConnect",
					"SendRequestAndReadResponse",
					"Exception occurred %s\r\n", e.getMessage());
		}
	}

	/**
	 * Sends a JSON body over HTTP POST and appends either the response text or an error
	 * description to strResponse. It returns true only when the whole exchange completes.
	 */
	public static boolean SendHTTPPostRequest(String strServerAddress,
			String strRelativePath, String strJSONPayload,
			StringBuilder strResponse) {
		boolean isSuccess;
		String strTempResponse;
		String strServerUrl;

		strServerUrl = new StringBuilder().append("http://")
				.append(strServerAddress).append(strRelativePath).toString();

		isSuccess = true;
		strTempResponse = "";
		HttpURLConnection urlConnection = null;

		try {
			if (!CCommonFuncs.IsNetworkConnected()) {
				strResponse.append("Network not available.");

				isSuccess = false;
				return isSuccess;
			}

			// permitAll lets network I/O run on the calling thread, even the main thread, and the
			// policy stays set on that thread after this call.
			if (android.os.Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			URL url = new URL(strServerUrl);
			urlConnection = (HttpURLConnection) url
					.openConnection();
			// Values are milliseconds: 10 seconds to read and 15 seconds to connect.
			urlConnection.setReadTimeout(10000);
			urlConnection
					.setConnectTimeout(15000);
			urlConnection.setRequestMethod("POST");
			urlConnection
					.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setDoOutput(true);
			urlConnection.connect();

			DataOutputStream wr = new DataOutputStream(
					urlConnection.getOutputStream());
			wr.write(strJSONPayload.getBytes(StandardCharsets.UTF_8));
			wr.flush();
			wr.close();

			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			StringBuilder strBuilder = new StringBuilder();
			String strTempLine;
			// readLine drops line breaks and trim removes surrounding whitespace, so a body of
			// "{", "  \"a\":1", "}" becomes "{\"a\":1}".
			while ((strTempLine = reader.readLine()) != null) {
				strBuilder.append(strTempLine.trim());
			}
			reader.close();
			urlConnection.disconnect();

			strTempResponse = strBuilder.toString();
		} catch (Exception ex) {
			isSuccess = false;
			if (urlConnection != null) urlConnection.disconnect();
			// The server address is removed from the exception text before it is returned.
			strTempResponse = new StringBuilder()
					.append("Server communication error: ")
					.append(ex.toString().replaceAll(strServerAddress, ""))
					.toString();
		}

		// Runs on both paths, so the caller must use the return value to tell a response from an
		// error text.
		strResponse.append(strTempResponse);

		return isSuccess;
	}

	/**
	 * Sends the client's built-in version constant under SubmitClientInfo; the answer arrives at
	 * msgRepToUI.
	 */
	public CResult submitIsClientVersionSupported(Messenger msgRepToUI) {
		CCommContext Request = new CCommContext();
		Request.InsertRequest("SubmitClientInfo");
		Request.InsertRequestNumericValue("ClientVersion",
				AppConstants.CLIENT_VERSION);

		return SubmitRequestAndReadResponse(
				CAppRequests.REQ_IS_CLIENT_VERSION_SUPPORTED, Request,
				msgRepToUI);
	}

	public CResult submitGetServerInfo(Messenger repToUI) {
		// Send request
		CCommContext Request;
		Request = new CCommContext();

		Request.InsertRequest("GetServerInfo");

		return SubmitRequestAndReadResponse(
				CAppRequests.REQ_GET_SERVER_INFO, Request, repToUI);
	}

	/**
	 * The request name depends on the multi-firm flag in connectedCustomerData. The cast truncates
	 * the id, so 42.9 is sent as 42.
	 */
	public CResult submitLoginCustomer(double nUserId, Messenger repToUI) {
		// Send request
		CCommContext Request;
		Request = new CCommContext();

		// Insert proper context
		if (CClientApp.GetInstance().connectedCustomerData
				.bIsSupportedMultiFirmSelection == false)
			Request.InsertRequest("LoginCustomerAndroid");
		else
			Request.InsertRequest("LoginCustomerWithMultiFirmSupport");

		Request.InsertRequestNumericValue("UserId", (int) nUserId);

		return SubmitRequestAndReadResponse(
				CAppRequests.REQ_LOGIN_CUSTOMER, Request, repToUI);
	}

	public CResult submitOpenSelectedFirmAndGetFeatures(double nUserId,
			double nFirmId, Messenger repToUI) {
		// Send request
		CCommContext Request;
		Request = new CCommContext();

		// Insert proper context
		Request.InsertRequest("OpenSelectedFirmAndGetFeaturesForCustConnect");

		Request.InsertRequestNumericValue("UserId", (int) nUserId);
		Request.InsertRequestNumericValue("FirmId", (int) nFirmId);

		return SubmitRequestAndReadResponse(
				CAppRequests.REQ_OPEN_FIRM_AND_GET_FEATURES, Request,
				repToUI);
	}

	public CResult submitGetEnrollStatus(double nUserId, Messenger repToUI) {
		// Send request
		CCommContext Request;
		Request = new CCommContext();

		Request.InsertRequest("GetEnrollStatus");

		Request.InsertRequestNumericValue("UserId", (int) nUserId);

		// The skip flag is added only for multi-firm clients; otherwise the key is left out
		// entirely.
		if (CClientApp.GetInstance().connectedCustomerData
				.bIsSupportedMultiFirmSelection == true)
			Request.InsertRequestBooleanToNumericValue(
					"SkipGettingProcessedFirmDetails", true);

		return SubmitRequestAndReadResponse(
				CAppRequests.REQ_GET_ENROLL_STATUS, Request, repToUI);
	}

	/**
	 * Reads shop details from the local system record first. If that fails, it returns E_DB_ERROR
	 * and queues nothing.
	 */
	public CResult SubmitEnrollmentRequest(Messenger repToUI) {
		// Send request
		CCommContext Request;
		Request = new CCommContext();

		Request.InsertRequest("EnrollCust");

		CMasterSystem masterSystem = new CMasterSystem(appContext);
		if (masterSystem.GetSystemRecord()) {
			Request.InsertRequestStringValue("ShopName",
					masterSystem.m_strRegiName);
			Request.InsertRequestStringValue("ShortAddr",
					masterSystem.m_strShortAddr);
			Request.InsertRequestStringValue("EMail", masterSystem.m_strEmail);
			Request.InsertRequestStringValue("Mobile", masterSystem.m_strMobile);
		} else {
			CResult result = new CResult();
			result.strErrorMessage = "Could not retrieve details for enrollment";
			result.nResult = AppError.E_DB_ERROR;
			return result;
		}

		return SubmitRequestAndReadResponse(
				CAppRequests.REQ_SUBMIT_ENROLLMENT_REQUEST, Request, repToUI);
	}

	/**
	 * ClassMethod requests name a server class and method instead of a dedicated request; the
	 * delete-enrollment request below follows the same pattern.
	 */
	public CResult submitGetCustSalesmanList(Messenger replyToUI) {
		CCommContext Request = new CCommContext();
		Request.InsertRequest("ClassMethod");
		Request.InsertRequestStringValue("ClassName", "MasterSalesman");
		Request.InsertRequestStringValue("MethodName", "GetCustSalesmanList");

		return SubmitRequestAndReadResponse(
				CAppRequests.REQ_GET_SALESMAN_LIST, Request, replyToUI);
	}

	public CResult submitDeleteEnrollmentRequest(double id,
			Messenger replyToUI) {
		CCommContext Request = new CCommContext();
		Request.InsertRequest("ClassMethod");
		Request.InsertRequestStringValue("ClassName",
				"MstCustomerEnrollment");
		Request.InsertRequestStringValue("MethodName", "DeleteEnrollment");
		Request.InsertRequestNumericValue("id", (int) id);

		return SubmitRequestAndReadResponse(
				CAppRequests.REQ_DELETE_ENROLLMENT, Request, replyToUI);
	}
}
