package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The customer menu's tiles and banners, Disconnect, Quit, unregister and the reconnect after a lost connection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)    // the menu's banner images are decoded
public class CustomerMenuTest {
    StandInServer server;
    /**
     * Every menu a test opens, kept so tearDown can stop its banner timer.
     */
    final List<ActivityCustomerMenu> menus = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = UiSteps.standIn();
    }

    @After
    public void tearDown() {
        stopBanners(menus);
        disconnect();
        server.stop();
    }

    /** Stops the menus' banner timers (Quit and destroy stop one) and runs the frames they queued, so that none reaches the next test. */
    static void stopBanners(List<ActivityCustomerMenu> menus) {
        // A menu whose timer was never created is skipped.
        for (ActivityCustomerMenu menu : menus) if (menu.timer != null) menu.timer.cancel();
        // Ten seconds of simulated time let any banner frame already posted run now, instead of
        // during the next test.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /**
     * Records the menu for tearDown and hands it back, so tests wrap each menu they open in this
     * call.
     */
    ActivityCustomerMenu menu(ActivityCustomerMenu menu) {
        menus.add(menu);
        return menu;
    }

    /** Closes the client's connection once the requests still queued are answered, so that nothing reaches the next test. */
    static void disconnect() {
        // An array so that the handler lambda can set the flag.
        boolean[] bDone = {false};
        // The reply to the disconnect request arrives on the main looper and sets the flag, which
        // the wait below polls.
        CClientApp.GetInstance().SubmitDisconnect(new Messenger(new Handler(Looper.getMainLooper(), msg -> bDone[0] = true)));
        UiSteps.waitFor(() -> bDone[0]);
    }

    static List<String> tiles(ActivityCustomerMenu menu) {
        GridView grid = menu.findViewById(R.id.lstCustomerMenu);
        List<String> list = new ArrayList<>();
        // Each adapter item is a MenuDetails, and its menu_string is the tile's label.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) list.add(((MenuDetails) grid.getAdapter().getItem(i)).menu_string);
        return list;
    }

    static void tile(ActivityCustomerMenu menu, String strName) {
        int nPosition = tiles(menu).indexOf(strName);
        // Fails with the missing label, not with a click at position -1.
        assertTrue("no tile " + strName, nPosition >= 0);
        ((GridView) menu.findViewById(R.id.lstCustomerMenu)).performItemClick(null, nPosition, 0);
    }

    /** The message of the OK alert shown without a tag, or null. */
    static String alert(Activity activity) {
        // Returns the message of the first OK dialog fragment found, whatever its tag.
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments())
            if (fragment instanceof COkDialogFragment) return ((COkDialogFragment) fragment).message;
        return null;
    }

    /** After unregistering: the enrolment is gone at the stand-in and locally, and Connect starts a new one. */
    void assertEnrolsAnew(ActivityMainMenu main, int nSuppCode, int nOldUserId) {
        assertNull(server.data.Enrolment(nOldUserId));
        CMasterSupplier supplier = new CMasterSupplier(RuntimeEnvironment.getApplication());
        supplier.m_nsuppcode = nSuppCode;
        supplier.Load();
        // Unregistering resets the stored user id to 0 and clears the enrolled flag.
        assertEquals(0, (int) supplier.m_nUserId);
        assertFalse(supplier.m_bIsEnrolled);
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;   // plain starts are listed there too
        UiSteps.connect(main, nSuppCode);
        // Peeks first so the wait does not consume the start that the next line reads.
        UiSteps.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(ActivityEnrollmentRequest.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * With DC disallowed for firm 1 the DC tile is absent. Disconnect then returns to the main
     * menu, and unregistering from the firm list resets enrolment.
     */
    @Test
    public void tilesFollowPermissionsBannersShowThenDisconnectAndUnregisterFromTheFirmList() throws Exception {
        server.data.Firm(1).getJSONObject("features").put("AllowDC", 0);
        ActivityCustomerMenu menu = menu(UiSteps.customerMenu(server));
        assertEquals(List.of("Order", "Billing", "CN Proforma", "Pending CN Report", "Own Ledger Report", "Order Status Report",
                "Bounced Sale Report", "Share Sale Columnar Report", "Share Sale Bill", "Disconnect", "Quit"), tiles(menu));
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.viewPagerImage)).getAdapter().getCount());
        assertEquals(3, ((ViewPager) menu.findViewById(R.id.viewPagerNote)).getAdapter().getCount());
        // Joining the JSON notes quotes each string; removing the quotes makes them comparable
        // with the app's notes.
        assertEquals(server.data.Firm(1).getJSONArray("notes").join("|").replace("\"", ""), String.join("|", CClientApp.GetInstance().connectedCustomerData.arrNotes));

        // Kept before disconnecting, because the checks after unregistering need the old supplier
        // code and user id.
        int nSuppCode = (int) CClientApp.nSelectedSupplierId, nUserId = (int) CClientApp.GetInstance().masterSupplier.m_nUserId;
        tile(menu, "Disconnect");
        UiSteps.clickDialog(menu, "DisconnectDialogFragment", DialogInterface.BUTTON_POSITIVE);
        UiSteps.waitFor(menu::isFinishing);
        assertFalse(CClientApp.GetInstance().IsConnected());
        new Instrumentation().callActivityOnDestroy(menu);     // the system destroys the finished menu: its banner timer stops
        // Scheduling on a cancelled Timer throws IllegalStateException, which shows that
        // destroying the menu cancelled its timer.
        assertThrows(IllegalStateException.class, () -> menu.timer.schedule(new TimerTask() { public void run() {} }, 1000));
        ActivityMainMenu main = UiSteps.follow(menu, ActivityMainMenu.class);

        UiSteps.connect(main, nSuppCode);
        UiSteps.waitFor(main::isFinishing);
        ActivityFirmSelect firms = UiSteps.follow(main, ActivityFirmSelect.class);
        shadowOf(firms).clickMenuItem(R.id.action_unregister);
        UiSteps.clickDialog(firms, "UnregisterSupplierDlg", DialogInterface.BUTTON_POSITIVE);
        UiSteps.waitFor(() -> firms.getFragmentManager().findFragmentByTag("SupplierUnregistered") != null);
        UiSteps.clickDialog(firms, "SupplierUnregistered", DialogInterface.BUTTON_POSITIVE);
        UiSteps.waitFor(firms::isFinishing);
        assertEnrolsAnew(UiSteps.follow(firms, ActivityMainMenu.class), nSuppCode, nUserId);
    }

    @Test
    public void unregisterFromTheCustomerMenuOfASingleFirmServer() throws Exception {
        // Deleting an enrolment from the customer menu is offered by MVWP 2.31 and 2.32 (multi-firm servers use the firm list).
        server.data.Server().put("VersionMinor", 32);
        server.data.Firm(1).put("images", new org.json.JSONArray());   // login() also picks the firm, so a single-firm chain runs twice
        ActivityCustomerMenu menu = menu(UiSteps.customerMenu(server));
        int nSuppCode = (int) CClientApp.nSelectedSupplierId, nUserId = (int) CClientApp.GetInstance().masterSupplier.m_nUserId;
        shadowOf(menu).clickMenuItem(R.id.action_unregister);
        UiSteps.clickDialog(menu, "UnregisterSupplierDlg", DialogInterface.BUTTON_POSITIVE);
        UiSteps.waitFor(() -> menu.getFragmentManager().findFragmentByTag("SupplierUnregistered") != null);
        UiSteps.clickDialog(menu, "SupplierUnregistered", DialogInterface.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
        assertEnrolsAnew(UiSteps.follow(menu, ActivityMainMenu.class), nSuppCode, nUserId);
    }

    @Test
    public void aDroppedConnectionIsRestoredWithALoginAndReportsWorkAgainThenQuitAsks() throws Exception {
        ActivityCustomerMenu menu = menu(UiSteps.customerMenu(server));
        server.strDropOnRequest = "CRptPendingCN.BeginPendingCNReport";
        ActivityRptPendingCN lost = ReportsTest.open(menu, "Pending CN Report", null, null, ActivityRptPendingCN.class);
        Intent[] restarts = {null};
        // The restart is started on the application, so every started intent is scanned and the
        // one carrying the LoginCustomer extra is kept.
        UiSteps.waitFor(() -> {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (intent.hasExtra("LoginCustomer")) restarts[0] = intent;
            return restarts[0] != null;
        });
        Intent restart = restarts[0];
        assertEquals(ActivityCustomerMenu.class.getName(), restart.getComponent().getClassName());
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The test finishes the old screens itself, as the restart's clear-task flag would.
        lost.finish();
        menu.finish();

        // The menu built from the restart intent logs in again and then shows the
        // restored-connection alert.
        ActivityCustomerMenu again = menu(Robolectric.buildActivity(ActivityCustomerMenu.class, restart).setup().get());
        UiSteps.waitFor(() -> alert(again) != null);
        assertEquals("Connection with supplier was lost. Restored the connection.", alert(again));
        ActivityRptPendingCN report = ReportsTest.open(again, "Pending CN Report", null, null, ActivityRptPendingCN.class);
        // The report's first page arriving shows requests work again after the login.
        UiSteps.waitFor(() -> report.m_nPageNo == 1);

        tile(again, "Quit");
        UiSteps.clickDialog(again, "QuitDialogFragment", DialogInterface.BUTTON_POSITIVE);
        // Quit starts the main menu with exit set to true and finishes the customer menu.
        Intent quit = shadowOf(again).getNextStartedActivity();
        assertEquals(ActivityMainMenu.class.getName(), quit.getComponent().getClassName());
        assertEquals("true", quit.getStringExtra("exit"));
        assertTrue(again.isFinishing());
    }
}
