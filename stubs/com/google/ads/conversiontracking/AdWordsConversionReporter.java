/*
 * Stand-in for Google's AdWords conversion-tracking reporter (not the real library): it keeps and
 * prints each conversion it is asked to report; nothing is sent anywhere.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {
    /** every report so far, as "conversionId/label value repeatable" */
    public static final List<String> reports = new ArrayList<String>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
        String line = conversionId + "/" + label + " " + value + " " + repeatable;
        synchronized (reports) {
            reports.add(line);
        }
        System.out.println("AdWords conversion " + line);
    }
}
