// Stand-in handlers for the customer's sales: the columnar sale report as an .xlsx, the sale register report and one
// sale bill's file. All read the open account's bills (the data file's and those saved through the app).
package com.mirirel.mvwremotecustclient;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class StandInSales {
    static final String SALE_REGISTER = "CRptSaleRegister";
    static final String[] COLUMNAR_HEADINGS = {"Date", "Bill No", "Tran Type", "Product", "Company", "Unit", "Qty", "Rate", "Amount"};

    public static void register(Map<String, StandInServer.Handler> map) {
        map.put("CRptColumnarSale.DownloadRptColumnarSaleInExcel", StandInSales::DownloadRptColumnarSaleInExcel);
        map.put("CRptSaleRegister.BeginSaleRegisterReport", StandInSales::BeginSaleRegisterReport);
        map.put("CRptSaleRegister.GetSaleRegisterReportPage", (request, session) -> session.ReportPage(SALE_REGISTER, request));
        map.put("CRptSaleRegister.EndSaleRegisterReport", (request, session) -> session.EndReport(SALE_REGISTER));
        map.put("CRptSaleRegister.GetSaleVoucherEmailData", StandInSales::GetSaleVoucherEmailData);
    }

    /** One row a bill line of the account's bills in fromdate..todate. */
    static JSONObject DownloadRptColumnarSaleInExcel(JSONObject request, StandInSession session) throws Exception {
        JSONObject firm = session.RequireFirm();
        List<JSONObject> bills = Bills(session, request.getString("fromdate"), request.getString("todate"));
        if (bills.isEmpty()) return StandInServer.Fail("No sale bills from " + request.getString("fromdate") + " to " + request.getString("todate"));
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            Sheet sheet = book.createSheet("Sale Report");
            Cells(sheet.createRow(0), (Object[]) COLUMNAR_HEADINGS);
            int nRow = 1;
            double nTotal = 0;
            for (JSONObject bill : bills) {
                for (JSONObject line : StandInData.Objects(bill, "lines")) {
                    JSONObject product = session.data.Product(firm, line.getDouble("prodcode"));
                    double nAmount = StandInData.Round2(line.getDouble("qty") * line.getDouble("rate"));
                    Cells(sheet.createRow(nRow++), bill.getString("date"), bill.getString("vchno"), TranType(bill),
                            product == null ? "" : product.optString("name"), product == null ? "" : product.optString("company"),
                            product == null ? "" : product.optString("unit"), line.getDouble("qty"), line.getDouble("rate"), nAmount);
                    nTotal += nAmount;
                }
            }
            Row row = sheet.createRow(nRow);
            row.createCell(0).setCellValue("Total");
            row.createCell(COLUMNAR_HEADINGS.length - 1).setCellValue(StandInData.Round2(nTotal));
            return StandInServer.Ok().put(AppConstants.KEY_FILE_DATA, Base64.getEncoder().encodeToString(Bytes(book)));
        }
    }

    /** Rows [date, tran type, vchno, amount, vchid], and their totalamt. */
    static JSONObject BeginSaleRegisterReport(JSONObject request, StandInSession session) throws JSONException {
        session.RequireFirm();
        JSONArray rows = new JSONArray();
        double nTotal = 0;
        for (JSONObject bill : Bills(session, request.getString("fromdate"), request.getString("todate"))) {
            rows.put(new JSONArray().put(bill.getString("date")).put(TranType(bill)).put(bill.getString("vchno"))
                    .put(bill.getDouble("amount")).put(bill.getInt("vchid")));
            nTotal += bill.getDouble("amount");
        }
        return session.BeginReport(SALE_REGISTER, rows, StandInServer.Ok().put("totalamt", StandInData.Round2(nTotal)));
    }

    /** The bill with this vchid and vchdate as an .xlsx: heading, its lines and its amount. */
    static JSONObject GetSaleVoucherEmailData(JSONObject request, StandInSession session) throws Exception {
        JSONObject firm = session.RequireFirm();
        LocalDate dtVch = StandInData.ParseDate(request.getString("vchdate"));
        JSONObject bill = null;
        for (JSONObject each : StandInData.Objects(session.account, "bills"))
            if (each.getInt("vchid") == request.getInt("vchid") && StandInData.ParseDate(each.getString("date")).equals(dtVch)) bill = each;
        if (bill == null) return StandInServer.Fail("No sale bill with id " + request.getInt("vchid") + " dated " + request.getString("vchdate"));
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            Sheet sheet = book.createSheet("Sale Bill");
            Cells(sheet.createRow(0), firm.optString("FIRMNAME"));
            Cells(sheet.createRow(1), "Sale Bill", bill.getString("vchno"), "Date", bill.getString("date"), TranType(bill));
            Cells(sheet.createRow(2), "Party", session.account.getString("ACNAME"));
            Cells(sheet.createRow(4), "Product", "Company", "Unit", "Qty", "Rate", "Amount");
            int nRow = 5;
            for (JSONObject line : StandInData.Objects(bill, "lines")) {
                JSONObject product = session.data.Product(firm, line.getDouble("prodcode"));
                Cells(sheet.createRow(nRow++), product == null ? "" : product.optString("name"), product == null ? "" : product.optString("company"),
                        product == null ? "" : product.optString("unit"), line.getDouble("qty"), line.getDouble("rate"),
                        StandInData.Round2(line.getDouble("qty") * line.getDouble("rate")));
            }
            Cells(sheet.createRow(nRow), "Bill Amount", "", "", "", "", bill.getDouble("amount"));
            return StandInServer.Ok().put(AppConstants.KEY_FILE_NAME, "SaleBill_" + bill.getString("vchno").replaceAll("[^A-Za-z0-9]", "_") + ".xlsx")
                    .put(AppConstants.KEY_FILE_DATA, Base64.getEncoder().encodeToString(Bytes(book)));
        }
    }

    /** The open account's bills dated fromdate..todate (both included), by date then vchid. */
    static List<JSONObject> Bills(StandInSession session, String strFrom, String strTo) throws JSONException {
        session.RequireFirm();
        LocalDate dtFrom = StandInData.ParseDate(strFrom), dtTo = StandInData.ParseDate(strTo);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject bill : StandInData.Objects(session.account, "bills")) {
            LocalDate dtBill = StandInData.ParseDate(bill.getString("date"));
            if (!dtBill.isBefore(dtFrom) && !dtBill.isAfter(dtTo)) list.add(bill);
        }
        list.sort(Comparator.comparing((JSONObject bill) -> StandInData.ParseDate(bill.optString("date"))).thenComparingInt(bill -> bill.optInt("vchid")));
        return list;
    }

    static String TranType(JSONObject bill) {
        int nTranType = bill.optInt("trantype");
        return nTranType > 0 && nTranType < AppConstants.strTranTypes.length ? AppConstants.strTranTypes[nTranType] : "Challan";
    }

    static void Cells(Row row, Object... values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Double) row.createCell(i).setCellValue((Double) values[i]);
            else row.createCell(i).setCellValue(String.valueOf(values[i]));
        }
    }

    static byte[] Bytes(XSSFWorkbook book) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return out.toByteArray();
    }
}
