/*
 * Static wrapper that forwards a public-key calculation to the api object inherited from
 * ApiHolder.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

public class PublicKeyCalc extends ApiHolder {

	public static long execute(byte[] keyID, boolean rsaPadding, Constants.TEID_KEY_TYPE keyType, byte[] challenge,
							   byte[] challengeRsp) {
		// The five arguments and the long result pass through as given.
		return api.publicKeyCalc(keyID, rsaPadding, keyType, challenge, challengeRsp);
	}

}
