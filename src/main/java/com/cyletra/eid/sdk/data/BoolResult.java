package com.cyletra.eid.sdk.data;

/**
 *接口返回值处理
 */
public class BoolResult {
    /**
     * 接口返回值布尔数据
     */
    public boolean data;
}
