package com.mirirel.mvwremotecustclient;

public class ActivityRptSaleOutstanding extends ActivityCustomBase {
    @Override
    protected void TakeOnBackPressedAction() {
        finish();
    }
}
