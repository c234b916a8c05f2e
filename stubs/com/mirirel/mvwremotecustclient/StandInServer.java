// StandInServer: a stand-in for the supplier's ERP server and for the supplier directory, neither of which can be
// had here. It speaks the ERP protocol on TCP (18-byte header "MVWR" + 6 zero bytes + compressed and actual sizes,
// big-endian; payload = CLZSS-compressed UTF-16LE JSON + 2-byte NUL; one reply per request) and serves the
// directory's POST /api/GetMVWRSSuppliers.api over HTTP, both on 127.0.0.1. Every answer is computed from the data
// file (StandInData) and what it records while it runs; handler groups (StandInLogin, ...) register by request name.
// Run: java ... StandInServer [erpPort [httpPort [dataFile]]], then type "help" on its console.
// Tests: StandInServer.start(erpPort, httpPort, dataFile) ... stop().
package com.mirirel.mvwremotecustclient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class StandInServer {
    /** Answers one request; throw Refusal (or return Fail(...)) to answer status 0 with a message. */
    public interface Handler {
        JSONObject handle(JSONObject request, StandInSession session) throws Exception;
    }

    public static class Refusal extends RuntimeException {
        public Refusal(String strMessage) { super(strMessage); }
    }

    public static final int DEFAULT_HTTP_PORT = 8089;
    public static final String DEFAULT_DATA_FILE = "stubs/standin-data.json";
    static final byte[] SIGNATURE = {'M', 'V', 'W', 'R', 0, 0, 0, 0, 0, 0};
    static final int HEADER_SIZE = 18;

    public final StandInData data;
    final Map<String, Handler> mapHandlers = new HashMap<>();
    final ServerSocket serverSocket;
    final HttpServer httpServer;
    final Set<Socket> setSockets = ConcurrentHashMap.newKeySet();
    public volatile boolean bVerbose;             // print every request and reply status
    public volatile String strDropOnRequest;      // reset the connection instead of answering this request, once

    public static StandInServer start(int nErpPort, int nHttpPort, String strDataFile) throws IOException, JSONException {
        return new StandInServer(nErpPort, nHttpPort, strDataFile);
    }

    StandInServer(int nErpPort, int nHttpPort, String strDataFile) throws IOException, JSONException {
        data = StandInData.Load(strDataFile);
        StandInLogin.register(mapHandlers);
        StandInReports.register(mapHandlers);
        StandInMasters.register(mapHandlers);
        StandInVouchers.register(mapHandlers);
        StandInOrders.register(mapHandlers);
        StandInSales.register(mapHandlers);
        // Further handler groups: one register line each.

        InetAddress addrLoopback = InetAddress.getByName("127.0.0.1");
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(addrLoopback, nErpPort));
        try {
            httpServer = HttpServer.create(new InetSocketAddress(addrLoopback, nHttpPort), 0);
        } catch (IOException e) {
            serverSocket.close();
            throw e;
        }
        httpServer.createContext("/api/GetMVWRSSuppliers.api", this::ServeDirectory);
        httpServer.start();
        Thread thread = new Thread(this::AcceptLoop, "standin-erp-accept");
        thread.setDaemon(true);
        thread.start();
    }

    public int ErpPort() { return serverSocket.getLocalPort(); }

    public int HttpPort() { return httpServer.getAddress().getPort(); }

    public void stop() {
        try { serverSocket.close(); } catch (IOException e) { /* closing anyway */ }
        httpServer.stop(0);
        for (Socket socket : setSockets) try { socket.close(); } catch (IOException e) { /* closing anyway */ }
    }

    /** Resets every open client connection (the client sees a socket error); returns how many. */
    public int DropConnections() {
        int nCount = 0;
        for (Socket socket : setSockets) { Reset(socket); nCount++; }
        return nCount;
    }

    void Log(String strLine) { System.out.println("[stand-in] " + strLine); }

    // ---- ERP protocol ----

    void AcceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                setSockets.add(socket);
                Thread thread = new Thread(() -> Serve(socket), "standin-erp-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) Log("accept failed: " + e);
            }
        }
    }

    void Serve(Socket socket) {
        StandInSession session = new StandInSession(this);
        if (bVerbose) Log("connection from " + socket.getRemoteSocketAddress());
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            String strRequest;
            while ((strRequest = ReadFrame(in)) != null) {
                JSONObject reply;
                try {
                    JSONObject request = new JSONObject(strRequest);
                    String strName = RequestName(request);
                    if (strName.equals(strDropOnRequest)) {
                        strDropOnRequest = null;
                        Log("dropping the connection on " + strName);
                        Reset(s);
                        return;
                    }
                    reply = Dispatch(strName, request, session);
                } catch (JSONException e) {
                    reply = Fail("The request is not a JSON object: " + e.getMessage());
                }
                out.write(Frame(reply.toString()));
                out.flush();
            }
        } catch (IOException e) {
            if (bVerbose) Log("connection closed: " + e.getMessage());
        } finally {
            setSockets.remove(socket);
        }
    }

    JSONObject Dispatch(String strName, JSONObject request, StandInSession session) {
        Handler handler = mapHandlers.get(strName);
        JSONObject reply;
        try {
            synchronized (data) {
                reply = handler == null ? Fail(UnknownRequest(strName)) : handler.handle(request, session);
            }
            if (!reply.has("status")) reply.put("status", 1);
        } catch (Refusal e) {
            reply = Fail(e.getMessage());
        } catch (Exception e) {
            reply = Fail(strName + " failed: " + e);
        }
        if (bVerbose) Log(strName + " -> status " + reply.optInt("status") + (reply.has("message") ? ": " + reply.optString("message") : ""));
        return reply;
    }

    /** The dispatch key: "request", or "ClassName.MethodName" when request is "ClassMethod". */
    public static String RequestName(JSONObject request) {
        String strRequest = request.optString("request", "");
        return strRequest.equals("ClassMethod") ? request.optString("ClassName") + "." + request.optString("MethodName") : strRequest;
    }

    public static String UnknownRequest(String strName) { return "Unknown request: " + strName; }

    public static JSONObject Ok() {
        try {
            return new JSONObject().put("status", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject Fail(String strMessage) {
        try {
            return new JSONObject().put("status", 0).put("message", strMessage);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads one frame and returns its JSON text, or null at the end of the stream. */
    public static String ReadFrame(InputStream inStream) throws IOException {
        DataInputStream in = inStream instanceof DataInputStream ? (DataInputStream) inStream : new DataInputStream(inStream);
        byte[] byHeader = new byte[HEADER_SIZE];
        int nFirst = in.read();
        if (nFirst < 0) return null;
        byHeader[0] = (byte) nFirst;
        in.readFully(byHeader, 1, HEADER_SIZE - 1);
        if (!Arrays.equals(Arrays.copyOf(byHeader, SIGNATURE.length), SIGNATURE)) throw new IOException("message signature mismatch");
        ByteBuffer bb = ByteBuffer.wrap(byHeader, SIGNATURE.length, 8);
        int nCompressed = bb.getInt(), nActual = bb.getInt();
        if (nCompressed < 0 || nActual <= 0 || nCompressed > (64 << 20) || nActual > (64 << 20)) throw new IOException("bad frame sizes");
        byte[] byPayload = new byte[nCompressed];
        in.readFully(byPayload);
        byte[] byActual = Expand(byPayload, nActual);
        int nLength = byActual.length & ~1;
        if (nLength >= 2 && byActual[nLength - 1] == 0 && byActual[nLength - 2] == 0) nLength -= 2;   // the NUL terminator
        return new String(byActual, 0, nLength, StandardCharsets.UTF_16LE);
    }

    /** One frame: header + CLZSS-compressed UTF-16LE text with its 2-byte NUL. */
    public static byte[] Frame(String strJson) {
        byte[] byActual = new byte[2 * (strJson.length() + 1)];
        byte[] byText = strJson.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(byText, 0, byActual, 0, Math.min(byText.length, byActual.length - 2));
        synchronized (CLZSS.class) {    // its window and tree are static
            CCompressParams params = new CCompressParams();
            params.byActualData = byActual;
            params.nActualDataSize = byActual.length;
            params.byCompressedData = new byte[byActual.length * 3 / 2 + 64];
            params.nCompressedBufferSize = params.byCompressedData.length;
            CLZSS.LZCompress(params);
            if (params.nResult == 201) {
                params.byCompressedData = new byte[params.nCompressedByteCount];
                params.nCompressedBufferSize = params.nCompressedByteCount;
                CLZSS.LZCompress(params);
            }
            if (params.nResult != 0) throw new IllegalStateException("compress failed: " + params.strErrorMessage);
            return ByteBuffer.allocate(HEADER_SIZE + params.nCompressedByteCount).put(SIGNATURE)
                    .putInt(params.nCompressedByteCount).putInt(byActual.length)
                    .put(params.byCompressedData, 0, params.nCompressedByteCount).array();
        }
    }

    static byte[] Expand(byte[] byCompressed, int nActual) throws IOException {
        synchronized (CLZSS.class) {
            CExpandParams params = new CExpandParams();
            params.byCompressedDataBuffer = byCompressed;
            params.nCompressedDataSize = byCompressed.length;
            params.byActualDataBuffer = new byte[nActual];
            params.nActualDataBufferSize = nActual;
            CLZSS.LZExpand(params);
            if (params.nResult == 202) {
                params.byActualDataBuffer = new byte[params.nActualDataSize];
                params.nActualDataBufferSize = params.nActualDataSize;
                CLZSS.LZExpand(params);
            }
            if (params.nResult != 0) throw new IOException("expand failed: " + params.strErrorMessage);
            return Arrays.copyOf(params.byActualDataBuffer, params.nActualDataSize);
        }
    }

    static void Reset(Socket socket) {
        try {
            socket.setSoLinger(true, 0);
            socket.close();
        } catch (IOException e) { /* gone already */ }
    }

    // ---- supplier directory (HTTP) ----

    void ServeDirectory(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (data) {
                reply = StandInLogin.Directory(request, data);
            }
        } catch (Exception e) {
            reply = Fail("Bad request: " + e.getMessage());
        }
        if (bVerbose) Log("directory " + exchange.getRequestMethod() + " -> " + reply.optInt("status"));
        byte[] byBody = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, byBody.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(byBody);
        }
    }

    // ---- console ----

    /** Carries out one console command and returns what to print. */
    public String Command(String strLine) throws JSONException {
        String[] arrWords = strLine.trim().split("\\s+");
        switch (arrWords[0]) {
            case "activate":
                if (arrWords.length < 2) return "usage: activate <UserId>";
                int nUserId = Integer.parseInt(arrWords[1]);
                return data.SetActive(nUserId, true) ? "UserId " + nUserId + " activated" : "No enrolment with UserId " + nUserId;
            case "list":
                StringBuilder sb = new StringBuilder();
                for (JSONObject enrolment : data.Enrolments())
                    sb.append(String.format("UserId %d  %-8s %s -> account %s%n", enrolment.getInt("UserId"),
                            enrolment.optInt("active") != 0 ? "active" : "pending", enrolment.optString("ShopName"), enrolment.optString("ACNAME")));
                return sb.length() == 0 ? "No enrolments" : sb.toString().trim();
            case "vouchers":
                StringBuilder sbVch = new StringBuilder();
                for (JSONObject vch : data.Vouchers()) sbVch.append(vch).append('\n');
                return sbVch.length() == 0 ? "No vouchers recorded" : sbVch.toString().trim();
            case "drop":
                if (arrWords.length > 1) {
                    strDropOnRequest = arrWords[1];
                    return "The next " + arrWords[1] + " resets its connection";
                }
                return DropConnections() + " connection(s) reset";
            default:
                return "Commands: activate <UserId> | list | vouchers | drop [RequestName] | quit";
        }
    }

    public static void main(String[] args) throws Exception {
        int nErpPort = args.length > 0 ? Integer.parseInt(args[0]) : AppConstants.GCSL_SERVER_PORT;
        int nHttpPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTP_PORT;
        String strDataFile = args.length > 2 ? args[2] : DEFAULT_DATA_FILE;
        StandInServer server = start(nErpPort, nHttpPort, strDataFile);
        server.bVerbose = true;
        server.Log("ERP server on 127.0.0.1:" + server.ErpPort() + ", supplier directory on http://127.0.0.1:" + server.HttpPort()
                + "/api/GetMVWRSSuppliers.api, data " + strDataFile + " (today " + StandInData.FormatDate(server.data.today) + ")");
        server.Log(server.Command("help"));
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String strLine;
        while ((strLine = reader.readLine()) != null && !strLine.trim().equals("quit")) {
            if (strLine.trim().isEmpty()) continue;
            try {
                System.out.println(server.Command(strLine));
            } catch (Exception e) {
                System.out.println("Command failed: " + e);
            }
        }
        if (strLine == null) new CountDownLatch(1).await();   // no console: serve until killed
        server.stop();
    }
}
