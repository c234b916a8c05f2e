package com.mirirel.mvwremotecustclient;

public class ActivityRptRateMaster extends ActivityCustomBase {
    @Override
    protected void TakeOnBackPressedAction() {
        finish();
    }
}
