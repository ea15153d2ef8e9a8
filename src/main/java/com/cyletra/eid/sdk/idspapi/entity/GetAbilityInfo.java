/*
 * Passes an ABILITY_INFO holder to the inherited static api's getAbilityInfo and returns its long
 * result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

/**
 * 获取芯片能力信息
 */
public class GetAbilityInfo extends ApiHolder {

	public static long execute(UaiInfo.ABILITY_INFO data) {
		return api.getAbilityInfo(data);
	}

}
