/*
 * Forwards a container ID and a TEID_CONTAINER_INFO record to the inherited static api's
 * getContainerInfo, returning its long result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

public class GetContainerInfo extends ApiHolder {

	public static long execute(byte[] containerID, Constants.TEID_CONTAINER_INFO container_info) {
		return api.getContainerInfo(containerID, container_info);
	}

}
