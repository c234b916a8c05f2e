/*
 * A check box that swaps its background between the select and deselect drawables to match its
 * checked state, and on platforms before API 17 widens its left padding.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class checkbox extends AppCompatCheckBox {
    public checkbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setChecked(boolean t) {
        if(t) setBackgroundResource(R.drawable.select);
        else setBackgroundResource(R.drawable.deselect);
        super.setChecked(t);
    }
    @Override
    public int getCompoundPaddingLeft() {
        int padding = super.getCompoundPaddingLeft();
        // Before API 17 the left padding does not include room for the button image
        if (Build.VERSION.SDK_INT < 17){
            getResources().getDrawable(R.drawable.select);
            // Converts 28 dp to pixels with rounding: at density 2.0 this is (int)(56 + 0.5) = 56
            // px.
            int dp_28 = (int) (28 * getResources().getDisplayMetrics().density + 0.5f);
            padding += dp_28;
        }
        return padding;
    }
}
