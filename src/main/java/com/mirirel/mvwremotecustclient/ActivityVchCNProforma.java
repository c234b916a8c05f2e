package com.mirirel.mvwremotecustclient;

public class ActivityVchCNProforma extends ActivityCustomBase {
    @Override
    protected void TakeOnBackPressedAction() {
        finish();
    }
}
