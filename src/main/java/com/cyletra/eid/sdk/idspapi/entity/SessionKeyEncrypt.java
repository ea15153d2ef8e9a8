/*
 * Forwards a key handle, a TEID_SYMMERTIC_MODE, the IV, the plaintext and a Byte list for output
 * to the inherited static api's sessionKeyEncrypt, returning its long result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.data.eiduai.KEY_HANDLE_STRUCT;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

import java.util.ArrayList;

public class SessionKeyEncrypt extends ApiHolder {

	public static long execute(KEY_HANDLE_STRUCT keyHandle, Constants.TEID_SYMMERTIC_MODE encMode, byte[] iv, byte[] dataBuf,
							   ArrayList<Byte> encDataBuf) {
		return api.sessionKeyEncrypt(keyHandle, encMode, iv, dataBuf, encDataBuf);
	}
}
