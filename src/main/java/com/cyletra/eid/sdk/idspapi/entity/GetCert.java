/*
 * Forwards a key ID, key type (signing or key exchange) and ByteResult holder to the static api's
 * getCert, returning its long result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

public class GetCert extends ApiHolder {

	public static long execute(byte[] keyID, Constants.TEID_KEY_TYPE keyType, ByteResult byteResult) {
		return api.getCert(keyID, keyType, byteResult);
	}
}
