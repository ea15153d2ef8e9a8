/*
 * Passes the key handle and a Byte list for output to the static api's exportSessionKey, returning
 * its long result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.KEY_HANDLE_STRUCT;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

import java.util.ArrayList;

public class ExportSessionKey extends ApiHolder {

	public static long execute(KEY_HANDLE_STRUCT struct, ArrayList<Byte> data) {
		return api.exportSessionKey(struct, data);
	}

}
