package com.cyletra.eid.sdk.data;

/**
 *接口返回值处理
 */
public class ByteResult {
    /**
     * 接口返回值字节数组
     */
    public byte[] arrData;
}
