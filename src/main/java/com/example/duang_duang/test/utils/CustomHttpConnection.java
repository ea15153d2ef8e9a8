/*
 * Runs one request on its own thread once started. The method string picks GET or POST, and the
 * response is passed to a CustomHandle built in the constructor.
 */
package com.example.duang_duang.test.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;

import org.json.JSONObject;

/**
 * 后台线程发送请求，应答交给 CustomHandle 回到界面线程
 */
public class CustomHttpConnection extends Thread {
    public String url;
    public String method;
    public JSONObject params;
    public CustomHandle handle;

    public CustomHttpConnection(String url, String method, JSONObject params, String tag, CustomCallBack callBack, Fragment fragment) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.handle = new CustomHandle(this, tag, callBack, fragment);
    }

    @Override
    public void run() {
        String result;
        // The match is exact and case-sensitive, so any other method string, "get" included, sends
        // a POST with params as its JSON body.
        if ("GET".equals(method)) {
            result = CustomHttpClient.get(url);
        } else {
            result = CustomHttpClient.post(url, params.toString());
        }
        // obtainMessage takes a pooled Message already targeted at this handle.
        Message msg = handle.obtainMessage();
        Bundle b = new Bundle();
        b.putByteArray("result", result.getBytes());
        msg.setData(b);
        handle.sendMessage(msg);
    }
}
