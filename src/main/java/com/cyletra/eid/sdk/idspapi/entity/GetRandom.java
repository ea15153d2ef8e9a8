/*
 * Forwards a length and a byte array to the static api's getRandom.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

public class GetRandom extends ApiHolder {

	public static long execute(int len, byte[] rndVal) {
		return api.getRandom(len, rndVal);
	}

}
