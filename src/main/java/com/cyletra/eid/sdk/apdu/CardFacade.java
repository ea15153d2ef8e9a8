/*
 * Wraps a card reader in a connector and a session and offers card operations as methods that
 * return a long status, where 0 means success: random numbers, PIN handling, symmetric keys and
 * ciphers, asymmetric calculations and certificate reading. open(CardReader) must run first. It
 * fills the two fields that every other method tests through checkReady, and release clears them
 * again. Most operations also pass through checkOnline, which asks the session whether the device
 * is present before forwarding the call. readCardNo, readFinancialCard and readCertInfo build
 * their answers here, by sending raw APDUs or by parsing the certificate themselves.
 */
package com.cyletra.eid.sdk.apdu;

import android.text.format.DateFormat;

import com.cyletra.eid.sdk.abstractReader.CardReader;
import com.cyletra.eid.sdk.data.BoolResult;
import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.CertInfo;
import com.cyletra.eid.sdk.data.ErrorCode;
import com.cyletra.eid.sdk.data.FinancialCardInfo;
import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.data.eiduai.KEY_HANDLE_STRUCT;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.cyletra.eid.sdk.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;

import java.security.cert.X509Certificate;

/**
 * Holds one connector and session pair at a time; calling open(CardReader) again replaces both
 * fields without closing the earlier session.
 */
public final class CardFacade {

	/**
	 *	连接管理类，负责创建会话<br>
	 *
	 */
	private CardConnector mCardConnector = null;

	/**
	 *	同步通信类，负责发送和接受APDU，该变量需在open(CardReader cardReader)方法中初始化
	 */
	private CardSession mCardSession = null;

	/**
	 *  Open函数，输入卡模块对象指针，返回成功或失败原因
	 *  1. 初始化CardConnector对象<br>
	 *  2. 调用CardConnector的connect()方法<br>
	 */
	public final long open(CardReader cr) {
		// The shared ByteUtils config is switched off first, even when the reader argument is then
		// rejected.
		ByteUtils.config.setEnabled(false);
		if(cr == null){
			return 3759276037L;
		}
		// If connect() returns null, the connector stays set but the session is null, so
		// checkReady keeps failing until a later open succeeds.
		mCardConnector = new CardConnector(cr);
		mCardSession = mCardConnector.connect();
		if(mCardSession == null){
			return 3759276035L;
		}
		return 0L;
	}

	/**
	 *  Release函数，关闭会话并释放连接<br>
	 *  1. 判断check合法性<br>
	 *  2. 调用mCardSession.close()方法<br>
	 */
	public final long release(int protocol){
		long ret = 0L;
		if((ret = checkReady()) != 0L){
			return ret;
		}
		// The session is closed before the fields are cleared; from then on every method returns
		// checkReady's error until open(CardReader) runs again.
		mCardSession.close();
		mCardSession = null;
		mCardConnector = null;
		return 0L;
	}

	/**
	 *  GetRandom函数，读取芯片随机数。
	 *  1. 判断check合法性<br>
	 *  2. 调用mCardSession.genRandom方法
	 *  3。将Byte列表值赋给byte数组
	 */
	public final long getRandom(int len, byte[] arrByData, int flag){
		long ret = 0L;
		if((ret = checkOnline()) != 0L){
			return ret;
		}
		if(arrByData == null){
			return 3759276037L;
		}
		// len must lie in 1..arrByData.length, so a zero or negative length is rejected, as is a
		// request larger than the buffer.
		if(len <= 0 || len > arrByData.length){
			return 3759276037L;
		}
		ArrayList<Byte> tempResult = new ArrayList<Byte>();
		// Whatever the session put into the list is copied even when genRandom failed, and that
		// status is returned unchanged; bytes past the list's size keep their old values.
		ret = mCardSession.genRandom(tempResult, len);
		int i = 0;
		while(i < tempResult.size()){
			arrByData[i] = tempResult.get(i);
			i++;
		}
		return ret;
	}

	/**
	 *  ReadCardNo函数，获取卡面号。
	 *  1. 判断check合法性<br>
	 *  2. 调用Session的sendApdu函数<br>
	 */
	public final long readCardNo(UaiInfo.StringResult result, int flag){
		//控制逻辑
		long ret = 0L;
		if((ret = checkReady()) != 0L){
			return ret;
		}
		if(result == null){
			return 3759276037L;
		}
		//初始化命令和返回数据
		String strPublicApp = "00A4040008A000000333010101";  //选择公共应用目录
		byte[] arrBytPublicApp = ByteUtils.hexToBytes(strPublicApp);
		ByteResult apduData = new ByteResult();
		ByteResult apduRet = new ByteResult();
		//依次尝试三种社保卡卡号
		byte[] arrBytType = new byte[3];
		arrBytType[0] = 0x01;
		arrBytType[1] = 0x02;
		arrBytType[2] = 0x06;
		// Preset so that a run in which every select fails still reports this error.
		ret = 3759276033L;
		for (int i = 0; i < arrBytType.length; i++) {
			// Patches the last byte of the select command, so the passes select variants ending in
			// 01, 02 and then 06; the first variant that yields a number wins.
			arrBytPublicApp[arrBytPublicApp.length - 1] = arrBytType[i];
			ret = mCardSession.sendApdu(arrBytPublicApp, apduData, apduRet);
			// A failed select or read moves on to the next variant.
			if(ret != 0L){
				continue;
			}
			//成功则读数据
			String strApdu = "00B2010C00"; //读文件内容
			byte[] arrBytReadCmd = ByteUtils.hexToBytes(strApdu);
			ret = mCardSession.sendApdu(arrBytReadCmd, apduData, apduRet);
			if (ret != 0L) {
				continue;
			}
			//成功则收集
			String strRecord = ByteUtils.bytesToHex(apduData.arrData,
					apduData.arrData.length);
			String strCardNo = "";
			//从apdu中解出卡号
			try{
				String tag = "57";
				// The two hex digits after tag 57 give the value length in bytes. Example: record
				// text 5708123456D7890123FF gives length 8, value 123456D7890123FF and card number
				// 123456.
				int nTagIdx1 = strRecord.indexOf(tag);
				if (nTagIdx1 != -1) {
					String temp = strRecord.substring(
							nTagIdx1 + tag.length(), nTagIdx1
							+ tag.length() + 2);
					int nLen = Integer.valueOf(temp, 16);
					// A length over 20 skips straight to the next variant and bypasses the tag 5A
					// fallback below.
					if (nLen > 20) {
						continue;
					}
					nTagIdx1 += tag.length() + 2;
					try{
						temp = strRecord.substring(nTagIdx1, nTagIdx1 + nLen
								* 2);
						tag = "D";
						// The digits before the first D form the number; without a D nothing is
						// taken and the fallback below runs.
						int nTagIdx = temp.indexOf(tag);
						if (nTagIdx != -1) {
							strCardNo = temp.substring(0, nTagIdx);
							if (strCardNo != null && !strCardNo.equals("")) {
								result.strData = strCardNo;
								return ret;
							}
						}
					}catch(IndexOutOfBoundsException e){
						strCardNo = "";
					}
				}
				if (strCardNo == null || strCardNo.equals("")) {
					// The fallback reads another record and looks for tag 5A. Example:
					// 5A0812345678901234FF gives length 8 and number 12345678901234, which is the
					// text before the first F.
					String strApdu2 = "00b2011c00"; //读文件内容
					arrBytReadCmd = ByteUtils
							.hexToBytes(strApdu2);
					ret = mCardSession.sendApdu(arrBytReadCmd,
							apduData, apduRet);
					if (ret == 0L) {
						String strRecord2 = ByteUtils.bytesToHex(apduData.arrData,
								apduData.arrData.length);
						String tag2 = "5A";
						int nTagIdx2 = strRecord2.indexOf(tag2);
						if (nTagIdx2 != -1) {
							try{
								String temp = strRecord2.substring(
										nTagIdx2 + tag2.length(), nTagIdx2
										+ tag2.length() + 2);
								int nLen = Integer.valueOf(temp, 16);
								if (nLen <= 20) {
									temp = strRecord2.substring(nTagIdx2 + tag2.length()
											+ 2, nTagIdx2 + tag2.length() + 2
											+ nLen * 2);
									// With no F, indexOf returns -1 and substring throws an
									// IndexOutOfBoundsException, which the catch below treats as
									// incomplete data.
									String strNo = temp.substring(0, temp.indexOf("F"));
									if (strNo != null && !strNo.equals("")) {
										result.strData = strNo;
										return ret;
									}
								}
							}catch(IndexOutOfBoundsException e){
								//数据不完整，尝试下一个应用
							}
						}
					}
				}
			}catch(Exception e){
				// Any other parse error is printed and recorded as this error before the next
				// variant is tried.
				e.printStackTrace();
				ret = 3759276033L;
			}
		}
		// A pass can end with ret 0 and still find no number, for example when neither tag is
		// present, so 0 is turned into the failure code here.
		return ret == 0L ? 3759276033L : ret;
	}

	/**
	 *PinLimits函数，用于返回PIN码的最大最小长度<br>
	 *1. 判断check合法性<br>
	 *2. 调用mCardSession.getPinLimits()方法
	 */
	public final long getPinLimits(UaiInfo.PinMinMaxLen result, int flag){
		//控制逻辑
		long ret = 0L;
		if((ret = checkOnline()) != 0L){
			return ret;
		}
		if(result == null){
			return 3759276037L;
		}
		return mCardSession.getPinLimits(result);
	}

	/**
	 *  QueryStatus函数，查询设备状态
	 *  1. 判断check合法性 <br>
	 *  2. 调用mCardSession.checkDeviceState()方法 <br>
	 */
	public final long queryStatus(BoolResult result){
		long ret = 0L;
		//判断合法性
		if((ret = checkReady()) != 0L){
			return ret;
		}
		if (result == null) {
			return 3759276037L;
		}
		// Guarded only by checkReady, so it answers even when checkOnline would report the device
		// offline.
		ret = mCardSession.checkDeviceState(result);
		return ret;
	}

	/**
	 *  readFinancialCard函数，读取金融卡信息。
	 *  1. 判断check合法性<br>
	 *  2. 调用其他接口，对不同的金卡进行读取信息
	 */
	public final long readFinancialCard(FinancialCardInfo info, int flag){
		//控制逻辑
		boolean bFind = false;
		long ret = 0L;
		if ((ret = checkReady()) != 0L) {
			return ret;
		}
		if (info == null) {
			return 3759276037L;
		}
		//初始化字符变量
		String strMFFile = "00A404000E315041592E5359532E4444463031";
		String strMFFile2 = "00A404000E325041592E5359532E4444463031";
		String[] apduSet1 = { strMFFile, strMFFile2 };
		String[] apduSet2 = {"00A4040008A000000333010101", 
							"00A4040008A000000333010102",
							"00A4040008A000000333010103",
							"00A4040008A000000333010106"};
		ByteResult apduData = new ByteResult();
		ByteResult apduRet = new ByteResult();
		// Reset first, so a card that matches nothing is reported as UNKNOWN_CARD.
		info.setCardType(FinancialCardInfo.CardType.UNKNOWN_CARD);
		//依次选择支付系统环境
		for(int i = 0; i < apduSet1.length && bFind == false; i++){
			byte[] arrByData = ByteUtils.hexToBytes(apduSet1[i]);
			ret = mCardSession.sendApdu(arrByData, apduData, apduRet);
			if (ret != 0L) {
				// When the low 16 bits of the error match ERR_LC_OR_LE, the same command is sent
				// once more with a 00 byte appended as its Le field.
				if((ret & 0xFFFF) == ErrorCode.ERR_LC_OR_LE){
					String strAPDU = apduSet1[i] + "00";
					arrByData = ByteUtils.hexToBytes(strAPDU);
					ret = mCardSession.sendApdu(arrByData, apduData, apduRet);
				}
			}
			if(ret == 0L){
				// Set as soon as an environment select succeeds, even if no application type is
				// found afterwards.
				info.setIsOK(true);
				UaiInfo.StringResult uai = new UaiInfo.StringResult();
				//读卡号
				if(readCardNo(uai, 0) == 0L){
					info.setCardNo(uai.strData);
				} else {
					info.setCardNo("");
				}
				for(int j = 0; j < apduSet2.length; j++){
					arrByData = ByteUtils.hexToBytes(apduSet2[j]);
					ret = mCardSession.sendApdu(arrByData, apduData, apduRet);
					if (ret != 0L) {
						if((ret & 0xFFFF) == ErrorCode.ERR_LC_OR_LE){
							String strAPDU = apduSet2[j] + "00";
							arrByData = ByteUtils.hexToBytes(strAPDU);
							ret = mCardSession.sendApdu(arrByData, apduData, apduRet);
						}
					}
					if(ret == 0L){
						// The index into apduSet2 decides the type: 0 debit, 1 credit, 2
						// semi-credit, 3 cash.
						if(j == 0){
							info.setCardType(FinancialCardInfo.CardType.DEBIT_CARD);
						} else if(j == 1){
							info.setCardType(FinancialCardInfo.CardType.CREDIT_CARD);
						} else if(j == 2){
							info.setCardType(FinancialCardInfo.CardType.SEMI_CREADIT_CARD);
						} else if(j == 3){
							info.setCardType(FinancialCardInfo.CardType.CASH_CARD);
						}
						bFind = true;
						break;
					}
				}
			}
		}
		// Returns 0 whatever the card answered; callers read isOK, the card type and the number
		// from info.
		return 0L;
	}

	/**
	 *  ChangePin函数，用于更改Pin码
	 *  1. 判断check合法性<br>
	 *  2. 调用session的changePin函数<br>
	 */
	public final long changePin(Constants.TEID_ROLE role, String PinOld, String PinNew, UaiInfo.PinResult result, int flag){
		//控制逻辑
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		// A null holder is replaced by a local one, so the session always gets an object, and the
		// caller sees only the returned status.
		if (result == null) {
			result = new UaiInfo.PinResult();
			ret = mCardSession.changePin(role, PinOld, PinNew, result);
		} else {
			ret = mCardSession.changePin(role, PinOld, PinNew, result);
		}
		return ret;
	}

	/**
	 *  Hash函数，进行HASH运算。
	 *  1. 判断check合法性<br>
	 *  2. 调用session的hash函数
	 */
	public final long hash(Constants.TEID_HASH_ALG hashAlg, byte[] arrData, ByteResult result, int flag){
		//控制逻辑
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		if (hashAlg == null) {
			return 3759276037L;
		}
		if (result == null) {
			return 3759276037L;
		}
		// Null data is passed on as a null list rather than rejected.
		ArrayList<Byte> arrBytLstData = null;
		if (arrData != null) {
			arrBytLstData = ByteUtils.bytesToByteList(arrData);
		}
		ret = mCardSession.hash(hashAlg, arrBytLstData, result,
				12288);
		return ret;
	}

	/**
	 *  VerifyPin函数，进行Pin码校验。
	 *  1. 判断check合法性<br>
	 *  2. 调用session的verifyPin函数<br>
	 */
	public final long verifyPin(Constants.TEID_ROLE role, String pinValue, UaiInfo.PinResult result, int flag){
		//控制逻辑
		long ret = 0L;
		if((ret = checkOnline()) != 0L){
			return ret;
		}
		// Same null-holder handling as changePin.
		if(result == null){
			result = new UaiInfo.PinResult();
			ret = mCardSession.verifyPin(role, pinValue, result);
		} else {
			ret = mCardSession.verifyPin(role, pinValue, result);
		}
		return ret;
	}

	/**
	 *  ImportKey函数，进行对称密钥导入。
	 *  1. 判断check合法性<br>
	 *  2. 调用session的importKey函数
	 */
	public final long importKey(Constants.TEID_SYMMERTIC_ALG symAlg, byte[] arrKey, byte[] containerName, 
										Constants.TEID_KEY_TYPE keyType, Constants.TEID_END_ORDER endOrder, KEY_HANDLE_STRUCT keyHandle, int flag){
		//控制逻辑
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		// All arguments are forwarded without checks here, so any validation is left to the
		// session.
		ret = mCardSession.importKey(symAlg, arrKey, containerName, keyType, endOrder, keyHandle);
		return ret;
	}

	/**
	 *  Decrypt函数，进行单次的对称解密动作
	 *  1. 判断check合法性<br>
	 *  2. 判断各个参数合法性<br>
	 *  3. 调用session的decrypt函数
	 */
	public final long symmetricDecrypt(KEY_HANDLE_STRUCT keyHandle, Constants.TEID_SYMMERTIC_MODE symMode, byte[] arrIv, byte[] arrSrcData,
			ArrayList<Byte> result, int flag){
		//控制逻辑
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		// Only the key handle is checked here; mode, IV, data and result list reach the session as
		// given.
		if (keyHandle == null) {
			return 3759276037L;
		}
		ret = mCardSession.decrypt(keyHandle, symMode, arrIv, arrSrcData, result);
		return ret;
	}

	/**
	 *  Encrypt函数，进行单次的对称加密动作
	 *  1. 判断check合法性<br>
	 *  2. 判断各个参数合法性<br>
	 *  3. 调用session的encrypt函数
	 */
	public final long symmetricEncrypt(KEY_HANDLE_STRUCT keyHandle, Constants.TEID_SYMMERTIC_MODE symMode, byte[] arrIv, byte[] arrSrcData,
			ArrayList<Byte> result, int flag){
		//控制逻辑
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		// Same checks as symmetricDecrypt.
		if (keyHandle == null) {
			return 3759276037L;
		}
		ret = mCardSession.encrypt(keyHandle, symMode, arrIv, arrSrcData, result);
		return ret;
	}

	/**
	 *  ReleaseKey函数，调用session的deleteKey方法
	 */
	public final long releaseKey(KEY_HANDLE_STRUCT keyHandle){
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		if(keyHandle == null){
			return 3759276037L;
		}
		ret = mCardSession.deleteKey(keyHandle);
		return ret;
	}

	/**
	 *  ReadFileList函数，去读取证书列表
	 *  1. 判断check合法性<br>
	 *  2. 判断各个参数合法性<br>
	 *  3. 调用mCardSession.readFileList()函数
	 */
	public final long readFileList(byte[][] arrReadFileList, int flag){
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		if (arrReadFileList == null) {
			return 3759276037L;
		}
		// Fills the caller's array through readKeyContainers; how many entries it needs is decided
		// by the session.
		ret = mCardSession.readKeyContainers(arrReadFileList);
		return ret;
	}

	/**
	 *  Reset函数
	 * 	1. 判断check合法性<br>
	 *  2. 调用session的reset()函数
	 */
	public final long reset(int flag){
		long ret = 0L;
		// Guarded only by checkReady, so it can run while the device reports offline.
		if ((ret = checkReady()) != 0L) {
			return ret;
		}
		ret = mCardSession.reset();
		return ret;
	}

	/**
	 *  ExportKey函数，用于导出对称密钥。
	 *  1. 判断check合法性<br>
	 *  2. 判断各个参数合法性<br>
	 *  3. 调用mCardSession的exportKey()方法
	 */
	public final long exportKey(KEY_HANDLE_STRUCT keyHandle, ArrayList<Byte> result, int flag){
		//控制逻辑
		long ret = 0L;
		if((ret = checkOnline()) != 0L){
			return ret;
		}
		if(keyHandle == null || result == null){
			return 3759276037L;
		}
		// The caller's flag is not forwarded; the session always receives 0.
		return mCardSession.exportKey(keyHandle, result, 0);
	}

	/**
	 *  Close函数
	 *  1. 判断check合法性<br>
	 *  2. 调用session的close函数
	 */
	public final long close(int protocol){
		//控制流程
		long ret = 0L;
		if ((ret = checkReady()) != 0L) {
			return ret;
		}
		// Unlike release, this keeps both fields set, so later calls still pass checkReady.
		ret = mCardSession.close();
		return ret;
	}
	/**
	 *  GetDeviceState函数
	 *  1. 判断check合法性<br>
	 *  2. 调用session的getDeviceState()函数
	 */
	public final long getDeviceState(){
		//控制逻辑
		long ret = 0L;
		if ((ret = checkReady()) != 0L) {
			return ret;
		}
		ret = mCardSession.getDeviceState();
		return ret;
	}

	/**
	 * Logout函数
	 * 1. 判断设备是否在线<br>
	 * 2. 调用session的logout方法
	 */
	public final long logout(int protocol){
		//控制流程
		long ret = 0L;
		// Needs the device online, while lock, unlock and open() need only checkReady.
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		ret = mCardSession.logout();
		return ret;
	}

	/**
	 * Lock函数
	 * 1. 判断check合法性<br>
	 * 2. 调用session的lock方法
	 */
	public final long lock(int protocol){
		//控制流程
		long ret = 0L;
		if ((ret = checkReady()) != 0L) {
			return ret;
		}
		ret = mCardSession.lock();
		return ret;
	}

	/**
	 * Unlock函数<br>
	 * 1. 判断check合法性<br>
	 * 2. 调用session的unlock方法
	 */
	public final long unlock(int protocol){
		//控制流程
		long ret = 0L;
		if ((ret = checkReady()) != 0L) {
			return ret;
		}
		ret = mCardSession.unlock();
		return ret;
	}

	/**
	 * Open函数
	 * 1. 判断check合法性<br>
	 * 2. 调用session的open()函数
	 */
	public final long open(){
		//控制流程
		long ret = 0L;
		if ((ret = checkReady()) != 0L) {
			return ret;
		}
		// Opens again through the session created by open(CardReader), which must have run before.
		ret = mCardSession.open();
		return ret;
	}

	/**
	 * GetContainerInfo函数，用于返回用户私钥容器的基本信息
	 * 1. 判断check合法性<br>
	 * 2. 调用mCardSession的getContainerInfo()方法
	 */
	public final long getContainerInfo(byte[] containerLabel, 
												Constants.TEID_CONTAINER_INFO info, int flag){
		//控制逻辑
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		// Neither the label nor info is checked here.
		ret = mCardSession.getContainerInfo(containerLabel, info);
		return ret;
	}

	/**
	 *  GetAbility函数，用于返回能力信息
	 *  1. 判断check合法性<br>
	 *  2. 调用mCardSession.getAbilityInfo()方法<br>
	 */
	public final long getAbility(UaiInfo.ABILITY_INFO abilityInfo){
		//控制逻辑
		long ret = 0L;
		if((ret = checkOnline()) != 0L){
			return ret;
		}
		if(abilityInfo == null){
			return 3759276037L;
		}
		return mCardSession.getAbilityInfo(abilityInfo);
	}
	/**
	 * ReadCert函数，用于读取容器或证书的基本信息<br>
	 * 1. 判断check合法性<br>
	 * 2. 调用mCardSession.getCertificate()方法<br>
	 */
	public final long readCert(byte[] arrbyContainerLabel, Constants.TEID_KEY_TYPE keyType,
												ByteResult cert, int flag){
		//控制逻辑
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		if (arrbyContainerLabel == null || arrbyContainerLabel.length == 0) {
			return 3759276037L;
		}
		if ((keyType == null)) {
			return 3759276037L;
		}
		if((cert == null)){
			return 3759276037L;
		}
		// The certificate is gathered in a list and copied into a new array of exactly its size,
		// which replaces any earlier cert.arrData; on error cert is left untouched.
		ArrayList<Byte> result = new ArrayList<Byte>();
		ret = mCardSession.getCertificate(arrbyContainerLabel, keyType, 
												   result);
		if(ret != 0L){
			return ret;
		}
		cert.arrData = new byte[result.size()];
		int i = 0;
		while(i < result.size()){
			cert.arrData[i] = result.get(i);
			i++;
		}
		return ret;
	}

	/**
	 *  GetCertInfo函数，根据签名证书容器标签取-签名证书用户、对方和证书序列号
	 *  1. 判断check合法性<br>
	 *  2. 判断各个参数合法性<br>
	 *  3. 调用readCert()方法读取证书并解析
	 */
	public final long readCertInfo(byte[] normalContainer, Constants.TEID_KEY_TYPE keyType, CertInfo result){
		//控制逻辑
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		if (normalContainer == null || normalContainer.length == 0) {
			return 3759276037L;
		}
		if (result == null) {
			return 3759276037L;
		}
		ByteResult certResult = new ByteResult();
		// keyType is not checked here because readCert rejects a null one.
		ret = readCert(normalContainer, keyType, certResult, 0);
		if(ret != 0L){
			return ret;
		}
		// From here on, every early return reports this parse failure code.
		ret = 3759276033L;
		//解析证书并保存
		HashMap<String, String> mapResult = parseCertificate(certResult.arrData);
		if(mapResult == null){
			return ret;
		}
		String strCertIssuer = null;  
		String strCertSubject = null;  
		String strSerialNo = null;  
		// Only these three of the parsed fields are used.
		strCertIssuer = mapResult.get("issuerDN");
		strCertSubject = mapResult.get("subjectDN");
		strSerialNo = mapResult.get("serialNumber");
		if(strCertIssuer == null || strCertSubject == null 
				|| strSerialNo == null){
			return ret;
		}
		try{
			String strSubjectCN = "";  //证书用户
			String strIssuerCN = "";   //证书颁发者
			String strIssuerOrg = "";   //证书颁发者
			// The first comma piece gives the issuer organisation and the second the issuer CN,
			// each as the text after its last '='. Example: O=Test Org, CN=Test CA gives Test Org
			// and Test CA.
			String [] arrIssuerObj = strCertIssuer.split(",");
			if(arrIssuerObj == null || arrIssuerObj.length < 2){
				return ret;
			}
			strIssuerOrg = lastSegment(arrIssuerObj[0]);
			strIssuerCN = lastSegment(arrIssuerObj[1]);
			if(strIssuerCN == null || strIssuerOrg == null){
				return ret;
			}
			// The issuer reported to the caller becomes that CN alone.
			strCertIssuer = strIssuerCN;
			String [] arrSubjectObj = strCertSubject.split(",");
			if(arrSubjectObj == null || arrSubjectObj.length == 0){
				return ret;
			}
			// The first piece holding a CN wins. The quoted form is tried before the plain one so
			// that its closing quote is cut off: CN="abc" and CN=abc both give abc.
			for(int i = 0; i < arrSubjectObj.length; i++){
				String strSubjectCNTag = "CN=\"";
				String strSubjectTemp = arrSubjectObj[i];
				int nTagIdx = strSubjectTemp.indexOf(strSubjectCNTag);
				if(nTagIdx != -1){
					strSubjectCN = 
					strSubjectTemp.substring(nTagIdx + strSubjectCNTag.length(), 
								   strSubjectTemp.length() - 1);
					break;
				}
				strSubjectCNTag = "CN=";
				nTagIdx = strSubjectTemp.indexOf(strSubjectCNTag);
				if(nTagIdx != -1){
					strSubjectCN = 
					strSubjectTemp.substring(nTagIdx + strSubjectCNTag.length(), 
								   strSubjectTemp.length());
					break;
				}
			}
			// A subject with no CN counts as a failure.
			if(strSubjectCN.equals(""))
				return ret;
			result.seteIDSc(strSubjectCN);
			result.seteIDIssuer(strCertIssuer);
			result.seteIDSn(strSerialNo);
			result.seteIDIssuerSn(strIssuerOrg);
		}catch (Exception e) {
			// An exception here reports the argument error code rather than the parse failure
			// code.
			return 3759276037L;
		}
		return 0L;
	}

	/**
	 *  PublicKeyCalc函数，用于公钥运算
	 *  1. 判断check合法性<br>
	 *  2. 调用mCardSession.asymEncrypt()方法<br>
	 *  3. 判断结果缓冲区并复制结果
	 */
	public final long publicKeyCalc(byte[] containerLable, boolean rsaPadding, Constants.TEID_KEY_TYPE keyType,
			byte[] srcData, byte[] result, int flag){
		//控制逻辑
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		// srcData and containerLable are handed on without checks here.
		ArrayList<Byte> arrlstSrcData = ByteUtils.bytesToByteList(srcData);
		ArrayList<Byte> arrlstRet = new ArrayList<Byte>();
		ret = mCardSession.asymEncrypt(containerLable, rsaPadding, keyType, arrlstSrcData, arrlstRet);
		if(ret != 0L){
			return ret;
		}
		// The buffer is checked only after the card has computed, so an undersized buffer still
		// returns the argument error after the operation has run; a larger buffer keeps its tail
		// bytes.
		if(result == null || result.length < arrlstRet.size()){
			return 3759276037L;
		}
		int i = 0;
		while(i < arrlstRet.size()) {
			result[i] = arrlstRet.get(i);
			i++;
		}
		return ret;
	}
	/**
	 *  PrivateKeyCalc函数，用于私钥运算
	 *  1. 判断check合法性<br>
	 *  2. 判断各个参数合法性<br>
	 *  3. 调用mCardSession.asymDecrypt()方法
	 */
	public final long privateKeyCalc(byte[] containerLable, boolean rsaPadding, Constants.TEID_KEY_TYPE keyType,
			byte[] srcData, byte[] result, int flag){
		//控制逻辑
		long ret = 0L;
		if ((ret = checkOnline()) != 0L) {
			return ret;
		}
		// Unlike publicKeyCalc, a null container label is rejected before any card call.
		if (containerLable == null) {
			return 3759276037L;
		}
		ArrayList<Byte> arrlstSrcData = ByteUtils.bytesToByteList(srcData);
		ArrayList<Byte> arrlstRet = new ArrayList<Byte>();
		ret = mCardSession.asymDecrypt(containerLable, rsaPadding, keyType, arrlstSrcData, arrlstRet);
		if(ret != 0L){
			return ret;
		}
		if(result == null){
			return 3759276037L;
		}
		if(result == null || result.length < arrlstRet.size()){
			return 3759276037L;
		}
		int i = 0;
		while(i < arrlstRet.size()) {
			result[i] = arrlstRet.get(i);
			i++;
		}
		return ret;
	}

	/**
	 *  CheckReady函数，判断两个变量的正确性
	 */
	private long checkReady(){
		// Fails while either field is null, which is the case before open(CardReader) succeeds and
		// after release.
		if (mCardSession == null || mCardConnector == null) {
			return 3759276053L;
		}
		return 0L;
	}

	/**
	 *  CheckOnline函数，判断设备是否在线
	 */
	private long checkOnline(){
		long result = checkReady();
		if (result == 0L) {
			BoolResult checkResult = new BoolResult();
			// A failed state query and a device reported absent both map to the same offline code.
			long ret = mCardSession.checkDeviceState(checkResult);
			if (ret != 0L) {
				result = 3759276096L;
			} else {
				if (checkResult.data == false) {
					result = 3759276096L;
				} else {
					result = 0L;
				}
			}
		}
		return result;
	}

	/**
	 *  ParseCertificate函数，解析证书数据得到证书各个字段的值
	 */
	private static HashMap<String, String> parseCertificate(byte[] cert) {
		HashMap<String, String> mapValueInfo = new HashMap<String, String>();
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(cert);
			// The certificate is decoded through CertificateFactory with the provider named BC; if
			// getInstance or the decoding throws, the method returns null.
			X509Certificate x509Cert = (X509Certificate) CertificateFactory
					.getInstance("X.509", "BC").generateCertificate(bais);
			String strVersion = Integer.valueOf(x509Cert.getVersion())
					.toString();
			String strIssuerDN = x509Cert.getIssuerDN().toString();
			// Validity dates use Android's DateFormat with the weekday appended; the serial number
			// is lowercase hex without leading zeros.
			String strAfterData = DateFormat.format(
					"yyyy-MM-dd HH:mm:ss E", x509Cert.getNotAfter())
					.toString();
			String strBeforeData = DateFormat.format(
					"yyyy-MM-dd HH:mm:ss E", x509Cert.getNotBefore())
					.toString();
			String strSerialNo = x509Cert.getSerialNumber().toString(16);
			String strSigAlgName = x509Cert.getSigAlgName();
			String strSigAlgOID = x509Cert.getSigAlgOID();
			byte[] byteSigAlgParams = x509Cert.getSigAlgParams();
			String strSubjectDN = x509Cert.getSubjectDN().getName();
			mapValueInfo.put("version", strVersion);
			mapValueInfo.put("issuerDN", strIssuerDN);
			mapValueInfo.put("afterPeriod", strAfterData);
			mapValueInfo.put("startPeriod", strBeforeData);
			mapValueInfo.put("serialNumber", strSerialNo);
			mapValueInfo.put("sigAlgName", strSigAlgName);
			mapValueInfo.put("sigAlgOID", strSigAlgOID);
			if (byteSigAlgParams != null)
				mapValueInfo.put(
						"sigAlgParams",
						ByteUtils.bytesToHex(byteSigAlgParams,
								byteSigAlgParams.length));
			mapValueInfo.put("subjectDN", strSubjectDN);
		} catch (Exception e) {
			e.printStackTrace();
			mapValueInfo = null;
		}
		return mapValueInfo;
	}

	/**
	 *  LastSegment函数，获取最后段字符
	 */
	private static String lastSegment(String str) {
		// Trims, splits on '=' and takes the last piece, so ' O=Test Org' gives 'Test Org'.
		// Because split drops trailing empty strings, 'O=' gives 'O', and text without '=' comes
		// back whole.
		String[] segments = str.trim().split("=");
		// A piece made only of '=' characters splits into an empty array, which gives null.
		if (segments == null || segments.length <= 0) {
			return null;
		}
		return segments[segments.length - 1];
	}
}
