/*
 * Adds, edits or deletes one supplier record through CMasterSupplier; the intent's action and
 * SUPPCODE choose the mode, and edit mode loads the record at start. The name field is an
 * auto-complete over the supplier directory: a tap stores the picked details in objSelected and
 * shows its server. Saving needs the field text to still match that pick, checks the name with
 * ChkRef, then adds or updates. Delete is confirmed through a yes/no dialog matched by tag.
 * Directory search failures arrive as messages through the retained fragment's messenger and show
 * as toasts; a successful save or delete, and back, return to the supplier menu.
 */
package com.mirirel.mvwremotecustclient;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Supplier master screen. Create ("action" = MASTER_ACTION_ADD): a supplier is picked from the
 * supplier directory's list and saved with its server. Edit ("action" = MASTER_ACTION_EDIT and
 * "SUPPCODE"): the record is loaded, saved with a new pick, or deleted. Back and save return to
 * the supplier menu.
 */
public class ActivitySupplier extends ActivityCustomBase {
    private static final String TAG_TASK_FRAGMENT = "task_fragment_supplier";

    int nAction;
    AutoCompleteTextView txtSupplierName;
    ProgressBar progressBarSupplier;
    TextView lblServer;
    Button btnSave, btnDelete;
    private SupplierAutoCompleteAdapter supplierAdapter;
    // The supplier to save: the pick from the directory, or in edit mode the loaded record.
    CSupplierDetails objSelected;
    CMasterSupplier objSupplier;
    Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier);

        FragmentManager fm = getFragmentManager();
        // Same retained-fragment lookup as the list screen, under this screen's own tag.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        SetTitle();

        // A missing action defaults to add, and a missing SUPPCODE leaves code 0; the code is set
        // on objSupplier before Load, Update or Delete run on it.
        nAction = getIntent().getIntExtra(AppConstants.STR_MASTER_ACTION, AppConstants.MASTER_ACTION_ADD);
        objSupplier = new CMasterSupplier(CClientApp.GetInstance().getApplicationContext());
        objSupplier.SetMembersToDefaults();
        objSupplier.m_nsuppcode = getIntent().getIntExtra("SUPPCODE", 0);

        txtSupplierName = findViewById(R.id.txtSupplierName);
        progressBarSupplier = findViewById(R.id.progressBarSupplier);
        lblServer = findViewById(R.id.lblServer);
        btnSave = findViewById(R.id.btnSave);
        btnDelete = findViewById(R.id.btnDelete);

        supplierAdapter = new SupplierAutoCompleteAdapter(this, R.layout.supplier_dropdown_item);
        supplierAdapter.SetProgressBar(progressBarSupplier);
        txtSupplierName.setAdapter(supplierAdapter);
        txtSupplierName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeping the picked object lets OnSave take name and server from the pick rather
                // than from free text.
                objSelected = (CSupplierDetails) parent.getAdapter().getItem(position);
                lblServer.setText(objSelected.strServerIP);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSave();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tag is what onDialogPositiveClick compares before deleting.
                ShowYesNoDialog("Confirm !!", "Do you want to delete this supplier?", "DeleteSupplierDlg");
            }
        });

        if (nAction == AppConstants.MASTER_ACTION_EDIT) {
            // If loading fails, the screen stays in edit mode with an empty name, a null
            // objSelected and Delete still shown, so saving is refused until a supplier is picked.
            CResult result = objSupplier.Load();
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivitySupplier::onCreate", "Could not load supplier record\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
            } else {
                // Details built from the loaded name and server take the place of a directory
                // pick, so saving without changes passes the text check in OnSave.
                objSelected = new CSupplierDetails();
                objSelected.SetDefaultData();
                objSelected.strSupplierName = objSupplier.m_szSuppName;
                objSelected.strServerIP = objSupplier.m_szServer;
                // Prefilled without filtering, so no directory search runs until the user types.
                txtSupplierName.setText(objSelected.toString(), false);
                lblServer.setText(objSelected.strServerIP);
            }
        } else {
            // Add mode has no record to delete.
            btnDelete.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        supplierAdapter.SetMessenger(mTaskFragment.messenger);
        HandleResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HandlePause();
    }

    /**
     * Saves the picked supplier: its name and server. Text typed after the pick, or no pick at
     * all, is refused; ChkRef refuses a name another record already has.
     */
    private void OnSave() {
        // The do/while(false) lets each failed step break to the end with its alert shown,
        // skipping every later step.
        do {
            // In edit mode the field was set from objSelected.toString(), so an unchanged field
            // matches; typing even one extra letter after a pick makes the strings differ and
            // refuses the save.
            if (objSelected == null || !txtSupplierName.getText().toString().equals(objSelected.toString())) {
                ShowAlert("Error", "Select a supplier from the list", null);
                break;
            }

            // The name check runs in both modes before anything is written.
            CResult result = objSupplier.ChkRef(objSelected.strSupplierName);
            if (result.nResult != 0) {
                ShowAlert("Error", result.strErrorMessage, null);
                break;
            }

            // Add copies name and server into the members and inserts; edit sends just the
            // SUPPNAME and SERVER columns to Update.
            if (nAction == AppConstants.MASTER_ACTION_ADD) {
                objSupplier.m_szSuppName = objSelected.strSupplierName;
                objSupplier.m_szServer = objSelected.strServerIP;
                result = objSupplier.AddNew();
            } else {
                ContentValues values = new ContentValues();
                values.put("SUPPNAME", objSelected.strSupplierName);
                values.put("SERVER", objSelected.strServerIP);
                result = objSupplier.Update(values);
            }
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivitySupplier::OnSave", "Could not save supplier record\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
                break;
            }

            // Reached only when every step succeeded.
            TakeOnBackPressedAction();
        } while (false);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        String strDlgTag = dialog.getTag();
        // Other dialog tags fall through with nothing done.
        if (strDlgTag.equalsIgnoreCase("DeleteSupplierDlg")) {
            CResult result = objSupplier.Delete();
            // On failure the screen stays open so the error can be read; only a successful delete
            // leaves.
            if (result.nResult != 0) {
                ShowAlert("Error", result.strErrorMessage, null);
                return;
            }
            TakeOnBackPressedAction();
        }
    }

    @Override
    public boolean onHandleMessage(Message msg, Context context) {
        switch (msg.what) {
            case AppConstants.MSG_SHOW_GET_SUPPLIER_RESULT_MSG: // supplier directory search failed
                CResult result = new CResult();
                CMLCommon.ParseResult(msg.getData(), result);
                // A non-zero result from the directory search is shown as a long toast at the top.
                if (result.nResult != 0) {
                    mToast = CCommonFuncs.ShowToast(mToast, this, result.strErrorMessage, Toast.LENGTH_LONG, Gravity.TOP);
                }
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        //  Go back to the supplier menu.
        Intent intent = new Intent(getApplicationContext(), ActivitySupplierMenu.class);
        // The menu is started explicitly instead of relying on the back stack, then this screen
        // finishes.
        startActivity(intent);
        finish();
    }
}
