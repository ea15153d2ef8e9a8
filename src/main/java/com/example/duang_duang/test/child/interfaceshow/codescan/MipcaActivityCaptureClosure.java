/*
 * Handles scan outcome messages: closes the activity's progress dialog, then passes decoded text
 * and the scanned bitmap to the activity, or shows the failure text as a long toast.
 */
package com.example.duang_duang.test.child.interfaceshow.codescan;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class MipcaActivityCaptureClosure extends Handler {
    private final MipcaActivityCapture activity;

    public MipcaActivityCaptureClosure(MipcaActivityCapture activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs before the switch, so a message with any other what code still closes the dialog.
        MipcaActivityCapture.getProgress(this.activity).dismiss();
        // 300: scan succeeded, 303: scan failed
        switch(msg.what) {
            case 300:
                MipcaActivityCapture.handleResult(this.activity, (String)msg.obj, MipcaActivityCapture.getScanBitmap(this.activity));
                break;
            case 303:
                Toast.makeText(this.activity, (String)msg.obj, Toast.LENGTH_LONG).show();
        }
    }
}
