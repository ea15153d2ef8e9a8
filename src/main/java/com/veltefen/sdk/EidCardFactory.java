package com.veltefen.sdk;

import android.nfc.tech.IsoDep;

import com.veltefen.sdk.impl.EidCardImplForNfc;

/**
 * @brief NFC数字证书的构造工厂。<br>
 * @version 2.0.0
 */
public class EidCardFactory {
	/**
	 * @brief 获取eID数字证书对象。
	 * @param isoDep NFC连接对象
	 * @return EidCard实例对象。
	 * @exception EidCardException 当构建失败时，抛出构建异常。
	 */
	public static EidCard getEidCardInstanceForNfc(IsoDep isoDep) throws EidCardException {
		return EidCardImplForNfc.newInstance(isoDep);
	}
}
