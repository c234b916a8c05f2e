/*
 * Drives the sale bill screen against a test server for an account of firm 1. Products are picked
 * and quantities entered, and the totals on screen are compared with hand-worked figures. The
 * saved bill is then checked in the server's records, batch stock, ledger and sale register. A
 * second test covers a net-rate scheme, where the free quantity becomes a discount instead, and
 * the account's per-bill item limit.
 */
package com.mirirel.mvwremotecustclient;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The sale bill screen against the stand-in, as Shree Ganesh Medical (firm 1: tran type 3, party discount 2%). */
@RunWith(RobolectricTestRunner.class)
public class SaleBillTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception { server = UiSteps.standIn(); }

    @After
    public void tearDown() { server.stop(); }

    static String text(ActivitySaleBill bill, int nId) { return ((TextView) bill.findViewById(nId)).getText().toString(); }

    @Test
    public void billWithPartyDiscountAndVatIsSavedAndBooked() throws Exception {
        ActivitySaleBill bill = VoucherSteps.openTile(server, "Shree Ganesh Medical", 107, ActivitySaleBill.class);
        // The transaction type label is filled once the account's settings arrive, so waiting for
        // it means the screen is ready for input.
        UiSteps.waitFor(() -> !text(bill, R.id.lblTranType).isEmpty());
        assertEquals("Credit", text(bill, R.id.lblTranType));
        VoucherSteps.pick((AutoCompleteTextView) bill.findViewById(R.id.autoCompSalesman), "ramesh", "Ramesh Kulkarni");
        VoucherSteps.pick(bill.txtProduct, "crocin", "Paracetamol 500mg Tab / Crocin");
        assertNull(VoucherSteps.quantity(bill, "10", false));     // 245, 1 free, 2% = 4.90, 5% VAT on 240.10
        VoucherSteps.pick(bill.txtProduct, "amox", "Amoxicillin 250mg Cap / Mox");
        assertNull(VoucherSteps.quantity(bill, "4", false));      // 272, 2% = 5.44, 12% VAT on 266.56
        // Gross is 245 + 272 = 517 and discount is 4.90 + 5.44 = 10.34. VAT of 12.005 + 31.987
        // rounds to 43.99. The net, 517 − 10.34 + 43.99 = 550.65, is shown as a whole 551.00.
        assertEquals("517.00, 10.34, 43.99, 551.00", text(bill, R.id.lblGross) + ", " + text(bill, R.id.lblBillDiscount) + ", "
                + text(bill, R.id.lblVATAmt) + ", " + text(bill, R.id.lblNet));

        String strMessage = VoucherSteps.save(bill);
        JSONObject firm = server.data.Firm(1), account = server.data.Account(firm, "Shree Ganesh Medical");
        JSONArray bills = account.getJSONArray("bills");
        JSONObject vch = bills.getJSONObject(bills.length() - 1);
        assertEquals("Bill No is: " + vch.getString("vchno") + ", Net: 551.00", strMessage);
        // Amount and balance are equal, so the whole bill is outstanding; salesman code 1 is the
        // one picked above.
        assertEquals("551.0, 551.0, 1", vch.getDouble("amount") + ", " + vch.getDouble("balance") + ", " + vch.getInt("smancode"));
        // Stock is deducted for the free unit as well, 11 in all from this batch.
        assertEquals(229, server.data.Batch(firm, 101).getDouble("balance"), 0);    // 10 + 1 free
        assertEquals(56, server.data.Batch(firm, 103).getDouble("balance"), 0);
        JSONArray ledger = account.getJSONArray("ledger");
        assertEquals(vch.getString("vchno"), ledger.getJSONObject(ledger.length() - 1).getString("vchno"));
        // After saving, the screen is cleared for the next bill: no lines, and the transaction
        // type is kept.
        assertEquals("Credit, 0", text(bill, R.id.lblTranType) + ", " + bill.prodListAdapter.getCount());

        // The bill then shows in the sale register.
        ActivityCustomerMenu menu = Robolectric.buildActivity(ActivityCustomerMenu.class).setup().get();
        // Today to today is the register's range, so the new bill must be its last row.
        SaleRegisterTest.chooseDates(menu, AppConstants.MENU_DOWNLOAD_AND_EMAIL_SALE_BILLS, server.data.today, server.data.today);
        ListView rows = UiSteps.follow(menu, ActivityRptSaleRegister.class).findViewById(R.id.lstPendingCNReport);
        UiSteps.waitFor(() -> rows.getAdapter().getCount() > 0);
        CRptSaleRegisterDetails row = (CRptSaleRegisterDetails) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
        assertEquals(vch.getString("vchno") + " 551.0", row.strVchNo + " " + row.nAmount);
    }

    @Test
    public void netRateSchemeAndTheItemLimit() throws Exception {
        JSONObject account = server.data.Account(server.data.Firm(1), "Shree Ganesh Medical");
        // A MAXITEMS of 1 in the account config makes the second product be refused.
        account.put("config", new JSONObject().put("MAXITEMS", 1));
        ActivitySaleBill bill = VoucherSteps.openTile(server, "Shree Ganesh Medical", 107, ActivitySaleBill.class);
        VoucherSteps.pick(bill.txtProduct, "crocin", "Paracetamol 500mg Tab / Crocin");
        assertNull(VoucherSteps.quantity(bill, "10", true));      // net rate on 10 + 1: 24.50 off instead of 1 free
        // With net rate, a scheme discount of 24.50 replaces the free unit, so scheme quantity is
        // 0; the bill discount is 2% of 245 − 24.50 = 220.50, which is 4.41.
        assertEquals("24.50, 4.41, 0", text(bill, R.id.lblSchemDiscount) + ", " + text(bill, R.id.lblBillDiscount) + ", "
                + (int) bill.mSaleBillFragment.saleBillTranArray.get(0).nScmQty);
        VoucherSteps.pick(bill.txtProduct, "amox", "Amoxicillin 250mg Cap / Mox");
        assertEquals("Maximum 1 items allowed per bill", VoucherSteps.okAlert(bill));
        // The refused product is cleared from the search box, and the list keeps its one line.
        assertEquals("1, ", bill.prodListAdapter.getCount() + ", " + bill.txtProduct.getText());
    }
}
