/*
 * Static helpers for Activities: one shared modal message dialog, a check on a six-character birth
 * string, and a launcher for the system Settings screen. The dialog reference lives in a single
 * static field, so showing a new dialog first dismisses the current one, and hideLoadingDlg
 * dismisses and clears it. Because these calls drive Dialog methods, they belong on the UI thread.
 * When $change is set, each method forwards to access$dispatch instead.
 */
package com.example.duang_duang.test.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.android.tools.fd.runtime.IncrementalChange;

public class CustomUtil {
    public static transient volatile IncrementalChange $change;

    private static final String TAG = "CustomUtil";
    /**
     * Reference to the dialog currently shown, or null when none is showing.
     */
    private static Dialog loadingDlg = null;

    public static void showLoadingDlg(Activity curAT, int resId) {
        if ($change != null) {
            $change.access$dispatch("showLoadingDlg.(Landroid/app/Activity;I)V", curAT, new Integer(resId));
            return;
        }
        // Resolves the string resource through the application context's Resources, then delegates
        // to the String overload.
        Context appContext = curAT.getApplicationContext();
        Resources res = appContext.getResources();
        showLoadingDlg(curAT, res.getString(resId));
    }

    public static void showLoadingDlg(Activity curAT, String hintMsg) {
        if ($change != null) {
            $change.access$dispatch("showLoadingDlg.(Landroid/app/Activity;Ljava/lang/String;)V", curAT, hintMsg);
            return;
        }
        // Dismisses any earlier dialog first, so at most one is on screen and none is left
        // untracked.
        if(null != loadingDlg) {
            loadingDlg.dismiss();
            loadingDlg = null;
        }
        AlertDialog.Builder ad =  new AlertDialog.Builder(curAT);
        ad.setMessage(hintMsg);
        loadingDlg = ad.create();
        // With both flags off, neither the back key nor an outside touch closes it; only
        // hideLoadingDlg or another showLoadingDlg call does.
        loadingDlg.setCancelable(false);
        loadingDlg.setCanceledOnTouchOutside(false);
        loadingDlg.show();
    }

    public static void hideLoadingDlg() {
        if ($change != null) {
            $change.access$dispatch("hideLoadingDlg.()V", new Object[0]);
        } else if (loadingDlg != null) {
            loadingDlg.dismiss();
            loadingDlg = null;
        }
    }

    public static boolean correctBirth(String birth) {
        if ($change != null) {
            return ((Boolean) $change.access$dispatch("correctBirth.(Ljava/lang/String;)Z", birth)).booleanValue();
        }
        // The length check comes first so the substrings cannot go out of range. Only the last
        // four characters must be digits, and the first two are never checked. A null birth
        // throws.
        if (birth.length() != 6 || !birth.substring(2, 6).matches("[0-9]{4}")) {
            return false;
        }
        String month = birth.substring(2, 4);
        String day = birth.substring(4, 6);
        int mm = Integer.valueOf(month);
        int dd = Integer.valueOf(day);
        // The month must be 1 to 12 and the day 1 to 31 for every month. So "010231" (month 02,
        // day 31) passes, while "001301" fails on month 13.
        if (mm <= 0 || mm > 12 || dd <= 0 || dd > 31) {
            return false;
        } else {
            return true;
        }
    }

    public static void openSettings(Context context) {
        if ($change != null) {
            $change.access$dispatch("openSettings.(Landroid/content/Context;)V", context);
            return;
        }
        Intent i = new Intent();
        // Targets the Settings package's main Settings activity explicitly, with the VIEW action.
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings");
        i.setComponent(cn);
        i.setAction("android.intent.action.VIEW");
        context.startActivity(i);
    }
}
