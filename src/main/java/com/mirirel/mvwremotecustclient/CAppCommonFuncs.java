package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CAppCommonFuncs {

    /**
     * Builds the scheme text from up to five slabs. Only slabs with a quantity above zero are
     * added. Each slab shows its free quantity, or its free percentage when the free quantity is
     * not positive. For example, nQty1=10 and nFree1=1 give "10 + 1". Adding nQty2=20 with
     * nFree2=0 and nFreePer2=5 appends ", 20 + " and then the two-decimal percentage with "%".
     * Returns "" when no slab has a quantity.
     */
    public static String GetSchemeString(CSchDetails arrSchDetails) {
        String strScheme = "";

        if (arrSchDetails.nQty1 > 0.000)
        {
            // The cast to int drops any fraction, so 10.9 prints as "10".
            strScheme += Integer.toString((int)arrSchDetails.nQty1).trim();
            if (arrSchDetails.nFree1 > 0.000)
                strScheme += " + " + Integer.toString((int)arrSchDetails.nFree1).trim();
            else
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(arrSchDetails.nFreePer1, 2) + "%";
        }

        if (arrSchDetails.nQty2 > 0.000)
        {
            strScheme += ", " + Integer.toString((int)arrSchDetails.nQty2).trim();
            if (arrSchDetails.nFree2 > 0.000)
                strScheme += " + " + Integer.toString((int)arrSchDetails.nFree2).trim();
            else
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(arrSchDetails.nFreePer2, 2) + "%";
        }

        if (arrSchDetails.nQty3 > 0.000)
        {
            strScheme += ", " + Integer.toString((int)arrSchDetails.nQty3).trim();
            if (arrSchDetails.nFree3 > 0.000)
                strScheme += " + " + Integer.toString((int)arrSchDetails.nFree3).trim();
            else
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(arrSchDetails.nFreePer3, 2) + "%";
        }

        if (arrSchDetails.nQty4 > 0.000)
        {
            strScheme += ", " + Integer.toString((int)arrSchDetails.nQty4).trim();
            if (arrSchDetails.nFree4 > 0.000)
                strScheme += " + " + Integer.toString((int)arrSchDetails.nFree4).trim();
            else
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(arrSchDetails.nFreePer4, 2) + "%";
        }

        if (arrSchDetails.nQty5 > 0.000)
        {
            strScheme += ", " + Integer.toString((int)arrSchDetails.nQty5).trim();
            if (arrSchDetails.nFree5 > 0.000)
                strScheme += " + " + Integer.toString((int)arrSchDetails.nFree5).trim();
            else
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(arrSchDetails.nFreePer5, 2) + "%";
        }

        return strScheme;
    }

    /**
     * Decodes the Base64 image into imageBannersFiles under the app files directory. Returns false
     * if the directory or file cannot be created or written.
     */
    public static boolean SaveImageInFilesDir(Context context, String strImageName, String strImageBase64) {
        byte[] decodedString = Base64.decode(strImageBase64, Base64.DEFAULT) ;

        String strSubdirName = "imageBannersFiles";

        File directory = new File(context.getFilesDir(), strSubdirName);
        File subFile   = new File(directory, strImageName);

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                CLogger.LogError("MVWRemoteCustConnect", "SaveImageInFilesDir", "Directory not created\r\n");
                return false;
            }
        }

        try {
            // An existing file with the same name is kept as it is, not overwritten. Its URI is
            // still added below.
            if (!subFile.exists()) {
                if (!subFile.createNewFile()) {
                    CLogger.LogError("MVWRemoteCustConnect", "SaveImageInFilesDir", "file not created\r\n");
                    return false;
                }

                try (FileOutputStream fileOutputStream = new FileOutputStream(subFile)) {
                    fileOutputStream.write(decodedString);
                }
            }

            Uri uri = Uri.fromFile(subFile);
            // The URI is appended on every successful call, so saving the same name twice adds it
            // twice.
            CClientApp.GetInstance().connectedCustomerData.arrURIs.add(uri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
