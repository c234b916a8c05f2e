package com.mirirel.mvwremotecustclient;

public class ActivitySupplier extends ActivityCustomBase {
    @Override
    protected void TakeOnBackPressedAction() {
        finish();
    }
}
