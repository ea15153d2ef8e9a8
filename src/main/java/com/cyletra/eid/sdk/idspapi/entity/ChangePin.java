/*
 * Passes the old PIN, new PIN and a PinResult holder to the inherited static api's changePin,
 * returning its long result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

/**
 * IDSPAPIWF_ChangePIN 修改PIN码
 */
public class ChangePin extends ApiHolder {

	public static long execute(String oldPiNCode, String newPiNCode, UaiInfo.PinResult failed) {
		return api.changePin(oldPiNCode, newPiNCode, failed);
	}

}
