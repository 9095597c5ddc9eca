/*
 * Two static helpers: one reports whether the device has a network connection, the other reads a
 * text asset and parses it as a JSON object.
 */
package com.branetia.mehndi.design.app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class DBUtil {
    static String seqKey="nothingIsKey";

    /**
     * Checks network availability.
     */
    public static boolean isOnline(Context context) {
        // The result stays false unless an active network reports connected or connecting; any
        // exception during the lookup, such as a null manager, also leaves it false.
        boolean status = false;
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting())
                status = true;
        } catch (Exception e) {
        }
        return status;
    }

    public static JSONObject readFile(Context context, String filename) {
        try {
            InputStream fIn = context.getAssets().open(filename);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));

            StringBuilder data = new StringBuilder();
            String aDataRow = "";
            while ((aDataRow = myReader.readLine()) != null) {
                // Each line gets its newline back, so the parsed text keeps its line breaks.
                data.append(aDataRow + "\n");
            }
            myReader.close();
            return new JSONObject(data.toString());
        } catch (Exception e) {
            // A missing asset, a read error or invalid JSON prints the trace and yields null, so
            // callers must check the result for null.
            e.printStackTrace();
        }
        return null;
    }
}
