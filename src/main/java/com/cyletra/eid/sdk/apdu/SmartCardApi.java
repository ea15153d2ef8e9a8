/*
 * Implements the card-protocol operations for one smart-card profile by building command APDUs and
 * sending them through the inherited reader. It covers file selection and binary reads, PIN verify
 * and change, random bytes, hashing, symmetric and asymmetric key operations, key import and
 * export, and decoding the card's capability record. An operation that talks to the card builds
 * its command with ApduBuilder on the inherited channel and sends it with reader.SendApdu. It
 * turns a status word other than 0x9000 into an error code by OR-ing it with 0xe0100000. Several
 * commands are resent in a second APDU form when the first status word fails. Long input is
 * sliced: hash data goes in 64-byte pieces through sendChunk, and cipher data goes block by block
 * through cipherData and cipherBlock.
 */
package com.cyletra.eid.sdk.apdu;

import com.cyletra.eid.sdk.apdu.ApduBuilder.ChannelType;
import com.cyletra.eid.sdk.apdu.DetectorBase.FileEntry;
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
 * reader, channel, lastError, session and the range and size limits are not declared here; the
 * constructor only assigns the limits, and every method reads or updates that shared state.
 */
public final class SmartCardApi extends CardProtocol{

	/* 算法定义 */
	private final static byte ALG_SM1 = (byte) 0x01;          /* SM1 */
	/**
	 * These cipher codes go into P1 of the key-export (0xD8) and key-import (0x4A) commands;
	 * TEID_ALG_SM1 and TEID_ALG_SM1_16 both map to ALG_SM1.
	 */
	private final static byte ALG_SSF33 = (byte) 0x02;          /* SSF33 */
	private final static byte ALG_SM3 = (byte) 0x03;          /* SM3 */
	private final static byte ALG_DES = (byte) 0x04;          /* DES */
	private final static byte ALG_TDES = (byte) 0x05;          /* TDES-16 */
	private final static byte ALG_TDES_192 = (byte) 0x06;          /* TDES-24 */
	private final static byte ALG_AES = (byte) 0x07;          /* AES     */

	/**
	 * Hash codes are a separate numbering placed in P2 of the 0xC4 hash command, so ALG_SHA shares
	 * the value 0x01 with ALG_SM1 without conflict; ALG_SM3 above is also used here as a hash
	 * code.
	 */
	static final byte ALG_SHA = (byte) 0x01;          /* SHA1 */
	private final static byte ALG_SHA256 = (byte) 0x02;          /* SHA256 */

	/**
	 * getPinLimits reports rangeStart and rangeEnd as the PIN minimum and maximum, lcSize sets the
	 * width of Lc fields built with intToByteList, and readChunkLength caps each READ BINARY in
	 * readRecord; maxOffset, maxFileId and maxSessionKeyIndex are not read in this class.
	 */
	public SmartCardApi() {
		rangeStart = 4L;
		rangeEnd = 12L;
		maxOffset = 32767L;
		maxFileId = 65535L;
		maxSessionKeyIndex = 5L;
		lcSize = 1;
		// The channel value is passed to every ApduBuilder this class creates.
		channel = 4096L;
		readChunkLength = 240;
	}

	/* type: 0x80 key and data, 0x40 key only, 0x00 data only; slice: 0 first, 2 middle, 3 last, 1 single */
	private long sendChunk(byte type, byte slice, byte hashAlg, int keyId, byte[] data, ByteResult result) {
		// Sends one slice of the 0xC4 hash command, with P2 carrying the hash algorithm and P1
		// carrying type and slice. Key ids travel under tag 0xC0 (length 2) and data under tag
		// 0xC1 with a one-byte length, so a slice must stay under 256 bytes; hash() keeps slices
		// at 64 or fewer. Example for a 100-byte keyed hash: the first slice has P1 0x00 and Lc
		// 66, and the last has P1 0x83 and Lc 36 + 6 = 42.
		long tempError = 0;
		// Combines the flag and the slice position, for example 0x80 | 3 = 0x83 for a keyed last
		// slice.
		byte p1 = (byte) (type | slice);
		ArrayList<Byte> dataBuffer = new ArrayList<Byte>();
		byte p3 = 0;
		if (type == (byte) 0x80) {
			// Keyed first and middle slices drop both the 0x80 flag and the key TLV, so the key id
			// is sent only once, with the last or single slice.
			if (slice != 3 && slice != 1) {
				p3 = (byte) (data.length + 2);
				dataBuffer.add((byte) 0xC1);
				dataBuffer.add((byte) data.length);
				dataBuffer.addAll(ByteUtils.bytesToByteList(data));
				p1 = slice;
			} else {
				// The two extra bytes cover the 0xC1 tag and length, and the four extra cover the
				// 0xC0 tag, its length byte and the two-byte key id.
				p3 = (byte) (data.length + 2 + 4);
				dataBuffer.add((byte) 0xC0);
				dataBuffer.add((byte) 2);
				dataBuffer.addAll(ByteUtils.intToByteList(keyId, 2));
				dataBuffer.add((byte) 0xC1);
				dataBuffer.add((byte) data.length);
				dataBuffer.addAll(ByteUtils.bytesToByteList(data));
			}
		} else if (type == 0) {
			p3 = (byte) (data.length + 2);
			dataBuffer.add((byte) 0xC1);
			dataBuffer.add((byte) data.length);
			dataBuffer.addAll(ByteUtils.bytesToByteList(data));
		} else if (type == 0x40) {
			// Key-only hashing sends just the 0xC0 TLV and no data, so the data argument is not
			// read in this branch.
			p3 = 4;
			dataBuffer.add((byte) 0xC0);
			dataBuffer.add((byte) 2);
			dataBuffer.addAll(ByteUtils.intToByteList(keyId, 2));
		}
		// If type matches no branch, p3 stays 0 and the payload is empty.
		byte[] p3len = new byte[1];
		p3len[0] = p3;
		ByteResult pResp = new ByteResult();
		ByteResult pSW = new ByteResult();
		ApduBuilder builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);
		// Only single and last slices carry the trailing 0x00 argument; first and middle slices
		// use the shorter form.
		if (slice != 3 && slice != 1) {
			builder.setCommand((byte) 0x80, (byte) 0xC4, p1, hashAlg, p3len, dataBuffer);
		}
		else {
			builder.setCommand((byte) 0x80, (byte) 0xC4, p1, hashAlg, p3len, dataBuffer, (byte) 0);
		}
		tempError = reader.SendApdu(builder.build(), pResp, pSW);
		if (tempError != 0) {
			lastError = tempError;
			return lastError;
		}

		int sSW = ByteUtils.bytesToUnsignedShort(pSW.arrData);
		if (sSW != 0x9000) {
			// Only 0x6700 leads to the resend; any other failing status goes straight to the error
			// code below.
			if (sSW == 0x6700) {
				/* wrong length: resend without Le */
				ApduBuilder retryBuilder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);
				retryBuilder.setCommand((byte) 0x80, (byte) 0xC4, p1, hashAlg, p3len, dataBuffer);
				tempError = reader.SendApdu(retryBuilder.build(), pResp, pSW);
				if (tempError != 0) {
					lastError = tempError;
					return lastError;
				}
				sSW = ByteUtils.bytesToUnsignedShort(pSW.arrData);
			}
			if (sSW != 0x9000) {
				// Keeps the status word in the low 16 bits, so 0x6A82 becomes 0xE0106A82.
				lastError = sSW | 0xe0100000L;
				return lastError;
			}
		}

		// A non-empty response replaces result.arrData, reallocating it when the size differs. An
		// empty response leaves the earlier contents, so during a sliced hash the output holds the
		// data of the last slice that returned any.
		if (pResp.arrData != null && pResp.arrData.length > 0) {
			if (result.arrData == null || result.arrData.length != pResp.arrData.length)
			{
				result.arrData = new byte[pResp.arrData.length];
			}
			System.arraycopy(pResp.arrData, 0, result.arrData, 0, pResp.arrData.length);
		}
		return 0;
	}

	/* type 0: select by file id, type 4: select by file info */
	private  long sendCommand(byte type, int fileId, ArrayList<Byte> dataBuffer) {
		// Sends SELECT (00 A4) with P1 set to type and P2 set to 0. Type 0 sends the file id as
		// two bytes; type 4 sends the caller's bytes, the AID used by setDirectMode. Response data
		// is discarded, and only the status word matters.
		ArrayList<Byte> apdu = new ArrayList<Byte>();
		ArrayList<Byte> ucLen = new ArrayList<Byte>();
		// Two is the Lc for a file id; type 4 overrides it with the AID length.
		byte len = 2;
		long ret = 3759341593L;
		if (reader == null) {
			lastError = 3759341593L;
			return 3759341593L;
		}
		switch (type) {
			case 0:
				apdu.addAll(ByteUtils.intToByteList(fileId, 2));
				break;
			case 4:
				// The list size is cast to a byte, so Lc matches the payload only for AIDs up to
				// 255 bytes.
				len = (byte) dataBuffer.size();
				apdu.addAll(dataBuffer);
				break;
			default:
				// An unknown type returns the parameter error without sending anything and without
				// touching lastError.
				return 3759144965L;
		}
		ucLen.add(len);
		ApduBuilder builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);
		builder.setCommand((byte) 0x00, (byte) 0xA4, type, (byte) 0, ucLen, apdu);
		ByteResult resp = new ByteResult();
		ByteResult sw = new ByteResult();
		ret = reader.SendApdu(builder.build(), resp, sw);
		if (ret != 0) {
			lastError = ret;
			return lastError;
		}
		int icc_sw = ByteUtils.bytesToUnsignedShort(sw.arrData);
		if (icc_sw != 0x9000) {
			lastError = icc_sw | 0xe0100000L;
			return lastError;
		}
		return 0;
	}


	/**
	 * Logout reselects the session's file entries in direct mode; see setDirectMode.
	 */
	@Override
	public long logout() {
		return setDirectMode(true);
	}

	/**
	 * Selection is by two-byte id; the empty list is never read for type 0.
	 */
	@Override
	public long selectFile(int fileId) {
		ArrayList<Byte> sn = new ArrayList<Byte>();
		return sendCommand((byte) 0, fileId, sn);
	}



	/**
	 * bPMode is not read. setDirectMode(false) first tries the state file 0x4000 and walks the
	 * session entries only if that select fails.
	 */
	@Override
	public long setCardMode(boolean bPMode) {
		return setDirectMode(false);
	}

	//读取二进制数据
	@Override
	public long readRecord(int fileId, int offset, int size, ArrayList<Byte> data) {
		// Selects fileId, then reads size bytes starting at offset through READ BINARY (00 B0)
		// commands of at most readChunkLength bytes each. Each chunk's response is appended to
		// data, which is not cleared first. P1 and P2 hold the high and low bytes of the current
		// offset, and a size of 0 hands the read to readBinary.
		byte[] p3len = new byte[1];
		int dataLen = 0;
		long lOffset = offset;
		ByteResult nSW = new ByteResult();
		long dwErrCode = 3759341593L;

		if (reader == null) {
			lastError = 3759341593L;
			return 3759341593L;
		}

		/*检查参数*/
		if (!checkFileOffset(lOffset)) {
			// The offset is rejected before any card command is sent; lastError is not set here.
			return 3759144990L;
		}

		dwErrCode = selectFile(fileId);
		if (dwErrCode != 0) {
			return dwErrCode;
		}

		if (size == 0) {
			dwErrCode = readBinary(fileId, offset, data);
		} else {
			/*循环读取*/
			dataLen = size;
			while (dataLen > 0) {
				// Example: offset 300 (0x012C) gives P1 0x01 and P2 0x2C.
				byte ucP1 = (byte) ((lOffset >> 8) & 0xff);
				byte ucP2 = (byte) (lOffset);
				// With size 500 and a 240-byte chunk length, the loop reads 240, 240 and then 20
				// bytes at offsets 0, 240 and 480.
				if (readChunkLength < dataLen) {
					p3len[0] = (byte) readChunkLength;
				} else {
					p3len[0] = (byte) dataLen;
				}

				ByteResult pResp = new ByteResult();

				ApduBuilder builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);
				// This five-argument form sends the header plus one length byte and no command
				// data, so p3len is the number of bytes expected back.
				builder.setCommand((byte) 0x00, (byte) 0xB0, ucP1, ucP2, p3len);
				dwErrCode = reader.SendApdu(builder.build(), pResp, nSW);
				if (dwErrCode != 0) {
					lastError = dwErrCode;
					return lastError;
				}

				dwErrCode = ByteUtils.bytesToUnsignedShort(nSW.arrData);
				if (dwErrCode != 0x9000) {
					lastError = 0xe0100000L | dwErrCode;
					return lastError;
				}

				// A reply with no data ends the loop with success, so data may hold fewer than
				// size bytes.
				if (pResp.arrData == null) {
					break;
				}
				for (int i = 0; i < pResp.arrData.length; i++) {
					data.add(pResp.arrData[i]);
				}

				// Both counters advance by the requested chunk length, not by the number of bytes
				// returned.
				dataLen = dataLen - (p3len[0] & 0xff);
				lOffset = (p3len[0] & 0xff) + lOffset;
			}
			dwErrCode = 0;
		}

		return dwErrCode;
	}

	@Override
	public long exportKey(int iKeyIndex, TEID_SYMMERTIC_ALG alg, ArrayList<Byte> key) {
		// lastError is preset before the checks; a failing index check returns whatever lastError
		// then holds.
		lastError = 3759144961L;

		if (key == null || alg == null) {
			lastError = 3759144965L;
			return lastError;
		}

		// The output list is emptied, so on return it holds only this key.
		if (key.size() > 0) {
			key.clear();
		}

		// Only the low three bits of the index are checked.
		if (!checkSessionKeyIndex(iKeyIndex & 0x7)) {
			return lastError;
		}

		int nAlg = -1;
		int nKeyLen = 0;

		// nKeyLen is the expected key size: 16 for SM1, SM1_16, TDES, AES and SSF33, 8 for DES and
		// 24 for TDES_192. Any other algorithm is rejected before anything is sent.
		switch (alg) {
			case TEID_ALG_SM1:
				nAlg = ALG_SM1;
				nKeyLen = 16;
				break;
			case TEID_ALG_DES:
				nAlg = ALG_DES;
				nKeyLen = 8;
				break;
			case TEID_ALG_TDES:
				nAlg = ALG_TDES;
				nKeyLen = 16;
				break;
			case TEID_ALG_TDES_192:
				nAlg = ALG_TDES_192;
				nKeyLen = 24;
				break;
			case TEID_ALG_AES:
				nAlg = ALG_AES;
				nKeyLen = 16;
				break;
			case TEID_ALG_SM1_16:
				nAlg = ALG_SM1;
				nKeyLen = 16;
				break;
			case TEID_ALG_SSF33:
				nAlg = ALG_SSF33;
				nKeyLen = 16;
				break;
			default:
				lastError = 3759144967L;
				return lastError;
		}

		// P2 is the index minus one in three bits: index 1 gives slot 0, index 8 gives 7, and
		// index 0 wraps to 7 because (-1) & 7 = 7.
		byte slot = (byte) ((byte) ((iKeyIndex - 1) & 0x7) | 0x00);

		ArrayList<Byte> param = new ArrayList<Byte>();
		param.add((byte) 0x80);
		param.add((byte) 0xD8);
		param.add((byte) nAlg);
		param.add(slot);
		// The fifth header byte asks for the key plus two leading bytes, for example 26 for
		// TDES_192.
		param.add((byte) (nKeyLen + 2));

		ApduBuilder builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);
		builder.setCommand(param);
		ByteResult pResp = new ByteResult();
		ByteResult pSW = new ByteResult();
		long dwErrCode = reader.SendApdu(builder.build(), pResp, pSW);
		if (dwErrCode != 0) {
			lastError = dwErrCode;
			dwErrCode = lastError;
			return dwErrCode;
		}

		dwErrCode = ByteUtils.bytesToUnsignedShort(pSW.arrData);
		if (dwErrCode != 0x9000) {
			lastError = 0xe0100000L | dwErrCode;
			dwErrCode = lastError;
			return dwErrCode;
		}

		// The first two response bytes are skipped, so the response must hold at least two bytes;
		// a 26-byte reply yields 24 key bytes.
		byte[] key_arr = Arrays.copyOfRange(pResp.arrData, 2, pResp.arrData.length);
		for (int i = 0; i < key_arr.length; i++) {
			key.add(key_arr[i]);
		}
		dwErrCode = 0;
		return dwErrCode;
	}

	/**
	 * Encryption goes through cipherData with isEncode set to true; symmetricDecrypt passes false.
	 */
	@Override
	public long symmetricCrypt(int iKeyIndex, TEID_SYMMERTIC_MODE mode, ArrayList<Byte> iv,
				TEID_SYMMERTIC_ALG alg, ArrayList<Byte> source, ArrayList<Byte> result) {
		return cipherData(true, alg, iKeyIndex, mode, iv, source, result);
	}

	@Override
	public long getRandom(int iLen, ArrayList<Byte> random) {
		// Sends 00 84 00 00 with Le set to iLen and appends the returned bytes to random without
		// clearing it. Success also resets lastError to 0.
		long lError = 3759341593L;
		if (reader == null) {
			lastError = 3759341593L;
			return 3759341593L;
		}

		ApduBuilder builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);

		lastError = 3759144961L;

		// The unset header bytes stay zero, so CLA, P1 and P2 are all 0x00.
		byte[] ucAPDU= new byte[5];
		ucAPDU[1] = (byte) 0x84;
		// iLen is truncated to one byte, so 256 becomes 0.
		ucAPDU[4] = (byte) iLen;

		ByteResult pResp = new ByteResult();
		ByteResult pSW = new ByteResult();
		builder.setCommand(ucAPDU);
		lError = reader.SendApdu(builder.build(), pResp, pSW);
		if (lError != 0) {
			lastError = lError;
			return lastError;
		}

		lError = ByteUtils.bytesToUnsignedShort(pSW.arrData);
		if (lError != 0x9000) {
			lastError = 0xe0100000L | lError;
			return lastError;
		}

		for (int i = 0; i < pResp.arrData.length; i++) {
			random.add(pResp.arrData[i]);
		}

		lError = 0;
		lastError = lError;

		return lError;
	}

	@Override
	public long asymmetricOperation(TEID_ASYMMERTIC_ALG alg, int iKeyIndex, ArrayList<Byte> source, ArrayList<Byte> output) {
		// Runs the asymmetric key iKeyIndex over source. RSA uses INS 0x46 with P1 0xC0 and P2 0,
		// 1 or 2 for 1024, 1280 and 2048 bits; SM2 uses INS 0x4C with P2 0 or 1. The payload is
		// tag 0xC0 with the two-byte key id, then tag 0xC1 with a long-form length, then source.
		// Returned bytes are appended to output.
		long dwErrCode = 3759341593L;
		if (reader == null) {
			lastError = 3759341593L;
			return 3759341593L;
		}
		ApduBuilder builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);
		byte[] apdu_head = new byte[4];
		lastError = 3759144961L;
		ArrayList<Byte> apdu_payload = new ArrayList<Byte>();
		ByteResult pSW = new ByteResult();

		// A failing key-index check returns whatever lastError holds after the check.
		if (!checkFileId(iKeyIndex)) {
			dwErrCode = lastError;
			return dwErrCode;
		}

		switch (alg) {
			case TEID_ALG_RSA1024:
				// RSA-1024 input must be exactly 128 bytes, and the length is encoded as 0x81
				// 0x80.
				if (source.size() != 128) {
					dwErrCode = 3759144966L;
					lastError = dwErrCode;
					return dwErrCode;
				}
				apdu_head[0] = (byte) 0x80;
				apdu_head[1] = (byte) 0x46;
				apdu_head[2] = (byte) 0xC0;
				apdu_head[3] = (byte) 0x00;
				apdu_payload.add((byte) 0xC0);
				apdu_payload.add((byte) 0x02);
				apdu_payload.add((byte) ((iKeyIndex >> 8) & 0xff));
				apdu_payload.add((byte) ((iKeyIndex) & 0xff));
				apdu_payload.add((byte) 0xC1);
				apdu_payload.add((byte) 0x81);
				apdu_payload.add((byte) 0x80);
				break;
			case TEID_ALG_RSA1280:
				// RSA-1280 input must be exactly 160 bytes, encoded as 0x81 0xA0.
				if (source.size() != 160) {
					dwErrCode = 3759144966L;
					lastError = dwErrCode;
					return dwErrCode;
				}
				apdu_head[0] = (byte) 0x80;
				apdu_head[1] = (byte) 0x46;
				apdu_head[2] = (byte) 0xC0;
				apdu_head[3] = (byte) 0x01;

				apdu_payload.add((byte) 0xC0);
				apdu_payload.add((byte) 0x02);
				apdu_payload.add((byte) ((iKeyIndex >> 8) & 0xff));
				apdu_payload.add((byte) ((iKeyIndex) & 0xff));
				apdu_payload.add((byte) 0xC1);
				apdu_payload.add((byte) 0x81);
				apdu_payload.add((byte) 0xA0);
				break;
			case TEID_ALG_RSA2048:
				// RSA-2048 input must be exactly 256 bytes, encoded as 0x82 0x01 0x00.
				if (source.size() != 256) {
					dwErrCode = 3759144966L;
					lastError = dwErrCode;
					return dwErrCode;
				}
				apdu_head[0] = (byte) 0x80;
				apdu_head[1] = (byte) 0x46;
				apdu_head[2] = (byte) 0xC0;
				apdu_head[3] = (byte) 0x02;

				apdu_payload.add((byte) 0xC0);
				apdu_payload.add((byte) 0x02);
				apdu_payload.add((byte) ((iKeyIndex >> 8) & 0xff));
				apdu_payload.add((byte) ((iKeyIndex) & 0xff));
				apdu_payload.add((byte) 0xC1);
				apdu_payload.add((byte) 0x82);
				apdu_payload.add((byte) 0x01);
				apdu_payload.add((byte) 0x00);
				break;
			case TEID_ALG_SM2_1:
				// SM2_1 input must be exactly 96 bytes, encoded as 0x82 0x00 0x60.
				if (source.size() != 96) {
					dwErrCode = 3759144966L;
					lastError = dwErrCode;
					return dwErrCode;
				}
				apdu_head[0] = (byte) 0x80;
				apdu_head[1] = (byte) 0x4C;
				apdu_head[2] = (byte) 0x00;
				apdu_head[3] = (byte) 0x00;
				apdu_payload.add((byte) 0xC0);
				apdu_payload.add((byte) 0x02);
				apdu_payload.add((byte) ((iKeyIndex >> 8) & 0xff));
				apdu_payload.add((byte) ((iKeyIndex) & 0xff));
				apdu_payload.add((byte) 0xC1);
				apdu_payload.add((byte) 0x82);
				apdu_payload.add((byte) 0x00);
				apdu_payload.add((byte) 0x60);
				break;
			case TEID_ALG_SM2_2:
				// SM2_2 accepts any length up to 0xFFFF and writes it in two bytes; for example,
				// 300 bytes gives 0x82 0x01 0x2C.
				if (source.size() > 0xffff) {
					dwErrCode = 3759144966L;
					lastError = dwErrCode;
					return dwErrCode;
				}
				apdu_head[0] = (byte) 0x80;
				apdu_head[1] = (byte) 0x4C;
				apdu_head[2] = (byte) 0x00;
				apdu_head[3] = (byte) 0x01;

				apdu_payload.add((byte) 0xC0);
				apdu_payload.add((byte) 0x02);
				apdu_payload.add((byte) ((iKeyIndex >> 8) & 0xff));
				apdu_payload.add((byte) ((iKeyIndex) & 0xff));
				apdu_payload.add((byte) 0xC1);
				apdu_payload.add((byte) 0x82);
				apdu_payload.add((byte) ((source.size() >> 8) & 0xff));
				apdu_payload.add((byte) (source.size()));
				break;
			// SM2_3 is refused with the same unsupported-algorithm code as the default case.
			case TEID_ALG_SM2_3:
				lastError = 3759144967L;
				return lastError;
			default:
				dwErrCode = 3759144967L;
				lastError = dwErrCode;
				return dwErrCode;
		}
		apdu_payload.addAll(source);
		// Lc is the total payload size at lcSize width; for RSA-1024 it is 4 + 3 + 128 = 135
		// (0x87).
		builder.setCommand(apdu_head,ByteUtils.intToByteList(apdu_payload.size(), lcSize), apdu_payload);
		ByteResult pResp = new ByteResult();
		dwErrCode = reader.SendApdu(builder.build(), pResp, pSW);
		if (dwErrCode != 0) {
			lastError = dwErrCode;
			return lastError;
		}
		dwErrCode = ByteUtils.bytesToUnsignedShort(pSW.arrData);
		// Any failing status word, not only a length error, triggers one resend with a trailing
		// 0x00, and the second status decides the result.
		if (dwErrCode != 0x9000) {
			builder.setCommand(apdu_head,ByteUtils.intToByteList(apdu_payload.size(), lcSize), apdu_payload,(byte)0x00);
			dwErrCode = reader.SendApdu(builder.build(), pResp, pSW);
			if (dwErrCode != 0) {
				lastError = dwErrCode;
				return lastError;
			}
			dwErrCode = ByteUtils.bytesToUnsignedShort(pSW.arrData);
			if (dwErrCode != 0x9000) {
				lastError = 0xe0100000L | dwErrCode;
				return lastError;
			}
		}
		// Response data, if any, is appended to output, which is not cleared first.
		if (pResp.arrData != null) {
			for (int i = 0; i < pResp.arrData.length; i++) {
				output.add(pResp.arrData[i]);
			}
		}
		dwErrCode = 0;
		lastError = dwErrCode;
		return dwErrCode;
	}

	@Override
	public long hash(TEID_HASH_ALG alg, int iKeyIndex, ArrayList<Byte> source, ByteResult output) {
		// Picks the command type from the inputs given: key and data give 0x80, key only gives
		// 0x40, and data only gives 0x00; with neither, it returns a parameter error. Data longer
		// than 64 bytes is sent in slices through sendChunk, each writing into output. Early
		// parameter errors are returned without setting lastError.
		long dwErrorCode = 3759341593L;
		byte[] source_data = null;
		int dwSrcLen = 0;
		int hash_type = 0;
		byte hash = (byte) 0xff;

		if (output == null) {
			dwErrorCode = 3759144965L;
			return dwErrorCode;
		}

		// A null source is treated as empty, which is valid only with a nonzero key index.
		if(source != null) {
			source_data = ByteUtils.byteListToBytes(source);
			dwSrcLen = source.size();
		}


		if (iKeyIndex != 0 && dwSrcLen > 0) {
			hash_type = 0x80;
		} else if ((iKeyIndex != 0) && (0 == dwSrcLen)) {
			hash_type = 0x40;
		} else if ((iKeyIndex == 0) && dwSrcLen > 0) {
			hash_type = 0x00;
		} else {
			dwErrorCode = 3759144965L;
			return dwErrorCode;
		}
		switch (alg) {
			case TEID_ALG_SM3:
				hash = ALG_SM3;
				break;
			case TEID_ALG_SHA1:
				hash = ALG_SHA;
				break;
			case TEID_ALG_SHA256:
				hash = ALG_SHA256;
				break;
			default:
				dwErrorCode = 3759144967L;
				return dwErrorCode;
		}
		if (hash_type == 0x80 || hash_type == 0x00) {
			if (source.size() == 0) {
				dwErrorCode = 3759144965L;
				return dwErrorCode;
			}
			else {
				if (source.size() > 64) {
					/* send in 64 byte slices: 0 first, 2 middle, 3 last */
					int tempLen = source.size();
					byte p2byte = 3;
					// Example: 150 bytes go as 64 (slice 0), 64 (slice 2) and 22 (slice 3);
					// exactly 128 bytes go as 64 (slice 0) and 64 (slice 3).
					while (tempLen > 0) {
						byte ucLen = 0;
						if (64 < tempLen) {
							ucLen = 64;
							p2byte = 2;
						} else {
							ucLen = (byte) tempLen;
							p2byte = 3;
						}
						// The first-slice marker overrides the middle or last value chosen above.
						if (tempLen == source.size())
							p2byte = 0;

						byte[] tempData = new byte[ucLen];
						Arrays.fill(tempData, (byte) 0);
						// The read position is the number of bytes already sent, source.size() -
						// tempLen.
						System.arraycopy(source_data, source.size() - tempLen, tempData, 0, ucLen);

						dwErrorCode = sendChunk((byte)hash_type, p2byte, hash, iKeyIndex,
								tempData, output);
						if (dwErrorCode != 0) {
							return dwErrorCode;
						}
						tempLen = tempLen - ucLen;
					}
				} else {
					// Inputs of 64 bytes or fewer are sent as a single slice (1).
					dwErrorCode = sendChunk((byte)hash_type, (byte) 1, hash, iKeyIndex,
							ByteUtils.byteListToBytes(source), output);
				}
			}
		} else {
			// Key-only hashing passes source_data, which may be null, but sendChunk does not read
			// data for type 0x40.
			dwErrorCode = sendChunk((byte)hash_type, (byte) 1, hash, iKeyIndex,
					source_data, output);
		}
			return dwErrorCode;
	}

	@Override
	public long getAbility(ABILITY_INFO stKaInfo) {
		// Reads 64 bytes of file 0x4000 and decodes fixed offsets into stKaInfo. At 0x00, 0x02 and
		// 0x04 are unsigned two-byte item counts, at 0x06 the two-byte issuerOrg, and at 0x08 the
		// eight-byte idCarrier. Versions and flags sit between 0x10 and 0x19, and the rest from
		// 0x1A is reserved.
		long dwErrCode = 3759341593L;
		ArrayList<Byte> info_arr = new ArrayList<Byte>();
		byte[] allState;
		dwErrCode = readRecord(0x4000, 0, 64, info_arr);
		if (dwErrCode != 0) {
			return dwErrCode;
		} else {
			// The read must return all 64 bytes, because the last copy ends at 0x1A + 0x26 = 0x40.
			allState = ByteUtils.byteListToBytes(info_arr);
			byte[] tmp = new byte[1];
			Arrays.fill(tmp, (byte) 0);
			System.arraycopy(allState, 0x10, tmp, 0, 1);
			// Single bytes are sign-extended, so 0xFF becomes -1.
			stKaInfo.shDllVer = (short) tmp[0];
			tmp = new byte[2];
			Arrays.fill(tmp, (byte) 0);
			System.arraycopy(allState, 0x13, tmp, 0, 2);
			// Two-byte version fields are byte-reversed before bytesToShort, unlike the counts at
			// 0x00 to 0x04, which go straight to bytesToUnsignedShort.
			stKaInfo.shChipVer =  (ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(tmp, 2))));
			tmp = new byte[2];
			Arrays.fill(tmp, (byte) 0);
			System.arraycopy(allState, 0x15, tmp, 0, 2);
			stKaInfo.shJavaVer = (ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(tmp, 2))));
			tmp = new byte[1];
			Arrays.fill(tmp, (byte) 0);
			System.arraycopy(allState, 0x17, tmp, 0, 1);
			stKaInfo.shOfflineFlag = (short) tmp[0];
			tmp = new byte[2];
			Arrays.fill(tmp, (byte) 0);
			System.arraycopy(allState, 0x11, tmp, 0, 2);
			stKaInfo.shCosVer = (ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(tmp, 2))));
			tmp = new byte[2];
			Arrays.fill(tmp, (byte) 0);
			System.arraycopy(allState, 0x00, tmp, 0, 2);
			stKaInfo.symmetricItems = ByteUtils.bytesToUnsignedShort(tmp);
			tmp = new byte[2];
			Arrays.fill(tmp, (byte) 0);
			System.arraycopy(allState, 0x02, tmp, 0, 2);
			stKaInfo.asymmetricItems = ByteUtils.bytesToUnsignedShort(tmp);
			tmp = new byte[2];
			Arrays.fill(tmp, (byte) 0);
			System.arraycopy(allState, 0x04, tmp, 0, 2);
			stKaInfo.hashItems = ByteUtils.bytesToUnsignedShort(tmp);
			tmp = new byte[2];
			Arrays.fill(tmp, (byte) 0);
			System.arraycopy(allState, 0x18, tmp, 0, 2);
			stKaInfo.shFileSystemVer = (ByteUtils.bytesToShort(ByteUtils.byteListToBytes(ByteUtils.reversedBytesToList(tmp, 2))));
			// issuerOrg, idCarrier and reserved must already be allocated with at least 2, 8 and
			// 38 bytes.
			System.arraycopy(allState, 0x06, stKaInfo.issuerOrg, 0, 2);
			System.arraycopy(allState, 0x08, stKaInfo.idCarrier, 0, 8);
			System.arraycopy(allState, 0x1A, stKaInfo.reserved, 0, 0x26);
		}

		return dwErrCode;
	}

	@Override
	public long getPinLimits(PinMinMaxLen stPinLen) {
		// Reports the constructor's limits, 4 and 12, without talking to the card.
		stPinLen.ulMin = rangeStart;
		stPinLen.ulMax = rangeEnd;
		lastError = 0;
		return lastError;
	}

	@Override
	public long verifyPin(String strPin, PinResult stResult) {
		// Sends VERIFY (00 20) with P2 0x00 and resends with P2 0x81 when the card answers 0x6A86.
		// An odd-length PIN string is padded with F before hexToBytes, so "12345" is converted as
		// "12345F".
		long lError = 3759341593L;
		if (reader == null) {
			lastError = 3759341593L;
			return 3759341593L;
		}

		ApduBuilder builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);

		lastError = 3759144961L;
		String strSrcPin =new String(strPin) ;
		// The result is reset before the length check, so it is cleared even when the PIN is
		// rejected.
		if (stResult != null) {
			stResult.bIsLock = false;
			stResult.iRetryNum = 0;
		}

		// A PIN length outside the range returns the preset lastError.
		if(!isInRange(strPin.length()))
			return lastError;

		if ((strSrcPin.length() % 2) == 1) {
			strSrcPin = strSrcPin + "F";
		}

		byte[] bytePin = ByteUtils.hexToBytes(strSrcPin);

		// An empty conversion result is a parameter error, and nothing is sent.
		if (bytePin.length == 0) {
			lastError = 3759144965L;
			lError = lastError;
			return lastError;
		}

		byte[] p3len = new byte[1];
		p3len[0] = (byte)bytePin.length;
		ByteResult resp = new ByteResult();
		ByteResult sw  = new ByteResult();
		builder.setCommand((byte)0x00,
				(byte)0x20,
				(byte)0x00,
				(byte)0x00,p3len,
				bytePin);
		lError = reader.SendApdu(builder.build(), resp, sw);
		if (lError != 0) {
			lastError = lError;
			return lastError;
		}

		lError = ByteUtils.bytesToUnsignedShort(sw.arrData);
		if (lError != 0x9000) {
			if ((0xffff & (short) lError) == 0x6a86) {
				builder.setCommand((byte)0x00,
						(byte)0x20,
						(byte)0x00,
						(byte)0x81,p3len,
						bytePin);
				lError = reader.SendApdu(builder.build(), resp, sw);
				if (lError != 0) {
					lastError = lError;
					return lastError;
				}

				lError = ByteUtils.bytesToUnsignedShort(sw.arrData);
			}

			// Failure mapping: 0x6983 or 0x6984 marks the PIN locked, 0x63Cx reports x retries
			// left, and 0x63C0 means none left and also locked. For example, 0x63C2 gives
			// iRetryNum 2.
			if ((0xffff & (short) lError) != 0x9000) {
				if (stResult != null) {
					if ((0xffff & (short) lError) == 0x6983 || (0xffff & (short) lError) == 0x6984) {
						stResult.bIsLock = true;
					} else if ((0xfff0 & (short) lError) == 0x63c0) {
						stResult.iRetryNum = (0xf & (short) lError);
						if (stResult.iRetryNum == 0) {
							stResult.bIsLock = true;
						}
					}
				}
				lastError = 0xe0100000L | lError;
				return lastError;
			}
		}
		lError = 0;
		lastError = lError;
		return lastError;
	}

	@Override
	public long changePin(String strPin, String strNewPin, PinResult stResult) {
		// Follows the verifyPin flow with CLA 0x80, INS 0x5E and P1 0x01. The payload is the old
		// PIN bytes, a 0xFF separator, then the new PIN bytes; for "1234" and "567890", Lc is 2 +
		// 1 + 3 = 6.
		long lError = 3759341593L;
		if (reader == null) {
			lastError = 3759341593L;
			return 3759341593L;
		}

		ApduBuilder builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);

		lastError = 3759144961L;

		// Both lengths are checked before the result is reset, so on a length error stResult keeps
		// its previous values.
		if(!isInRange(strPin.length())||
				!isInRange(strNewPin.length()))
			return lastError;

		if (stResult != null) {
			stResult.bIsLock = false;
			stResult.iRetryNum = 0;
		}
		String strSrcPin = new String(strPin) ;
		String strNewSrcPin =  new String(strNewPin) ;

		strSrcPin = (strSrcPin.length()% 2) == 1 ? (strSrcPin + "F") : strSrcPin;
		strNewSrcPin = (strNewSrcPin.length()%2) == 1 ? (strNewSrcPin + "F") : strNewSrcPin;
		byte[] bytePin = ByteUtils.hexToBytes(strSrcPin);
		byte[] byteNewPin = ByteUtils.hexToBytes(strNewSrcPin);
		if (bytePin.length == 0 || byteNewPin.length == 0) {
			lastError = 3759144965L;
			lError = lastError;
			return lastError;
		}
		byte[] p3len = new byte[1];
		p3len[0] = (byte) (bytePin.length  + 1 + byteNewPin.length);
		ArrayList<Byte> data = ByteUtils.bytesToByteList(bytePin);
		data.add((byte) 0xff);
		data.addAll(ByteUtils.bytesToByteList(byteNewPin));
		ByteResult resp = new ByteResult();
		ByteResult sw = new ByteResult();
		builder.setCommand((byte)0x80,
				(byte)0x5E,
				(byte)0x01,
				(byte)0x00, p3len,
				data);
		lError = reader.SendApdu(builder.build(), resp, sw);
		if (lError != 0) {
			lastError = lError;
			return lastError;
		}

		lError = ByteUtils.bytesToUnsignedShort(sw.arrData);
		if (lError != 0x9000) {
			// As in verifyPin, 0x6A86 leads to one resend with P2 0x81.
			if ((0xffff & (short) lError) == 0x6a86) {
				builder.setCommand((byte)0x80,
						(byte)0x5E,
						(byte)0x01,
						(byte)0x81, p3len,
						data);
				lError = reader.SendApdu(builder.build(), resp, sw);
				if (lError != 0) {
					lastError = lError;
					return lastError;
				}

				lError = ByteUtils.bytesToUnsignedShort(sw.arrData);
			}

			if ((0xffff & (short) lError) != 0x9000) {
				if (stResult != null) {
					// Same status mapping as verifyPin: lock on 0x6983 or 0x6984, and the retry
					// count from the low nibble of 0x63Cx.
					if ((0xffff & (short) lError) == 0x6983 || (0xffff & (short) lError) == 0x6984) {
						stResult.bIsLock = true;
					} else if ((0xfff0 & (short) lError) == 0x63c0) {
						stResult.iRetryNum = (0xf & (short) lError);
						if (stResult.iRetryNum == 0) {
								stResult.bIsLock = true;
						}
					}
				}
				lastError = 0xe0100000L | lError;
				return lastError;
			}
		}
		lError = 0;
		lastError = lError;
		return lastError;

	}

	@Override
	public long importKey(ArrayList<Byte> source, TEID_SYMMERTIC_ALG alg, int iKeyIndex, TEID_END_ORDER order, IntResult iResult, TEID_ASYMMERTIC_ALG asymAlg) {
		// Imports a key with CLA 0x80 and INS 0x4A, with P1 holding the algorithm code and P2
		// holding the flags built in ucP1. Index 0 sends source under tag 0xC1, and its length
		// must equal the algorithm's key size. A nonzero index sends tag 0xC2 with that asymmetric
		// key id, then source. iResult is both an input (slot bits for TEID_ALG_0XFF) and the
		// output.
		long lError = 3759341593L;
		if (reader == null) {
			lastError = 3759341593L;
			return 3759341593L;
		}

		ApduBuilder builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);
		lastError = 3759144961L;
		int nAlg = -1;
		int nLen = 0;
		byte ucP1 = 0;
		ArrayList<Byte> apdu_payload = new ArrayList<Byte>();
		boolean useCardKey = false;

		if(iKeyIndex==0)
			useCardKey = false;
		else
			useCardKey = true;
		if(useCardKey){
			if (!checkFileId(iKeyIndex))
				return lastError;
		}

		switch (alg) {
			case TEID_ALG_SM1:
				nAlg = ALG_SM1;
				nLen = 16;
				break;
			case TEID_ALG_DES:
				nAlg = ALG_DES;
				nLen = 8;
				break;
			case TEID_ALG_TDES:
				nAlg = ALG_TDES;
				nLen = 16;
				break;
			case TEID_ALG_TDES_192:
				nAlg = ALG_TDES_192;
				nLen = 24;
				break;
			case TEID_ALG_AES:
				nAlg = ALG_AES;
				nLen = 16;
				break;
			case TEID_ALG_SM1_16:
				nAlg = ALG_SM1;
				nLen = 16;
				break;
			case TEID_ALG_SSF33:
				nAlg = ALG_SSF33;
				nLen = 16;
				break;
			case TEID_ALG_0XFF:
				nAlg = 0xff;
				nLen = 0;
				break;
			default:
				lastError = 3759144967L;
				return lastError;
		}
		// P2 layout: 0x80 for a card key, 0x60 for RSA-2048, 0x20 for SM2, 0x10 for big-endian
		// order, and the slot in the low three bits. For example, a card key with SM2_1, big order
		// and a non-0XFF algorithm gives 0x80 | 0x20 | 0x10 | 0x01 = 0xB1.
		ucP1 = useCardKey ? (byte) 0x80 : (byte) 0x00;

		if(useCardKey){
			// asymAlg is read only when a card key is used; RSA-1280 is refused here.
			switch (asymAlg) {
				case TEID_ALG_RSA1024:
					break;
				case TEID_ALG_RSA2048:
					ucP1 = (byte) (ucP1 | (byte)0x60);
					break;
				case TEID_ALG_SM2_1:
				case TEID_ALG_SM2_2:
					ucP1 = (byte) (ucP1 | (byte)0x20);
					break;
				default:
					lastError = 3759144967L;
					return lastError;
			}
		}

		// A null order is checked only after the algorithm switches have passed.
		if(null==order){
			lastError = 3759144965L;
			lError = lastError;
			return lError;
		}
		switch (order) {
			case TEID_SMALL_ORDER:
				ucP1 = (byte) (ucP1 & (byte)0xef);
				break;
			case TEID_BIG_ORDER:
				ucP1 = (byte) (ucP1 | (byte)0x10);
				break;
			default:
				lastError = 3759144965L;
				return lastError;
		}
		// TEID_ALG_0XFF takes its slot from the low three bits of the incoming iResult; every
		// other algorithm uses slot 1.
		switch (alg) {
			case TEID_ALG_0XFF:
				ucP1 = (byte) (ucP1 | ((byte) iResult.iResult & 0x07));
				break;
			default:
				ucP1 = (byte) (ucP1 | ((byte) 0x01 & 0x07 ));
				break;
		}

		byte p3len;

		if(useCardKey) {
			switch (asymAlg) {
				case TEID_ALG_RSA1024:
					apdu_payload.add((byte) 0xC2);
					apdu_payload.add((byte) 0x02);
					apdu_payload.add((byte) ((iKeyIndex >> 8) & 0xff));
					apdu_payload.add((byte) ((iKeyIndex) & 0xff));
					apdu_payload.add((byte) 0xC1);
					apdu_payload.add((byte) 0x81);
					apdu_payload.add((byte) 0x80);
					apdu_payload.addAll(source);
					p3len = (byte) 0x87;
					break;
				case TEID_ALG_RSA2048:
					apdu_payload.add((byte) 0xC2);
					apdu_payload.add((byte) 0x02);
					apdu_payload.add((byte) ((iKeyIndex >> 8) & 0xff));
					apdu_payload.add((byte) ((iKeyIndex) & 0xff));
					apdu_payload.add((byte) 0xC1);
					apdu_payload.add((byte) 0x82);
					apdu_payload.add((byte) 0x01);
					apdu_payload.add((byte) 0x00);
					apdu_payload.addAll(source);
					p3len = (byte) 0x08;
					break;
				case TEID_ALG_SM2_1:
				case TEID_ALG_SM2_2:
					p3len = (byte) ((32 * 3 + 8) + nLen);
					apdu_payload.add((byte) 0xC2);
					apdu_payload.add((byte) 0x02);
					apdu_payload.add((byte) ((iKeyIndex >> 8) & 0xff));
					apdu_payload.add((byte) ((iKeyIndex) & 0xff));
					apdu_payload.add((byte) 0xC1);
					apdu_payload.add((byte) 0x82);
					apdu_payload.add((byte) ((source.size() >> 8) & 0xff));
					apdu_payload.add((byte) source.size());
					apdu_payload.addAll(source);
					break;
				default:
					lastError = 3759144967L;
					return lastError;

			}
		}
		else {
			// A plain import needs exactly nLen bytes; for TEID_ALG_0XFF that means an empty
			// source and no payload.
			if(nLen!=source.size()){
				lastError = 3759144966L;
				return lastError;
			}
			if (alg == TEID_SYMMERTIC_ALG.TEID_ALG_0XFF) {
				p3len = 0;
			} else {
			    apdu_payload.add((byte) 0xC1);
				apdu_payload.add((byte) nLen);
				apdu_payload.addAll(source);
				p3len = (byte) (2 + nLen);
			}
		}

		// TEID_ALG_0XFF is sent without the trailing 0x00, and all other algorithms with it.
		if (alg == TEID_SYMMERTIC_ALG.TEID_ALG_0XFF) {
			builder.setCommand((byte) 0x80,
					(byte) 0x4A, (byte) nAlg,
					ucP1, ByteUtils.intToByteList(p3len, lcSize),
					apdu_payload);
		} else {
			builder.setCommand((byte) 0x80,
					(byte) 0x4A, (byte) nAlg,
					ucP1, ByteUtils.intToByteList(p3len, lcSize),
					apdu_payload, (byte) 0x00);
		}
		
		ByteResult resp = new ByteResult();
		ByteResult sw = new ByteResult();
		lError = reader.SendApdu(builder.build(), resp, sw);
		if (lError != 0) {
			lastError = lError;
			return lastError;
		}

		lError = ByteUtils.bytesToUnsignedShort(sw.arrData);
		if (lError != 0x9000) {
			// On failure, TEID_ALG_0XFF is first retried as a header-only command with P3 0 from a
			// fresh builder.
			if(alg.equals(TEID_SYMMERTIC_ALG.TEID_ALG_0XFF)){
				builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);
				builder.setCommand((byte) 0x80,
						(byte) 0x4A,
						(byte) nAlg,
						ucP1,
						new byte[1]);
				lError = reader.SendApdu(builder.build(), resp, sw);
				if (lError != 0) {
					lastError = lError;
					return lastError;
				}

				lError = ByteUtils.bytesToUnsignedShort(sw.arrData);
			}

			// If the status still fails, the original payload is resent without the trailing 0x00,
			// and that status decides.
			if (lError != 0x9000) {
				builder.setCommand((byte) 0x80,
						(byte) 0x4A, (byte) nAlg,
						ucP1, ByteUtils.intToByteList(p3len, lcSize),
						apdu_payload);
				lError = reader.SendApdu(builder.build(), resp, sw);
				if (lError != 0) {
					lastError = lError;
					return lastError;
				}
				lError = ByteUtils.bytesToUnsignedShort(sw.arrData);
				if (lError != 0x9000) {
					lastError = 0xe0100000L | lError;
					return lastError;
				}
			}

		}
		// For algorithms other than TEID_ALG_0XFF, the result is the little-endian response value
		// plus one, so a response of 02 00 00 00 gives 3; an empty response gives 1, and a
		// response bytesToIntLE rejects gives an error. TEID_ALG_0XFF leaves 0.
		iResult.iResult = 0;
		if (!alg.equals(TEID_SYMMERTIC_ALG.TEID_ALG_0XFF)) {
			if (resp.arrData != null) {
				try {
					iResult.iResult = ByteUtils.bytesToIntLE(resp.arrData);
				} catch (IllegalArgumentException e) {
					lastError = 3759144991L;
					return lastError;
				}
			}
			iResult.iResult = iResult.iResult + 1;
		}
		lError = 0;
		lastError = lError;
		return lastError;
	}

	@Override
	public long symmetricDecrypt(int iKeyIndex, TEID_SYMMERTIC_MODE mode, ArrayList<Byte> iv,
								 TEID_SYMMERTIC_ALG alg, ArrayList<Byte> source, ArrayList<Byte> result) {

		return cipherData(false, alg, iKeyIndex, mode, iv, source, result);
	}


	@Override
	public long asymmetricDecrypt(TEID_ASYMMERTIC_ALG alg, int iKeyIndex, ArrayList<Byte> source, ArrayList<Byte> output) {
		// Decrypts with the asymmetric key iKeyIndex. RSA uses INS 0x48 with P1 0x40 and P2 0, 1
		// or 2; SM2 uses INS 0x4E with P2 0 or 1. The key id goes under tag 0xC2, where
		// asymmetricOperation uses 0xC0, followed by tag 0xC1 with the long-form length and
		// source.
		long dwErrCode = 3759341593L;
		if (reader == null) {
			lastError = 3759341593L;
			return 3759341593L;
		}
		ApduBuilder builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);
		byte[] apdu_command = new byte[4];
		lastError = 3759144961L;
		ArrayList<Byte> data = new ArrayList<Byte>();
		ByteResult sw = new ByteResult();

		/* check param */
		if (!checkFileId(iKeyIndex)) {
			dwErrCode = lastError;
			return dwErrCode;
		}

		switch (alg) {
			case TEID_ALG_RSA1024:
				if (source.size() != 128) {
					dwErrCode = 3759144966L;
					lastError = dwErrCode;
					return lastError;
				}
				apdu_command[0] = (byte) 0x80;
				apdu_command[1] = (byte) 0x48;
				apdu_command[2] = (byte) 0x40;
				apdu_command[3] = (byte) 0x00;

				data.add((byte) 0xC2);
				data.add((byte) 0x02);
				data.add((byte) ((iKeyIndex >> 8) & 0xff));
				data.add((byte) ((iKeyIndex) & 0xff));
				data.add((byte) 0xC1);
				data.add((byte) 0x81);
				data.add((byte) 0x80);
				break;
			case TEID_ALG_RSA1280:
				if (source.size() != 160) {
					dwErrCode = 3759144966L;
					lastError = dwErrCode;
					return lastError;
				}
				apdu_command[0] = (byte) 0x80;
				apdu_command[1] = (byte) 0x48;
				apdu_command[2] = (byte) 0x40;
				apdu_command[3] = (byte) 0x01;

				data.add((byte) 0xC2);
				data.add((byte) 0x02);
				data.add((byte) ((iKeyIndex >> 8) & 0xff));
				data.add((byte) ((iKeyIndex) & 0xff));
				data.add((byte) 0xC1);
				data.add((byte) 0x81);
				data.add((byte) 0xA0);
				break;
			case TEID_ALG_RSA2048:
				if (source.size() != 256) {
					dwErrCode = 3759144966L;
					lastError = dwErrCode;
					return lastError;
				}
				apdu_command[0] = (byte) 0x80;
				apdu_command[1] = (byte) 0x48;
				apdu_command[2] = (byte) 0x40;
				apdu_command[3] = (byte) 0x02;

				data.add((byte) 0xC2);
				data.add((byte) 0x02);
				data.add((byte) ((iKeyIndex >> 0x08) & 0xff));
				data.add((byte) iKeyIndex);
				data.add((byte) 0xC1);
				data.add((byte) 0x82);
				data.add((byte) 0x01);
				data.add((byte) 0x00);
				break;
			case TEID_ALG_SM2_1:
				// Both SM2 variants here take exactly 32 bytes.
				if (source.size() != 32) {
					dwErrCode = 3759144966L;
					lastError = dwErrCode;
					return lastError;
				}
				apdu_command[0] = (byte) 0x80;
				apdu_command[1] = (byte) 0x4E;
				apdu_command[2] = (byte) 0x00;
				apdu_command[3] = (byte) 0x00;

				data.add((byte) 0xC2);
				data.add((byte) 0x02);
				data.add((byte) ((iKeyIndex >> 0x08) & 0xff));
				data.add((byte) (iKeyIndex));
				data.add((byte) 0xC1);
				data.add((byte) 0x82);
				data.add((byte) 0x00);
				data.add((byte) 32);
				break;
			case TEID_ALG_SM2_2:
				if (source.size() != 32) {
					dwErrCode = 3759144966L;
					lastError = dwErrCode;
					return lastError;
				}
				apdu_command[0] = (byte) 0x80;
				apdu_command[1] = (byte) 0x4E;
				apdu_command[2] = (byte) 0x00;
				apdu_command[3] = (byte) 0x01;

				data.add((byte) 0xC2);
				data.add((byte) 0x02);
				data.add((byte) ((iKeyIndex >> 8) & 0xff));
				data.add((byte) (iKeyIndex & 0xff));
				data.add((byte) 0xC1);
				data.add((byte) 0x82);
				data.add((byte) (source.size() >> 8));
				data.add((byte) source.size());
				break;
			default:
				dwErrCode = 3759144967L;
				lastError = dwErrCode;
				return lastError;
		}
		data.addAll(source);
		builder.setCommand(apdu_command, ByteUtils.intToByteList(data.size(), lcSize), data);
		ByteResult resp = new ByteResult();
		dwErrCode = reader.SendApdu(builder.build(), resp, sw);
		// A transport error also triggers one resend with the trailing 0x00 before giving up.
		if (dwErrCode != 0) {
			builder.setCommand(apdu_command, ByteUtils.intToByteList(data.size(), lcSize), data, (byte)0x00);
			dwErrCode = reader.SendApdu(builder.build(), resp, sw);
			if (dwErrCode != 0) {
				lastError = dwErrCode;
				return lastError;
			}
		}
		dwErrCode = ByteUtils.bytesToUnsignedShort(sw.arrData);
		// A failing status word triggers one resend with the trailing 0x00; the second status
		// decides.
		if (dwErrCode != 0x9000) {
			builder.setCommand(apdu_command, ByteUtils.intToByteList(data.size(), lcSize), data, (byte) 0x00);
			dwErrCode = reader.SendApdu(builder.build(), resp, sw);
			if (dwErrCode != 0) {
				lastError = dwErrCode;
				return lastError;
			}
			dwErrCode = ByteUtils.bytesToUnsignedShort(sw.arrData);
			if (dwErrCode != 0x9000) {
				lastError = 0xe0100000L | dwErrCode;
				return lastError;
			}
		}
		// The success path needs response data, which is appended to output.
		for(int i=0; i< resp.arrData.length; i++) {
			output.add(resp.arrData[i]);
		}
		dwErrCode = 0;
		lastError = dwErrCode;
		return dwErrCode;
	}

	@Override
	public long cipherBlock(boolean isEncode, int iKeyIndex, TEID_SYMMERTIC_MODE mode, int nCnt, ArrayList<Byte> source, ArrayList<Byte> target, ArrayList<Byte> iv) {
		// Sends one step of a symmetric operation with CLA 0x80, INS 0xFA and P1 = nCnt. Single
		// (0) and first (1) steps carry 00 00, the two-byte key id, the optional IV and the data.
		// Middle (2) and last (3) steps carry data only. The response is appended to target.
		long dwErrCode = 3759341593L;
		if (reader == null) {
			lastError = 3759341593L;
			return 3759341593L;
		}
		ApduBuilder builder = new ApduBuilder(channel, ChannelType.EID_SMARTCARD);
		lastError = 3759144961L;

		// p1 is a working flag byte that ends up in P2: 0x00 for encode or 0x80 for decode, plus
		// 0x40 on single and first steps. Middle and last steps reset it to 0.
		byte p1 = isEncode ? (byte) 0x00 : (byte) 0x80;
		byte p2 = 0;
		ArrayList<Byte> payload = new ArrayList<Byte>();

		/* nCnt: 0 single block, 1 first block, 2 middle block, 3 last block */
		switch (nCnt) {
			case 0:
			case 1:
				p1 = (byte) (p1 | 0x40);
				break;
			case 2:
			case 3:
				p1 = 0;
				break;
			default:
				lastError = 3759144965L;
				return lastError;
		}

		// ECB drops the IV and uses p1 as P2. CBC adds 0x01 on single and first steps, so a CBC
		// decode first step gives 0xC1, while its middle and last steps leave P2 at 0.
		switch (mode) {
			case TEID_MODE_ECB:
				iv = null;
				p2 = p1;
				break;
			case TEID_MODE_CBC:
				if (nCnt == 0 || nCnt == 1) {
					p2 = (byte) (p1 | (byte) 0x01);
				}
				break;
			default:
				lastError = 3759144965L;
				return lastError;
		}

		switch (nCnt) {
			case 0:
			case 1:
				payload.add((byte) 0x00);
				payload.add((byte) 0x00);
				payload.add((byte) ((iKeyIndex >> 0x8) & 0xff));
				payload.add((byte) (iKeyIndex & 0xff));
				if (iv != null)
					payload.addAll(iv);
				payload.addAll(source);
				break;
			case 2:
			case 3:
				payload.addAll(source);
				break;
			default:
				lastError = 3759144965L;
				return lastError;
		}

		builder.setCommand((byte) 0x80,
				(byte) 0xFA,
				(byte) nCnt,
				p2, ByteUtils.intToByteList(payload.size(), lcSize), payload, (byte) 0x00);
		ByteResult resp = new ByteResult();
		ByteResult sw = new ByteResult();
		dwErrCode = reader.SendApdu(builder.build(), resp, sw);
		if (dwErrCode != 0) {
			lastError = dwErrCode;
			return lastError;
		}
		dwErrCode = ByteUtils.bytesToUnsignedShort(sw.arrData);
		if (dwErrCode != 0x9000) {
			// 0x6985 is not retried; other failures resend without the trailing 0x00, and the
			// second status decides.
			if (dwErrCode != 0x6985) {
				builder.setCommand((byte) 0x80,
						(byte) 0xFA,
						(byte) nCnt,
						p2, ByteUtils.intToByteList(payload.size(), lcSize), payload);
				dwErrCode = reader.SendApdu(builder.build(), resp, sw);
				if (dwErrCode != 0) {
					lastError = dwErrCode;
					return lastError;
				}
				dwErrCode = ByteUtils.bytesToUnsignedShort(sw.arrData);
			}
			if (dwErrCode != 0x9000) {
				lastError = 0xe0100000L | dwErrCode;
				return lastError;
			}
		}
		for (int i = 0; i < resp.arrData.length; i++) {
			target.add(resp.arrData[i]);
		}
		dwErrCode = 0;
		lastError = dwErrCode;
		return lastError;
	}

	@Override
	public long cipherData(boolean isEncode, TEID_SYMMERTIC_ALG alg, int iKeyIndex, TEID_SYMMERTIC_MODE mode, ArrayList<Byte> iv, ArrayList<Byte> source, ArrayList<Byte> target) {
		// Splits source into nBlockLen-sized pieces and drives cipherBlock. Input of one block or
		// less goes as a single step (0). Longer input goes as a first block (1), middle blocks
		// (2) and a final remainder (3). The key index is passed as iKeyIndex - 1. No padding is
		// added, so the last step may carry a partial block.
		long dwErrCode = 3759341593L;
		ArrayList<Byte> tmpTarget = new ArrayList<Byte>();
		ArrayList<Byte> tmpIv = null;
		lastError = 3759144961L;

		int nBlockLen = 0;

		// Only SM1_16 and SSF33 (16-byte blocks) and DES, TDES and TDES_192 (8-byte blocks) are
		// accepted; plain SM1, AES and the rest are refused.
		switch (alg) {
			case TEID_ALG_SM1_16:
			case TEID_ALG_SSF33:
				nBlockLen = 16;
				break;
			case TEID_ALG_DES:
			case TEID_ALG_TDES:
			case TEID_ALG_TDES_192:
				nBlockLen = 8;
				break;
			default:
				lastError = 3759144967L;
				return lastError;
		}

		switch (mode) {
			case TEID_MODE_ECB:
			case TEID_MODE_CBC:
				if (iv != null && iv.size() > 0)
					tmpIv = iv;
				int nCoreKeyId = iKeyIndex - 1;
				int nSrcLen = source.size();
				// The single-step path passes the caller's iv as given and lets cipherBlock append
				// straight into target.
				if (nSrcLen <= nBlockLen) {
					dwErrCode = cipherBlock(isEncode, nCoreKeyId, mode, 0, source, target, iv);
					break;
				} else {
					int nIndex = 0;
					int nTemp = 0;
					ArrayList<Byte> SrcDataBlock = new ArrayList<Byte>();
					while (nIndex < nBlockLen) {
						SrcDataBlock.add(source.get(nIndex));
						nIndex ++;
					}

					dwErrCode = cipherBlock(isEncode, nCoreKeyId, mode, 1, SrcDataBlock, tmpTarget, tmpIv);
					if (dwErrCode != 0) {
						break;
					}
					target.addAll(tmpTarget);
					tmpTarget.clear();

					// The IV is sent only with the first step; later steps pass null.
					tmpIv = null;
					// Example: 40 bytes with 16-byte blocks go as first 0-15, middle 16-31, then
					// last 32-39 (8 bytes). For 32 bytes, nTemp is 16, which is not greater than
					// 16, so 16-31 goes directly as the last step.
					nTemp = nSrcLen - nBlockLen;
					nIndex = 1;
					while (nTemp > nBlockLen) {
						SrcDataBlock.clear();
						for (int i = nIndex * nBlockLen; i < nIndex * nBlockLen + nBlockLen; i++) {
							SrcDataBlock.add(source.get(i));
						}
						dwErrCode = cipherBlock(isEncode, nCoreKeyId, mode, 2, SrcDataBlock, tmpTarget, tmpIv);
						if (dwErrCode != 0) {
							return dwErrCode;
						}
						nIndex ++;
						target.addAll(tmpTarget);
						tmpTarget.clear();
						nTemp = nTemp - nBlockLen;
					}
					SrcDataBlock.clear();
					for (int i = nIndex * nBlockLen; i < nIndex * nBlockLen + nTemp; i++) {
						SrcDataBlock.add(source.get(i));
					}
					dwErrCode = cipherBlock(isEncode, nCoreKeyId, mode, 3, SrcDataBlock, tmpTarget, tmpIv);
					if (dwErrCode != 0) {
						break;
					}
					target.addAll(tmpTarget);
				}

				break;
			default:
				lastError = 3759144965L;
				return lastError;
		}

		// On failure, the block error is returned and lastError is left as cipherBlock set it.
		if (dwErrCode == 0) {
			lastError = 0;
		}
		return dwErrCode;
	}


	@Override
	public long setDirectMode(boolean bDirectMode) {
		// Selects the session's file entries in order, by id when fileId is nonzero and by AID
		// (SELECT type 4) when it is zero. In non-direct mode, a successful select of the state
		// file 0x4000 skips all of this.
		ArrayList<FileEntry> files = session.entries;
		boolean stateFailed=false;
		/* the file entries are selected only in direct mode or when the card state file cannot be selected */
		if(!bDirectMode){
            long state = selectFile(0x4000);
		   stateFailed=(state!=0);
		}
		if(stateFailed||bDirectMode) {

			boolean success = true;
			long state = 0;
			// The walk stops at the first entry whose select fails.
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i).fileId != 0) {
					state = selectFile(files.get(i).fileId);
					if (state != 0) {
						success = false;
						break;
					}
				} else {
					// fileId is 0 here and is not read for type 4; only the entry's AID is sent.
					state = sendCommand((byte) 4, files.get(i).fileId, files.get(i).aid);
					if (state != 0) {
						success = false;
						break;
					}
				}
			}
			if(!success) {
				boolean bNeedSetFileInfo = false;
				// Fallback: every entry that has a non-empty AID is selected in turn, and the
				// first failure is returned immediately.
				for (int j = 0; j < files.size(); j++) {
					if (files.get(j).aid != null && files.get(j).aid.size() != 0) {
						state = sendCommand((byte) 4, 0, files.get(j).aid);
						if (state != 0) {
							return state;
						}
						bNeedSetFileInfo = true;
					}
				}
				// If no entry has an AID, the failing status from the first walk is returned.
				if (!bNeedSetFileInfo) {
					return state;
				}
			}
		}
		// Success also covers an empty entry list.
		return 0;
	}

}
