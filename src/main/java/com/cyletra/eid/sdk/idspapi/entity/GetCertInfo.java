/*
 * Forwards a key ID, key type (signing or key exchange) and CertInfo holder to the static api's
 * getCertInfo, returning its long result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.CertInfo;
import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

public class GetCertInfo extends ApiHolder {

	public static long execute(byte[] keyID, Constants.TEID_KEY_TYPE keyType, CertInfo certInfo) {
		return api.getCertInfo(keyID, keyType, certInfo);
	}

}
