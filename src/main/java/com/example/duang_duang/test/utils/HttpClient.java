/*
 * Wraps a base Context so that Context calls are delegated to it, and carries an HttpHandler that
 * stays null until assigned.
 */
package com.example.duang_duang.test.utils;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 持有请求线程的上下文，应答由 HttpClientClosure 接收
 */
public class HttpClient extends ContextWrapper {
    public HttpHandler httpHandler;

    public HttpClient(Context base) {
        super(base);
    }
}
