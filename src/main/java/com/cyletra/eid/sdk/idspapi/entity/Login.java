/*
 * Passes the PIN and a PinResult holder to the inherited static api's login and returns its long
 * result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

/**
 *用户登录
 */
public class Login extends ApiHolder {

	public static long execute(String pin, UaiInfo.PinResult result) {
		return api.login(pin, result);
	}

}
