// Stand-in handlers for the DC and the sale bill: the customer's tran type, and saving a voucher. A voucher's records
// are one row per batch [prodcode, qty, scmqty, scmdisc, stockid]; each row's product and batch are checked, the
// voucher is recorded with a new number (so reports show it) and its quantities and free quantities leave the stock.
package com.mirirel.mvwremotecustclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInVouchers {
    public static void register(Map<String, StandInServer.Handler> map) {
        map.put("MasterTranType.GetTranType", StandInVouchers::GetTranType);
        map.put("VchDCServer.ProcessDCVoucher", (request, session) -> ProcessVoucher(request, session, "dcs"));
        map.put("VchSaleServer.ProcessSaleVoucher", (request, session) -> ProcessVoucher(request, session, "bills"));
    }

    static JSONObject GetTranType(JSONObject request, StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm();
        int nTranType = (int) session.data.ConfigNumber(firm, session.account, "TRANTYPE", 3);
        return StandInServer.Ok().put("records", new JSONArray().put(new JSONArray().put(nTranType)));
    }

    /**
     * Net as the client computes it: per product, amount = the rate of its first batch row x its quantity; a bill's
     * party discount (PARTYCD %) on amount less scheme discount; VAT % of that first batch on what remains; the
     * voucher's net rounded to a whole number.
     */
    static JSONObject ProcessVoucher(JSONObject request, StandInSession session, String strKind) throws JSONException {
        JSONObject firm = session.RequireFirm(), account = session.account;
        boolean bBill = strKind.equals("bills");
        double nSmanCode = request.optDouble("smancode", 0);
        if (nSmanCode != 0 && session.data.Salesman(firm, nSmanCode) == null)
            throw new StandInServer.Refusal("No salesman with code " + StandInData.Num(nSmanCode));
        if (!bBill && request.optInt("dctypecode") != AppConstants.DCTYPE_LOCAL && request.optInt("dctypecode") != AppConstants.DCTYPE_OUTSTATION)
            throw new StandInServer.Refusal("Invalid DC type " + request.optInt("dctypecode"));
        JSONArray records = request.getJSONArray("records");
        Map<Double, JSONObject> mapLines = new LinkedHashMap<>();    // prodcode -> {prodcode, qty, scmqty, scmdisc, rate, VAT}
        Map<Double, Double> mapTaken = new HashMap<>();              // stockid -> qty + scmqty
        for (int i = 0; i < records.length(); i++) {
            JSONArray row = records.getJSONArray(i);
            double nProdCode = row.getDouble(0), nQty = row.getDouble(1), nScmQty = row.getDouble(2), nStockId = row.getDouble(4);
            JSONObject product = session.data.Product(firm, nProdCode);
            if (product == null) throw new StandInServer.Refusal("No product with code " + StandInData.Num(nProdCode));
            JSONObject batch = StandInData.Find(product, "batches", "stockid", nStockId);
            if (batch == null) throw new StandInServer.Refusal("Stock id " + StandInData.Num(nStockId) + " is not a batch of " + product.getString("name"));
            if (nQty < 0 || nScmQty < 0) throw new StandInServer.Refusal("Invalid quantity for " + product.getString("name"));
            double nTaken = mapTaken.getOrDefault(nStockId, 0d) + nQty + nScmQty;
            if (nTaken > batch.getDouble("balance"))
                throw new StandInServer.Refusal("Only " + StandInData.Num(batch.getDouble("balance")) + " in stock of " + product.getString("name") + " batch " + batch.optString("batch"));
            mapTaken.put(nStockId, nTaken);
            JSONObject line = mapLines.get(nProdCode);
            if (line == null) mapLines.put(nProdCode, line = new JSONObject().put("prodcode", product.get("prodcode")).put("qty", 0d).put("scmqty", 0d)
                    .put("scmdisc", 0d).put("rate", batch.getDouble("SALERATE")).put("VAT", batch.getDouble("VAT")).put("batches", new JSONArray()));
            line.put("qty", line.getDouble("qty") + nQty).put("scmqty", line.getDouble("scmqty") + nScmQty).put("scmdisc", line.getDouble("scmdisc") + row.getDouble(3));
            line.getJSONArray("batches").put(new JSONArray().put(batch.get("stockid")).put(nQty).put(nScmQty));
        }
        double nPartyDisc = bBill ? account.optDouble("PARTYCD", 0) : 0, nNet = 0;
        JSONArray lines = new JSONArray();
        for (JSONObject line : mapLines.values()) {
            if (line.getDouble("qty") <= 0) continue;
            double nAmount = line.getDouble("rate") * line.getDouble("qty"), nScmDisc = line.getDouble("scmdisc");
            double nBillDisc = StandInData.Round2((nAmount - nScmDisc) * nPartyDisc / 100);
            double nVat = line.getDouble("VAT") / 100 * (nAmount - nScmDisc - nBillDisc);
            nNet += nAmount - nScmDisc - nBillDisc + nVat;
            lines.put(line.put("billdisc", nBillDisc).put("vatamt", StandInData.Round2(nVat)));
        }
        if (lines.length() == 0) throw new StandInServer.Refusal("The voucher has no product with a quantity");
        nNet = Math.round(nNet);
        JSONObject vch = new JSONObject().put("smancode", nSmanCode).put("narration", request.optString("collectiontime")).put("lines", lines).put("amount", nNet);
        if (!bBill) vch.put("dctypecode", request.getInt("dctypecode"));
        session.data.AddVoucher(strKind, firm, account, vch);
        for (Map.Entry<Double, Double> taken : mapTaken.entrySet()) if (taken.getValue() > 0) session.data.TakeStock(firm, taken.getKey(), taken.getValue());
        return StandInServer.Ok().put("VCHNO", vch.getString("vchno")).put("INTERNAL", vch.getInt("vchid")).put("NET", nNet);
    }
}
