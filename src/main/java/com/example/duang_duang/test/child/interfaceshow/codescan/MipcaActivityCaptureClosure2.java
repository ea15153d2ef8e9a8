/*
 * Decodes the image at the activity's photo path and posts the outcome as a message to the
 * activity's handler, which shows the result or a toast.
 */
package com.example.duang_duang.test.child.interfaceshow.codescan;

import android.os.Message;

import com.google.zxing.Result;

public class MipcaActivityCaptureClosure2 implements Runnable {
    private final MipcaActivityCapture activity;

    public MipcaActivityCaptureClosure2(MipcaActivityCapture activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Result result = this.activity.scanningImage(MipcaActivityCapture.getPhotoPath(this.activity));
        if(result != null) {
            // Code 300 carries the decoded text for the handler to pass on.
            Message message = MipcaActivityCapture.getHandler(this.activity).obtainMessage();
            message.what = 300;
            message.obj = result.getText();
            MipcaActivityCapture.getHandler(this.activity).sendMessage(message);
        } else {
            // A null result becomes code 303 with fixed text shown as a toast.
            Message message = MipcaActivityCapture.getHandler(this.activity).obtainMessage();
            message.what = 303;
            message.obj = "Scan failed!";
            MipcaActivityCapture.getHandler(this.activity).sendMessage(message);
        }
    }
}
