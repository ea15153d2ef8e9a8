/*
 * Callback receiving a method tag, raw result bytes and a fragment.
 */
package com.example.duang_duang.test.utils;

import android.app.Fragment;

public interface CustomCallBack  {

    abstract void callBack( String methodTag,  byte[] result, Fragment fragment);
}
