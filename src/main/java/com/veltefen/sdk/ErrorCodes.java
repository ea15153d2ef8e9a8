package com.veltefen.sdk;

/**
 * NFC数字证书操作的异常代码<br>
 * @version 2.0.0
 */
public final class ErrorCodes {
	/**
	 * 系统错误
	 */
	public static final int ERR_UNKNOW          = 900;
	
	/**
	 * 非NFC的eID数字证书
	 */
	public static final int ERR_CARD_NOT_EID      = 100;
	/**
	 * 非NFC的eID数字证书，且非金融IC卡
	 */
	public static final int ERR_CARD_NOT_NUB      = 101;
	
	/**
	 * 未激活
	 */
	public static final int ERR_CARD_UNACTIVATED  = 200;
	/**
	 * 算法不支持
	 */
	public static final int ERR_ALG_UNSUPPORTED   = 300;
	/**
	 * 数据长度不对
	 */
	public static final int ERR_DATA_LENGTH       = 301;
	/**
	 * 数据内容未填充
	 */
	public static final int ERR_DATA_CONTENT      = 302;

	/**
	 * PIN码不对
	 */
	public static final int ERR_PIN               = 400;
	
	/**
	 * 卡片命令调用异常
	 */
	public static final int ERR_CARD_CALL = 500;

}
