/*
 * Forwards a key handle, a TEID_SYMMERTIC_MODE, the IV, the ciphertext and a Byte list for output
 * to the inherited static api's sessionKeyDecrypt, returning its long result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.data.eiduai.KEY_HANDLE_STRUCT;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

import java.util.ArrayList;

public class SessionKeyDecrypt extends ApiHolder {

	public static long execute(KEY_HANDLE_STRUCT struct, Constants.TEID_SYMMERTIC_MODE mode, byte[] iv, byte[] encryptData,
							   ArrayList<Byte> decryptData) {
		return api.sessionKeyDecrypt(struct, mode, iv, encryptData, decryptData);
	}

}
