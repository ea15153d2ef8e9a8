/*
 * Implements the card-command layer for one smart-card profile: most public operations check their
 * arguments, build one or more APDUs with ApduBuilder on the channel fixed in the constructor,
 * send them through reader.SendApdu and turn any status word other than 9000 into an error code.
 * Every method returns a long code with 0 meaning success, and most also leave that code in the
 * inherited lastError field. Long inputs are split into parts that must reach the card in a fixed
 * first/middle/last order: hash does this through sendHashChunk, cipherData through cipherBlock,
 * and readRecord through repeated reads. Enum arguments are first translated through lazily built
 * static int maps, and the switch statements test those codes. readRecord and getAbility select a
 * file before reading it, and setDirectMode reselects the files and applications listed in the
 * session.
 */
package com.cyletra.eid.sdk.apdu;

import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_ASYMMERTIC_ALG;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_END_ORDER;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_HASH_ALG;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_SYMMERTIC_ALG;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_SYMMERTIC_MODE;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo.ABILITY_INFO;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo.IntResult;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo.PinMinMaxLen;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo.PinResult;
import com.cyletra.eid.sdk.util.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subclass of CardProtocol whose limits are all set in the constructor. Most entry points return
 * 0XE0130019 when reader is null before they build anything. A few early argument errors return a
 * code without storing it in lastError, so callers should use the return value rather than
 * lastError.
 */
public final class SmartCardCommands extends CardProtocol {
	
	/**
	 * Sets the inherited limits. getPinLimits reports rangeStart and rangeEnd as the PIN length
	 * bounds 4..12. readChunkLength 0xF0 (240) caps the size of each read in readRecord. lcSize 1
	 * makes intToByteList produce a one-byte Lc. channel is passed to every ApduBuilder created
	 * here.
	 */
	public SmartCardCommands(){
		rangeStart = 4;
		rangeEnd = 12;
		maxOffset = 32767;
		maxFileId = 65535;
		maxSessionKeyIndex = 5;
		lcSize = 1;
		channel = 0X1000;
		readChunkLength = 0XF0;
	}
	
	/**
	 * Sends one part of a hash as INS C4 with P1 = fcode and P2 = algMode, then copies any
	 * response into bufOut. Only the last part's response holds the digest, and each successful
	 * response overwrites the one before. Example: mode 0x80, pno 1, 20 data bytes gives P1 0x81,
	 * Lc 26 and body C0 02 <total length, 2 bytes> C1 14 <data>, followed by Le 00.
	 */
	private long sendHashChunk(byte mode, byte pno, byte algMode, int totalLength, byte[] pBufIn, ByteResult bufOut){
		byte lc;
		// P1 joins the mode bits (0x80 = data plus total length, 0x40 = total length only, 0 =
		// data only) with the part number pno.
		byte fcode = (byte) (mode | pno);
		ArrayList<Byte> list = new ArrayList<Byte>();
		// With mode 0x80 only the single part (pno 1) and the last part (pno 3) carry the C0
		// total-length tag. The first part (0) and middle parts (2) drop the mode bits from P1 and
		// send only the C1 data tag.
		if(mode == (byte) 0X80){
			if(pno == 3 || pno == 1){
				lc = (byte) (pBufIn.length + 6);
				list.add((byte) 0XC0);
				list.add((byte) 2);
				list.addAll(ByteUtils.intToByteList(totalLength, 2));
				list.add((byte) 0XC1);
				list.add((byte) pBufIn.length);
				list.addAll(ByteUtils.bytesToByteList(pBufIn));
			}
			else{
				fcode = pno;
				lc = (byte) (pBufIn.length + 2);
				list.add((byte) 0XC1);
				list.add((byte) pBufIn.length);
				list.addAll(ByteUtils.bytesToByteList(pBufIn));
			}
		}
		else if(mode == 0){
			lc = (byte) (pBufIn.length + 2);
			list.add((byte) 0XC1);
			list.add((byte) pBufIn.length);
			list.addAll(ByteUtils.bytesToByteList(pBufIn));
		}
		else if(mode == (byte) 0X40){
			// Mode 0x40 sends the two-byte total length and no data, so pBufIn is not read here
			// and may be null.
			lc = 4;
			list.add((byte) 0XC0);
			list.add((byte) 2);
			list.addAll(ByteUtils.intToByteList(totalLength, 2));
		}
		else{
			// Any other mode sends an empty body with Lc 0.
			lc = 0;
		}
		byte[] lcArray = {lc};
		ByteResult szOut = new ByteResult();
		ByteResult szSw = new ByteResult();
		ApduBuilder ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
		// The single part and the last part add a trailing Le of 0 so the card returns the digest.
		// Intermediate parts are sent without Le.
		if(pno == 3 || pno == 1){
			ab.setCommand((byte) 0X80, (byte) 0XC4, fcode, algMode, lcArray, list, (byte) 0);
		}
		else{
			ab.setCommand((byte) 0X80, (byte) 0XC4, fcode, algMode, lcArray, list);
		}
		long rv = reader.SendApdu(ab.build(), szOut, szSw);
		if(rv != 0L){
			lastError = rv;
			return lastError;
		}
		int sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
		// any status word other than 9000 is reported as 0xE0100000 | SW
		if(sw != 0X9000){
			lastError = 0XE0100000L | sw;
			return lastError;
		}
		// bufOut is reallocated only when its size differs from the response. An empty or missing
		// response leaves bufOut as it was.
		if(szOut.arrData != null && szOut.arrData.length > 0){
			if(bufOut.arrData == null || bufOut.arrData.length != szOut.arrData.length){
				bufOut.arrData = new byte[szOut.arrData.length];
			}
			System.arraycopy(szOut.arrData, 0, bufOut.arrData, 0, szOut.arrData.length);
		}
		return 0L;
	}
	
	// SELECT: mode 0 selects by file id, mode 4 by name
	private long sendSelect(byte mode, int index, ArrayList<Byte> list){
		ArrayList<Byte> lcList = new ArrayList<Byte>();
		byte lc;
		if(reader == null){
			lastError = 0XE0130019L;
			return lastError;
		}
		// For mode 4 the Lc byte is list.size() cast to a byte, so the name must be at most 255
		// bytes long. The list is copied before it is passed to the builder.
		if(mode == (byte) 0X04){
			lc = (byte) list.size();
			lcList.add(lc);
			list = new ArrayList<Byte>(list);
		}
		else if(mode == (byte) 0X00){
			// For mode 0 the body is the file id as two big-endian bytes. The list argument is
			// ignored in this mode.
			lc = 2;
			lcList.add(lc);
			ArrayList<Byte> indexList = ByteUtils.intToByteList(index, 2);
			list = indexList;
		}
		else{
			// Any other mode returns 0XE0100005 without changing lastError.
			return 0XE0100005L;
		}
		ApduBuilder ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
		ab.setCommand((byte) 0, (byte) 0XA4, mode, (byte) 0, lcList, list);
    	ByteResult szOut = new ByteResult();
		ByteResult szSw = new ByteResult();
		long rv = reader.SendApdu(ab.build(), szOut, szSw);
		if(rv != 0L){
			lastError = rv;
			return lastError;
		}
		int sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
		if(sw != 0X9000){
			lastError = 0XE0100000L | sw;
			return lastError;
		}
		return 0L;
	}
	
	/**
	 * These caches map enum ordinals to the small codes that the switch statements below test.
	 * Each is built on first use and then reused.
	 */
	private static int[] asymAlgMap;
	private static int[] hashAlgMap;
	private static int[] symAlgMap;
	private static int[] endOrderMap;
	private static int[] symModeMap;
	
	/**
	 * Codes: RSA1024 1, RSA1280 2, RSA2048 3, SM2_1 4, SM2_2 5, SM2_3 6.
	 */
	private static int[] buildAsymAlgMap() {
		if (asymAlgMap != null) {
			return asymAlgMap;
		}
		int[] array = new int[TEID_ASYMMERTIC_ALG.values().length];
		// Each slot is filled inside its own try block. If a constant is missing from the enum at
		// run time, its NoSuchFieldError is swallowed and any remaining slot stays 0, which falls
		// into the callers' default branches.
		try {
			array[TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			array[TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1280.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		try {
			array[TEID_ASYMMERTIC_ALG.TEID_ALG_RSA2048.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {
		}
		try {
			array[TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_1.ordinal()] = 4;
		} catch (NoSuchFieldError e4) {
		}
		try {
			array[TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_2.ordinal()] = 5;
		} catch (NoSuchFieldError e5) {
		}
		try {
			array[TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_3.ordinal()] = 6;
		} catch (NoSuchFieldError e6) {
		}
		asymAlgMap = array;
		return array;
	}
	
	/**
	 * Codes: SM3 1, SHA1 2, SHA256 3, MD5 4. hash handles only codes 1 to 3, so MD5 is reported as
	 * unsupported.
	 */
	private static int[] buildHashAlgMap() {
		if (hashAlgMap != null) {
			return hashAlgMap;
		}
		int[] array = new int[TEID_HASH_ALG.values().length];
		try {
			array[TEID_HASH_ALG.TEID_ALG_MD5.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			array[TEID_HASH_ALG.TEID_ALG_SHA1.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		try {
			array[TEID_HASH_ALG.TEID_ALG_SHA256.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {
		}
		try {
			array[TEID_HASH_ALG.TEID_ALG_SM3.ordinal()] = 1;
		} catch (NoSuchFieldError e4) {
		}
		hashAlgMap = array;
		return array;
	}
	
	/**
	 * Codes: SM1 1, SMS4 2, DES 3, TDES 4, TDES_192 5, AES 6, SM1_16 7, SSF33 8, TEID_ALG_0XFF 9.
	 */
	private static int[] buildSymAlgMap() {
		if (symAlgMap != null) {
			return symAlgMap;
		}
		int[] array = new int[TEID_SYMMERTIC_ALG.values().length];
		try {
			array[TEID_SYMMERTIC_ALG.TEID_ALG_0XFF.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			array[TEID_SYMMERTIC_ALG.TEID_ALG_AES.ordinal()] = 6;
		} catch (NoSuchFieldError e2) {
		}
		try {
			array[TEID_SYMMERTIC_ALG.TEID_ALG_DES.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {
		}
		try {
			array[TEID_SYMMERTIC_ALG.TEID_ALG_SM1.ordinal()] = 1;
		} catch (NoSuchFieldError e4) {
		}
		try {
			array[TEID_SYMMERTIC_ALG.TEID_ALG_SM1_16.ordinal()] = 7;
		} catch (NoSuchFieldError e5) {
		}
		try {
			array[TEID_SYMMERTIC_ALG.TEID_ALG_SMS4.ordinal()] = 2;
		} catch (NoSuchFieldError e6) {
		}
		try {
			array[TEID_SYMMERTIC_ALG.TEID_ALG_SSF33.ordinal()] = 8;
		} catch (NoSuchFieldError e7) {
		}
		try {
			array[TEID_SYMMERTIC_ALG.TEID_ALG_TDES.ordinal()] = 4;
		} catch (NoSuchFieldError e8) {
		}
		try {
			array[TEID_SYMMERTIC_ALG.TEID_ALG_TDES_192.ordinal()] = 5;
		} catch (NoSuchFieldError e9) {
		}
		symAlgMap = array;
		return array;
	}
	
	/**
	 * Codes: SMALL 1, BIG 2. importKey turns them into P2 bit 0x10.
	 */
	private static int[] buildEndOrderMap() {
		if (endOrderMap != null) {
			return endOrderMap;
		}
		int[] array = new int[TEID_END_ORDER.values().length];
		try {
			array[TEID_END_ORDER.TEID_BIG_ORDER.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			array[TEID_END_ORDER.TEID_SMALL_ORDER.ordinal()] = 1;
		} catch (NoSuchFieldError e2) {
		}
		endOrderMap = array;
		return array;
	}
	
	/**
	 * Codes: ECB 1, CBC 2, CFB 3, OFB 4. cipherBlock and cipherData accept only 1 and 2.
	 */
	private static int[] buildSymModeMap() {
		if (symModeMap != null) {
			return symModeMap;
		}
		int[] array = new int[TEID_SYMMERTIC_MODE.values().length];
		try {
			array[TEID_SYMMERTIC_MODE.TEID_MODE_CBC.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			array[TEID_SYMMERTIC_MODE.TEID_MODE_CFB.ordinal()] = 3;
		} catch (NoSuchFieldError e2) {
		}
		try {
			array[TEID_SYMMERTIC_MODE.TEID_MODE_ECB.ordinal()] = 1;
		} catch (NoSuchFieldError e3) {
		}
		try {
			array[TEID_SYMMERTIC_MODE.TEID_MODE_OFB.ordinal()] = 4;
		} catch (NoSuchFieldError e4) {
		}
		symModeMap = array;
		return array;
	}

	/**
	 * Logging out does a forced reselection of the session's entries by calling
	 * setDirectMode(true).
	 */
	@Override
	public final long logout() {
		return setDirectMode(true);
	}

	/**
	 * Selects by two-byte file id. Example: fid 0x4000 sends 00 A4 00 00 02 40 00.
	 */
	@Override
	public final long selectFile(int fid) {
		return sendSelect((byte) 0, fid, new ArrayList<Byte>());
	}

	/**
	 * Selects fid, then reads len bytes starting at offset and appends them to pBuf, which is not
	 * cleared first. A zero len hands the read to readBinary.
	 */
	@Override
	public final long readRecord(int fid, int offset, int len, ArrayList<Byte> pBuf) {
		if(reader == null){
			lastError = 0XE0130019L;
			return lastError;
		}
		if(!checkFileOffset(offset)){
			return 0XE010001EL;
		}
		long rv = selectFile(fid);
		if(rv != 0L){
			return rv;
		}
		if(len == 0){
			return readBinary(fid, offset, pBuf);
		}
		byte le, p1, p2;
		int count = 0, off = offset;
		// Example: offset 0 and len 500 send three READ BINARY commands: 240 bytes at P1P2 0000,
		// 240 at 00F0, and 20 at 01E0.
		while(len > 0){
			p1 = (byte) (off >> 8 & 0XFF);
			p2 = (byte) (off >> 0 & 0XFF);
			if(readChunkLength < len){
				le = (byte) readChunkLength;
			}
			else{
				le = (byte) len;
			}
			byte[] lcArray = {le};
			ApduBuilder ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
			ab.setCommand((byte) 0, (byte) 0XB0, p1, p2, lcArray);
			ByteResult szOut = new ByteResult();
			ByteResult szSw = new ByteResult();
			rv = reader.SendApdu(ab.build(), szOut, szSw);
			if(rv != 0L){
				lastError = rv;
				return lastError;
			}
			int sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
			if(sw != 0X9000){
				lastError = 0XE0100000L | sw;
				return lastError;
			}
			if(szOut.arrData != null){
				for(count = 0; count < szOut.arrData.length; count++){
					pBuf.add(szOut.arrData[count]);
				}
				// The offset and remaining count move by the requested Le, not by the number of
				// bytes the card returned.
				len -= le & 0XFF;
				off += le & 0XFF;
			}
			else{
				break;
			}
		}
		return 0L;
	}

	/**
	 * Reads a session key out through INS D8 into pBuf, which is cleared first. P1 selects the
	 * algorithm and Le asks for the key size plus two bytes.
	 */
	@Override
	public final long exportKey(int keyIndex, TEID_SYMMERTIC_ALG alg, ArrayList<Byte> pBuf) {
		lastError = 0XE0100001L;
		if(pBuf == null || alg == null){
			lastError = 0XE0100005L;
			return lastError;
		}
		if(pBuf.size() > 0){
			pBuf.clear();
		}
		// Only the low three bits of keyIndex are checked. On failure the method returns whatever
		// lastError currently holds.
		if(!checkSessionKeyIndex(keyIndex & 0X07)){
			return lastError;
		}
		int bs = 0;
		byte p1 = 0, p2;
		// SM1 and SM1_16 share P1 1. SMS4, TEID_ALG_0XFF and any unmapped code are rejected as
		// unsupported.
		switch (buildSymAlgMap()[alg.ordinal()]) {
			case 1:
			case 7:
				p1 = 1;
				bs = 16;
				break;
			case 3:
				p1 = 4;
				bs = 8;
				break;
			case 4:
				p1 = 5;
				bs = 16;
				break;
			case 5:
				p1 = 6;
				bs = 24;
				break;
			case 6:
				p1 = 7;
				bs = 16;
				break;
			case 8:
				p1 = 2;
				bs = 16;
				break;
			default:
				lastError = 0XE0100007L;
				return lastError;
		}
		// P2 is the zero-based key slot modulo 8, so index 1 gives 0 and index 0 wraps to 7.
		p2 = (byte) ((keyIndex - 1) & 0X07);
		ArrayList<Byte> list = new ArrayList<Byte>();
		list.add((byte) 0X80);
		list.add((byte) 0XD8);
		list.add(p1);
		list.add(p2);
		// Example: DES with keyIndex 2 sends the raw header 80 D8 04 01 0A.
		list.add((byte) (bs + 2));
		ApduBuilder ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
		ab.setCommand(list);
		ByteResult szOut = new ByteResult();
		ByteResult szSw = new ByteResult();
		long rv = reader.SendApdu(ab.build(), szOut, szSw);
		if(rv != 0L){
			lastError = rv;
			return lastError;
		}
		int sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
		if(sw != 0X9000){
			lastError = 0XE0100000L | sw;
			return lastError;
		}
		// The first two response bytes are dropped, so the card must return at least two bytes.
		// Only the remaining bytes are key material.
		byte[] bs2 = Arrays.copyOfRange(szOut.arrData, 2, szOut.arrData.length);
		for(int count = 0; count < bs2.length; count++){
			pBuf.add(bs2[count]);
		}
		return 0L;
	}

	@Override
	public final long symmetricCrypt(int index, TEID_SYMMERTIC_MODE mode, ArrayList<Byte> pIV, TEID_SYMMERTIC_ALG alg, ArrayList<Byte> pPlainText, ArrayList<Byte> pCipherText) {
		return cipherData(true, alg, index, mode, pIV, pPlainText, pCipherText);
	}

	@Override
	public final long getRandom(int len, ArrayList<Byte> pRandom) {
		if(reader == null){
			lastError = 0XE0130019L;
			return lastError;
		}
		ApduBuilder ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
		lastError = 0XE0100001L;
		byte[] apduHead = new byte[5];
		apduHead[1] = (byte) 0X84;
		// len is cast to a single byte, so only its low 8 bits reach the card.
		apduHead[4] = (byte) len;
		ByteResult szOut = new ByteResult();
		ByteResult szSw = new ByteResult();
		ab.setCommand(apduHead);
		lastError = reader.SendApdu(ab.build(), szOut, szSw);
		if(lastError != 0L){
			return lastError;
		}
		int sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
		if(sw != 0X9000){
			lastError = 0XE0100000L | sw;
			return lastError;
		}
		int count = 0;
		for(count = 0; count < szOut.arrData.length; count++){
			pRandom.add(szOut.arrData[count]);
		}
		lastError = 0L;
		return 0L;
	}

	@Override
	public final long asymmetricOperation(TEID_ASYMMERTIC_ALG alg, int index, ArrayList<Byte> pDataIn, ArrayList<Byte> pDataOut) {
		byte p1, p2;
		if(reader == null){
			lastError = 0XE0130019L;
			return lastError;
		}
		ApduBuilder ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
		lastError = 0XE0100001L;
		if(!checkFileId(index)){
			return lastError;
		}
		ArrayList<Byte> list = new ArrayList<Byte>();
		byte[] apduHead = new byte[4];
		// The RSA cases require exact input sizes of 128, 160 and 256 bytes. The last header byte
		// (00, 01, 02) tells the card which size it is.
		switch (buildAsymAlgMap()[alg.ordinal()]) {
			case 1:
				p1 = 0X46;
				p2 = (byte) 0XC0;
				if(pDataIn.size() != 128){
					lastError = 0XE0100006L;
					return lastError;
				}
				apduHead[0] = (byte) 0X80;
				apduHead[1] = p1;
				apduHead[2] = p2;
				apduHead[3] = (byte) 0X00;
				// For RSA1024 the body is 7 tag bytes plus 128 data bytes, 135 in all, and the
				// length uses the one-byte form 81 80.
				list.add((byte) 0XC0);
				list.add((byte) 0X02);
				list.add((byte) (index >> 8 & 0XFF));
				list.add((byte) (index >> 0 & 0XFF));
				list.add((byte) 0XC1);
				list.add((byte) 0X81);
				list.add((byte) 0X80);
				break;
			case 2:
				p1 = 0X46;
				p2 = (byte) 0XC0;
				if(pDataIn.size() != 160){
					lastError = 0XE0100006L;
					return lastError;
				}
				apduHead[0] = (byte) 0X80;
				apduHead[1] = p1;
				apduHead[2] = p2;
				apduHead[3] = (byte) 0X01;
				list.add((byte) 0XC0);
				list.add((byte) 0X02);
				list.add((byte) (index >> 8 & 0XFF));
				list.add((byte) (index >> 0 & 0XFF));
				list.add((byte) 0XC1);
				list.add((byte) 0X81);
				list.add((byte) 0XA0);
				break;
			case 3:
				p1 = 0X46;
				p2 = (byte) 0XC0;
				if(pDataIn.size() != 256){
					lastError = 0XE0100006L;
					return lastError;
				}
				apduHead[0] = (byte) 0X80;
				apduHead[1] = p1;
				apduHead[2] = p2;
				apduHead[3] = (byte) 0X02;
				list.add((byte) 0XC0);
				list.add((byte) 0X02);
				list.add((byte) (index >> 8 & 0XFF));
				list.add((byte) (index >> 0 & 0XFF));
				list.add((byte) 0XC1);
				list.add((byte) 0X82);
				list.add((byte) 0X01);
				list.add((byte) 0X00);
				break;
			case 4:
				p1 = 0X4C;
				p2 = (byte) 0X00;
				if(pDataIn.size() != 96){
					lastError = 0XE0100006L;
					return lastError;
				}
				apduHead[0] = (byte) 0X80;
				apduHead[1] = p1;
				apduHead[2] = p2;
				apduHead[3] = (byte) 0X00;
				list.add((byte) 0XC0);
				list.add((byte) 0X02);
				list.add((byte) (index >> 8 & 0XFF));
				list.add((byte) (index >> 0 & 0XFF));
				list.add((byte) 0XC1);
				list.add((byte) 0X82);
				list.add((byte) 0X00);
				list.add((byte) 0X60);
				break;
			// SM2_2 accepts any input up to 0xFFFF bytes and writes its size as two big-endian
			// bytes after C1 82. SM2_1 fixes that length at 0x0060.
			case 5:
				p1 = 0X4C;
				p2 = (byte) 0X00;
				if(pDataIn.size() > 0XFFFF){
					lastError = 0XE0100006L;
					return lastError;
				}
				apduHead[0] = (byte) 0X80;
				apduHead[1] = p1;
				apduHead[2] = p2;
				apduHead[3] = (byte) 0X01;
				list.add((byte) 0XC0);
				list.add((byte) 0X02);
				list.add((byte) (index >> 8 & 0XFF));
				list.add((byte) (index >> 0 & 0XFF));
				list.add((byte) 0XC1);
				list.add((byte) 0X82);
				list.add((byte) (pDataIn.size() >> 8 & 0XFF));
				list.add((byte) (pDataIn.size() >> 0 & 0XFF));
				break;
			// SM2_3 is rejected with the same code as an unmapped algorithm.
			case 6:
				lastError = 0XE0100007L;
				return lastError;
			default:
				lastError = 0XE0100007L;
				return lastError;
		}
		list.addAll(pDataIn);
		// Lc is the size of the whole body, tags included, encoded in lcSize bytes.
		ab.setCommand(
				apduHead, 
				ByteUtils.intToByteList(list.size(), lcSize), 
				list, 
				(byte) 0
		);
		ByteResult szOut = new ByteResult();
		ByteResult szSw = new ByteResult();
		lastError = reader.SendApdu(ab.build(), szOut, szSw);
		if(lastError != 0L){
			return lastError;
		}
		int sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
		if(sw != 0X9000){
			lastError = 0XE0100000L | sw;
			return lastError;
		}
		int count;
		if(szOut.arrData != null){
			for(count = 0; count < szOut.arrData.length; count++){
				pDataOut.add(szOut.arrData[count]);
			}
		}
		lastError = 0L;
		return 0L;
	}

	@Override
	public final long hash(TEID_HASH_ALG alg, int totalLength, ArrayList<Byte> pData, ByteResult pHash) {
		byte[] pBufIn = null;
		byte bType = 0, p1 = 0;
		int len = 0;
		if(pHash == null){
			return 0XE0100005L;
		}
		// A null pData counts as no data and leaves pBufIn null.
		if(pData != null){
			pBufIn = ByteUtils.byteListToBytes(pData);
			len = pData.size();
		}
		// Mode 0x80 = total length plus data, 0x40 = total length only, 0 = data only. If both are
		// absent the call fails with 0XE0100005.
		if((totalLength != 0 && len > 0)){
			bType = (byte) 0X80;
		}
		else if((totalLength != 0 && len == 0)){
			bType = (byte) 0X40;
		}
		else if((totalLength == 0 && len > 0)){
			bType = (byte) 0X00;
		}
		else{
			return 0XE0100005L;
		}
		// P2 is 3 for SM3, 1 for SHA1 and 2 for SHA256. MD5 or an unmapped value returns
		// 0XE0100007.
		switch (buildHashAlgMap()[alg.ordinal()]) {
			case 1:
				p1 = 0X03;
				break;
			case 2:
				p1 = 0X01;
				break;
			case 3:
				p1 = 0X02;
				break;
		default:
			return 0XE0100007L;
		}
		// Mode 0x40 carries no data, so it is always sent as one part (pno 1).
		if(bType != (byte) 0X80 && bType != (byte) 0X00){
			return sendHashChunk(bType, (byte) 1, p1, totalLength, pBufIn, pHash);
		}
		else if(pData.size() == 0){
			return 0XE0100005L;
		}
		else if(pData.size() <= 64){
			return sendHashChunk(bType, (byte) 1, p1, totalLength, ByteUtils.byteListToBytes(pData), pHash);
		}
		else{
			// data is sent in 64-byte blocks: 0 = first, 2 = middle, 3 = last
			byte pno = 0;
			int iLen = 0;
			// Example: 150 bytes are sent as 64 bytes with pno 0, then 64 with pno 2, then 22 with
			// pno 3, read from offsets 0, 64 and 128 of pBufIn.
			for(int iSend = pData.size(); iSend > 0; iSend -= iLen){
				if(64 < iSend){
					iLen = 64;
					pno = 2;
				}
				else{
					iLen = iSend;
					pno = 3;
				}
				// The first block always gets pno 0. This overrides the 2 chosen above, so a
				// two-block input is sent as pno 0 followed by pno 3.
				if(iSend == pData.size()){
					pno = 0;
				}
				byte[] pTemp = new byte[iLen];
				Arrays.fill(pTemp, (byte) 0);
				System.arraycopy(pBufIn, pData.size() - iSend, pTemp, 0, iLen);
				long rv = sendHashChunk(bType, pno, p1, totalLength, pTemp, pHash);
				if(rv != 0L){
					return rv;
				}
			}
			return 0L;
		}
	}

	@Override
	public final long getAbility(ABILITY_INFO pAbilityInfo) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		long rv = readRecord(0X4000, 0, 64, list);
		if(rv != 0L){
			return rv;
		}
		// The reads below assume the record holds all 64 bytes. A shorter read makes
		// System.arraycopy throw.
		byte[] bs = ByteUtils.byteListToBytes(list);
		byte[] bs2 = new byte[1];
		Arrays.fill(bs2, (byte) 0);
		System.arraycopy(bs, 16, bs2, 0, 1);
		pAbilityInfo.shDllVer = bs2[0];
		bs2 = new byte[2];
		Arrays.fill(bs2, (byte) 0);
		System.arraycopy(bs, 19, bs2, 0, 2);
		// The version fields are reversed before bytesToShort, so they are decoded in the opposite
		// byte order from the three item counts.
		pAbilityInfo.shChipVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(bs2, 2)));
		bs2 = new byte[2];
		Arrays.fill(bs2, (byte) 0);
		System.arraycopy(bs, 21, bs2, 0, 2);
		pAbilityInfo.shJavaVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(bs2, 2)));
		bs2 = new byte[1];
		Arrays.fill(bs2, (byte) 0);
		System.arraycopy(bs, 23, bs2, 0, 1);
		pAbilityInfo.shOfflineFlag = bs2[0];
		bs2 = new byte[2];
		Arrays.fill(bs2, (byte) 0);
		System.arraycopy(bs, 17, bs2, 0, 2);
		pAbilityInfo.shCosVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(bs2, 2)));
		bs2 = new byte[2];
		Arrays.fill(bs2, (byte) 0);
		System.arraycopy(bs, 0, bs2, 0, 2);
		pAbilityInfo.symmetricItems = ByteUtils.bytesToUnsignedShort(bs2);
		bs2 = new byte[2];
		Arrays.fill(bs2, (byte) 0);
		System.arraycopy(bs, 2, bs2, 0, 2);
		pAbilityInfo.asymmetricItems = ByteUtils.bytesToUnsignedShort(bs2);
		bs2 = new byte[2];
		Arrays.fill(bs2, (byte) 0);
		System.arraycopy(bs, 4, bs2, 0, 2);
		pAbilityInfo.hashItems = ByteUtils.bytesToUnsignedShort(bs2);
		bs2 = new byte[2];
		Arrays.fill(bs2, (byte) 0);
		System.arraycopy(bs, 24, bs2, 0, 2);
		pAbilityInfo.shFileSystemVer = ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(bs2, 2)));
		// issuerOrg, idCarrier and reserved must already be allocated with at least 2, 8 and 38
		// bytes.
		System.arraycopy(bs, 6, pAbilityInfo.issuerOrg, 0, 2);
		System.arraycopy(bs, 8, pAbilityInfo.idCarrier, 0, 8);
		System.arraycopy(bs, 26, pAbilityInfo.reserved, 0, 38);
		return 0L;
	}

	@Override
	public final long getPinLimits(PinMinMaxLen len) {
		len.ulMin = rangeStart;
		len.ulMax = rangeEnd;
		lastError = 0L;
		return 0L;
	}

	@Override
	public final long verifyPin(String szPin, PinResult pPinResult) {
		byte[] pPin;
		byte p1;
		if(reader == null){
			lastError = 0XE0130019L;
			return lastError;
		}
		ApduBuilder ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
		lastError = 0XE0100001L;
		String pin = new String(szPin);
		// pPinResult is cleared first, so a call that fails early reports "not locked, 0 tries".
		if(pPinResult != null){
			pPinResult.bIsLock = false;
			pPinResult.iRetryNum = 0;
		}
		if(!isInRange(szPin.length())){
			return lastError;
		}
		// An odd number of digits is padded with F before hex conversion. Example: "12345" becomes
		// "12345F", which gives the bytes 12 34 5F.
		if(pin.length() % 2 == 1){
			pin += "F";
		}
		pPin = ByteUtils.hexToBytes(pin);
		if(pPin.length == 0){
			lastError = 0XE0100005L;
			return lastError;
		}
		byte[] lcArray = new byte[1];
		lcArray[0] = (byte) pPin.length;
		p1 = 0;
		ab.setCommand(
				(byte) 0X00, 
				(byte) 0X20, 
				(byte) 0X00, 
				(byte) 0X00, 
				lcArray, 
				pPin);
		ByteResult szOut = new ByteResult();
		ByteResult szSw = new ByteResult();
		lastError = reader.SendApdu(ab.build(), szOut, szSw);
		if(lastError != 0L){
			return lastError;
		}
		int sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
		if(sw != 0X9000){
			// 6A86 (incorrect P1-P2) causes one retry with P2 0x81, using the same PIN bytes.
			if((sw & 0XFFFF) == 0X6A86){
				p1 = (byte) 0X81;
				ab.setCommand(
						(byte) 0X00, 
						(byte) 0X20, 
						(byte) 0X00, 
						p1, 
						lcArray, 
						pPin);
				lastError = reader.SendApdu(ab.build(), szOut, szSw);
				if(lastError != 0L) return lastError;
				sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
			}
			if((sw & 0XFFFF) != 0X9000){
				if(pPinResult != null){
					// 6983 and 6984 mark the PIN as blocked. 63Cx carries x tries left, and x = 0
					// also counts as locked.
					if((sw & 0XFFFF) == 0X6983 || (sw & 0XFFFF) == 0X6984){
						pPinResult.bIsLock = true;
					}
					else if((sw & 0XFFF0) == 0X63C0){
						pPinResult.iRetryNum = sw & 0X000F;
						if(pPinResult.iRetryNum == 0){
							pPinResult.bIsLock = true;
						}
					}
				}
				lastError = 0XE0100000L | sw;
				return lastError;
			}
		}
		lastError = 0L;
		return lastError;
	}

	@Override
	public final long changePin(String szPinOld, String szPinNew, PinResult pPinResult) {
		byte[] pPinOld, pPinNew;
		byte p1, p2;
		ArrayList<Byte> list;
		if(reader == null){
			lastError = 0XE0130019L;
			return lastError;
		}
		ApduBuilder ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
		lastError = 0XE0100001L;
		// The length check runs before pPinResult is reset, so a failure here leaves pPinResult
		// unchanged.
		if(!isInRange(szPinOld.length()) || !isInRange(szPinNew.length())){
			return lastError;
		}
		if(pPinResult != null){
			pPinResult.bIsLock = false;
			pPinResult.iRetryNum = 0;
		}
		String oldPin = new String(szPinOld);
		String newPin = new String(szPinNew);
		if(oldPin.length() % 2 == 1){
			oldPin += "F";
		}
		if(newPin.length() % 2 == 1){
			newPin += "F";
		}
		pPinOld = ByteUtils.hexToBytes(oldPin);
		pPinNew = ByteUtils.hexToBytes(newPin);
		if(pPinOld.length == 0 || pPinNew.length == 0){
			lastError = 0XE0100005L;
			return lastError;
		}
		// Example: old "123456" (3 bytes) and new "12345" (3 bytes after padding) give Lc 7 and
		// the body 12 34 56 FF 12 34 5F.
		byte bLc = (byte) (1 + pPinOld.length + pPinNew.length);
		byte[] lcArray = new byte[1];
		lcArray[0] = bLc;
		list = ByteUtils.bytesToByteList(pPinOld);
		list.add((byte) 0XFF);
		list.addAll(ByteUtils.bytesToByteList(pPinNew));
		p1 = 0X01;
		p2 = 0;
		ab.setCommand((byte) 0X80, (byte) 0X5E, p1, p2, lcArray, list);
		ByteResult szOut = new ByteResult();
		ByteResult szSw = new ByteResult();
		lastError = reader.SendApdu(ab.build(), szOut, szSw);
		if(lastError != 0L){
			return lastError;
		}
		int sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
		if(sw != 0X9000){
			// On 6A86 the command is resent once with P2 0x81. The rest of the status handling
			// matches verifyPin.
			if((sw & 0XFFFF) == 0X6A86){
				p2 = (byte) 0X81;
				ab.setCommand((byte) 0X80, (byte) 0X5E, p1, p2, lcArray, list);
				lastError = reader.SendApdu(ab.build(), szOut, szSw);
				if(lastError != 0L){
					return lastError;
				}
				sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
			}
			if((sw & 0XFFFF) != 0X9000){
				if(pPinResult != null){
					if((sw & 0XFFFF) == 0X6983 || (sw & 0XFFFF) == 0X6984){
						pPinResult.bIsLock = true;
					}
					else if((sw & 0XFFF0) == 0X63C0){
						pPinResult.iRetryNum = sw & 0X000F;
						if(pPinResult.iRetryNum == 0){
							pPinResult.bIsLock = true;
						}
					}
				}
				lastError = 0XE0100000L | sw;
				return lastError;
			}
		}
		lastError = 0L;
		return lastError;
	}

	@Override
	public final long importKey(ArrayList<Byte> pDataIn, TEID_SYMMERTIC_ALG alg, int index, TEID_END_ORDER endOrder, IntResult pMac, TEID_ASYMMERTIC_ALG asymAlg) {
		byte p1, p2;
		if(reader == null){
			lastError = 0XE0130019L;
			return lastError;
		}
		ApduBuilder ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
		lastError = 0XE0100001L;
		ArrayList<Byte> list = new ArrayList<Byte>();
		boolean bIfCheckUsr = false;
		// A non-zero index means the key arrives wrapped under the asymmetric key at that index.
		// Zero means the key is sent in the clear.
		if(index != 0){
			bIfCheckUsr = true;
		}
		if(bIfCheckUsr && !checkFileId(index)){
			return lastError;
		}
		int bs = 0;
		// Same P1 and key-size table as exportKey, plus TEID_ALG_0XFF, which uses P1 FF and a key
		// size of 0. SMS4 is rejected.
		switch (buildSymAlgMap()[alg.ordinal()]) {
			case 1:
			case 7:
				p1 = 1;
				bs = 16;
				break;
			case 3:
				p1 = 4;
				bs = 8;
				break;
			case 4:
				p1 = 5;
				bs = 16;
				break;
			case 5:
				p1 = 6;
				bs = 24;
				break;
			case 6:
				p1 = 7;
				bs = 16;
				break;
			case 8:
				p1 = 2;
				bs = 16;
				break;
			case 9:
				p1 = (byte) 0XFF;
				bs = 0;
				break;
		default:
			lastError = 0XE0100007L;
			return lastError;
		}
		if(bIfCheckUsr){
			p2 = (byte) 0X80;
		}
		else{
			p2 = 0;
		}
		// Asymmetric type bits: RSA1024 adds 0x00, RSA2048 adds 0x60, SM2_1 and SM2_2 add 0x20.
		// RSA1280 and SM2_3 are rejected.
		if(bIfCheckUsr){
			switch (buildAsymAlgMap()[asymAlg.ordinal()]) {
				case 1:
					p2 |= 0X00;
					break;
				case 3:
					p2 |= 0X60;
					break;
				case 4:
				case 5:
					p2 |= 0X20;
					break;
				default:
					lastError = 0XE0100007L;
					return lastError;
			}
		}
		if(endOrder == null){
			lastError = 0XE0100005L;
			return lastError;
		}
		switch (buildEndOrderMap()[endOrder.ordinal()]) {
			case 1:
				p2 |= 0X00;
				break;
			case 2:
				p2 |= (byte) 0X10;
				break;
		default:
			lastError = 0XE0100005L;
			return lastError;
		}
		// With TEID_ALG_0XFF the low three bits of P2 come from the value passed in pMac. Every
		// other algorithm sets bit 0x01. Example: non-zero index, RSA2048, big order and DES give
		// P2 0xF1.
		switch (buildSymAlgMap()[alg.ordinal()]) {
			case 9:
				p2 |= pMac.iResult & 0X0007;
				break;
		default:
			p2 |= 0X0001;
			break;
		}
		byte bLc = 0;
		// Wrapped imports send C2 02 <index> C1 followed by a length and pDataIn. The data size is
		// not checked against the algorithm in this branch.
		if(bIfCheckUsr){
			switch (buildAsymAlgMap()[asymAlg.ordinal()]) {
				case 1:
					bLc = (byte) 0X87;
					list.add((byte) 0XC2);
					list.add((byte) 2);
					list.add((byte) (index >> 8 & 0XFF));
					list.add((byte) (index >> 0 & 0XFF));
					list.add((byte) 0XC1);
					list.add((byte) 0X81);
					list.add((byte) 0X80);
					list.addAll(pDataIn);
					break;
				case 3:
					bLc = (byte) 0X08;
					list.add((byte) 0XC2);
					list.add((byte) 2);
					list.add((byte) (index >> 8 & 0XFF));
					list.add((byte) (index >> 0 & 0XFF));
					list.add((byte) 0XC1);
					list.add((byte) 0X82);
					list.add((byte) 1);
					list.add((byte) 0);
					list.addAll(pDataIn);
					break;
				case 4:
				case 5:
					bLc = (byte) (bs + 0x68);
					list.add((byte) 0XC2);
					list.add((byte) 2);
					list.add((byte) (index >> 8 & 0XFF));
					list.add((byte) (index >> 0 & 0XFF));
					list.add((byte) 0XC1);
					list.add((byte) 0X82);
					list.add((byte) (pDataIn.size() >> 8 & 0XFF));
					list.add((byte) (pDataIn.size() >> 0 & 0XFF));
					list.addAll(pDataIn);
					break;
				default:
					lastError = 0XE0100007L;
					return lastError;
			};
		}
		else{
			// A plain import needs exactly the key size. For TEID_ALG_0XFF that size is 0, so
			// pDataIn must be empty and the command carries no body.
			if(bs != pDataIn.size()){
				lastError = 0XE0100006L;
				return lastError;
			}
			if(alg != TEID_SYMMERTIC_ALG.TEID_ALG_0XFF){
				list.add((byte) 0XC1);
				list.add((byte) bs);
				list.addAll(pDataIn);
				bLc = (byte) (bs + 2);
			}
			else{
				bLc = (byte) 0;
			}
		}
		ab.setCommand(
				(byte) 0X80, 
				(byte) 0X4A, 
				p1, 
				p2, 
				ByteUtils.intToByteList(bLc, lcSize), 
				list, 
				(byte) 0
		);
		ByteResult szOut = new ByteResult();
		ByteResult szSw = new ByteResult();
		lastError = reader.SendApdu(ab.build(), szOut, szSw);
		if(lastError != 0L){
			return lastError;
		}
		int sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
		// Only TEID_ALG_0XFF gets a second attempt after a failure: the bare header followed by a
		// single zero byte. Any other algorithm fails with the first status.
		if(sw != 0X9000){
			boolean bContinue = true;
			if(!alg.equals(TEID_SYMMERTIC_ALG.TEID_ALG_0XFF)){
				bContinue = false;
			}
			if(bContinue){
				ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
				ab.setCommand((byte) 0X80, (byte) 0X4A, p1, p2, new byte[1]);
				lastError = reader.SendApdu(ab.build(), szOut, szSw);
				if(lastError != 0L){
					return lastError;
				}
				sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
			}
			if(sw != 0X9000){
				lastError = 0XE0100000L | sw;
				return lastError;
			}
		}
		// pMac is reset. For algorithms other than TEID_ALG_0XFF it is set to the response read as
		// a little-endian int, plus one, so an empty response gives 1. A response that
		// bytesToIntLE rejects with IllegalArgumentException fails with 0XE010001F.
		pMac.iResult = 0;
		if(alg != TEID_SYMMERTIC_ALG.TEID_ALG_0XFF){
			if(szOut.arrData != null){
				try{
					pMac.iResult = ByteUtils.bytesToIntLE(szOut.arrData);
				}
				catch(IllegalArgumentException e){
					lastError = 0XE010001FL;
					return lastError;
				}
			}
			pMac.iResult++;
		}
		lastError = 0L;
		return lastError;
	}

	@Override
	public final long setCardMode(boolean bDirect) {
		return setDirectMode(bDirect);
	}

	@Override
	public final long cipherBlock(boolean encrypt, int keyIndex, TEID_SYMMERTIC_MODE mode, int phase, ArrayList<Byte> pDataIn, ArrayList<Byte> pDataOut, ArrayList<Byte> pIV) {
		byte bCla = 0, p2;
		ArrayList<Byte> pCmd;
		if(reader == null){
			lastError = 0XE0130019L;
			return lastError;
		}
		ApduBuilder ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
		lastError = 0XE0100001L;
		// Despite its name, bCla is only used as the 0x80 decrypt flag inside P2, and only in
		// phases 0 and 1. The command's class byte is always 80.
		if(encrypt){
			bCla = 0;
		}
		else{
			bCla = (byte) 0x80;
		}
		// Phases 0 and 1 set bit 0x40 in P2. Later phases send P2 0 and carry neither the
		// direction nor the mode.
		switch (phase) {
			case 0:
				p2 = (byte) (bCla | 0x40);
				break;
			case 1:
				p2 = (byte) (bCla | 0x40);
				break;
			case 2:
				p2 = 0;
				break;
			case 3:
				p2 = 0;
				break;
		default:
			lastError = 0XE0100005L;
			return lastError;
		}
		// ECB discards any IV, and CBC sets bit 0x01 in the opening phases. CFB, OFB and unmapped
		// modes return 0XE0100005.
		switch (buildSymModeMap()[mode.ordinal()]) {
			case 1:
				p2 |= 0x00;
				pIV = null;
				break;
			case 2:
				if (phase == 0 || phase == 1) {
					p2 |= 0x01;
				}
				break;
		default:
			lastError = 0XE0100005L;
			return lastError;
		}
		pCmd = new ArrayList<Byte>();
		// Opening phases put 00 00, the key index as two bytes and any IV before the data.
		// Example: decrypt, CBC, phase 1, key 3, 8-byte IV and 8-byte block give P2 0xC1 and Lc
		// 0x14.
		switch (phase) {
			case 0:
			case 1:
				pCmd.add((byte) 0X00);
				pCmd.add((byte) 0X00);
				pCmd.add((byte) (keyIndex >> 8 & 0XFF));
				pCmd.add((byte) (keyIndex >> 0 & 0XFF));
				if (pIV != null) {
					pCmd.addAll(pIV);
				}
				pCmd.addAll(pDataIn);
				break;
			case 2:
			case 3:
				pCmd.addAll(pDataIn);
				break;
			default:
				lastError = 0XE0100005L;
				return lastError;
		}
		ab.setCommand(
				(byte) 0X80, 
				(byte) 0XFA, 
				(byte) phase, 
				p2, 
				ByteUtils.intToByteList(pCmd.size(), lcSize), 
				pCmd, 
				(byte) 0
		);
		ByteResult szOut = new ByteResult();
		ByteResult szSw = new ByteResult();
		lastError = reader.SendApdu(ab.build(), szOut, szSw);
		if(lastError != 0L){
			return lastError;
		}
		int sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
		if(sw != 0X9000){
			// retry without the trailing Le byte unless the card reported 6985
			if(sw != 0X6985){
				ab.setCommand(
						(byte) 0X80, 
						(byte) 0XFA, 
						(byte) phase, 
						p2, 
						ByteUtils.intToByteList(pCmd.size(), lcSize), 
						pCmd
				);
				lastError = reader.SendApdu(ab.build(), szOut, szSw);
				if(lastError != 0L){
					return lastError;
				}
				sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
			}
			if(sw != 0X9000){
				lastError = 0XE0100000L | sw;
				return lastError;
			}
		}
		// Output is appended to pDataOut and never cleared here, so cipherData can collect the
		// results of all parts.
		for(int count = 0; count < szOut.arrData.length; count++){
			pDataOut.add(szOut.arrData[count]);
		}
		lastError = 0L;
		return lastError;
	}

	@Override
	public final long cipherData(boolean encrypt, TEID_SYMMERTIC_ALG alg, int keyIndex, TEID_SYMMERTIC_MODE mode, ArrayList<Byte> pIV, ArrayList<Byte> pDataIn, ArrayList<Byte> pDataOut) {
		final int CONST_SYM_ALG_DES_BLOCK_SIZE = 8;
		final int CONST_SYM_ALG_SSF33_BLOCK_SIZE = 16;
		final int CONST_SYM_ALG_TDES_BLOCK_SIZE = 8;
		final int CONST_SYM_ALG_TDES192_BLOCK_SIZE = 8;
		final int CONST_SYM_ALG_SM1_16_BLOCK_SIZE = 16;
		ArrayList<Byte> pOutBuf = new ArrayList<Byte>();
		ArrayList<Byte> iv = null;
		lastError = 0XE0100001L;
		int bs = 1;
		switch (buildSymAlgMap()[alg.ordinal()]) {
			case 3:
				bs = CONST_SYM_ALG_DES_BLOCK_SIZE;
				break;
			case 4:
				bs = CONST_SYM_ALG_TDES_BLOCK_SIZE;
				break;
			case 5:
				bs = CONST_SYM_ALG_TDES192_BLOCK_SIZE;
				break;
			case 7:
				bs = CONST_SYM_ALG_SM1_16_BLOCK_SIZE;
				break;
			case 8:
				bs = CONST_SYM_ALG_SSF33_BLOCK_SIZE;
				break;
			default:
				lastError = 0XE0100007L;
				return lastError;
		}
		// All other algorithms, including SM1, SMS4 and AES, are rejected before the mode is
		// checked.
		switch (buildSymModeMap()[mode.ordinal()]) {
			case 1:
			case 2:
				// The IV is forwarded to phase 1 only when it is non-empty. The single-phase path
				// below passes pIV as given.
				if (pIV != null && pIV.size() > 0) {
					iv = pIV;
				}
				// The card receives keyIndex minus one.
				keyIndex--;
				int iSend = pDataIn.size();
				int times = 0;
				// Input no longer than one block, including empty input, is sent as a single
				// phase-0 command.
				if (iSend <= bs) {
					lastError = cipherBlock(encrypt, keyIndex, mode, 0, pDataIn, pDataOut, pIV);
					return lastError;
				}
				ArrayList<Byte> pTemp = new ArrayList<Byte>();
				for (int i = 0; i < bs; i++) {
					pTemp.add(pDataIn.get(i));
				}
				lastError = cipherBlock(encrypt, keyIndex, mode, 1, pTemp, pOutBuf, iv);
				if (lastError != 0L) {
					return lastError;
				}
				pDataOut.addAll(pOutBuf);
				pOutBuf.clear();
				times++;
				iSend -= bs;
				// Middle blocks go out while more than one block remains. This leaves a last part
				// of 1 to bs bytes. Example: 20 bytes with bs 8 give parts 0-7 (phase 1), 8-15
				// (phase 2) and 16-19 (phase 3). 16 bytes give just phases 1 and 3.
				while (iSend > bs) {
					pTemp.clear();
					for (int i = times * bs; i < times * bs + bs; i++) {
						pTemp.add(pDataIn.get(i));
					}
					lastError = cipherBlock(encrypt, keyIndex, mode, 2, pTemp, pOutBuf, null);
					if (lastError != 0L) {
						return lastError;
					}
					pDataOut.addAll(pOutBuf);
					pOutBuf.clear();
					times++;
					iSend -= bs;
				}
				pTemp.clear();
				for (int i = times * bs; i < times * bs + iSend; i++) {
					pTemp.add(pDataIn.get(i));
				}
				lastError = cipherBlock(encrypt, keyIndex, mode, 3, pTemp, pOutBuf, null);
				if (lastError != 0L) {
					return lastError;
				}
				pDataOut.addAll(pOutBuf);
				lastError = 0L;
				return lastError;
		default:
			lastError = 0XE0100005L;
			return lastError;
		}
	}

	@Override
	public final long asymmetricDecrypt(TEID_ASYMMERTIC_ALG alg, int index, ArrayList<Byte> pDataIn, ArrayList<Byte> pDataOut) {
		byte p1, p2;
		if(reader == null){
			lastError = 0XE0130019L;
			return lastError;
		}
		ApduBuilder ab = new ApduBuilder(channel, ApduBuilder.ChannelType.EID_SMARTCARD);
		lastError = 0XE0100001L;
		if(!checkFileId(index)){
			return lastError;
		}
		ArrayList<Byte> list = new ArrayList<Byte>();
		byte[] apduHead = new byte[4];
		switch (buildAsymAlgMap()[alg.ordinal()]) {
			case 1:
				p1 = 0X48;
				p2 = (byte) 0X40;
				if(pDataIn.size() != 128){
					lastError = 0XE0100006L;
					return lastError;
				}
				apduHead[0] = (byte) 0X80;
				apduHead[1] = p1;
				apduHead[2] = p2;
				apduHead[3] = (byte) 0X00;
				list.add((byte) 0XC2);
				list.add((byte) 0X02);
				list.add((byte) (index >> 8 & 0XFF));
				list.add((byte) (index >> 0 & 0XFF));
				list.add((byte) 0XC1);
				list.add((byte) 0X81);
				list.add((byte) 0X80);
				break;
			case 2:
				p1 = 0X48;
				p2 = (byte) 0X40;
				if(pDataIn.size() != 160){
					lastError = 0XE0100006L;
					return lastError;
				}
				apduHead[0] = (byte) 0X80;
				apduHead[1] = p1;
				apduHead[2] = p2;
				apduHead[3] = (byte) 0X01;
				list.add((byte) 0XC2);
				list.add((byte) 0X02);
				list.add((byte) (index >> 8 & 0XFF));
				list.add((byte) (index >> 0 & 0XFF));
				list.add((byte) 0XC1);
				list.add((byte) 0X81);
				list.add((byte) 0XA0);
				break;
			case 3:
				p1 = 0X48;
				p2 = (byte) 0X40;
				if(pDataIn.size() != 256){
					lastError = 0XE0100006L;
					return lastError;
				}
				apduHead[0] = (byte) 0X80;
				apduHead[1] = p1;
				apduHead[2] = p2;
				apduHead[3] = (byte) 0X02;
				list.add((byte) 0XC2);
				list.add((byte) 0X02);
				list.add((byte) (index >> 8 & 0XFF));
				list.add((byte) (index >> 0 & 0XFF));
				list.add((byte) 0XC1);
				list.add((byte) 0X82);
				list.add((byte) 0X01);
				list.add((byte) 0X00);
				break;
			// SM2_1 requires exactly 32 input bytes, with the length fixed at 00 20.
			case 4:
				p1 = (byte) 0X4E;
				p2 = (byte) 0X00;
				if(pDataIn.size() != 32){
					lastError = 0XE0100006L;
					return lastError;
				}
				apduHead[0] = (byte) 0X80;
				apduHead[1] = p1;
				apduHead[2] = p2;
				apduHead[3] = (byte) 0X00;
				list.add((byte) 0XC2);
				list.add((byte) 0X02);
				list.add((byte) (index >> 8 & 0XFF));
				list.add((byte) (index >> 0 & 0XFF));
				list.add((byte) 0XC1);
				list.add((byte) 0X82);
				list.add((byte) 0X00);
				list.add((byte) 0X20);
				break;
			// SM2_2 also requires 32 bytes here, so the length written from pDataIn.size() is
			// always 00 20.
			case 5:
				p1 = (byte) 0X4E;
				p2 = (byte) 0X00;
				if(pDataIn.size() != 32){
					lastError = 0XE0100006L;
					return lastError;
				}
				apduHead[0] = (byte) 0X80;
				apduHead[1] = p1;
				apduHead[2] = p2;
				apduHead[3] = (byte) 0X01;
				list.add((byte) 0XC2);
				list.add((byte) 0X02);
				list.add((byte) (index >> 8 & 0XFF));
				list.add((byte) (index >> 0 & 0XFF));
				list.add((byte) 0XC1);
				list.add((byte) 0X82);
				list.add((byte) (pDataIn.size() >> 8));
				list.add((byte) (pDataIn.size()));
				break;
			default:
				lastError = 0XE0100007L;
				return lastError;
		}
		list.addAll(pDataIn);
		ab.setCommand(
				apduHead, 
				ByteUtils.intToByteList(list.size(), lcSize), 
				list, 
				(byte) 0
		);
		ByteResult szOut = new ByteResult();
		ByteResult szSw = new ByteResult();
		lastError = reader.SendApdu(ab.build(), szOut, szSw);
		if(lastError != 0L){
			return lastError;
		}
		int sw = ByteUtils.bytesToUnsignedShort(szSw.arrData);
		if(sw != 0X9000){
			lastError = 0XE0100000L | sw;
			return lastError;
		}
		int count;
		// The response is copied without a null check. A successful status is expected to come
		// with output data.
		for(count = 0; count < szOut.arrData.length; count++){
			pDataOut.add(szOut.arrData[count]);
		}
		lastError = 0L;
		return lastError;
	}

	@Override
	public final long setDirectMode(boolean bDirect) {
		ArrayList<DetectorBase.FileEntry> files = session.entries;
		long rv = 0L;
		// outside direct mode nothing is reselected while file 0x4000 can be selected
		if(!bDirect && selectFile(0X4000) == 0){
			return 0L;
		}
		boolean bAllCorrect = true;
		// The first pass stops at the first failing selection and leaves that error in rv.
		for(int i = 0; i < files.size(); i++){
			if((files.get(i).fileId) != 0){
				rv = sendSelect((byte) 0, files.get(i).fileId, new ArrayList<Byte>());
				if(rv != 0L){
					bAllCorrect = false;
					break;
				}
			}
			else{
				rv = sendSelect((byte) 4, 0, files.get(i).aid);
				if(rv != 0L){
					bAllCorrect = false;
					break;
				}
			}
		}
		// If the first pass failed, the second pass selects by AID every entry that has a
		// non-empty AID. Any failure there is returned at once.
		if(!bAllCorrect){
			boolean bSuccessSelectAtLeastOne = false;
			for(int i = 0; i < files.size(); i++){
				if(null != files.get(i).aid && 0 != files.get(i).aid.size()){
					rv = sendSelect((byte) 4, 0, files.get(i).aid);
					if(rv != 0L){
						return rv;
					}
					else{
						bSuccessSelectAtLeastOne = true;
					}
				}
			}
			// When no entry had an AID, the error from the first pass is returned.
			if(!bSuccessSelectAtLeastOne){
				return rv;
			}
		}
		return 0L;
	}
	
	@Override
	public final long symmetricDecrypt(int index, TEID_SYMMERTIC_MODE mode, ArrayList<Byte> pIV, TEID_SYMMERTIC_ALG alg, ArrayList<Byte> pCipherText, ArrayList<Byte> pPlainText) {
		return cipherData(false, alg, index, mode, pIV, pCipherText, pPlainText);
	}
	
}
