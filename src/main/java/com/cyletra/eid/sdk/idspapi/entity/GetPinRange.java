/*
 * Passes a PinMinMaxLen holder to the inherited static api's getPinRange and returns its long
 * result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

/**
 * 获取Pin长度范围
 */
public class GetPinRange extends ApiHolder {

	public static long execute(UaiInfo.PinMinMaxLen range) {
		return api.getPinRange(range);
	}

}
