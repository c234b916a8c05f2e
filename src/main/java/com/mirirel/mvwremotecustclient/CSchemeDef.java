/*
 * Holds one quantity scheme as a Parcelable: a base quantity plus either a free unit count or a
 * percent discount, with display text built in the constructor and in toString. The parcel
 * constructor reads the fields in the same order writeToParcel writes them, so the two must change
 * together.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CSchemeDef implements Parcelable {

    public static final Creator<CSchemeDef> CREATOR = new Creator<CSchemeDef>() {
        @Override
        public CSchemeDef createFromParcel(Parcel in) {
            return new CSchemeDef(in);
        }

        @Override
        public CSchemeDef[] newArray(int size) {
            return new CSchemeDef[size];
        }
    };
    public double nQty;
    public double nFree;
    public double nFreePer;
    public String strScm;
    public String strLabel;

    /**
     * Only a positive qty fills strScm and strLabel; otherwise both stay null. A nonzero free
     * count wins over the percent, and the int cast drops any fraction, so a free count of 2.7
     * gives "2".
     */
    CSchemeDef(double qty, double free, double freePer) {
        nQty = qty;
        nFree = free;
        nFreePer = freePer;

        if (qty > 0) {
            if (nFree != 0) {
                strScm = Integer.toString((int)nFree);
                strLabel = "FREE";
            }
            else {
                strScm = CCommonFuncs.GetFormattedNumberString(nFreePer, 2);
                strLabel = "% LESS";
            }
        }
    }

    @Override
    public String toString() {
        String strScheme;

        strScheme = "";

        // For qty 10 and free 2 this gives "10 + 2 FREE". With free 0 and percent 5 it gives "10 +
        // ", the percent at two decimals, then "% LESS". A zero qty returns an empty string.
        if (nQty > 0) {
            strScheme = strScheme + Integer.toString((int)nQty).trim();
            if (nFree > 0)
                strScheme = strScheme + " + " + Integer.toString((int)nFree).trim() + " FREE";
            else
                strScheme = strScheme + " + " + CCommonFuncs.GetFormattedNumberString(nFreePer, 2) + "% LESS";
        }

        return strScheme;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(nQty);
        dest.writeDouble(nFree);
        dest.writeDouble(nFreePer);
        dest.writeString(strScm);
        dest.writeString(strLabel);
    }

    private CSchemeDef(Parcel in) {
        nQty = in.readDouble();
        nFree = in.readDouble();
        nFreePer = in.readDouble();
        strScm = in.readString();
        strLabel = in.readString();
    }
}
