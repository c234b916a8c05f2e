package com.mirirel.mvwremotecustclient;

public class ActivityRptSaleRegister extends ActivityCustomBase {
    @Override
    protected void TakeOnBackPressedAction() {
        finish();
    }
}
