/*
 * Static helpers shared by the client. Commands are packed into platform Message objects and
 * handed to CWorkerThread, and dialog fragments and toasts are shown. ListViews are sized from
 * their adapters' measured rows, and numbers are rounded or formatted with DecimalFormat patterns
 * built by GetFormatString. A CCommContext is converted between JSON and a UTF-16LE byte form that
 * ends in a two-byte zero terminator. The class keeps no state, and the Bundle overload of
 * ChangeResponseToJSONResponse delegates to the CCommContext one.
 */
package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class CCommonFuncs {

    //Helper function to construct the message object
    public static Message GetMessageObject(Handler msgHandler,
                                                 int msgId,
                                                 int param1,
                                                 int param2,
                                                 Object msgData,
                                                Messenger resultGivingThreadMessenger)
    {
        // The handler may be null, as SubmitMessage passes it; msgId goes into what, and param1
        // and param2 go into arg1 and arg2.
        Message msgObj = Message.obtain(msgHandler, msgId, param1, param2);

        if(msgObj != null)
        {
            // A Bundle travels through setData and any other object through obj, so the receiver
            // must read the matching slot; a null payload leaves both empty.
            if(msgData != null)
                if(msgData instanceof Bundle)
                    msgObj.setData((Bundle) msgData);
                else
                    msgObj.obj = msgData;

            // Set even when null, so whatever handles the message can reply through this Messenger
            // when one is given.
            msgObj.replyTo = resultGivingThreadMessenger;
        }

        return msgObj;
    }


    /**
     * nRequestorID becomes the message's arg1 and param1 its arg2. A result of 0 only means the
     * message was handed to CWorkerThread, not that the command ran; replyHandlerMessenger rides
     * along as replyTo.
     */
    public static CResult SubmitMessage(int command,
                                int nRequestorID,
                                int param1,
                                Object objectToSend,
                                Messenger replyHandlerMessenger
                                )
    {
        CResult oResult = new CResult();

        Message msgObject = CCommonFuncs.GetMessageObject(null, command,
                                                    nRequestorID,
                                                    param1,
                                                    objectToSend,
                                                    replyHandlerMessenger);
        if(msgObject != null) {

            CWorkerThread.sendMessage(msgObject);

            oResult.nResult = 0;
            oResult.strErrorMessage = "";
        }
        else{
            oResult.nResult = AppError.E_GENERIC_ERROR;
            oResult.strErrorMessage = "could not get message object for internal communication. Operation is not performed";

            CLogger.LogError("MVWRemoteCustConnect", "CClientApp::SubmitMessage", "%d, %s\r\n", oResult.nResult, oResult.strErrorMessage);
        }
        return oResult;
    }


    public static void ShowAlert(String Title, String Message, String FragmentDialogTag, FragmentManager fragmentManager)
    {
        //Construct fragment - for dialog box object and set title and message
        COkDialogFragment dlgFragment = new COkDialogFragment();
        // The fields are filled before show, which adds the fragment through fragmentManager under
        // FragmentDialogTag.
        dlgFragment.title = Title;
        dlgFragment.message = Message;

        //show the dialog fragment
        dlgFragment.show(fragmentManager, FragmentDialogTag);
    }

    public static void ShowYesNoDialog(String Title, String Message, String FragmentDialogTag, FragmentManager fragmentManager)
    {
        //Construct fragment - for dialog box object and set arguments
        CYesNoDialogFragment dlgYesNoFragment = new CYesNoDialogFragment();
        dlgYesNoFragment.message = Message;
        dlgYesNoFragment.title = Title;

        //show the dialog fragment
        dlgYesNoFragment.show(fragmentManager, FragmentDialogTag);
    }

    public static void ShowConfirmationDialog(String Title,
                                       String Message,
                                       String FragmentDialogTag,
                                       FragmentManager fragmentManager,
                                       String PositiveButtonText,
                                       String NegativeButtonText)
    {
        //Construct fragment - for dialog box object and set arguments
        CYesNoDialogFragment dlgYesNoFragment = new CYesNoDialogFragment();

        dlgYesNoFragment.message = Message;
        dlgYesNoFragment.title = Title;
        dlgYesNoFragment.positiveButtonText = PositiveButtonText;
        dlgYesNoFragment.negativeButtonText = NegativeButtonText;

        //show the dialog fragment
        dlgYesNoFragment.show(fragmentManager, FragmentDialogTag);
    }


    public static void ShowToast(Context context,
                          String toastMsg,
                          int duration,
                          int gravity)
    {
        Toast toast = Toast.makeText(context, toastMsg, duration);
        toast.setGravity(gravity, 0, 0);

        toast.show();

    }

    /**
     * Passing back the Toast returned by an earlier call updates its text and shows it again
     * instead of stacking a new one; duration and gravity are applied only when the toast is
     * created here, so a reused toast keeps its first values.
     */
    public static Toast ShowToast(Toast toast,
                          Context context,
                          String toastMsg,
                          int duration,
                          int gravity)
    {

        if(toast == null) {
            toast = Toast.makeText(context, toastMsg, duration);

            toast.setGravity(gravity, 0, 0);
        }
        else {
            toast.setText(toastMsg);
        }

        toast.show();

        return toast;

    }




    /**
     * Measures one row by asking the adapter for a fresh view at the list's current width, exact,
     * with unbounded height, then adds one divider; returns 0 when there is no adapter or the
     * index is outside 0..count-1.
     */
    public static int GetListViewItemHeight(ListView list, int itemIndex)
    {

        ListAdapter adapter = list.getAdapter();
        if(adapter == null) {
            return 0;
        }

        int itemHeight = 0;
        if(itemIndex >= 0 && itemIndex < adapter.getCount()) {
            View item = adapter.getView(itemIndex, null, list);
            item.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            itemHeight = item.getMeasuredHeight() + list.getDividerHeight();
        }

        return itemHeight;
    }

    /**
     * Adds heightToAdd, negative to shrink, to the current layout height. A result of zero or less
     * falls back to 150, so 300 + (-400) = -100 becomes 150; requestLayout makes the new height
     * take effect.
     */
    public static void ChangeListViewHeight(ListView listView, int heightToAdd)
    {
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        //Expand the list view by the amount
        int newHeight = params.height + heightToAdd;
        final int minimumHeight = 150; //for some minimum height

        params.height = newHeight > 0 ? newHeight : minimumHeight; //if in some case newHeight becomes negative, then we keep new height as minimumHeight

        listView.setLayoutParams(params);

        listView.requestLayout();
    }



    //Sets the list view height to the measured height of all its items plus the dividers
    public static void setListViewHeightBasedOnChildren(ListView listView, int colWidthDp, int minimumHeight)
    {

        ListAdapter adapter = listView.getAdapter();

        int totalHeight = 0;
        // Each row is built afresh from the adapter and measured at colWidthDp exactly with
        // unbounded height, so the sum is the natural height of all rows whatever is on screen.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);

            listItem.measure(View.MeasureSpec.makeMeasureSpec(colWidthDp, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows that measure 0 in total get 150 before dividers are added.
        if(totalHeight == 0)
            totalHeight = 150;

        //the height so far doesn't consider the height of the separators
        //now compute the heights of the separators
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)); //this excludes the divider for the last item

        // The height set above counts one divider fewer than rows: three rows of 100 with a
        // divider of 2 give 300 + 2 * 2 = 304.
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * Builds a 20-character DecimalFormat pattern of optional '#' digits, then a required '0'
     * units digit and, when decimals are asked for, a '.' followed by that many '0's, so trailing
     * zeros are kept. For 2, indexes 19 and 18 become '0', nPos moves to 17 for the '.', and index
     * 16 takes the '0', giving 16 '#' then "0.00". For 0 it is 19 '#' then "0".
     */
    public static String GetFormatString(int nDigitsAfterDecimal)
    {
        //Data can take any width; the format has 20 digit places
        char[] strFormat = "####################".toCharArray(); //a string with 20 '#' characters
        int nPos = 19; //nPos is at the last digit as written; which has the index 19; start from there

        int i;
        for(i = 0; i < nDigitsAfterDecimal; i++) {

            strFormat[nPos - i] = '0';
        }

        if (nDigitsAfterDecimal != 0) {
            //next position is of decimal point, and insert it
            nPos -= i;
            // The point and its leading '0' are written only when a slot is left in front of the
            // fraction digits, which holds for up to 18 decimals.
            if(nPos >= 1) {
                strFormat[nPos] = '.';
                strFormat[nPos - 1] = '0';
            }
        }
        else {
            strFormat[19] = '0';
        }

        return (new String(strFormat));
    }

    /**
     * Rounds by formatting with the GetFormatString pattern under HALF_DOWN and parsing the text
     * back, so a tie goes toward zero: 1.25 to one decimal formats as "1.2" and returns 1.2.
     * Values above 1e17 come back unchanged, and a negative digit count is treated as 0.
     */
    public static double RoundToDecimals(double dVal, int nDigitsAfterDecimal)
    {
        if(dVal > 100000000000000000.0)
            return dVal;

        if(nDigitsAfterDecimal < 0)
            nDigitsAfterDecimal = 0;

        // The text is parsed back with Double.valueOf, which expects '.' as the decimal separator,
        // so it is formatted with the root locale's symbols whatever the device locale.
        DecimalFormat decimalFormat = new DecimalFormat(GetFormatString(nDigitsAfterDecimal), DecimalFormatSymbols.getInstance(Locale.ROOT));
        decimalFormat.setRoundingMode(RoundingMode.HALF_DOWN);

        return Double.valueOf(decimalFormat.format(dVal));
    }

    /**
     * Same pattern and HALF_DOWN rounding as RoundToDecimals but with the default locale's
     * symbols, returning the text; values above 1e17 go through Double.toString instead.
     */
    public static String GetFormattedNumberString(double dVal, int nDigitsAfterDecimal)
    {

        if(dVal > 100000000000000000.0)
            return Double.toString(dVal);

        if(nDigitsAfterDecimal < 0)
            nDigitsAfterDecimal = 0;

        DecimalFormat decimalFormat = new DecimalFormat(GetFormatString(nDigitsAfterDecimal));
        decimalFormat.setRoundingMode(RoundingMode.HALF_DOWN);

        String strRetval = decimalFormat.format(dVal);
        // zeroValue is the text a small negative number rounds to; with two decimals, -0.001
        // formats as "-0.00", matches, and is returned as "0.00".
        String zeroValue = "-0";
        if(nDigitsAfterDecimal > 0) {
            zeroValue = "-0.";
            for (int i = 0; i < nDigitsAfterDecimal; ++i) {
                zeroValue += "0";
            }
        }

        //drop the sign of a negative zero
        if(strRetval.equalsIgnoreCase(zeroValue))
            strRetval = strRetval.substring(1);

        return strRetval;
    }

    /**
     * Removes only trailing ' ' characters, not tabs or other whitespace: "ab  " gives "ab" and an
     * all-space string gives "".
     */
    public static String trimRight(String str)
    {
        int i = str.length();
        char[] st = str.toCharArray();

        while ((i > 0) && (st[i - 1] == ' ')) {
            i--;
        }

        return str.substring(0, i);

    }


    /**
     * Trimming first means trailing spaces don't use up the length: ("abcdef  ", 4) gives "abcd"
     * and ("ab  ", 4) gives "ab".
     */
    public static String TrimRightAndTruncate(String str, int maxLength)
    {
        String trimmedStr = str;
        trimmedStr = trimRight(trimmedStr);

        if(trimmedStr.length() > maxLength)
        {
            trimmedStr = trimmedStr.substring(0, maxLength);
        }

        return trimmedStr;
    }

    /**
     * Only builds the path under the app's external files directory; unlike getExternalStorageDir
     * it does not create the folder.
     */
    public static String getExternalStorageDirPath(Context context, String folderName) {

        File sdcard = new File(context.getExternalFilesDir(null), folderName);

        return sdcard.getAbsolutePath();
    }

    /**
     * Creates the folder and any missing parents when absent. A failed mkdirs is only logged and
     * the File is still returned, so callers cannot rely on it existing.
     */
    public static File getExternalStorageDir(Context context, String folderName){
        File sdcard = new File(context.getExternalFilesDir(null), folderName);

        if(!sdcard.exists()) {
            if(!sdcard.mkdirs())
            {
                CLogger.LogError("MVWRemoteCustConnect", "getExternalStorageDir", "Directory not created\r\n");
            }
        }

        return sdcard;

    }


    /**
     * Uses the application context from CClientApp; false when there is no context, no active
     * network, or the active one is not connected.
     */
    public static boolean IsNetworkConnected() {

        Context context = CClientApp.GetInstance().getApplicationContext();
        if(context == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // connected to any network
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * The keyboard is requested only when the view exists and takes focus; otherwise nothing
     * happens.
     */
    public static void showSoftKeyboard(View view, Activity activity){
        if(view != null)
            if(view.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
    }

    /**
     * Also takes focus first; the view's window token selects the window whose keyboard is closed.
     */
    public static void hideSoftKeyboard(View view, Activity activity){
        if(view != null)
            if(view.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
    }

    /**
     * Line breaks are dropped while joining, so "a\nb" becomes "ab". The platform default charset
     * is used, and the stream is closed whether or not the read succeeds.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException
    {
        try (BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream))) {
            String line, result = "";
            while((line = bufferedReader.readLine()) != null)
                result += line;

            return result;
        }

    }

    /**
     * Writes m_jsonRequest as UTF-16LE followed by a 16-bit zero and marks the context as a raw
     * request. For "{}" the size is (2 + 1) * 2 = 6 bytes: four hold the two characters and the
     * last two stay zero from allocate, forming the terminator.
     */
    public static void ChangeRequestToRAWRequest(CCommContext commContext)
    {

        String szJSONRequest = commContext.m_jsonRequest.toString();

        int nRequestDataSize = (szJSONRequest.length() + 1) * 2; //16 bit (UTF-16 LE) // +1 for null termination
        ByteBuffer reqDataBuffer = ByteBuffer.allocate(nRequestDataSize);
        ByteOrder order = reqDataBuffer.order();
        // The char view made next takes the buffer's byte order at creation, so it must be
        // little-endian first; restoring the old order afterwards leaves the written chars as they
        // are.
        reqDataBuffer.order(ByteOrder.LITTLE_ENDIAN);

        CharBuffer charBuffer = reqDataBuffer.asCharBuffer();
        charBuffer.put(szJSONRequest);
        reqDataBuffer.order(order);

        commContext.m_rawRequest = reqDataBuffer.array(); //set the data into it
        commContext.m_rawRequestSize = nRequestDataSize; //set the size

        commContext.m_nRequestType = AppConstants.TYPE_RAW; // raw request


    }

    /**
     * Reverses ChangeRequestToRAWRequest: it drops the two-byte terminator, decodes the rest as
     * UTF-16LE and parses it as a JSON object. Any failure, such as null or undecodable bytes or
     * text that is not a JSON object, is only logged, and m_jsonResponse and m_nResponseType stay
     * as they were.
     */
    public static void ChangeResponseToJSONResponse(CCommContext commContext)
    {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(commContext.m_rawResponse);
            // A buffer shorter than two bytes is decoded whole, so an empty array reaches
            // JSONObject as empty text and fails there.
            if (buffer.limit() >= 2) {
                buffer.limit(buffer.limit() - 2); //exclude the last two bytes
            }
            Charset cs = Charset.forName("UTF-16LE");
            CharsetDecoder cd = cs.newDecoder();
            CharBuffer jsonBuff = cd.decode(buffer);

            commContext.m_jsonResponse = new JSONObject(jsonBuff.toString());
            commContext.m_nResponseType = AppConstants.TYPE_JSON; // json response
        }
        catch(Exception e)
        {
            CLogger.LogError("MVWRemoteCustConnect",
                    "ChangeResponseToJSONResponse",
                    "Exception occurred %s\r\n",
                    e.getMessage());
        }

    }

    /**
     * The bundle's "response_data" entry changes type from byte[] to String. If decoding failed,
     * the entry keeps its raw bytes.
     */
    public static void ChangeResponseToJSONResponse(Bundle resultDataBundle)
    {
        // A throwaway context carries the bytes through the CCommContext overload; only its
        // decoded JSON is copied back.
        CCommContext commContext = new CCommContext();
        commContext.m_nResponseType = AppConstants.TYPE_RAW;
        commContext.m_rawResponse = resultDataBundle.getByteArray("response_data");
        CCommonFuncs.ChangeResponseToJSONResponse(commContext);
        //Replace the raw response bytes in the bundle with the decoded JSON string
        if (commContext.m_jsonResponse != null) resultDataBundle.putString("response_data", commContext.m_jsonResponse.toString());
    }

    /**
     * Deletion is one level deep: each entry of imageBannersFiles under the internal files
     * directory is passed to File.delete, then the folder itself, which File.delete removes only
     * when empty. No delete result is checked.
     */
    public static void DeleteImageBannersFiles(Context context)
    {
        final String dirName = "imageBannersFiles";

        File directory = new File(context.getFilesDir(), dirName);
        if(directory.exists()) {
            File [] files = directory.listFiles();
            for(File file : files){
                file.delete();
            }

            directory.delete();
        }
    }


}
