/*
 * Forwards a TEID_HASH_ALG choice, the input bytes and a ByteResult holder to the inherited static
 * api's hash, returning its long result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

public class Hash extends ApiHolder {

	public static long execute(Constants.TEID_HASH_ALG type, byte[] dataBuf, ByteResult hashVal) {
		return api.hash(type, dataBuf, hashVal);
	}

}
