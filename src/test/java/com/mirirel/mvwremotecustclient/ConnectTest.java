package com.mirirel.mvwremotecustclient;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Connect from the main menu through enrolment, login and the firm chain, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = UiSteps.standIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstConnectEnrolsThenConnectAgainLogsInAndOpensTheOutstandingReport() throws Exception {
        // A non-null result means the chain reached the customer menu for this shop.
        assertNotNull(UiSteps.login(server, "Agrawal Medicals"));
        CClientApp app = CClientApp.GetInstance();
        assertEquals("MVWP", CClientApp.strApplicationName);
        assertTrue(app.connectedCustomerData.bIsSupportedMultiFirmSelection);
        // The supplier row is loaded from local storage by the selected supplier code, to check
        // what enrolment wrote there.
        CMasterSupplier supplier = new CMasterSupplier(RuntimeEnvironment.getApplication());
        supplier.m_nsuppcode = CClientApp.nSelectedSupplierId;
        supplier.Load();
        assertTrue(supplier.m_bIsEnrolled);
        assertEquals(1, server.data.Enrolment((int) supplier.m_nUserId).getInt("active"));
        assertEquals("Sagar Distributors (Pune)", app.commonConfig.strFirmName);
        assertEquals(3, app.connectedCustomerData.arrNotes.length);
        assertNotNull(app.connectedCustomerData.arrNotes[2]);
        // Two banner images were received, and the second was written to a file on the device.
        assertEquals(2, app.connectedCustomerData.arrURIs.size());
        assertTrue(new File(app.connectedCustomerData.arrURIs.get(1).getPath()).isFile());
    }

    @Test
    public void olderServerRunsTheChainForItsOneFirm() throws Exception {
        // Lowering the server's minor version makes the client run the single-firm chain, as the
        // next assertion shows.
        server.data.root.getJSONObject("server").put("VersionMinor", 20);
        assertNotNull(UiSteps.login(server, "Agrawal Medicals"));
        assertFalse(CClientApp.GetInstance().connectedCustomerData.bIsSupportedMultiFirmSelection);
        assertEquals("Sagar Distributors (Pune)", CClientApp.GetInstance().commonConfig.strFirmName);
    }

    @Test
    public void creditLimitNoticeContinuesTheChainOnOk() throws Exception {
        // This shop's login reports an exceeded credit limit; the chain only completes if the
        // notice's OK lets it continue.
        assertNotNull(UiSteps.login(server, "City Care Pharmacy"));
        assertTrue(CClientApp.GetInstance().connectedCustomerData.bCreditLimitExceeded);
        assertNotNull(CClientApp.GetInstance().connectedCustomerData.arrNotes[0]);
    }

    /** Connect and wait for the chain to stop; returns the message shown. */
    private static String connectFails(ActivityMainMenu menu, int nSuppCode) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        UiSteps.connect(menu, nSuppCode);
        // Both conditions are needed: the alert can appear before the spinner is hidden, and the
        // chain counts as stopped only once both hold.
        UiSteps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && menu.spinnerLayout.getVisibility() == View.GONE);
        assertFalse(CClientApp.GetInstance().IsConnected());
        assertFalse(menu.isFinishing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void inactiveEnrolmentRefusedClientAndUnreachableServerStopTheChain() throws Exception {
        int nSuppCode = UiSteps.registerWithSupplier("Shree Ganesh Medical");
        CMasterSupplier supplier = new CMasterSupplier(RuntimeEnvironment.getApplication());
        supplier.m_nsuppcode = nSuppCode;
        ContentValues values = new ContentValues();
        values.put("USERID", 100);
        values.put("ENRREQSENT", 1);
        supplier.Update(values);
        server.data.SetActive(100, false);
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        assertEquals("Enrollment request is sent, pls wait for supplier activation and connect again", connectFails(menu, nSuppCode));

        server.data.Server().put("MinClientVersion", 2);
        assertTrue(connectFails(menu, nSuppCode).startsWith("Client version 1 is no longer supported"));

        server.stop();
        assertTrue(connectFails(menu, nSuppCode).startsWith("Could not connect to the supplier."));

        values.put("SERVER", "no-such-host.invalid");      // a server name that does not resolve
        supplier.Update(values);
        // The failure message ends with the exception's class name.
        assertEquals("Could not connect to the supplier. java.net.UnknownHostException", connectFails(menu, nSuppCode));
    }
}
