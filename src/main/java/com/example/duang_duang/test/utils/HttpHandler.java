package com.example.duang_duang.test.utils;

/**
 * 请求线程，应答以 receiverTag 为广播动作
 */
public class HttpHandler extends Thread {
    private final String receiverTag;

    public HttpHandler(String receiverTag) {
        this.receiverTag = receiverTag;
    }

    public String getReceiverTag() {
        return receiverTag;
    }

    /**
     * interrupt only sets a flag, so the thread stops only if its work checks that flag or blocks
     * in an interruptible call.
     */
    public void stopThread() {
        interrupt();
    }
}
