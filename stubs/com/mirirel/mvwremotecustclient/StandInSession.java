// One TCP connection's state in the stand-in ERP server: the logged-in customer, the open firm with the customer's
// account in it, and the open report cursors keyed by report name (ClassMethod requests carry none of these).
package com.mirirel.mvwremotecustclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class StandInSession {
    public final StandInServer server;
    public final StandInData data;
    public JSONObject enrolment;    // the logged-in customer, null before login
    public JSONObject firm;         // the open firm, null until one is opened
    public JSONObject account;      // the customer's account in the open firm
    public final Map<String, JSONArray> mapReports = new HashMap<>();   // report name -> all its rows

    StandInSession(StandInServer server) {
        this.server = server;
        this.data = server.data;
    }

    public int UserId() { return enrolment == null ? 0 : enrolment.optInt("UserId"); }

    public void Login(JSONObject enrolment) {
        this.enrolment = enrolment;
        OpenFirm(null, null);
    }

    public void OpenFirm(JSONObject firm, JSONObject account) {
        this.firm = firm;
        this.account = account;
        mapReports.clear();
    }

    public JSONObject RequireLogin() {
        if (enrolment == null) throw new StandInServer.Refusal("Not logged in on this connection");
        return enrolment;
    }

    public JSONObject RequireFirm() {
        RequireLogin();
        if (firm == null) throw new StandInServer.Refusal("No firm is open on this connection");
        return firm;
    }

    /** Opens a report cursor on these rows (positional arrays, in order) and puts recordcount in the Begin reply. */
    public JSONObject BeginReport(String strName, JSONArray rows, JSONObject reply) throws JSONException {
        mapReports.put(strName, rows);
        return reply.put("recordcount", rows.length());
    }

    /** A page of an open report: "pageno" (1-based) and "recordsperpage" from the request. */
    public JSONObject ReportPage(String strName, JSONObject request) throws JSONException {
        JSONArray rows = mapReports.get(strName);
        if (rows == null) throw new StandInServer.Refusal(strName + " is not open on this connection");
        int nPerPage = request.optInt("recordsperpage", AppConstants.RECORDS_PER_PAGE_OF_REPORT);
        if (nPerPage <= 0) nPerPage = AppConstants.RECORDS_PER_PAGE_OF_REPORT;
        int nFirst = (Math.max(request.optInt("pageno", 1), 1) - 1) * nPerPage;
        JSONArray page = new JSONArray();
        for (int i = nFirst; i < rows.length() && i < nFirst + nPerPage; i++) page.put(rows.get(i));
        return StandInServer.Ok().put("records", page);
    }

    public JSONObject EndReport(String strName) throws JSONException {
        mapReports.remove(strName);
        return StandInServer.Ok();
    }
}
