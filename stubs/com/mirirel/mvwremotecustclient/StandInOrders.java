// Stand-in handlers for the sale order and the CN proforma: the customer's linked branches, product details for an
// order or a CN proforma, the check of an unsaved draft (GetDetailsForValidation), the batch-wise rate report, and
// saving both vouchers (recorded as "orders" and "creditnotes", so they show in the Order Status and Pending CN reports).
package com.mirirel.mvwremotecustclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public class StandInOrders {
    public static void register(Map<String, StandInServer.Handler> map) {
        map.put("CMstCustomer.GetMatchingListOfCustomerLinkedAndUserAllowedBranches", StandInOrders::LinkedBranches);
        map.put("MasterProduct.GetProductDetailsForSaleOrder", StandInOrders::ProductForSaleOrder);
        map.put("MasterProduct.GetProductDetailsForCNProforma", StandInOrders::ProductForCNProforma);
        map.put("VchUnsavedEntryServer.GetDetailsForValidation", StandInOrders::DetailsForValidation);
        map.put("VchSaleOrderServer.ProcessSaleOrderVoucher", StandInOrders::ProcessSaleOrder);
        map.put("VchCNProformaServer.ProcessCNProformaVoucher", StandInOrders::ProcessCNProforma);
        map.put("CRptRateMaster.BeginRateMasterReport", StandInOrders::BeginRateMaster);
        map.put("CRptRateMaster.GetRateMasterReportPage", (request, session) -> session.ReportPage("CRptRateMaster", request));
        map.put("CRptRateMaster.EndRateMasterReport", (request, session) -> session.EndReport("CRptRateMaster"));
    }

    /** The open firm's branches linked to the customer's account whose name holds the typed text. */
    static JSONObject LinkedBranches(JSONObject request, StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm();
        String strText = request.optString("TextToMatch").trim().toLowerCase();
        int nMax = request.optInt("RecordCountRequested", 25);
        JSONArray records = new JSONArray();
        for (JSONObject branch : StandInData.Objects(firm, "branches"))
            if (records.length() < nMax && IsLinked(session, branch.getInt("BranchId")) && branch.getString("name").toLowerCase().contains(strText))
                records.put(new JSONArray().put(branch.getInt("BranchId")).put(branch.getString("name")));
        return StandInServer.Ok().put("records", records);
    }

    static JSONObject ProductForSaleOrder(JSONObject request, StandInSession session) throws JSONException {
        JSONObject product = OrderableProduct(session, request.getDouble("prodcode"), request.optInt("BranchId", 0));
        return StandInServer.Ok().put("MRP", product.getDouble("MRP")).put("SALERATE", product.getDouble("SALERATE"))
                .put("schemes", StandInData.Array(product, "schemes"));
    }

    static JSONObject ProductForCNProforma(JSONObject request, StandInSession session) throws JSONException {
        return TrackingFlags(StandInServer.Ok(), KnownProduct(session, request.getDouble("prodcode")));
    }

    /**
     * Checks a draft kept on the phone: lists the products that can still be used (with their tracking flags when
     * withproducttrkdetails is 1), and for a sale order whether its salesman is still known and its branch's name.
     */
    static JSONObject DetailsForValidation(JSONObject request, StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm();
        int nBranchId = request.optInt("BranchIdForSaleOrder", 0);
        boolean bBranchLinked = nBranchId > 0 && IsLinked(session, nBranchId);
        JSONArray ids = request.getJSONArray("productids"), valid = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject product = session.data.Product(firm, ids.getDouble(i));
            if (product == null || (bBranchLinked && !InBranch(product, nBranchId))) continue;
            JSONObject row = new JSONObject().put(AppConstants.KEY_PRODCODE, product.get("prodcode"));
            valid.put(request.optInt("withproducttrkdetails", 0) == 1 ? TrackingFlags(row, product) : row);
        }
        JSONObject reply = StandInServer.Ok().put(AppConstants.KEY_VALID_PRODUCTS, valid);
        if (request.has("smancode"))
            reply.put(AppConstants.KEY_SMAN_VALID, request.getDouble("smancode") <= 0 || session.data.Salesman(firm, request.getDouble("smancode")) != null ? 1 : 0);
        if (nBranchId > 0) reply.put(AppConstants.KEY_BRANCH_NAME, bBranchLinked ? session.data.Branch(firm, nBranchId).getString("name") : "");
        return reply;
    }

    static JSONObject ProcessSaleOrder(JSONObject request, StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm(), account = session.account;
        int nBranchId = request.optInt("BranchId", 0);
        if (nBranchId > 0 && !IsLinked(session, nBranchId)) return StandInServer.Fail("Branch " + nBranchId + " is not linked to " + account.getString("ACNAME"));
        double nSmanCode = request.optDouble("smancode", 0);
        if (nSmanCode > 0 && session.data.Salesman(firm, nSmanCode) == null) return StandInServer.Fail("No salesman with code " + StandInData.Num(nSmanCode));
        JSONArray records = request.getJSONArray("records"), lines = new JSONArray();
        if (records.length() == 0) return StandInServer.Fail("The order has no products");
        double nMaxItems = session.data.ConfigNumber(firm, account, "MAXSALEORDERITEMS", 0);
        if (nBranchId > 0) nMaxItems = session.data.Branch(firm, nBranchId).optDouble("MAXSALEORDERITEMS", nMaxItems);
        if (nMaxItems > 0 && records.length() > nMaxItems) return StandInServer.Fail("Maximum " + (int) nMaxItems + " items allowed per sale order");
        for (int i = 0; i < records.length(); i++) {
            JSONArray record = records.getJSONArray(i);
            JSONObject product = OrderableProduct(session, record.getDouble(0), nBranchId);
            if (record.getDouble(1) <= 0) return StandInServer.Fail("Quantity of " + product.getString("name") + " must be more than 0");
            lines.put(new JSONObject().put("prodcode", product.get("prodcode")).put("qty", record.getDouble(1))
                    .put("scmqty", record.getDouble(2)).put("rate", product.getDouble("SALERATE")));
        }
        JSONObject order = new JSONObject().put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))).put("refno", "")
                .put("status", "Pending").put("amount", StandInData.LinesAmount(lines)).put("smancode", nSmanCode)
                .put("narration", request.optString("narration")).put("lines", lines);
        if (nBranchId > 0) order.put("BranchId", nBranchId);
        return Saved(session.data.AddVoucher("orders", firm, account, order));
    }

    /** Lines {prodcode, qty, scmqty[, batch[, expiry][, mrp]]}; a batch-tracked product's batch must be one of its batches. */
    static JSONObject ProcessCNProforma(JSONObject request, StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm();
        JSONArray records = request.getJSONArray("records"), lines = new JSONArray();
        if (records.length() == 0) return StandInServer.Fail("The CN proforma has no products");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            JSONObject product = KnownProduct(session, record.getDouble("prodcode")), batch = null;
            if (record.getDouble("qty") + record.getDouble("scmqty") <= 0) return StandInServer.Fail("Quantity of " + product.getString("name") + " must be more than 0");
            if (product.optInt("enbatchwisetracking") != 0 && product.optInt("entrkbatch") != 0) {
                for (JSONObject b : StandInData.Objects(product, "batches"))
                    if (b.getString("batch").equalsIgnoreCase(record.optString("batch"))) batch = b;
                if (batch == null) return StandInServer.Fail("Batch '" + record.optString("batch") + "' of " + product.getString("name") + " is not known");
                if (product.optInt("entrkexpdt") != 0 && !batch.getString("expiry").equals(record.optString("expiry")))
                    return StandInServer.Fail("Expiry " + record.optString("expiry") + " does not match batch " + batch.getString("batch"));
                if (product.optInt("entrkmrp") != 0 && batch.getDouble("MRP") != record.optDouble("mrp"))
                    return StandInServer.Fail("MRP " + record.optDouble("mrp") + " does not match batch " + batch.getString("batch"));
            }
            lines.put(new JSONObject(record.toString()).put("rate", (batch != null ? batch : product).getDouble("SALERATE")));
        }
        double nAmount = StandInData.LinesAmount(lines);
        JSONObject cn = new JSONObject().put("amount", nAmount).put("balance", nAmount).put("narration", request.optString("narration")).put("lines", lines);
        return Saved(session.data.AddVoucher("creditnotes", firm, session.account, cn));
    }

    /** The product's batches whose code starts with the typed one: rows [batch, expiry, MRP, sale rate]. */
    static JSONObject BeginRateMaster(JSONObject request, StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm();
        JSONObject product = KnownProduct(session, request.getInt("product_id"));
        String strBatch = request.optString("batch_code").trim().toLowerCase();
        JSONArray rows = new JSONArray();
        for (JSONObject batch : StandInData.Objects(product, "batches"))
            if (batch.getString("batch").toLowerCase().startsWith(strBatch))
                rows.put(new JSONArray().put(batch.getString("batch")).put(batch.getString("expiry")).put(batch.getDouble("MRP")).put(batch.getDouble("SALERATE")));
        String strSubTitle = product.getString("name") + " " + product.getString("unit") + (strBatch.isEmpty() ? "" : ", batch " + request.optString("batch_code").trim() + "*");
        JSONObject reply = StandInServer.Ok().put("sub_title", strSubTitle)
                .put("date_range", StandInData.FormatDate(session.data.FinYearStart(firm)) + " - " + StandInData.FormatDate(session.data.today));
        return session.BeginReport("CRptRateMaster", rows, reply);
    }

    static JSONObject Saved(JSONObject vch) throws JSONException {
        return StandInServer.Ok().put("VCHNO", vch.getString("vchno")).put("INTERNAL", vch.getInt("vchid"));
    }

    static JSONObject TrackingFlags(JSONObject to, JSONObject product) throws JSONException {
        for (String strKey : new String[] {AppConstants.KEY_TRK_BATCHWISE, AppConstants.KEY_TRK_BATCH, AppConstants.KEY_TRK_EXPDT, AppConstants.KEY_TRK_MRP})
            to.put(strKey, product.optInt(strKey));
        return to;
    }

    static JSONObject KnownProduct(StandInSession session, double nProdCode) throws JSONException {
        JSONObject product = session.data.Product(session.RequireFirm(), nProdCode);
        if (product == null) throw new StandInServer.Refusal("No product with code " + StandInData.Num(nProdCode));
        return product;
    }

    /** A known product that the branch (when one is given) sells. */
    static JSONObject OrderableProduct(StandInSession session, double nProdCode, int nBranchId) throws JSONException {
        JSONObject product = KnownProduct(session, nProdCode);
        if (nBranchId > 0 && !InBranch(product, nBranchId)) throw new StandInServer.Refusal(product.getString("name") + " is not sold by branch " + nBranchId);
        return product;
    }

    /** Products without a "branches" list are sold by every branch. */
    static boolean InBranch(JSONObject product, int nBranchId) {
        return product.optJSONArray("branches") == null || StandInLogin.Contains(product.optJSONArray("branches"), nBranchId);
    }

    static boolean IsLinked(StandInSession session, int nBranchId) throws JSONException {
        return session.data.Branch(session.firm, nBranchId) != null && StandInLogin.Contains(StandInData.Array(session.account, "branches"), nBranchId);
    }
}
