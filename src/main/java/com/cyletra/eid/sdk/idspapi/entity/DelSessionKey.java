/*
 * Hands the key handle to the inherited static api's delSessionKey and returns its long result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.KEY_HANDLE_STRUCT;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

public class DelSessionKey extends ApiHolder {

	public static long execute(KEY_HANDLE_STRUCT struct) {
		return api.delSessionKey(struct);
	}
}
