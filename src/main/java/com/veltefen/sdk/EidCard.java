package com.veltefen.sdk;

/**
 * @brief NFC类型数字证书的API的操作规范。
 * @version 2.0.0
 */
public interface EidCard {

	/**
	 * @brief 判断是否为NFC的eID数字证书。
	 * @return true 表示是NFC的eID数字证书。
	 */
	public boolean isEidCard() throws EidCardException;
	
	/**
	 * @brief 判断是否是金融IC卡
	 * @throws EidCardException
	 */
	public boolean isFinancialICCard() throws EidCardException;

	/**
	 * @brief 判断数字证书是否已激活认证。
	 * @return true 表示已被激活。
	 */
	public boolean isActivated() throws EidCardException;

	/**
	 * @brief 校验PIN是否有效。<br>
	 * @param pin 要验证的PIN。
	 * @exception EidCardException 当PIN无效时抛出异常，异常code为400；调用失败时，异常code为500
	 */
	public void verifyPIN(String pin) throws EidCardException;

	/**
	 * @brief 获取数字证书承载的卡的卡面号<br>
	 * 
	 * @return 卡面号
	 * @exception EidCardException
	 */
	public String getCarrierNumber() throws EidCardException;

	/**
	 * @brief 获取数字证书承载的卡的Base64编码的字符串形式的标识。
	 * @return Base64编码的字符串形式的标识。
	 * @exception EidCardException
	 */
	public String getCarrierId() throws EidCardException;

	/**
	 * @brief 获取数字证书的颁发者、序列号信息（JSON格式）。
	 * @throws EidCardException
	 */
	public String getEidCertId() throws EidCardException;

	/**
	 * 计算数据的杂凑值。
	 * 
	 * @param data
	 *            要运算的数据
	 * @param algorithm
	 *            杂凑算法ID
	 * @return 杂凑值
	 * @exception EidCardException
	 *                当算法不支持时抛出异常，错误码为300； 发生运行时检查时，错误码为500。
	 */
	public byte[] mac(byte[] data, int algorithm) throws EidCardException;

	/**
	 * @brief 对数据进行签名
	 *        <p>
	 *        对指定数据做签名。
	 *        </p>
	 * @param pin
	 *            用户PIN
	 * @param data
	 *            待签的数据
	 * @param algorithm
	 *            签名算法ID
	 * @return 签名值
	 * @exception EidCardException
	 *                当算法不支持时抛出异常，错误码为300；PIN校验失败时，错误码为400；发生运行时检查时，错误码为500。
	 */
	public byte[] sign(String pin, byte[] data, int algorithm)
			throws EidCardException;

}
