package com.mirirel.mvwremotecustclient;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;

/** The DC screen against the stand-in, as Om Sai Chemists (tran type 4; firm 1: auto scheme on, net-rate scheme off). */
@RunWith(RobolectricTestRunner.class)
public class DCTest {
    StandInServer server;
    /**
     * Captured before any test changes the default, so tearDown can put back the original.
     */
    final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception { server = UiSteps.standIn(); }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        server.stop();
    }

    static String text(ActivityDC dc, int nId) { return ((TextView) dc.findViewById(nId)).getText().toString(); }

    /** The last voucher the stand-in recorded. */
    static JSONObject lastVoucher(StandInServer server, String strKind) throws Exception {
        // Asserting the kind stops a test from reading a voucher of another type recorded last.
        List<JSONObject> vouchers = server.data.Vouchers();
        JSONObject last = vouchers.get(vouchers.size() - 1);
        assertEquals(strKind, last.getString("kind"));
        return last.getJSONObject("voucher");
    }

    static double balance(StandInServer server, int nStockId) throws Exception {
        return server.data.Batch(server.data.Firm(1), nStockId).getDouble("balance");
    }

    @Test
    public void dcOfTwoProductsIsSavedAndTakesTheStock() throws Exception {
        ActivityDC dc = VoucherSteps.openTile(server, "Om Sai Chemists", 108, ActivityDC.class);
        assertEquals("Local", text(dc, R.id.lblDcType));
        VoucherSteps.pick((AutoCompleteTextView) dc.findViewById(R.id.autoCompSalesman), "desh", "Anita Deshmukh");
        VoucherSteps.pick(dc.txtProduct, "benadryl", "Cough Syrup 100ml / Benadryl");
        assertNull(VoucherSteps.quantity(dc, "40", false));     // 30 of batch 104, 10 of 105
        VoucherSteps.pick(dc.txtProduct, "para", "Paracetamol 500mg Tab / Crocin");
        assertNull(VoucherSteps.quantity(dc, "20", false));     // slab 10 + 1: 2 free
        VoucherSteps.pick(dc.txtProduct, "gel", "Antacid Gel 200ml / Digene");
        assertNull(VoucherSteps.quantity(dc, "6", false));
        // Three lines were added, and the second carries 2 free units from its scheme.
        assertEquals("3, 2", dc.prodListAdapter.getCount() + ", " + (int) dc.mDCFragment.DCTranArray.get(1).nScmQty);

        // Deletes the third line, Antacid Gel, after confirming, so only two lines count in the
        // totals.
        dc.prodListAdapter.getView(2, null, dc.lstProduct).findViewById(R.id.imgDelete).performClick();
        UiSteps.clickDialog(dc, "DeleteProdDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, dc.prodListAdapter.getCount());
        // 40 x 88 + 12% VAT, 20 x 24.5 + 5% VAT
        assertEquals("4010.00", text(dc, R.id.lblGross));
        // VAT is 3520 x 12% = 422.40 plus 490 x 5% = 24.50, giving 446.90.
        assertEquals("446.90", text(dc, R.id.lblVATAmt));
        // 4010.00 + 446.90 = 4456.90, shown rounded to 4457.00.
        assertEquals("4457.00", text(dc, R.id.lblNet));

        String strMessage = VoucherSteps.save(dc);
        JSONObject vch = lastVoucher(server, "dcs");
        assertEquals("DC No is: " + vch.getString("vchno"), strMessage);
        assertEquals(3, vch.getInt("smancode"));
        assertEquals(4457, vch.getInt("amount"));
        JSONArray lines = vch.getJSONArray("lines");
        assertEquals(2, lines.length());
        // Each batch entry lists a stock id, a quantity and a free quantity; the 40 units were
        // split over two batches.
        assertEquals("[[104,30,0],[105,10,0]]", lines.getJSONObject(0).getJSONArray("batches").toString());
        assertEquals("[[101,20,2]]", lines.getJSONObject(1).getJSONArray("batches").toString());
        assertEquals(0, balance(server, 104), 0);
        assertEquals(35, balance(server, 105), 0);
        assertEquals(218, balance(server, 101), 0);
        assertEquals(25, balance(server, 107), 0);
        // Saving clears the lines and resets the net to zero.
        assertEquals("0, 0.00", dc.prodListAdapter.getCount() + ", " + text(dc, R.id.lblNet));
    }

    @Test
    public void schemesAndNetRateSchemesReachTheStandIn() throws Exception {
        // Turns on net-rate schemes for firm 1, so some schemes become a discount instead of free
        // units.
        server.data.Firm(1).getJSONObject("config").put("NETRATESCM", 1);
        Locale.setDefault(Locale.GERMANY);     // amounts are rounded where the decimal separator is a comma
        ActivityDC dc = VoucherSteps.openTile(server, "Om Sai Chemists", 108, ActivityDC.class);
        VoucherSteps.pick(dc.txtProduct, "para", "Paracetamol 500mg Tab / Crocin");
        assertNull(VoucherSteps.quantity(dc, "25", false));     // 25 divides the 50 + 6 slab: 3 free
        VoucherSteps.pick(dc.txtProduct, "gel", "Antacid Gel 200ml / Digene");
        assertNull(VoucherSteps.quantity(dc, "12", false));     // 6 + 5%, net rate: 6 x 112 x 12 / 6.3 x 5% = 64.00
        VoucherSteps.pick(dc.txtProduct, "limcee", "Vitamin C 500mg Chewable / Limcee");
        assertNull(VoucherSteps.quantity(dc, "20", true));      // net rate on 20 + 2: 20 x 20 / 22 x 2 = 36.36, no free qty
        // German formatting shows amounts with a decimal comma.
        assertEquals("2356,50 100,36 2459,00", text(dc, R.id.lblGross) + " " + text(dc, R.id.lblSchemDiscount) + " " + text(dc, R.id.lblNet));

        VoucherSteps.save(dc);
        JSONArray lines = lastVoucher(server, "dcs").getJSONArray("lines");
        // Paracetamol's scheme stays as 3 free units with no scheme discount.
        assertEquals("[[101,25,3]], 0", lines.getJSONObject(0).getJSONArray("batches") + ", " + lines.getJSONObject(0).getInt("scmdisc"));
        assertEquals(64, lines.getJSONObject(1).getDouble("scmdisc"), 1e-9);
        assertEquals("0, 36.36", lines.getJSONObject(2).getInt("scmqty") + ", " + lines.getJSONObject(2).getDouble("scmdisc"));
        // Batch 101 gives up the 25 sold plus 3 free, 28 in all.
        assertEquals(240 - 28, balance(server, 101), 0);
    }

    @Test
    public void quantityLimitsAndNoStockAreRefused() throws Exception {
        ActivityDC dc = VoucherSteps.openTile(server, "Om Sai Chemists", 108, ActivityDC.class);
        // Each entry is a product label, the quantity entered and the refusal the screen must
        // show.
        String[][] attempts = {{"Paracetamol 500mg Tab / Crocin", "361", "Greater than allowed qty"},    // stock 360
                {"Paracetamol 500mg Tab / Crocin", "201", "Greater than max sale qty (200)"},
                {"ORS Sachet 21g / Electral", "15", "Qty must be in multiple of 10"},
                {"ORS Sachet 21g / Electral", "510", "Greater than allowed qty (500)"}};               // MAXQTY
        for (String[] attempt : attempts) {
            VoucherSteps.pick(dc.txtProduct, attempt[0].substring(0, 3), attempt[0]);
            assertEquals(attempt[2], VoucherSteps.quantity(dc, attempt[1], false));
            // After a refusal the product field is cleared, ready for the next pick.
            assertEquals("", dc.txtProduct.getText().toString());
        }
        VoucherSteps.pick(dc.txtProduct, "lantus", "Insulin Glargine Pen / Lantus");
        assertEquals("No Stock", VoucherSteps.quantity(dc, "1", false));
        assertEquals("", dc.txtProduct.getText().toString());
        // No refused attempt added a line.
        assertEquals(0, dc.prodListAdapter.getCount());
    }
}
