/*
 * Calls the inherited static api's logout and returns its long result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

public class Logout extends ApiHolder {

	public static long execute() {
		return api.logout();
	}

}
