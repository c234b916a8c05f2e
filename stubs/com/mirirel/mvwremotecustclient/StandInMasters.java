// Stand-in handlers for the master look-ups of the open firm: salesmen and products by typed text (the auto-complete
// boxes of every voucher screen), a product's min/max quantity, and its batches with stock and schemes.
package com.mirirel.mvwremotecustclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

public class StandInMasters {
    public static void register(Map<String, StandInServer.Handler> map) {
        map.put("MasterSalesman.GetCustSalesmanList", StandInMasters::GetCustSalesmanList);
        map.put("MasterProduct.GetMatchingProductNameList", StandInMasters::GetMatchingProductNameList);
        map.put("MasterProduct.GetProductDetails", StandInMasters::GetProductDetails);
        map.put("MasterProduct.GetProductBatchDetails", StandInMasters::GetProductBatchDetails);
    }

    /** Rows [smancode, name] whose name contains TextToMatch (all without it), of BranchId when sent, at most RecordCountRequested. */
    static JSONObject GetCustSalesmanList(JSONObject request, StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm();
        String strText = request.optString("TextToMatch", "").trim().toLowerCase(Locale.ROOT);
        int nMax = request.optInt("RecordCountRequested", Integer.MAX_VALUE), nBranchId = request.optInt("BranchId", 0);
        JSONArray records = new JSONArray();
        for (JSONObject sman : StandInData.Objects(firm, "salesmen")) {
            if (records.length() >= nMax) break;
            if (nBranchId > 0 && sman.optInt("BranchId") != nBranchId) continue;
            if (!sman.getString("name").toLowerCase(Locale.ROOT).contains(strText)) continue;
            records.put(new JSONArray().put(sman.get("smancode")).put(sman.getString("name")));
        }
        return StandInServer.Ok().put("records", records);
    }

    /**
     * Rows [prodcode, name, alias, unit, short name, balance stock] whose name or alias contains TextToMatch, sold at
     * BranchId when sent (a product with "branches" is sold only there), at most RecordCountRequested. With
     * ListWithNoProdAlias the alias has its own column; without it the alias is appended to the name.
     */
    static JSONObject GetMatchingProductNameList(JSONObject request, StandInSession session) throws JSONException {
        JSONObject firm = session.RequireFirm();
        String strText = request.optString("TextToMatch", "").trim().toLowerCase(Locale.ROOT);
        int nMax = request.optInt("RecordCountRequested", Integer.MAX_VALUE), nBranchId = request.optInt("BranchId", 0);
        boolean bAliasColumn = request.optBoolean("ListWithNoProdAlias", false);
        JSONArray records = new JSONArray();
        for (JSONObject product : StandInData.Objects(firm, "products")) {
            if (records.length() >= nMax) break;
            if (nBranchId > 0 && product.has("branches") && !StandInLogin.Contains(product.getJSONArray("branches"), nBranchId)) continue;
            String strName = product.getString("name"), strAlias = product.optString("alias", "");
            if (!strName.toLowerCase(Locale.ROOT).contains(strText) && !strAlias.toLowerCase(Locale.ROOT).contains(strText)) continue;
            if (!bAliasColumn && !strAlias.isEmpty()) strName = strName + " " + strAlias;
            records.put(new JSONArray().put(product.get("prodcode")).put(strName).put(bAliasColumn ? strAlias : "")
                    .put(product.getString("unit")).put(product.optString("shortname", "")).put(Balance(product)));
        }
        return StandInServer.Ok().put("records", records);
    }

    static JSONObject GetProductDetails(JSONObject request, StandInSession session) throws JSONException {
        JSONObject product = RequireProduct(session, request.getDouble("prodcode"));
        return StandInServer.Ok().put("minqty", product.optDouble("minqty", 0)).put("maxqty", product.optDouble("maxqty", 0));
    }

    /** Rows [stockid, MRP, sale rate, balance, VAT %] of the batches in stock, in the order they are to be sold; schemes [qty, free, free %]. */
    static JSONObject GetProductBatchDetails(JSONObject request, StandInSession session) throws JSONException {
        JSONObject product = RequireProduct(session, request.getDouble("prodcode"));
        JSONArray records = new JSONArray();
        for (JSONObject batch : StandInData.Objects(product, "batches"))
            if (batch.getDouble("balance") > 0)
                records.put(new JSONArray().put(batch.get("stockid")).put(batch.getDouble("MRP")).put(batch.getDouble("SALERATE"))
                        .put(batch.getDouble("balance")).put(batch.getDouble("VAT")));
        return StandInServer.Ok().put("records", records).put("schemes", StandInData.Array(product, "schemes"));
    }

    static JSONObject RequireProduct(StandInSession session, double nProdCode) throws JSONException {
        JSONObject product = session.data.Product(session.RequireFirm(), nProdCode);
        if (product == null) throw new StandInServer.Refusal("No product with code " + StandInData.Num(nProdCode));
        return product;
    }

    static double Balance(JSONObject product) throws JSONException {
        double nBalance = 0;
        for (JSONObject batch : StandInData.Objects(product, "batches")) nBalance += batch.getDouble("balance");
        return StandInData.Round2(nBalance);
    }
}
