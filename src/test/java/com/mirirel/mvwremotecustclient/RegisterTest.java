/*
 * Drives the registration activity under Robolectric and checks four things. On first start it
 * opens the consent screen for a result; after consent, the filled form saves the shop to the
 * system record and moves to the main menu, so any later start skips straight there. A system
 * table left at database version 3 survives the upgrade. Blank or whitespace-only required fields
 * are flagged and nothing is stored. Cancelling consent finishes with RESULT_CANCELED once the
 * quit dialog is confirmed.
 */
package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First start, consent, registration; later starts go straight to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Sets all four fields and clicks Register in one step, so every caller runs the validation
     * and save path with exactly these values; an empty string leaves that field blank.
     */
    private static void fill(Register register, String shop, String addr, String mobile, String email) {
        ((EditText) register.findViewById(R.id.txtShopName)).setText(shop);
        ((EditText) register.findViewById(R.id.txtShortAddr)).setText(addr);
        ((EditText) register.findViewById(R.id.txtMobile)).setText(mobile);
        ((EditText) register.findViewById(R.id.txtEmail)).setText(email);
        register.findViewById(R.id.btnRegister).performClick();
    }

    @Test
    public void firstStartAsksConsentThenRegistersAndLaterStartsOpenTheMenu() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // The consent screen must be started for a result, and 8 is the request code Register
        // expects back; the check fails if any other request was started first.
        ShadowActivity.IntentForResult consent = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(ActivityConsent.class.getName(), consent.intent.getComponent().getClassName());
        assertEquals(8, consent.requestCode);

        // Built from the very intent Register sent; its Confirm result is then handed back by
        // hand, because Robolectric does not deliver results between activities on its own.
        ActivityConsent consentScreen = Robolectric.buildActivity(ActivityConsent.class, consent.intent).setup().get();
        consentScreen.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(consentScreen).getResultCode());
        shadowOf(register).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());

        fill(register, "Agrawal Medicals", "MG Road", "9876543210", "shop@example.com");
        UiSteps.follow(register, ActivityMainMenu.class);
        assertTrue(register.isFinishing());

        // A fresh CMasterSystem reads the stored record, so these checks prove the values reached
        // the database and not only the form.
        CMasterSystem system = new CMasterSystem(register.getApplicationContext());
        assertTrue(system.GetSystemRecord());
        assertEquals("Agrawal Medicals", system.m_strRegiName);
        assertEquals("9876543210", system.m_strMobile);

        // A second Register on the same database must go straight to the main menu and finish
        // without asking for consent again.
        Register again = Robolectric.buildActivity(Register.class).setup().get();
        UiSteps.follow(again, ActivityMainMenu.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aShopRegisteredUnderDatabaseVersion3IsKeptThroughEveryLaterStep() {
        // Version 4 rebuilt the system table with _id as its primary key.
        Context app = RuntimeEnvironment.getApplication();
        // Builds the database at the old schema before any app code runs, so the helper's upgrade
        // from version 3 is what gets exercised; the inserted row leaves _id null.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("contactsManager"), null);
        old.execSQL("CREATE TABLE system(_id INTEGER, REGINAME TEXT, SHORTADD TEXT, MOBILE TEXT, EMAIL TEXT, LASTSUPPCO INTEGER)");
        old.execSQL("INSERT INTO system(REGINAME, SHORTADD, MOBILE, EMAIL, LASTSUPPCO) VALUES ('Agrawal Medicals', 'MG Road', '9876543210', 'shop@example.com', 0)");
        old.setVersion(3);
        old.close();

        UiSteps.follow(Robolectric.buildActivity(Register.class).setup().get(), ActivityMainMenu.class);
        // After the upgrade the row keeps its values, and the null _id of the old row reads back
        // as 1.
        try (Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery("SELECT _id, REGINAME FROM system", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1 Agrawal Medicals", c.getInt(0) + " " + c.getString(1));
        }
    }

    @Test
    public void emptyFieldsAreRefusedAndNothingIsSaved() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // Consumes the consent start made on launch, so the later null check sees only what the
        // Register click would start.
        shadowOf(register).getNextStartedActivity();
        // A name made only of spaces counts as empty, like the blank mobile; the address has text
        // and gets no error.
        fill(register, "  ", "MG Road", "", "shop@example.com");
        assertEquals("Input is required", ((EditText) register.findViewById(R.id.txtShopName)).getError().toString());
        assertEquals("Input is required", ((EditText) register.findViewById(R.id.txtMobile)).getError().toString());
        assertNull(((EditText) register.findViewById(R.id.txtShortAddr)).getError());
        assertNull(shadowOf(register).getNextStartedActivity());
        // GetSystemRecord returns false here because no record was saved.
        assertFalse(new CMasterSystem(register.getApplicationContext()).GetSystemRecord());
    }

    @Test
    public void cancellingConsentAsksAndQuits() {
        ActivityConsent consent = Robolectric.buildActivity(ActivityConsent.class).setup().get();
        consent.findViewById(R.id.btnCancel).performClick();
        // Cancel does not quit at once; it opens a quit dialog, and only that dialog's positive
        // button finishes the screen with RESULT_CANCELED.
        UiSteps.clickDialog(consent, "QuitDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertTrue(consent.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consent).getResultCode());
    }
}
