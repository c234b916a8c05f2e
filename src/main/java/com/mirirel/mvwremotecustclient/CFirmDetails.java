/*
 * Holds a firm's code and name and lets Android pass them between components as a Parcelable.
 * toString yields only the name.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CFirmDetails implements Parcelable {

    int nFirmCode;
    String strFirmName;

    CFirmDetails() {

        setDefaultData();

        return;
    }

    /**
     * Reads the code and then the name, the same order writeToParcel writes them. Changing one
     * order without the other would mix up the values.
     */
    protected CFirmDetails(Parcel in) {
        nFirmCode = in.readInt();
        strFirmName = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<CFirmDetails> CREATOR = new Creator<CFirmDetails>() {
        @Override
        public CFirmDetails createFromParcel(Parcel in) {
            return new CFirmDetails(in);
        }

        @Override
        public CFirmDetails[] newArray(int size) {
            return new CFirmDetails[size];
        }
    };

    void setDefaultData() {

        nFirmCode = 0;
        strFirmName = "";

        return;
    }

    public String toString() {

        return strFirmName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nFirmCode);
        dest.writeString(strFirmName);
    }
}
