/*
 * Offers a static entry point for importing a session key, and hands the work to the api object
 * inherited from ApiHolder.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.data.eiduai.KEY_HANDLE_STRUCT;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

public class ImportSessionKey extends ApiHolder {
	public static long execute(Constants.TEID_SYMMERTIC_ALG alg, byte[] keyValue, byte[] containerName, Constants.TEID_KEY_TYPE type,
							   Constants.TEID_END_ORDER order, KEY_HANDLE_STRUCT struct) {
		// All six arguments and the long result pass through unchanged, with no checks here.
		return api.importSessionKey(alg, keyValue, containerName, type, order, struct);
	}

}
