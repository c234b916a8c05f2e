/*
 * Collects a report type and a From/To date range and returns them to the launching activity as a
 * result. onCreate either derives default dates from today and the financial-year bounds in
 * CClientApp's commonConfig, or restores them from the saved bundle. It then writes the dates onto
 * the two date buttons. Tapping a date button opens a DatePickerDialog whose listener stores the
 * chosen day in the matching fields and relabels that button. ShowReport checks the range and
 * returns RESULT_OK with the report type and six date parts as extras, while Back returns
 * RESULT_CANCELED.
 */
package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

public class ActivityReportInputs extends ActivityCustomBase
        implements View.OnClickListener {
    /**
     * Tag under which the task fragment is registered without a container, so a recreated activity
     * can look up the existing instance instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "task_report_input";
    Button btnFromDate, btnToDate, btnShowReport;
    LinearLayout layoutDateInputs;
    /**
     * Index into AppConstants.strReportNames, also compared against the report-type constants;
     * taken from the "reporttype" extra, defaulting to 0.
     */
    private int m_nReportType;
    /**
     * Selected From date split into Calendar fields; the month is 0-based (0 is January), as in
     * both Calendar and DatePicker.
     */
    private int m_FromYear, m_FromMonth, m_FromDay;
    private int m_ToYear, m_ToMonth, m_ToDay;

    /**
     * These ids select which date the picker edits and which button label is refreshed.
     * updateDateDisplay and showDatePickerDialog switch on them, so they must stay distinct.
     */
    static final int FROM_DATE_DIALOG_ID = 1;
    static final int TO_DATE_DIALOG_ID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_inputs);

        FragmentManager fm = getFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        layoutDateInputs = (LinearLayout) findViewById(R.id.layoutDateInput);
        btnFromDate = (Button) findViewById(R.id.pickFromDate);
        btnFromDate.setOnClickListener(this);

        btnToDate = (Button) findViewById(R.id.pickToDate);
        btnToDate.setOnClickListener(this);

        btnShowReport = (Button) findViewById(R.id.btnShowReport);
        btnShowReport.setOnClickListener(this);

        // A fresh start computes defaults; a recreation reads back the same keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            m_nReportType = getIntent().getIntExtra("reporttype", 0);
            // get the current date
            final Calendar fromDate = Calendar.getInstance();
            // Today is pulled back to FinYearEnd when it lies past the year end, before the window
            // is stepped back.
            if (fromDate.after(CClientApp.GetInstance().commonConfig.FinYearEnd)) {
                final Calendar finYearEndDate = CClientApp.GetInstance().commonConfig.FinYearEnd;
                fromDate.set(finYearEndDate.get(Calendar.YEAR), finYearEndDate.get(Calendar.MONTH),
                        finYearEndDate.get(Calendar.DAY_OF_MONTH));
            }

            // The bounced-sale report defaults to a one-day window back from the capped today,
            // every other type to thirty days back.
            if (m_nReportType == AppConstants.REPORT_TYPE_BOUNCED_SALE)
                fromDate.add(Calendar.DAY_OF_MONTH, -1);
            else
                fromDate.add(Calendar.DAY_OF_MONTH, -30);
            // Stepping back can cross the year start; for example, ten days into the year, thirty
            // days back lands twenty days before it, so From is raised to FinYearStart.
            if (fromDate.before(CClientApp.GetInstance().commonConfig.FinYearStart)) {
                final Calendar finYearStartDate = CClientApp.GetInstance().commonConfig.FinYearStart;
                fromDate.set(finYearStartDate.get(Calendar.YEAR), finYearStartDate.get(Calendar.MONTH),
                        finYearStartDate.get(Calendar.DAY_OF_MONTH));
            }
            m_FromYear = fromDate.get(Calendar.YEAR);
            m_FromMonth = fromDate.get(Calendar.MONTH);
            m_FromDay = fromDate.get(Calendar.DAY_OF_MONTH);

            // To defaults to today with the same year-end cap, but with no lower bound.
            final Calendar toDate = Calendar.getInstance();
            if (toDate.after(CClientApp.GetInstance().commonConfig.FinYearEnd)) {
                final Calendar finYearEndDate = CClientApp.GetInstance().commonConfig.FinYearEnd;
                toDate.set(finYearEndDate.get(Calendar.YEAR), finYearEndDate.get(Calendar.MONTH),
                        finYearEndDate.get(Calendar.DAY_OF_MONTH));
            }

            m_ToYear = toDate.get(Calendar.YEAR);
            m_ToMonth = toDate.get(Calendar.MONTH);
            m_ToDay = toDate.get(Calendar.DAY_OF_MONTH);
        } else {
            m_nReportType = savedInstanceState.getInt("reporttype", 0);
            m_FromYear = savedInstanceState.getInt("fromyear", 0);
            m_FromMonth = savedInstanceState.getInt("frommonth", 0);
            m_FromDay = savedInstanceState.getInt("fromday", 0);
            m_ToYear = savedInstanceState.getInt("toyear", 0);
            m_ToMonth = savedInstanceState.getInt("tomonth", 0);
            m_ToDay = savedInstanceState.getInt("today", 0);
        }

        // The report type is used directly as an array index here, so it must be a valid position
        // in strReportNames.
        setTitle(AppConstants.strReportNames[m_nReportType].trim());

        // For the columnar sale report the confirm button reads OK instead of its layout text.
        if (AppConstants.REPORT_TYPE_COLUMNAR_SALE == m_nReportType)
            btnShowReport.setText(R.string.ok);

        // Both button labels are filled in from the restored or default fields.
        updateDateDisplay(FROM_DATE_DIALOG_ID);
        updateDateDisplay(TO_DATE_DIALOG_ID);

        this.CreateProgressBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.HandleResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        this.HandlePause();
    }

    @Override
    public void onBackPressed() {
        this.TakeOnBackPressedAction();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate's restore branch; a mismatch would silently
        // restore the 0 defaults.
        outState.putInt("reporttype", m_nReportType);
        outState.putInt("fromyear", m_FromYear);
        outState.putInt("frommonth", m_FromMonth);
        outState.putInt("fromday", m_FromDay);
        outState.putInt("toyear", m_ToYear);
        outState.putInt("tomonth", m_ToMonth);
        outState.putInt("today", m_ToDay);

        super.onSaveInstanceState(outState);
    }

    /**
     * Builds an unpadded day/month/year label from the fields; for example, day 5 with month index
     * 0 gives "5/1/" followed by the year. Ids other than the two constants change nothing.
     */
    private void updateDateDisplay(int nDateType) {
        switch (nDateType) {
            case FROM_DATE_DIALOG_ID:
                btnFromDate.setText(new StringBuilder()
                        // Month is 0 based so add 1
                        .append(m_FromDay).append("/").append(m_FromMonth + 1).append("/").append(m_FromYear));
                break;

            case TO_DATE_DIALOG_ID:
                btnToDate.setText(new StringBuilder()
                        // Month is 0 based so add 1
                        .append(m_ToDay).append("/").append(m_ToMonth + 1).append("/").append(m_ToYear));
                break;

            default:
        }
    }

    /**
     * Runs when the From picker is confirmed; the picker reports a 0-based month, so it is stored
     * unchanged and updateDateDisplay adds 1 only for display.
     */
    private DatePickerDialog.OnDateSetListener mFromDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    m_FromYear = year;
                    m_FromMonth = monthOfYear;
                    m_FromDay = dayOfMonth;
                    updateDateDisplay(FROM_DATE_DIALOG_ID);
                }
            };

    /**
     * Same as the From listener, but for the To fields and button.
     */
    private DatePickerDialog.OnDateSetListener mToDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    m_ToYear = year;
                    m_ToMonth = monthOfYear;
                    m_ToDay = dayOfMonth;
                    updateDateDisplay(TO_DATE_DIALOG_ID);
                }
            };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pickFromDate:
                showDatePickerDialog(FROM_DATE_DIALOG_ID);
                break;

            case R.id.pickToDate:
                showDatePickerDialog(TO_DATE_DIALOG_ID);
                break;

            case R.id.btnShowReport:
                ShowReport();
                break;
        }
    }

    /**
     * Opens a picker seeded with the stored date for the given id and wired to that id's listener,
     * so confirming overwrites only that end of the range.
     */
    public void showDatePickerDialog(int nDateType) {
        int nSetYear = 0, nSetMonth = 0, nSetDay = 0;
        DatePickerDialog dialog;
        // Placeholder with an empty body; both known ids replace it before the dialog is built.
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        };

        switch (nDateType) {
            case FROM_DATE_DIALOG_ID:
                nSetYear = m_FromYear;
                nSetMonth = m_FromMonth;
                nSetDay = m_FromDay;
                listener = mFromDateSetListener;
                break;

            case TO_DATE_DIALOG_ID:
                nSetYear = m_ToYear;
                nSetMonth = m_ToMonth;
                nSetDay = m_ToDay;
                listener = mToDateSetListener;
                break;
        }

        dialog = new DatePickerDialog(this, listener, nSetYear, nSetMonth, nSetDay);

        // For both date ends the picker only offers days between MinAllowedDateForRpt and
        // FinYearEnd.
        if ((TO_DATE_DIALOG_ID == nDateType) || (FROM_DATE_DIALOG_ID == nDateType)) {
            DatePicker picker = dialog.getDatePicker();
            picker.setMinDate(CClientApp.GetInstance().commonConfig.MinAllowedDateForRpt.getTimeInMillis());
            picker.setMaxDate(CClientApp.GetInstance().commonConfig.FinYearEnd.getTimeInMillis());
        }

        dialog.show();
    }

    /**
     * Checks the chosen range and, if it passes, hands it back and closes; on failure an alert is
     * shown and the activity stays open.
     */
    public void ShowReport() {
        Calendar fromDate, toDate;

        fromDate = Calendar.getInstance();
        toDate = Calendar.getInstance();

        // Each Calendar keeps the time of day of its own getInstance call, and toDate's is taken
        // later, so a same-day range passes the order check below.
        fromDate.set(m_FromYear, m_FromMonth, m_FromDay);
        toDate.set(m_ToYear, m_ToMonth, m_ToDay);

        // Equal dates are allowed; only a To date strictly earlier than From is rejected.
        if (toDate.before(fromDate)) {
            ShowAlert("Error", "To Date cannot be less than From Date", null);
            return;
        }

        // Rejects a range that begins before FinYearStart and ends after it, that is, one that
        // straddles the start of the financial year.
        if ((fromDate.before(CClientApp.GetInstance().commonConfig.FinYearStart)) &&
                (toDate.after(CClientApp.GetInstance().commonConfig.FinYearStart) ||
                        toDate.after(CClientApp.GetInstance().commonConfig.FinYearEnd))) {
            ShowAlert("Error", "Date range must be from same financial year", null);
            return;
        }

        Intent resultIntent = new Intent();
        // These extra keys match the ones ActivityRptBouncedSale reads from its launch intent;
        // months stay 0-based.
        resultIntent.putExtra("reporttype", m_nReportType);
        resultIntent.putExtra("fromyear", m_FromYear);
        resultIntent.putExtra("frommonth", m_FromMonth);
        resultIntent.putExtra("fromday", m_FromDay);
        resultIntent.putExtra("toyear", m_ToYear);
        resultIntent.putExtra("tomonth", m_ToMonth);
        resultIntent.putExtra("today", m_ToDay);

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        this.setResult(Activity.RESULT_CANCELED, new Intent());
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any menu items.
        return true;
    }
}
