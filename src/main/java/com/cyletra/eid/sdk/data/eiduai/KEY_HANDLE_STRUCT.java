/*
 * Holds a symmetric key's index and algorithm, which start as 0 and null.
 */
package com.cyletra.eid.sdk.data.eiduai;

//对称密钥句柄
public class KEY_HANDLE_STRUCT {
	public KEY_HANDLE_STRUCT() {
		ulKeyIndex = 0;
		ulKeyAlg = null;
	}

	public long ulKeyIndex;// 索引值，为函数内部使用
	public Constants.TEID_SYMMERTIC_ALG ulKeyAlg;// 密钥算法类型，为函数内部使用
}
