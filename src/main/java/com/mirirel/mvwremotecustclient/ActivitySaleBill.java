package com.mirirel.mvwremotecustclient;

public class ActivitySaleBill extends ActivityCustomBase {
    @Override
    protected void TakeOnBackPressedAction() {
        finish();
    }
}
