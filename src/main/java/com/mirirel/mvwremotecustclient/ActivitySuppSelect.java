package com.mirirel.mvwremotecustclient;

public class ActivitySuppSelect extends ActivityCustomBase {
    @Override
    protected void TakeOnBackPressedAction() {
        finish();
    }
}
