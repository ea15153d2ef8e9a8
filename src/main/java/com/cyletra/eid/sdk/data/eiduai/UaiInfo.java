/*
 * Groups small holder classes with public mutable fields, passed into the entity wrappers' execute
 * calls: PinResult goes to Login and ChangePin, PinMinMaxLen to GetPinRange, StringResult to
 * GetCardBankNO, and ABILITY_INFO to GetAbilityInfo.
 */
package com.cyletra.eid.sdk.data.eiduai;

import java.util.ArrayList;
import java.util.Arrays;

public class UaiInfo {
	public static class FileInfo {
		public int ulFileID = 0;
		public int ulFileLen = 0;

	}

	/**
	 * ulDataLen is a separate field, and nothing here keeps it equal to arrList.size().
	 */
	public static class UserDataInfo {
		public ArrayList<Byte> arrList = new ArrayList<>();
		public int ulDataLen = 0;
	}

	public static class CardInfo {
		public int mCardName;
	}

	public static class PinRetryCount {
		public long ulCount = 0;
	}

	public static class PinResult {
		public boolean bIsLock;
		public int iRetryNum;
	}

	public static class PinMinMaxLen {
		public long ulMin = 0;
		public long ulMax = 0;
	}

	public static class StringResult {
		public String strData;
	}

	public static class IntResult {
		public int iResult;
	}

	public static class ABILITY_INFO {
		public final byte[] issuerOrg = new byte[2];    // 发卡机构代码
		public final byte[] idCarrier = new byte[8];  //厂商ID
		public short shDllVer;                           //Dll版本    保留
		public short shChipVer;                          //芯片版本 保留
		public short shCosVer;                           //Cos版本 保留
		public short shJavaVer;                          //Java版本 0 表示不加载
		public short shFileSystemVer;                    //文件结构版本 保留
		public int symmetricItems;   //对称密钥支持算法
		public int asymmetricItems;  // 保留
		public int hashItems;    // 保留
		public short shOfflineFlag;                      // 计算公钥模式 0 在线，  1 内部计算， 2 外部计算
		public final byte[] reserved = new byte[38];

		/**
		 * shJavaVer, shOfflineFlag and reserved are not reset here, but Java's defaults already
		 * leave them zero; the final arrays keep fixed references whose contents stay writable.
		 */
		public ABILITY_INFO() {

			Arrays.fill(issuerOrg, (byte) 0);
			Arrays.fill(idCarrier, (byte) 0);
			shDllVer = 0;
			shChipVer = 0;
			shCosVer = 0;
			shFileSystemVer = 0;
			symmetricItems = 0;
			asymmetricItems = 0;
			hashItems = 0;
		}
	}
}
