package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Both overrides have empty bodies, so the base behaviour of replacing text on selection and
 * closing the list never runs.
 */
public class CustomerConnectAutoCompleteTextView extends AutoCompleteTextView {

    public CustomerConnectAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Selecting an item leaves the typed text unchanged
    @Override
    protected void replaceText(CharSequence text) { }

    // Keeps the drop-down list showing
    @Override
    public void dismissDropDown() { }
}
