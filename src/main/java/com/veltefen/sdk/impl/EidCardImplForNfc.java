/*
 * Implements the eID card API over an NFC IsoDep link. The reader-based checks go through the
 * eIDDeviceReader opened in newInstance, so isEidCard and isFinancialICCard need newInstance
 * first; the other operations call static card commands such as Login, Hash, GetContainerList and
 * GetCertInfo. Each command's status lands in the public field ret, where 0 means success and any
 * other value is turned into an EidCardException carrying an ErrorCodes value. Certificate lookups
 * search the container list for an RSA1024 or SM2 container by name, while signing hashes the data
 * locally, prepends a fixed header, logs in with the PIN and runs a private-key calculation into a
 * shared buffer.
 */
package com.veltefen.sdk.impl;

import android.nfc.tech.IsoDep;
import android.util.Base64;

import com.veltefen.sdk.EidCard;
import com.veltefen.sdk.EidCardException;
import com.veltefen.sdk.ErrorCodes;
import com.veltefen.sdk.NFCReader;
import com.cyletra.eid.sdk.abstractReader.CardReader;
import com.cyletra.eid.sdk.data.BoolResult;
import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.CertInfo;
import com.cyletra.eid.sdk.data.FinancialCardInfo;
import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.cyletra.eid.sdk.idspapi.entity.GetAbilityInfo;
import com.cyletra.eid.sdk.idspapi.entity.GetCardBankNO;
import com.cyletra.eid.sdk.idspapi.entity.GetCertInfo;
import com.cyletra.eid.sdk.idspapi.entity.GetContainerList;
import com.cyletra.eid.sdk.idspapi.entity.Hash;
import com.cyletra.eid.sdk.idspapi.entity.Login;
import com.cyletra.eid.sdk.idspapi.entity.PrivateKeyCalc;
import com.cyletra.eid.sdk.idspapi.impl.eIDDeviceReader;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EidCardImplForNfc implements EidCard {

    /**
     * One shared instance: every newInstance call reopens a reader on it and returns it, so all
     * callers share ret, storeList, objPinResult and the signature buffer.
     */
    private static EidCardImplForNfc eid = new EidCardImplForNfc();

    private eIDDeviceReader deviceReader;

    /**
     * Byte size of the signature output buffer used by loginAndSign.
     */
    private static final int RSA1024_ENCRYPTTEXT_LENGTH = 128;

    /**
     * Status of the most recent card command, overwritten by every operation; each check here
     * treats 0 as success.
     */
    public long ret = -1L;

    /**
     * Filled by GetContainerList during sign and kept between calls; getCertInfo uses its own
     * local array instead.
     */
    public byte[][] storeList = new byte[Constants.TEID_MAX_CONTAINER_COUNT][Constants.TEID_MAX_CONTAINER_NAME_LEN];
    private UaiInfo.PinResult objPinResult;
    /**
     * Container names compared with each trimmed container entry by getRsa1024Store and
     * getSm2Store.
     */
    public static final String STORE_RSA1024 = "{4A7A26B1-ABA5-48ef-8B6A-24A4BA42E787}";
    public static final String STORE_SM2 = "{A677D82B-35F5-4094-BC41-883EC0F67D79}";

    // 签名结果缓冲区
    private byte[] outData_Rsa1024 = new byte[RSA1024_ENCRYPTTEXT_LENGTH];

    public EidCardImplForNfc() {
        objPinResult = new UaiInfo.PinResult();
    }

    /**
     * A nonzero open status is reported as ERR_CARD_NOT_EID; by then the shared instance's
     * deviceReader has already been replaced by the failed one.
     */
    public static EidCard newInstance(IsoDep isoDep) throws EidCardException {
        NFCReader nfcReader = new NFCReader(isoDep);
        if (!eid.openDevice(nfcReader)) {
            throw new EidCardException(ErrorCodes.ERR_CARD_NOT_EID, "非eID卡");
        }
        return eid;
    }

    private boolean openDevice(CardReader reader) {
        // Replaces any earlier reader; an open status of 0 counts as success.
        deviceReader = new eIDDeviceReader(reader);
        long ret = deviceReader.open();

        return 0 == ret;
    }

    private boolean closeDevice() {
        long ret = deviceReader.close();
        return 0 == ret;
    }

    @Override
    public boolean isEidCard() throws EidCardException {
        boolean isEid = false;
        BoolResult br = new BoolResult();
        // Reset first so that if iseIDCard throws, ret stays -1 and the card is reported as
        // ERR_CARD_NOT_EID.
        ret = -1L;
        try {
            ret = deviceReader.iseIDCard(br);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (0L != ret) {
            throw new EidCardException(ErrorCodes.ERR_CARD_NOT_EID, "非eID卡");
        }
        // A status of 0 only means the query ran; the flag decides, so this can return false
        // without throwing.
        isEid = br.data;
        return isEid;
    }

    @Override
    public boolean isFinancialICCard() throws EidCardException {
        FinancialCardInfo cardType = new FinancialCardInfo();
        ret = deviceReader.getFinancialCardInfo(cardType);
        if (0 != ret) {
            throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
        }
        return cardType.isOK();
    }

    @Override
    public boolean isActivated() throws EidCardException {
        // Activated means a certificate could be read from an RSA1024 or SM2 container; any
        // failure in that lookup yields false rather than an exception.
        CertInfo certInfo = getCertInfo();
        if (null != certInfo)
            return true;
        return false;
    }

    @Override
    public void verifyPIN(String pin) throws EidCardException {
        UaiInfo.PinResult objPinInfo = new UaiInfo.PinResult();
        ret = Login.execute(pin, objPinInfo);
        // The PIN counts as rejected when the card is locked or retries remain. For example,
        // status 5 with 2 retries gives ERR_PIN, status 5 with 0 retries and no lock gives
        // ERR_CARD_CALL, and status 0 with 3 retries still gives ERR_PIN.
        boolean pinRejected = objPinInfo.bIsLock || objPinInfo.iRetryNum > 0;
        if (0 != ret && !pinRejected) {
            throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
        }
        if (pinRejected) {
            throw new EidCardException(ErrorCodes.ERR_PIN, "");
        }
    }

    @Override
    public String getCarrierNumber() throws EidCardException {
        UaiInfo.StringResult strRes = new UaiInfo.StringResult();
        ret = GetCardBankNO.execute(strRes);
        // Read before the status check but returned only when the command succeeded.
        String cardNo = strRes.strData;
        if (0 != ret) {
            throw new EidCardException(ErrorCodes.ERR_CARD_NOT_NUB, "获取卡号失败");
        }
        return cardNo;
    }

    @Override
    public String getCarrierId() throws EidCardException {
        String idCarrier = null;
        try {
            // isEidCard throws ERR_CARD_NOT_EID when its query fails, and a false flag gets the
            // same code here.
            boolean iseid = isEidCard();
            if (!iseid) {
                throw new EidCardException(ErrorCodes.ERR_CARD_NOT_EID, "非eID卡");
            }
            UaiInfo.ABILITY_INFO info = new UaiInfo.ABILITY_INFO();
            ret = GetAbilityInfo.execute(info);
            if (0 != ret) {
                throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
            }
            idCarrier = getBASE64(info.idCarrier);
        } catch (Throwable e) {
            if (e instanceof EidCardException)
                throw (EidCardException) e;
            else
                throw new EidCardException(ErrorCodes.ERR_UNKNOW, e.getMessage());
        }
        return idCarrier;
    }

    /**
     * Same lookup as getCarrierId but with no eID check, and it returns null instead of throwing.
     */
    public String getIdCarrier() {
        UaiInfo.ABILITY_INFO info = new UaiInfo.ABILITY_INFO();
        ret = GetAbilityInfo.execute(info);
        if (0 != ret) {
            return null;
        }
        return getBASE64(info.idCarrier);
    }

    @Override
    public String getEidCertId() throws EidCardException {
        try {
            // When no certificate is found getCertInfo returns null, the calls below then throw,
            // and the catch reports ERR_UNKNOW.
            CertInfo certInfo = getCertInfo();
            String eid_issuerInfo = certInfo.geteIDIssuer();
            String eid_sn = certInfo.geteIDSn();
            String eid_issuer_sn = certInfo.geteIDIssuerSn();

            // Values are inserted as they are, giving
            // {"eid_issuer":"A","eid_sn":"B","eid_issuer_sn":"C"} for values A, B and C.
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("{\"");
            strBuilder.append("eid_issuer");
            strBuilder.append("\":\"");
            strBuilder.append(eid_issuerInfo);

            strBuilder.append("\",\"");
            strBuilder.append("eid_sn");
            strBuilder.append("\":\"");
            strBuilder.append(eid_sn);

            strBuilder.append("\",\"");
            strBuilder.append("eid_issuer_sn");
            strBuilder.append("\":\"");
            strBuilder.append(eid_issuer_sn);
            strBuilder.append("\"}");

            return strBuilder.toString();

        } catch (Throwable ex) {
            if (ex instanceof EidCardException)
                throw (EidCardException) ex;
            else
                throw new EidCardException(ErrorCodes.ERR_UNKNOW, ex.getMessage());
        }


    }

    @Override
    public byte[] mac(byte[] data, int algorithm) throws EidCardException {
        // 仅支持SHA1
        if (algorithm != 10) {
            throw new EidCardException(ErrorCodes.ERR_ALG_UNSUPPORTED, "");
        }
        // The digest is computed by the card with its SHA1 algorithm constant, not by
        // MessageDigest.
        ByteResult resultInfo = new ByteResult();
        ret = Hash.execute(Constants.TEID_HASH_ALG.TEID_ALG_SHA1, data, resultInfo);
        if (0 != ret) {
            throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
        }
        return resultInfo.arrData;
    }

    @Override
    public byte[] sign(String pin, byte[] data, int algorithm)
            throws EidCardException {
        // 仅支持基于SHA1的签名算法
        if (algorithm != 20 && algorithm != 21) {
            throw new EidCardException(ErrorCodes.ERR_ALG_UNSUPPORTED, "");
        }

        // A fixed 15-byte header is put before the 20-byte SHA-1 digest, so the card receives 35
        // bytes.
        byte[] SHA1_OID =
                {(byte) 0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09, (byte) 0x06, (byte) 0x05, (byte) 0x2b,
                        (byte) 0x0e, (byte) 0x03, (byte) 0x02, (byte) 0x1a, (byte) 0x05, (byte) 0x00, (byte) 0x04,
                        (byte) 0x14};

        byte[] data_to_sign_sha1 = SHA1(data);
        byte[] newData = new byte[SHA1_OID.length + data_to_sign_sha1.length];

        System.arraycopy(SHA1_OID, 0, newData, 0, SHA1_OID.length);
        System.arraycopy(data_to_sign_sha1, 0, newData, SHA1_OID.length,
                data_to_sign_sha1.length);

        // A failed container listing returns null instead of throwing, and the first container
        // entry is the one used for signing.
        ret = GetContainerList.execute(storeList);
        if (0 != ret) {
            return null;
        }

        return loginAndSign(pin, storeList[0], Constants.TEID_KEY_TYPE.TEID_SIGN, newData);
    }

    // 用PIN登录后，使用指定容器的私钥对数据签名
    private byte[] loginAndSign(String strPin, byte[] bcpStore, Constants.TEID_KEY_TYPE keyType, byte[] data) throws EidCardException {
        // Any nonzero login status is reported as ERR_PIN, unlike verifyPIN, which looks at the
        // lock flag and retry count.
        ret = -1L;
        ret = Login.execute(strPin, objPinResult);
        if (0 != ret) {
            throw new EidCardException(ErrorCodes.ERR_PIN, "");
        } else {
            ret = -1L;

            // The result is written into the shared 128-byte buffer and a copy is returned, so a
            // later sign cannot change an array a caller already holds.
            ret = PrivateKeyCalc.execute(bcpStore, true, keyType,
                    data, outData_Rsa1024);
            if (0 != ret) {
                throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
            }
            return outData_Rsa1024.clone();
        }
    }

    /**
     * 返回数字证书信息
     */
    public CertInfo getCertInfo() {
        // Local array, so a certificate lookup never changes the storeList field that sign fills.
        byte[][] storeList = new byte[Constants.TEID_MAX_CONTAINER_COUNT][Constants.TEID_MAX_CONTAINER_NAME_LEN];
        ret = GetContainerList.execute(storeList);
        if (0 != ret) {
            return null;
        }
        // RSA1024 is preferred. SM2 is tried only when no RSA1024 entry exists; if that entry
        // exists but its certificate read fails, null is returned without trying SM2.
        byte[] bcpStore = getRsa1024Store(storeList);
        if (null != bcpStore) {
            CertInfo certInfo = new CertInfo();
            ret = GetCertInfo.execute(bcpStore,
                    Constants.TEID_KEY_TYPE.TEID_SIGN, certInfo);
            if (0 != ret) {
                certInfo = null;
            }
            return certInfo;
        }
        bcpStore = getSm2Store(storeList);
        if (null != bcpStore) {
            CertInfo certInfo = new CertInfo();
            ret = -1L;
            ret = GetCertInfo.execute(bcpStore,
                    Constants.TEID_KEY_TYPE.TEID_SIGN, certInfo);
            if (0 != ret) {
                certInfo = null;
            }
            return certInfo;
        }

        return null;
    }

    /**
     * Returns null when the runtime has no SHA-1 provider.
     */
    public static byte[] SHA1(final byte[] input) {
        try {
            final MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(input);
            return sha.digest();
        } catch (final NoSuchAlgorithmException e) {
            return null;
        }
    }

    protected static byte[] getRsa1024Store(byte[][] storeList) {
        if (null != storeList) {
            for (int i = 0; i < storeList.length; i++) {
                byte[] store = storeList[i];
                // Entries are fixed-length byte arrays decoded with the default charset, and trim
                // drops trailing NUL and space padding so the entry can equal the name.
                if (STORE_RSA1024.equals(new String(store).trim())) {
                    return store;
                }
            }
            return null;
        }
        return null;
    }

    protected static byte[] getSm2Store(byte[][] storeList) {
        if (null != storeList) {
            for (int i = 0; i < storeList.length; i++) {
                byte[] store = storeList[i];
                if (STORE_SM2.equals(new String(store).trim())) {
                    return store;
                }
            }
            return null;
        }
        return null;
    }

    public String getBASE64(byte[] data) {
        if (data == null) {
            return null;
        } else {
            // NO_WRAP keeps the encoding on one line with no line breaks.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
    }
}
