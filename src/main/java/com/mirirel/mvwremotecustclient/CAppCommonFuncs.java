/*
 * Two static helpers shared across the app. GetSchemeString turns up to five quantity slabs of a
 * CSchDetails into one display string. SaveImageInFilesDir decodes a Base64 image, writes it under
 * the app's private files directory in the imageBannersFiles subdirectory, and appends the file's
 * Uri to the connected customer data held by the CClientApp singleton.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CAppCommonFuncs {

    public static String GetSchemeString(CSchDetails schDetails) {
        // The result starts empty and each slab adds text only when its quantity is above zero, so
        // with no positive quantity the method returns "".
        String strScheme = "";

        // Quantities and free counts are cast to int, so 10.9 shows as 10. A positive free count
        // wins over the percentage: nQty1 10 with nFree1 2 gives "10 + 2", while nFree1 0 with
        // nFreePer1 5 gives "10 + " plus the formatted 5 and "%".
        if (schDetails.nQty1 > 0.000)
        {
            strScheme += Integer.toString((int)schDetails.nQty1).trim();
            if (schDetails.nFree1 > 0.000)
                strScheme += " + " + Integer.toString((int)schDetails.nFree1).trim();
            else
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(schDetails.nFreePer1, 2) + "%";
        }

        // Slabs two to five follow the same rule, each one prefixed with ", ".
        if (schDetails.nQty2 > 0.000)
        {
            strScheme += ", " + Integer.toString((int)schDetails.nQty2).trim();
            if (schDetails.nFree2 > 0.000)
                strScheme += " + " + Integer.toString((int)schDetails.nFree2).trim();
            else
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(schDetails.nFreePer2, 2) + "%";
        }

        if (schDetails.nQty3 > 0.000)
        {
            strScheme += ", " + Integer.toString((int)schDetails.nQty3).trim();
            if (schDetails.nFree3 > 0.000)
                strScheme += " + " + Integer.toString((int)schDetails.nFree3).trim();
            else
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(schDetails.nFreePer3, 2) + "%";
        }

        if (schDetails.nQty4 > 0.000)
        {
            strScheme += ", " + Integer.toString((int)schDetails.nQty4).trim();
            if (schDetails.nFree4 > 0.000)
                strScheme += " + " + Integer.toString((int)schDetails.nFree4).trim();
            else
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(schDetails.nFreePer4, 2) + "%";
        }

        if (schDetails.nQty5 > 0.000)
        {
            strScheme += ", " + Integer.toString((int)schDetails.nQty5).trim();
            if (schDetails.nFree5 > 0.000)
                strScheme += " + " + Integer.toString((int)schDetails.nFree5).trim();
            else
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(schDetails.nFreePer5, 2) + "%";
        }

        return strScheme;
    }

    /**
     * Returns false when the directory or file cannot be created or an IOException occurs, and
     * true otherwise.
     */
    public static boolean SaveImageInFilesDir(Context context, String strImageName, String strImageBase64) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which this method
        // does not catch.
        byte[] byArrImage = Base64.decode(strImageBase64, Base64.DEFAULT) ;

        String strSubdirName = "imageBannersFiles";

        File directory = new File(context.getFilesDir(), strSubdirName);
        File subFile   = new File(directory, strImageName);

        // mkdirs creates any missing parent directories as well as the subdirectory itself.
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                CLogger.LogError("MVWRemoteCustConnect", "SaveImageInFilesDir", "Directory not created\r\n");
                return false;
            }
        }

        try {
            // A file that already exists under this name is left as it is and not rewritten; only
            // a newly created file receives the decoded bytes.
            if (!subFile.exists()) {
                if (!subFile.createNewFile()) {
                    CLogger.LogError("MVWRemoteCustConnect", "SaveImageInFilesDir", "file not created\r\n");
                    return false;
                }

                // try-with-resources closes the stream even when write throws, and the exception
                // then reaches the IOException handler below.
                try (FileOutputStream fileOutputStream = new FileOutputStream(subFile)) {
                    fileOutputStream.write(byArrImage);
                }
            }

            Uri uri = Uri.fromFile(subFile);
            // The Uri is appended whether the file was just written or already existed, so two
            // calls with the same name add the same Uri twice.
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
