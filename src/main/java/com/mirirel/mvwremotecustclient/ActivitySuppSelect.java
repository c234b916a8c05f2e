/*
 * Shows the saved suppliers in a list that follows the search box: each text change goes to the
 * adapter's filter, and the adapter hands its new cursor back through ManageCursor so onDestroy
 * closes the current one. A tap reads SUPPCODE from the tapped row. It then either hands the code
 * back to the caller or opens the supplier screen in edit mode, and both paths finish this
 * activity. The retained task fragment supplies the messenger that the adapter posts results
 * through, and onHandleMessage turns failures into toasts.
 */
package com.mirirel.mvwremotecustclient;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Lists the saved suppliers, filtered by the typed name. Started from the supplier menu (Alter), a
 * pick opens the supplier in edit mode; started for a result (the main menu's Connect), a pick
 * returns RESULT_OK with the int extra "SUPPCODE".
 */
public class ActivitySuppSelect extends ActivityCustomBase implements SupplierCursorAdapter.SupplierCursorAdapterListener {
    private static final String TAG_TASK_FRAGMENT = "task_fragment_supp_select";

    EditText txtSearchSupplier;
    ProgressBar progressBarSupp;
    ListView lstSuppliers;
    private SupplierCursorAdapter suppAdapter;
    Cursor cursorSuppliers;
    // True when started for a result (picker), false when started by the supplier menu (alter).
    boolean bForResult;
    Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supp_select);

        FragmentManager fm = getFragmentManager();
        // Reuses the fragment kept under this tag across recreation so its messenger survives; a
        // new one is created and added only when none exists.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        SetTitle();

        // getCallingActivity is non-null only when started with startActivityForResult, and this
        // flag then decides what both a tap and back do.
        bForResult = (getCallingActivity() != null);

        txtSearchSupplier = findViewById(R.id.txtSearchSupplier);
        progressBarSupp = findViewById(R.id.progressBarSupp);
        lstSuppliers = findViewById(R.id.lstSuppliers);

        CMasterSupplier objSupplier = new CMasterSupplier(CClientApp.GetInstance().getApplicationContext());
        // The first cursor comes from an empty search text; later cursors come from the filter.
        cursorSuppliers = objSupplier.GetSuppliers("");
        suppAdapter = new SupplierCursorAdapter(this, cursorSuppliers, 0, this);
        suppAdapter.SetProgressBar(progressBarSupp);
        lstSuppliers.setAdapter(suppAdapter);
        lstSuppliers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A cursor adapter's item is its cursor moved to that row, so SUPPCODE is read
                // from the tapped row; getColumnIndexOrThrow throws if the column is absent.
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                int nSuppCode = c.getInt(c.getColumnIndexOrThrow("SUPPCODE"));
                if (bForResult) {
                    Intent intent = new Intent();
                    intent.putExtra("SUPPCODE", nSuppCode);
                    setResult(RESULT_OK, intent);
                } else {
                    //  start supplier activity in Edit mode
                    Intent intent = new Intent(getApplicationContext(), ActivitySupplier.class);
                    intent.putExtra(AppConstants.STR_MASTER_ACTION, AppConstants.MASTER_ACTION_EDIT);
                    intent.putExtra("SUPPCODE", nSuppCode);
                    startActivity(intent);
                }
                // Finishing in both branches removes this list from the stack, after setResult in
                // picker mode so the caller receives the code.
                finish();
            }
        });

        txtSearchSupplier.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is refiltered on every edit, not just the changed
                // characters.
                suppAdapter.getFilter().filter(s.toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter gets the retained fragment's messenger on every resume, before HandleResume
        // runs.
        suppAdapter.SetMessenger(mTaskFragment.messenger);
        HandleResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HandlePause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes whichever cursor ManageCursor stored last, or the first one if the filter never
        // replaced it.
        if (cursorSuppliers != null) cursorSuppliers.close();
    }

    /**
     * The adapter has already closed the cursor it replaced; this keeps the one now in use, to be
     * closed in onDestroy.
     */
    @Override
    public void ManageCursor(Cursor c) {
        cursorSuppliers = c;
    }

    @Override
    public boolean onHandleMessage(Message msg, Context context) {
        switch (msg.what) {
            case AppConstants.MSG_SHOW_SUPPLIER_RESULT_MSG: // no saved supplier matches the typed text
                CResult result = new CResult();
                CMLCommon.ParseResult(msg.getData(), result);
                // A zero nResult is success and shows nothing, but the message still counts as
                // handled.
                if (result.nResult != 0) {
                    mToast = CCommonFuncs.ShowToast(mToast, this, result.strErrorMessage, Toast.LENGTH_LONG, Gravity.TOP);
                }
                return true;
        }
        // Other message codes return false so they are not treated as handled here.
        return false;
    }

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        if (bForResult) {
            // Picker mode reports a cancel to the caller; alter mode starts the supplier menu
            // explicitly.
            setResult(RESULT_CANCELED);
        } else {
            //  Go back to the supplier menu.
            Intent intent = new Intent(getApplicationContext(), ActivitySupplierMenu.class);
            startActivity(intent);
        }
        finish();
    }
}
