package com.veltefen.sdk;

/**
 * @brief EidLink的SDK的信息。
 * @version 2.0.0
 */
public class VelteFenSDK {
	/**
	 * @brief 获取SDK的版本号
	 */
	public static String getSDKVersion() {
		return "2.0.0";
	}
}
