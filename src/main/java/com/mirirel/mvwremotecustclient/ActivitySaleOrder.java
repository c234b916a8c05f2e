package com.mirirel.mvwremotecustclient;

public class ActivitySaleOrder extends ActivityCustomBase {
    @Override
    protected void TakeOnBackPressedAction() {
        finish();
    }
}
