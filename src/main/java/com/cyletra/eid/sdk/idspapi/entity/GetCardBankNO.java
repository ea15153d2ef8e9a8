/*
 * Passes a StringResult holder to the inherited static api's getCardBankNo and returns its long
 * result.
 */
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.cyletra.eid.sdk.idspapi.impl.ApiHolder;

/**
 * 获取银行卡号
 */
public class GetCardBankNO extends ApiHolder {

	public static long execute(UaiInfo.StringResult card) {
		return api.getCardBankNo(card);
	}

}
