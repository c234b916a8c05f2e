// The stand-in server's data: the data file (stubs/standin-data.json, its "_about" says how it is read) with the rows
// it generates filled in, and what the server records at run time (enrolments, vouchers, stock taken). Handlers read
// the JSON tree directly; everything that changes it goes through the synchronized methods here.
package com.mirirel.mvwremotecustclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInData {
    static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    public final JSONObject root;       // the data file, generated rows included
    public final File dirData;          // the data file's folder; images are in its "imagesdir"
    public final LocalDate today;

    final List<JSONObject> listEnrolments = new ArrayList<>();
    final List<JSONObject> listVouchers = new ArrayList<>();
    final Map<String, Integer> mapLastVchId = new HashMap<>();
    int nNextUserId;

    public static StandInData Load(String strPath) throws IOException, JSONException {
        File file = new File(strPath).getAbsoluteFile();
        String strText = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new StandInData(new JSONObject(strText), file.getParentFile());
    }

    StandInData(JSONObject root, File dirData) throws JSONException {
        this.root = root;
        this.dirData = dirData;
        String strToday = root.optString("today", "");
        today = strToday.isEmpty() ? LocalDate.now() : ParseDate(strToday);
        nNextUserId = Server().optInt("FirstUserId", 1);
        for (JSONObject enrolment : Objects(root, "enrolments")) {
            listEnrolments.add(enrolment);
            nNextUserId = Math.max(nNextUserId, enrolment.getInt("UserId") + 1);
        }
        for (JSONObject firm : Objects(root, "firms")) {
            for (JSONObject account : Objects(firm, "accounts")) {
                GenerateBills(firm, account);
                for (String strKind : new String[] {"bills", "ledger", "creditnotes", "bouncedsales", "orders"}) {
                    for (JSONObject row : Objects(account, strKind)) Dated(row);
                    SortByDate(account, strKind);
                }
                Array(account, "ledger");
                for (String strKind : new String[] {"bills", "orders", "creditnotes"})
                    for (JSONObject vch : Objects(account, strKind)) FillVoucher(strKind, firm, account, vch);
                SortByDate(account, "ledger");
            }
        }
    }

    // ---- reading the data ----

    public JSONObject Server() throws JSONException { return root.getJSONObject("server"); }

    public List<JSONObject> Firms() throws JSONException { return Objects(root, "firms"); }

    public JSONObject Firm(int nFirmId) throws JSONException { return Find(root, "firms", "FirmId", nFirmId); }

    /** The firm's account with this ACNAME (case ignored), or null. */
    public JSONObject Account(JSONObject firm, String strAcName) throws JSONException {
        for (JSONObject account : Objects(firm, "accounts"))
            if (account.getString("ACNAME").equalsIgnoreCase(strAcName)) return account;
        return null;
    }

    /** The firms that have an account for this enrolment, in data-file order. */
    public List<JSONObject> CustomerFirms(JSONObject enrolment) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject firm : Firms())
            if (Account(firm, enrolment.getString("ACNAME")) != null) list.add(firm);
        return list;
    }

    public JSONObject Product(JSONObject firm, double nProdCode) throws JSONException { return Find(firm, "products", "prodcode", nProdCode); }

    public JSONObject Salesman(JSONObject firm, double nSmanCode) throws JSONException { return Find(firm, "salesmen", "smancode", nSmanCode); }

    public JSONObject Branch(JSONObject firm, double nBranchId) throws JSONException { return Find(firm, "branches", "BranchId", nBranchId); }

    /** The product holding the batch with this stock id, or null. */
    public JSONObject ProductOfStock(JSONObject firm, double nStockId) throws JSONException {
        for (JSONObject product : Objects(firm, "products"))
            if (Find(product, "batches", "stockid", nStockId) != null) return product;
        return null;
    }

    public JSONObject Batch(JSONObject firm, double nStockId) throws JSONException {
        JSONObject product = ProductOfStock(firm, nStockId);
        return product == null ? null : Find(product, "batches", "stockid", nStockId);
    }

    /** A config value: the account's "config" first, then the firm's. */
    public double ConfigNumber(JSONObject firm, JSONObject account, String strKey, double nDefault) throws JSONException {
        JSONObject acConfig = account == null ? null : account.optJSONObject("config");
        if (acConfig != null && acConfig.has(strKey)) return acConfig.getDouble(strKey);
        JSONObject config = firm.optJSONObject("config");
        return config != null && config.has(strKey) ? config.getDouble(strKey) : nDefault;
    }

    /** 1 April of today's financial year, unless the firm's config names FINYEARSTART. */
    public LocalDate FinYearStart(JSONObject firm) {
        JSONObject config = firm.optJSONObject("config");
        if (config != null && !config.optString("FINYEARSTART").isEmpty()) return ParseDate(config.optString("FINYEARSTART"));
        return LocalDate.of(today.getMonthValue() >= 4 ? today.getYear() : today.getYear() - 1, 4, 1);
    }

    public LocalDate FirstYear(JSONObject firm) {
        JSONObject config = firm.optJSONObject("config");
        if (config != null && !config.optString("FIRSTYEAR").isEmpty()) return ParseDate(config.optString("FIRSTYEAR"));
        return FinYearStart(firm).minusYears(1);
    }

    public File ImageFile(String strFileName) {
        return new File(new File(dirData, root.optString("imagesdir", "images")), strFileName);
    }

    // ---- run-time records ----

    /** Records a new enrolment linked to the account named like the shop in any firm, else to "defaultaccount". */
    public synchronized JSONObject AddEnrolment(String strShopName, String strShortAddr, String strEMail, String strMobile) throws JSONException {
        String strAcName = root.getString("defaultaccount");
        for (JSONObject firm : Firms())
            if (Account(firm, strShopName) != null) { strAcName = Account(firm, strShopName).getString("ACNAME"); break; }
        JSONObject enrolment = new JSONObject().put("UserId", nNextUserId++).put("ShopName", strShopName).put("ShortAddr", strShortAddr)
                .put("EMail", strEMail).put("Mobile", strMobile).put("active", Server().optInt("NewEnrolmentsActive", 0))
                .put("ACNAME", strAcName).put("date", FormatDate(today));
        listEnrolments.add(enrolment);
        return enrolment;
    }

    public synchronized JSONObject Enrolment(int nUserId) {
        for (JSONObject enrolment : listEnrolments) if (enrolment.optInt("UserId") == nUserId) return enrolment;
        return null;
    }

    /** Activates (or deactivates) an enrolment, as the supplier would; false when there is none with this id. */
    public synchronized boolean SetActive(int nUserId, boolean bActive) throws JSONException {
        JSONObject enrolment = Enrolment(nUserId);
        if (enrolment == null) return false;
        enrolment.put("active", bActive ? 1 : 0);
        return true;
    }

    public synchronized boolean DeleteEnrolment(int nUserId) { return listEnrolments.remove(Enrolment(nUserId)); }

    public synchronized List<JSONObject> Enrolments() { return new ArrayList<>(listEnrolments); }

    /**
     * Records a voucher of a kind ("bills", "orders", "dcs", "creditnotes", ...) in the account's array of that name, so
     * reports computed from the arrays show it. Fills date (today), vchid, vchno; a bill also gets amount (from its
     * lines [{prodcode, qty, rate}]), balance, trantype, duedate and its ledger rows. Returns the voucher.
     */
    public synchronized JSONObject AddVoucher(String strKind, JSONObject firm, JSONObject account, JSONObject vch) throws JSONException {
        Dated(vch);
        FillVoucher(strKind, firm, account, vch);
        Array(account, strKind).put(vch);
        listVouchers.add(new JSONObject().put("kind", strKind).put("FirmId", firm.getInt("FirmId"))
                .put("ACNAME", account.getString("ACNAME")).put("voucher", vch));
        return vch;
    }

    /** Each: {kind, FirmId, ACNAME, voucher}. */
    public synchronized List<JSONObject> Vouchers() { return new ArrayList<>(listVouchers); }

    /** Takes qty out of the batch's balance (a negative qty puts it back); returns the new balance. */
    public synchronized double TakeStock(JSONObject firm, double nStockId, double nQty) throws JSONException {
        JSONObject product = ProductOfStock(firm, nStockId);
        if (product == null) throw new StandInServer.Refusal("No batch with stock id " + Num(nStockId));
        JSONObject batch = Find(product, "batches", "stockid", nStockId);
        double nBalance = Round2(batch.getDouble("balance") - nQty);
        batch.put("balance", nBalance);
        return nBalance;
    }

    // ---- filling in the data ----

    void GenerateBills(JSONObject firm, JSONObject account) throws JSONException {
        JSONObject gen = account.optJSONObject("billgen");
        if (gen == null) return;
        List<JSONObject> products = Objects(firm, "products"), salesmen = Objects(firm, "salesmen");
        int nCount = gen.getInt("count"), nEvery = gen.optInt("everydays", 3), nLines = gen.optInt("lines", 2), nPaidEvery = gen.optInt("paidevery", 5);
        JSONArray bills = Array(account, "bills");
        for (int k = 0; k < nCount; k++) {
            JSONArray lines = new JSONArray();
            for (int j = 0; j < nLines; j++) {
                JSONObject product = products.get((k * 3 + j * 5) % products.size());
                lines.put(new JSONObject().put("prodcode", product.get("prodcode")).put("qty", 1 + (k * 7 + j * 3) % 10).put("rate", product.getDouble("SALERATE")));
            }
            JSONObject bill = new JSONObject().put("daysago", 2 + (nCount - 1 - k) * nEvery).put("lines", lines)
                    .put("smancode", salesmen.get(k % salesmen.size()).get("smancode")).put("creditdays", gen.optInt("creditdays", 30));
            double nAmount = LinesAmount(lines);
            if (k % nPaidEvery == 0) bill.put("balance", 0);
            else if (k % nPaidEvery == 1) bill.put("balance", Round2(nAmount / 2));
            bills.put(bill);
        }
    }

    void FillVoucher(String strKind, JSONObject firm, JSONObject account, JSONObject vch) throws JSONException {
        if (!vch.has("date")) vch.put("date", FormatDate(today));
        vch.put("vchid", NextVchId(firm, strKind, vch.optInt("vchid", 0)));
        if (!vch.has("vchno")) vch.put("vchno", VchNo(firm, strKind, vch.getInt("vchid")));
        if (!strKind.equals("bills")) return;
        if (!vch.has("amount")) vch.put("amount", LinesAmount(vch.getJSONArray("lines")));
        double nAmount = vch.getDouble("amount");
        if (!vch.has("balance")) vch.put("balance", nAmount);
        if (!vch.has("trantype")) vch.put("trantype", (int) ConfigNumber(firm, account, "TRANTYPE", 3));
        LocalDate dtBill = ParseDate(vch.getString("date"));
        if (!vch.has("duedate")) vch.put("duedate", FormatDate(dtBill.plusDays(vch.optInt("creditdays", 30))));
        JSONArray ledger = Array(account, "ledger");
        ledger.put(LedgerRow(vch.getString("date"), vch.getString("vchno"), "Sale", vch.getString("vchno"), nAmount, 0));
        double nPaid = Round2(nAmount - vch.getDouble("balance"));
        if (nPaid > 0) {
            LocalDate dtPaid = dtBill.plusDays(7).isAfter(today) ? today : dtBill.plusDays(7);
            int nRcId = NextVchId(firm, "receipts", 0);
            ledger.put(LedgerRow(FormatDate(dtPaid), VchNo(firm, "receipts", nRcId), "Receipt", "Chq " + (100000 + nRcId), 0, nPaid));
        }
    }

    static JSONObject LedgerRow(String strDate, String strVchNo, String strType, String strRefNo, double nDebit, double nCredit) throws JSONException {
        return new JSONObject().put("date", strDate).put("vchno", strVchNo).put("vchtype", strType).put("refno", strRefNo)
                .put("debit", nDebit).put("credit", nCredit).put("deposited", 1);
    }

    int NextVchId(JSONObject firm, String strKind, int nGiven) {
        String strKey = firm.optInt("FirmId") + "/" + strKind;
        int nId = nGiven > 0 ? nGiven : mapLastVchId.getOrDefault(strKey, 0) + 1;
        mapLastVchId.put(strKey, Math.max(nId, mapLastVchId.getOrDefault(strKey, 0)));
        return nId;
    }

    static String VchNo(JSONObject firm, String strKind, int nId) {
        JSONObject prefixes = firm.optJSONObject("vchprefix");
        String strPrefix = prefixes != null ? prefixes.optString(strKind, "") : "";
        if (strPrefix.isEmpty()) strPrefix = strKind.substring(0, 2).toUpperCase();
        return String.format("%s/%05d", strPrefix, nId);
    }

    public static double LinesAmount(JSONArray lines) throws JSONException {
        double nAmount = 0;
        for (int i = 0; i < lines.length(); i++) nAmount += lines.getJSONObject(i).getDouble("qty") * lines.getJSONObject(i).getDouble("rate");
        return Round2(nAmount);
    }

    void Dated(JSONObject row) throws JSONException {
        if (row.has("daysago")) row.put("date", FormatDate(today.minusDays(row.getInt("daysago"))));
    }

    static void SortByDate(JSONObject parent, String strKey) throws JSONException {
        List<JSONObject> list = Objects(parent, strKey);
        list.sort(Comparator.comparing((JSONObject row) -> ParseDate(row.optString("date"))));
        parent.put(strKey, new JSONArray(list));
    }

    // ---- helpers for every handler group ----

    /** The objects in parent's array strKey (an empty list when absent). */
    public static List<JSONObject> Objects(JSONObject parent, String strKey) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = parent.optJSONArray(strKey);
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    /** parent's array strKey, created empty when absent. */
    public static JSONArray Array(JSONObject parent, String strKey) throws JSONException {
        if (parent.optJSONArray(strKey) == null) parent.put(strKey, new JSONArray());
        return parent.getJSONArray(strKey);
    }

    /** The object in parent's array strKey whose strIdKey equals the number nId, or null. */
    public static JSONObject Find(JSONObject parent, String strKey, String strIdKey, double nId) {
        for (JSONObject row : Objects(parent, strKey)) if (row.has(strIdKey) && row.optDouble(strIdKey) == nId) return row;
        return null;
    }

    /** Reads dd/MM/yyyy as the server sends it and d-M-yyyy as the client sends it. */
    public static LocalDate ParseDate(String strDate) {
        return LocalDate.parse(strDate.trim().replace('-', '/'), DateTimeFormatter.ofPattern("d/M/yyyy"));
    }

    public static String FormatDate(LocalDate date) { return date.format(DATE_FORMAT); }

    public static double Round2(double n) { return Math.round(n * 100) / 100.0; }

    static String Num(double n) { return n == Math.rint(n) ? Long.toString((long) n) : Double.toString(n); }
}
