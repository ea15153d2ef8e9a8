/*
 * Passes a byte array, delivered in a Message's data Bundle under the key "result", to a
 * CustomCallBack along with the method tag and Fragment saved at construction. The constructor
 * stores these values, and handleMessage reads them when a message arrives on this Handler's
 * Looper thread. When the static $change is non-null, the constructor and handleMessage both
 * forward to its access$dispatch instead of running their own bodies.
 */
package com.example.duang_duang.test.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.tools.fd.runtime.IncrementalChange;

public class CustomHandle extends Handler {
    public static transient volatile IncrementalChange $change;

    public Thread thread;
    public CustomCallBack callBack;
    public String methodTag;
    public Fragment fragment;

    public CustomHandle(Thread thread, String TAG, CustomCallBack callBack, Fragment fragment) {
        if ($change != null) {
            // the first slot holds the argument array itself
            Object[] objectArr = new Object[5];
            objectArr[0] = objectArr;
            objectArr[1] = thread;
            objectArr[2] = TAG;
            objectArr[3] = callBack;
            objectArr[4] = fragment;
            $change.access$dispatch("init$args.([Ljava/lang/Object;Ljava/lang/Thread;Ljava/lang/String;Lcom/example/duang_duang/test/utils/CustomCallBack;Landroid/app/Fragment;)Ljava/lang/Object;", objectArr);
            // The dispatch may replace array entries, so slots 1 to 4 are read back into the
            // parameters before they are used.
            thread = (Thread) objectArr[1];
            TAG = (String) objectArr[2];
            callBack = (CustomCallBack) objectArr[3];
            fragment = (Fragment) objectArr[4];
        }
        if ($change != null) {
            $change.access$dispatch("init$body.(Lcom/example/duang_duang/test/utils/CustomHandle;Ljava/lang/Thread;Ljava/lang/String;Lcom/example/duang_duang/test/utils/CustomCallBack;Landroid/app/Fragment;)V", this, thread, TAG, callBack, fragment);
            return;
        }
        this.thread = thread;
        this.callBack = callBack;
        this.methodTag = TAG;
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if ($change != null) {
            $change.access$dispatch("handleMessage.(Landroid/os/Message;)V", this, msg);
            return;
        }
        Bundle b = msg.getData();
        // Bundle.getByteArray returns null when "result" is absent, and that null is passed to the
        // callback unchanged.
        byte[] result = b.getByteArray("result");
        // Exceptions from the callback are printed and swallowed, so they do not leave the message
        // loop.
        try {
            this.callBack.callBack(methodTag, result, fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
