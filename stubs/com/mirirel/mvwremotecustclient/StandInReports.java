// Stand-in handlers for the reports read after login: sale outstanding (unpaged Query, or Begin/Page/End), pending CN,
// own ledger, order status and bounced sale, each computed from the open firm's account of the logged-in customer
// (its bills, creditnotes, ledger, orders and bouncedsales, which include the vouchers recorded at run time) within the
// fromdate/todate sent (d-M-yyyy). Rows are positional arrays as the client's parsers read them; pages come from
// StandInSession's report cursors.
package com.mirirel.mvwremotecustclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

public class StandInReports {
    static final String[][] DATED_REPORTS = {
            {"CRptPendingCN", "PendingCN"}, {"CRptOwnLedger", "OwnLedger"}, {"CRptOrderStatus", "OrderStatus"}, {"CRptBouncedSale", "BouncedSale"}};

    public static void register(Map<String, StandInServer.Handler> map) {
        map.put("CRptSaleOutstanding.Query", (request, session) -> StandInServer.Ok().put("records", OutstandingRows(session)));
        map.put("CRptSaleOutstanding.BeginSaleOutstandingReport", StandInReports::BeginSaleOutstanding);
        map.put("CRptSaleOutstanding.GetSaleOutstandingReportPage", (request, session) -> Page("CRptSaleOutstanding", request, session));
        map.put("CRptSaleOutstanding.EndSaleOutstandingReport", (request, session) -> session.EndReport("CRptSaleOutstanding"));
        map.put("CRptPendingCN.BeginPendingCNReport", StandInReports::BeginPendingCN);
        map.put("CRptOwnLedger.BeginOwnLedgerReport", StandInReports::BeginOwnLedger);
        map.put("CRptOrderStatus.BeginOrderStatusReport", StandInReports::BeginOrderStatus);
        map.put("CRptBouncedSale.BeginBouncedSaleReport", StandInReports::BeginBouncedSale);
        for (String[] report : DATED_REPORTS) {
            map.put(report[0] + ".Get" + report[1] + "ReportPage", (request, session) -> Page(report[0], request, session));
            map.put(report[0] + ".End" + report[1] + "Report", (request, session) -> session.EndReport(report[0]));
        }
    }

    static JSONObject Page(String strName, JSONObject request, StandInSession session) throws JSONException {
        session.RequireFirm();
        return session.ReportPage(strName, request);
    }

    /** Unpaid bills: [vchid, date, vchno, balance, amount, days past the due date, due date, salesman]. */
    static JSONArray OutstandingRows(StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm();
        JSONArray rows = new JSONArray();
        for (JSONObject bill : StandInData.Objects(session.account, "bills")) {
            double nAmount = bill.getDouble("amount"), nBalance = bill.optDouble("balance", nAmount);
            if (nBalance <= 0) continue;
            LocalDate dtDue = StandInData.ParseDate(bill.optString("duedate", bill.getString("date")));
            JSONObject salesman = session.data.Salesman(firm, bill.optDouble("smancode", 0));
            rows.put(new JSONArray().put(bill.optInt("vchid")).put(bill.getString("date")).put(bill.getString("vchno")).put(nBalance)
                    .put(nAmount).put(ChronoUnit.DAYS.between(dtDue, session.data.today)).put(StandInData.FormatDate(dtDue))
                    .put(salesman == null ? "" : salesman.getString("name")));
        }
        return rows;
    }

    static JSONObject BeginSaleOutstanding(JSONObject request, StandInSession session) throws JSONException {
        JSONArray rows = OutstandingRows(session);
        double nTotal = 0, nDue = 0;
        for (int i = 0; i < rows.length(); i++) {
            nTotal += rows.getJSONArray(i).getDouble(3);
            if (rows.getJSONArray(i).getLong(5) > 0) nDue += rows.getJSONArray(i).getDouble(3);
        }
        return session.BeginReport("CRptSaleOutstanding", rows, StandInServer.Ok()
                .put("totalbalamt", StandInData.Round2(nTotal)).put("totalbilldueamt", StandInData.Round2(nDue)));
    }

    /** Credit notes with a balance left: [date, vchno, amount, balance]. */
    static JSONObject BeginPendingCN(JSONObject request, StandInSession session) throws JSONException {
        session.RequireFirm();
        JSONArray rows = new JSONArray();
        double nTotalAmount = 0, nTotalBalance = 0;
        for (JSONObject cn : InRange(session, "creditnotes", request)) {
            double nAmount = cn.getDouble("amount"), nBalance = cn.optDouble("balance", nAmount);
            if (nBalance <= 0) continue;
            rows.put(new JSONArray().put(cn.getString("date")).put(cn.getString("vchno")).put(nAmount).put(nBalance));
            nTotalAmount += nAmount;
            nTotalBalance += nBalance;
        }
        return session.BeginReport("CRptPendingCN", rows, StandInServer.Ok()
                .put("totalcnamount", StandInData.Round2(nTotalAmount)).put("totalbalamount", StandInData.Round2(nTotalBalance)));
    }

    /**
     * The ledger between the dates: [date, vchno, vchtype, refno, debit, credit]. The opening balance is the account's
     * opbal plus the rows before fromdate; the balance after deducting non-deposited cheques leaves out the credits
     * of cheques not yet deposited up to todate.
     */
    static JSONObject BeginOwnLedger(JSONObject request, StandInSession session) throws JSONException {
        session.RequireFirm();
        LocalDate dtFrom = StandInData.ParseDate(request.getString("fromdate")), dtTo = StandInData.ParseDate(request.getString("todate"));
        double nOpening = session.account.optDouble("opbal", 0), nDebit = 0, nCredit = 0, nNotDeposited = 0;
        JSONArray rows = new JSONArray();
        for (JSONObject entry : StandInData.Objects(session.account, "ledger")) {
            LocalDate dtEntry = StandInData.ParseDate(entry.getString("date"));
            if (dtEntry.isAfter(dtTo)) continue;
            if (entry.optInt("deposited", 1) == 0) nNotDeposited += entry.optDouble("credit", 0);
            if (dtEntry.isBefore(dtFrom)) {
                nOpening += entry.optDouble("debit", 0) - entry.optDouble("credit", 0);
                continue;
            }
            rows.put(new JSONArray().put(entry.getString("date")).put(entry.getString("vchno")).put(entry.optString("vchtype"))
                    .put(entry.optString("refno")).put(entry.optDouble("debit", 0)).put(entry.optDouble("credit", 0)));
            nDebit += entry.optDouble("debit", 0);
            nCredit += entry.optDouble("credit", 0);
        }
        double nClosing = StandInData.Round2(nOpening + nDebit - nCredit), nAfter = StandInData.Round2(nClosing + nNotDeposited);
        nOpening = StandInData.Round2(nOpening);
        return session.BeginReport("CRptOwnLedger", rows, StandInServer.Ok()
                .put("opbaldebit", Math.max(nOpening, 0)).put("opbalcredit", Math.max(-nOpening, 0))
                .put("totalsdebit", StandInData.Round2(nDebit)).put("totalscredit", StandInData.Round2(nCredit))
                .put("clbaldebit", Math.max(nClosing, 0)).put("clbalcredit", Math.max(-nClosing, 0))
                .put("clbalafterdeductnondepochqs", Math.abs(nAfter)).put("clbalafterdeductnondepochqscrdr", nAfter < 0 ? "Cr" : "Dr"));
    }

    /** Orders: [date, time, vchno, refno, status, amount]; an order saved through the app is Pending until processed. */
    static JSONObject BeginOrderStatus(JSONObject request, StandInSession session) throws JSONException {
        session.RequireFirm();
        JSONArray rows = new JSONArray();
        double nTotal = 0;
        for (JSONObject order : InRange(session, "orders", request)) {
            double nAmount = order.getDouble("amount");
            rows.put(new JSONArray().put(order.getString("date")).put(order.optString("time")).put(order.getString("vchno"))
                    .put(order.optString("refno")).put(order.optString("status", "Pending")).put(nAmount));
            nTotal += nAmount;
        }
        return session.BeginReport("CRptOrderStatus", rows, StandInServer.Ok().put("totalamt", StandInData.Round2(nTotal)));
    }

    /** Bounced sale lines: [date, product, unit, company, qty]. */
    static JSONObject BeginBouncedSale(JSONObject request, StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm();
        JSONArray rows = new JSONArray();
        for (JSONObject line : InRange(session, "bouncedsales", request)) {
            JSONObject product = session.data.Product(firm, line.getDouble("prodcode"));
            if (product == null) throw new StandInServer.Refusal("Bounced sale of unknown product " + line.get("prodcode"));
            rows.put(new JSONArray().put(line.getString("date")).put(product.getString("name")).put(product.optString("unit"))
                    .put(product.optString("company")).put(line.getDouble("qty")));
        }
        return session.BeginReport("CRptBouncedSale", rows, StandInServer.Ok());
    }

    /** The account's rows of this kind dated within the request's fromdate..todate, in date order. */
    static List<JSONObject> InRange(StandInSession session, String strKind, JSONObject request) throws JSONException {
        LocalDate dtFrom = StandInData.ParseDate(request.getString("fromdate")), dtTo = StandInData.ParseDate(request.getString("todate"));
        List<JSONObject> list = StandInData.Objects(session.account, strKind);
        list.removeIf(row -> StandInData.ParseDate(row.optString("date")).isBefore(dtFrom) || StandInData.ParseDate(row.optString("date")).isAfter(dtTo));
        return list;
    }
}
