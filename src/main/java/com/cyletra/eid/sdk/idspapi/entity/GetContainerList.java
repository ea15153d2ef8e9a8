/*
 * Passes a two-dimensional byte array to the static api's getContainerList and returns its long
 * result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

/**
 * 获取密钥容器list
 */
public class GetContainerList extends ApiHolder {

	public static long execute(byte[][] container) {
		return api.getContainerList(container);
	}

}
