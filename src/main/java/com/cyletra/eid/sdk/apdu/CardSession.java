/*
 * Acts as the session layer between an application and an eID smart card. It checks arguments and
 * drives a CardReader for opening, closing, resetting, locking and raw APDUs. Through a
 * CardProtocol object it sends card commands for PINs, hashing, randomness, symmetric keys, RSA or
 * SM2 key operations and certificate reads. Most helpers and public methods write a status code
 * into the shared session.lastError and return it, 0 meaning success, with do/while(false) blocks
 * breaking out at the first failure. checkDeviceState or reset must succeed before any container
 * operation, because loadFileSet reads the container map and records through the file table chosen
 * there. Symmetric key handles from importKey or exportKey live in keyHandles until deleteKey or
 * close removes them.
 */
package com.cyletra.eid.sdk.apdu;

import com.cyletra.eid.sdk.abstractReader.CardReader;
import com.cyletra.eid.sdk.data.BoolResult;
import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.ErrorCode;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_ASYMMERTIC_ALG;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_CONTAINER_INFO;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_END_ORDER;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_HASH_ALG;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_KEY_TYPE;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_PADDING_TYPE;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_ROLE;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_SYMMERTIC_ALG;
import com.cyletra.eid.sdk.data.eiduai.Constants.TEID_SYMMERTIC_MODE;
import com.cyletra.eid.sdk.data.eiduai.KEY_HANDLE_STRUCT;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo.ABILITY_INFO;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo.IntResult;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo.PinMinMaxLen;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo.PinResult;
import com.cyletra.eid.sdk.util.ByteUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 智能卡设备访问对象
 */
public final class CardSession {
    public ArrayList<DetectorBase.FileEntry> entries;
    /**
     * 设备对象，根据连接设备类型获取
     */
    protected CardReader reader = null;
    /**
     * 设备访问对象
     */
    protected CardProtocol session = null;
    /**
     * 文件系统对象
     */
    private FileSystem fileSystem = null;
    private boolean deviceOpened = false;
    /**
     * 能力标志信息
     */
    private ABILITY_INFO abilityInfo = null;

    /**
     * 保存密钥句柄
     */
    private ArrayList<KEY_HANDLE_STRUCT> keyHandles = new ArrayList<KEY_HANDLE_STRUCT>();
    /**
     * Cached outcome of the last card probe in checkDeviceState; while verified is true it is
     * returned without talking to the card.
     */
    private boolean lastVerifyResult = false;
    /**
     * Set once checkDeviceState finishes a probe; close clears it together with lastVerifyResult,
     * so the next checkDeviceState probes the card again.
     */
    private boolean verified = false;

    /**
     * 通过文件名搜索保存密钥的文件
     *
     * @param szFileName File to search
     * @param fileSet File set
     * @return Key file index
     */
    private int findFileIndex(byte[] szFileName, FileSet fileSet) {
        // Returns the position in fileSet.containers of the first container whose name matches, or
        // -1. A null name or a length outside 1..40 returns -1 with session.lastError set by the
        // check helpers, while a search that simply finds nothing leaves lastError at 0, so
        // callers pass the index through checkNotMinusOne.
        int index = -1;
        if (0 != checkNotNull(szFileName)
                || 0 != checkNameLength(szFileName.length)) {
            return index;
        }

        for (index = 0; index < fileSet.containers.length;
             index++) {

            // A 40-byte query is compared over 40 bytes with ByteUtils.prefixEquals without
            // comparing lengths; any other length must equal the stored name's length and match
            // byte for byte, e.g. a 5-byte query only matches a stored 5-byte name with the same
            // content.
            if ((szFileName.length == 40
                    && ByteUtils.prefixEquals(szFileName, fileSet.containers[index].name,
                    40))
                    || (szFileName.length == fileSet.containers[index].name.length
                    && ByteUtils.prefixEquals(szFileName,
                    fileSet.containers[index].name, szFileName.length))) {
                return index;
            }
        }

        index = -1;
        return index;
    }

    private long checkNameLength(int length) {
        // Accepts lengths 1 to 40; 0 or 41 and above set 3759210502. Like the other check helpers
        // it stores its verdict in session.lastError and returns it, so a caller can break out and
        // return session.lastError directly.
        long ret = 3759210502L;
        if (length == 0 || length > 40) {
            ret = 3759210502L;
            session.lastError = ret;
        } else {
            session.lastError = 0L;
        }

        return session.lastError;
    }

    /**
     * 加载文件系统信息
     *
     * @param fileSet File set
     * @return Execute status
     */
    private long loadFileSet(FileSet fileSet) {
        // Reads three records in order: the 24-byte card info table, the container map whose first
        // two bytes form the mask, then containerCount records of 60 bytes each. Containers whose
        // mask bit is set are loaded from their slice, the rest are cleared, and fileSet.count
        // ends as the number loaded.
        long ret;
        ArrayList<Byte> tableInfo = new ArrayList<Byte>();
        ArrayList<Byte> fileRecord = new ArrayList<Byte>();
        ArrayList<Byte> containerMapRecord = new ArrayList<Byte>();
        CardInfo currentCardInfo = null;

        // Needs the protocol object and a file table chosen by selectFileSystem with a container
        // count read by loadCardInfo, which checkDeviceState and reset provide; otherwise
        // checkFileSystem fails with 3759210533.
        if (0L != checkHandle()) {
            return session.lastError;
        }

        if (0L != checkFileSystem()) {
            return session.lastError;
        }

        // When the read fails and the low byte of the status is 0x86 (-122 as a signed byte), it
        // is retried once with a requested length of 0 instead of 24; any other failure, or a
        // failing retry, returns the code in session.lastError.
        ret = session.readRecord(fileSystem.cardInfoFile.ulFileID, 0, 24, tableInfo);
        if (ret != 0 && (byte) (ret & 0xFFFF) == -122) {
            ret = session.readRecord(fileSystem.cardInfoFile.ulFileID, 0, 0, tableInfo);
        }
        if (ret != 0) {
            return session.lastError;
        }

        // 逐个取出卡信息表的24个字节
        currentCardInfo = fileSet.cardInfo;
        tableInfo.get(0).byteValue();
        tableInfo.get(1).byteValue();
        tableInfo.get(2).byteValue();
        tableInfo.get(3).byteValue();
        tableInfo.get(4).byteValue();
        tableInfo.get(5).byteValue();
        tableInfo.get(6).byteValue();
        tableInfo.get(7).byteValue();
        tableInfo.get(8).byteValue();
        tableInfo.get(9).byteValue();
        tableInfo.get(10).byteValue();
        tableInfo.get(11).byteValue();
        tableInfo.get(12).byteValue();
        tableInfo.get(13).byteValue();
        tableInfo.get(14).byteValue();
        tableInfo.get(15).byteValue();
        tableInfo.get(16).byteValue();
        tableInfo.get(17).byteValue();
        tableInfo.get(18).byteValue();
        tableInfo.get(19).byteValue();
        tableInfo.get(20).byteValue();
        tableInfo.get(21).byteValue();
        tableInfo.get(22).byteValue();
        tableInfo.get(23).byteValue();

        // Same read-and-retry pattern as the card info table, asking for 2 bytes.
        ret = session.readRecord(fileSystem.containerMapFile.ulFileID, 0, 2, containerMapRecord);
        if (ret != 0 && (byte) (ret & 0xFFFF) == -122) {
            ret = session.readRecord(fileSystem.containerMapFile.ulFileID, 0, 0, containerMapRecord);
        }
        if (ret != 0) {
            return session.lastError;
        }

        // ApduBuilder.makeShort joins the two bytes into containerMask, which the loop below tests
        // once per container.
        fileSet.header.containerMask = ApduBuilder.makeShort(containerMapRecord.get(0), containerMapRecord.get(1));
        // All container records come in one read of containerCount * 60 bytes, e.g. 8 containers
        // give 480 bytes; container i occupies bytes i*60 to i*60+59.
        ret = session.readRecord(fileSystem.containerFile.ulFileID, 0, fileSystem.containerCount * 60, fileRecord);
        if (ret != 0 && (byte) (ret & 0xFFFF) == -122) {
            ret = session.readRecord(fileSystem.containerFile.ulFileID, 0, 0, fileRecord);
        }
        if (ret != 0) {
            return session.lastError;
        }

        int fileCount = 0;
        for (int index = 0; index < fileSystem.containerCount; index++) {
            // The bit for container index is tested by AND-ing the first byte of
            // ByteUtils.intToBytes of the mask with the first byte of intToBytes of 2 to the power
            // index, e.g. index 3 uses 8; a non-zero result loads that record.
            byte[] bit = ByteUtils.intToBytes(fileSet.header.containerMask);
            byte[] pow = ByteUtils.intToBytes((int) java.lang.Math.pow(2,
                    index));
            byte result = (byte) (bit[0] & pow[0]);
            if (result != 0) {
                fileSet.containers[index].load(fileRecord, index * 60);
                fileCount++;
            } else {
                fileSet.containers[index].clear();
            }
        }
        fileSet.count = fileCount;

        setLastError(0L);
        return session.lastError;
    }

    private long checkAlgType(TEID_ASYMMERTIC_ALG ulKeyAlg, TEID_KEY_TYPE type) {
        long ret;

        // SM2 keys are bound to one key type: TEID_ALG_SM2_1 only with TEID_SIGN and
        // TEID_ALG_SM2_2 only with TEID_KEYEX; a mismatch sets 3759210534, while RSA algorithms
        // pass with either type.
        if ((ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_1
                && type != TEID_KEY_TYPE.TEID_SIGN)
                || (ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_2
                && type != TEID_KEY_TYPE.TEID_KEYEX)) {
            ret = 3759210534L;
            session.lastError = ret;
        } else {
            session.lastError = 0L;
        }

        return session.lastError;
    }

    private long checkKeyType(TEID_KEY_TYPE type) {
        long ret;

        // Only the exchange and signature key types pass; null or any other value sets 3759210513.
        if (type == null) {
            ret = 3759210513L;
            session.lastError = ret;
        } else {
            switch (type) {
                case TEID_KEYEX://交换密钥
                case TEID_SIGN://    签名密钥
                    session.lastError = 0L;
                    break;
                default:
                    ret = 3759210513L;
                    session.lastError = ret;
                    break;
            }
        }

        return session.lastError;
    }

    private long checkRole(TEID_ROLE role) {
        long ret;

        // Only TEID_ROLE_USER is accepted; the admin role falls through to the default branch and
        // is rejected with 3759210508, the same as null.
        if (role == null) {
            ret = 3759210508L;
            session.lastError = ret;
        } else {
            switch (role) {
                case TEID_ROLE_USER:             //用户
                    session.lastError = 0L;
                    break;
                case TEID_ROLE_ADMIN:            //管理员
                default:
                    ret = 3759210508L;
                    session.lastError = ret;
                    break;
            }
        }

        return session.lastError;
    }

    private long checkNotNull(Object object) {
        long ret;

        if (object == null) {
            ret = 3759210501L;
            session.lastError = ret;
        } else {
            session.lastError = 0L;
        }

        return session.lastError;
    }

    private long checkNotEmpty(String object) {
        long ret;

        // Null and the empty string are both rejected with the same code checkNotNull uses.
        if (object == null || object.length() == 0) {
            ret = 3759210501L;
            session.lastError = ret;
        } else {
            session.lastError = 0L;
        }

        return session.lastError;
    }

    private static int getKeyLength(TEID_ASYMMERTIC_ALG ulKeyAlg) {
        int keyLen = 0;

        // Returns the modulus size in bytes used for padding: RSA bits divided by 8 (1024 gives
        // 128, 1280 gives 160, 2048 gives 256); both SM2 algorithms give 64 and any other
        // algorithm 0.
        switch (ulKeyAlg) {
            case TEID_ALG_RSA1024:       //1024位RSA
                keyLen = 128;
                break;
            case TEID_ALG_RSA1280:       //1280位RSA
                keyLen = 160;
                break;
            case TEID_ALG_RSA2048:       //2048位RSA
                keyLen = 256;
                break;
            case TEID_ALG_SM2_1:         //签名私钥
            case TEID_ALG_SM2_2:         //交换私钥
                keyLen = 64;
                break;
            default:
                break;
        }

        return keyLen;
    }

    private long padData(byte[] data, int keySize, TEID_PADDING_TYPE paddingType, ArrayList<Byte> paddedData) {
        byte[] pPadding = new byte[keySize];
        int rSize = 0;

        // Builds a PKCS#1 v1.5 block of exactly keySize bytes: 00, the type byte 01 or 02, keySize
        // - rSize - 3 filler bytes, 00, then the data. Type 1 fills with 0xFF, type 2 with random
        // non-zero bytes; any other type sets 3759210547.
        if (paddingType != TEID_PADDING_TYPE.TEID_PADDING_TYPE_1 //根据填充类型填充
                && paddingType != TEID_PADDING_TYPE.TEID_PADDING_TYPE_2) {
            return session.lastError = 3759210547L;
        }

        if (data == null) {
            return session.lastError = 3759210548L;
        }

        rSize = data.length;
        // At least 8 filler bytes must remain, so data may be at most keySize - 11 bytes: a
        // 128-byte key allows 117 data bytes, and 20 bytes of data get 105 filler bytes (128 - 20
        // - 3).
        if (rSize > keySize - 11) {
            return session.lastError = 3759210548L;
        }

        Arrays.fill(pPadding, (byte) 0);

        int iPaddingSize = keySize - rSize - 3;
        ArrayList<Byte> tmpBuff = new ArrayList<Byte>();

        SecureRandom random = new SecureRandom();
        for (int i = 0; i < iPaddingSize; i++) {
            // nextInt(255) yields 0..254, so adding 1 gives 1..255 and type 2 filler never
            // contains the zero byte that ends the padding.
            tmpBuff.add(paddingType == TEID_PADDING_TYPE.TEID_PADDING_TYPE_1 ? (byte) 0xFF : (byte) (random.nextInt(255) + 1));
        }
        // The block is appended to paddedData, so callers pass an empty list to receive exactly
        // keySize bytes.
        paddedData.add((byte) 0);
        if (paddingType == TEID_PADDING_TYPE.TEID_PADDING_TYPE_1) {
            paddedData.add((byte) 1);
        } else {
            paddedData.add((byte) 2);
        }

        paddedData.addAll(tmpBuff);
        paddedData.add((byte) 0);
        paddedData.addAll(ByteUtils.bytesToByteList(data));

        return 0L;
    }

    private long unpadData(byte[] paddedData, TEID_PADDING_TYPE paddingType, ArrayList<Byte> unpaddedData) {
        int index = -1;

        if (paddingType != TEID_PADDING_TYPE.TEID_PADDING_TYPE_1 //校验填充类型
                && paddingType != TEID_PADDING_TYPE.TEID_PADDING_TYPE_2) {
            return session.lastError = 3759210547L;
        }

        if (paddedData == null) {
            return session.lastError = 3759210548L;
        }

        // 首字节必须为0
        if (paddedData[0] != 0) {
            return session.lastError = 3759210549L;
        }

        // The second byte must equal the expected block type, 1 or 2; otherwise 3759210549 is set.
        if (paddingType == TEID_PADDING_TYPE.TEID_PADDING_TYPE_1 && paddedData[1] != 1) {
            return session.lastError = 3759210549L;
        }

        if (paddingType == TEID_PADDING_TYPE.TEID_PADDING_TYPE_2 && paddedData[1] != 2) {
            return session.lastError = 3759210549L;
        }

        // Scans from index 2 for the first zero byte, which ends the filler; if none exists the
        // block is rejected with ERROR_UNPADDING_DATA. Everything after that zero is appended,
        // e.g. 00 02 5A 33 00 41 42 yields 41 42.
        for (index = 2; index < paddedData.length; index++) {
            if (paddedData[index] == 0) {
                break;
            }
        }

        if (index == paddedData.length) {
            return session.lastError = ErrorCode.ERROR_UNPADDING_DATA;
        }

        // index += 1 skips the zero separator itself.
        for (index += 1; index < paddedData.length; index++) {
            unpaddedData.add(paddedData[index]);
        }

        return 0L;
    }

    private void setLastError(long value) {
        session.lastError = value;
    }

    /**
     * Treats 0 as invalid with the same code as a bad name length; on success it returns 0 without
     * writing session.lastError.
     */
    private long checkZero(int value) {
        if (value == 0) {
            setLastError(3759210502L);
            return session.lastError;
        }

        return 0L;
    }

    private long checkNotMinusOne(long index) {
        long retStatus;

        // Turns the -1 not-found result of findFileIndex into 3759210515.
        if (index == -1) {
            retStatus = 3759210515L;
            setLastError(retStatus);
        } else {
            setLastError(0L);
        }

        return session.lastError;
    }

    private KEY_HANDLE_STRUCT findKeyHandle(KEY_HANDLE_STRUCT keyInfo) {
        KEY_HANDLE_STRUCT keyHandle = null;
        long retStatus;

        // A handle without an algorithm is rejected at once with 3759210506, the same code as a
        // failed search.
        if (keyInfo.ulKeyAlg == null) {
            retStatus = 3759210506L;
            setLastError(retStatus);
            return keyHandle;
        }

        // Returns the first registered handle that equals keyInfo or has the same algorithm and
        // key index, so a fresh KEY_HANDLE_STRUCT carrying just those two values still finds an
        // imported key.
        for (int index = 0; index < keyHandles.size(); index++) {
            if (keyInfo.equals(keyHandles.get(index))) {
                keyHandle = keyHandles.get(index);
                setLastError(0L);
                break;
            } else if (keyInfo.ulKeyAlg == keyHandles.get(index).ulKeyAlg
                    && keyInfo.ulKeyIndex == keyHandles.get(index).ulKeyIndex) {
                keyHandle = keyHandles.get(index);
                setLastError(0L);
                break;
            }
        }

        if (keyHandle == null) {
            retStatus = 3759210506L;
            setLastError(retStatus);
        }

        return keyHandle;
    }

    private boolean selectFileSystem() {
        boolean bSuccess = false;

        // Only file system version 257 is recognized and gets an EidFileTable; any other version
        // leaves fileSystem as it was and returns false, which ends the probe in checkDeviceState
        // and reset.
        switch (abilityInfo.shFileSystemVer) {
            case 257:
                fileSystem = new EidFileTable();
                bSuccess = true;
                break;
            default:
                break;
        }


        return bSuccess;
    }

    private long loadAbility() {
        long ret;
        // The ability block is read into a fresh object and stored in abilityInfo only on success;
        // a failure sets abilityInfo to null, so getAbilityInfo reports it as unavailable.
        ABILITY_INFO ability = new ABILITY_INFO();

        if (0L != checkHandle()) {
            return session.lastError;
        }

        ret = session.getAbility(ability);
        if (0L != ret) {
            abilityInfo = null;
            return session.lastError;
        }

        abilityInfo = ability;

        setLastError(0L);

        return session.lastError;
    }

    private long loadCardInfo() {
        long ret;
        ArrayList<Byte> tableInfo = new ArrayList<Byte>();

        if (0L != checkHandle()) {
            return session.lastError;
        }

        if (0L != checkFileSystem()) {
            return session.lastError;
        }

        // containerCount of -1 marks the count as not yet read; it is then fetched from its own
        // one-byte record with the usual 0x86 retry and kept for later loadFileSet calls until
        // close drops the file table.
        if (fileSystem.containerCount == -1) {
            ret = session.readRecord(fileSystem.containerCountFile.ulFileID, 0, 1, tableInfo);
            if (ret != 0 && (byte) (ret & 0xFFFF) == -122) {
                ret = session.readRecord(fileSystem.containerCountFile.ulFileID, 0, 0, tableInfo);
            }
            if (ret != 0) {
                return session.lastError;
            }

            if (tableInfo.size() > 0) {
                // The byte is stored as read; an empty record sets 3759210497 instead.
                fileSystem.containerCount = tableInfo.get(0);
            } else {
                setLastError(3759210497L);
                return session.lastError;
            }
        }

        setLastError(0L);
        return session.lastError;
    }

    private long checkReaderReady() {
        // Gate for the methods that talk to the reader directly; a missing reader sets 3759210499.
        if (reader == null) {
            setLastError(3759210499L);
        } else {
            setLastError(0L);
        }

        return session.lastError;
    }

    private long checkHandle() {
        // Checks for the protocol object that card commands go through; when it is missing,
        // 3759210499 is returned without being stored.
        if (session == null) {
            return 3759210499L;
        } else {
            setLastError(0L);
        }

        return session.lastError;
    }

    private long checkFileSystem() {
        // fileSystem is set only by selectFileSystem and cleared by close, so container operations
        // fail with 3759210533 until a probe has succeeded.
        if (fileSystem == null) {
            setLastError(3759210533L);
        } else {
            setLastError(0L);
        }

        return session.lastError;
    }

    /**
     * 设备打开
     */
    public final long open() {
        long ret;

        // Each failing step breaks out of this block, and the method returns the code then in
        // session.lastError.
        do {
            if (0L != checkReaderReady()) {
                break;
            }

            try {
                //打开连接设备
                ret = reader.GetDeviceState();
                if (ret != 0L) {
                    ret = reader.OpenDevice();
                }

                if (ret != 0L) {
                    setLastError(ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
                setLastError(3759210522L);
                break;
            }
        } while (false);

        return session.lastError;
    }

    /**
     * 获取设备状态
     * @param deviceState
     * @return long
     */
    public final long checkDeviceState(BoolResult deviceState) {
        do {
            //首先检查设备是否连接正常
            if (0L != checkReaderReady()) {
                break;
            }

            //校验是否NULL
            if (0L != checkNotNull(deviceState)) {
                break;
            }

            // After one completed probe the cached answer is returned without touching the card
            // until close clears the cache; the method then returns 0, because checkReaderReady
            // and checkNotNull left 0 in lastError.
            if (verified) {
                deviceState.data = lastVerifyResult;
                break;
            }

            setLastError(0L);

            //尝试加载文件系统
            do {
                if (session.setDirectMode(false) != 0L) {
                    break;
                }

                if (loadAbility() != 0L) {
                    break;
                }
                if (abilityInfo == null) {
                    break;
                }
                if (!selectFileSystem()) {
                    break;
                }

                // Its return value is not checked here; its outcome reaches the answer through
                // session.lastError just below.
                loadCardInfo();
            } while (false);

            // The code left by the probe decides the answer: 0 makes deviceState.data true, any
            // other code makes it false and is also returned, and either way the answer is cached.
            long ret = this.session.lastError;
            if (0L == ret) {
                deviceState.data = true;
                lastVerifyResult = true;
            } else {
                deviceState.data = false;
                lastVerifyResult = false;
            }
            verified = true;
            setLastError(ret);
        } while (false);

        return session.lastError;
    }

    /**
     * 进行哈希计算
     * @param ulHashAlg 哈希算法类型
     * @param keyId 密钥标识
     * @param tbHashedData 传入原文
     * @param outData 输出杂凑结果
     * @return long
     */
    public final long hash(TEID_HASH_ALG ulHashAlg, ArrayList<Byte> tbHashedData, ByteResult outData, int keyId) {
        long ret;

        do {
            if (0L != checkHandle()) {
                break;
            }

            if (0L != checkNotNull(outData)) {
                break;
            }

            // As in the other container and key operations, direct mode is switched off first; the
            // algorithm, keyId and data are then passed to CardProtocol.hash unchanged.
            if (0L != session.setDirectMode(false)) {
                break;
            }

            ret = session.hash(ulHashAlg, keyId, tbHashedData, outData);
            if (ret != 0L) {
                setLastError(ret);
                break;
            }

            setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 校验PIN码
     * @param ulRole 角色：用户
     * @param szPin PIN码
     * @return long
     */
    public final long verifyPin(TEID_ROLE ulRole, String szPin, PinResult pinResult) {
        long ret;
        PinResult cardResult = new PinResult();

        do {
            if (0L != checkHandle()) {
                break;
            }

            // Card mode is set before the outputs are touched, so a failure here leaves pinResult
            // as the caller gave it.
            ret = session.setCardMode(false);
            if (ret != 0L) {
                break;
            }

            // The outputs are cleared before the PIN and role are validated, so a rejected
            // argument reports zero retries and not locked.
            pinResult.iRetryNum = 0;
            pinResult.bIsLock = false;
            if (0L != checkNotEmpty(szPin)) {
                break;
            }

            if (0L != checkRole(ulRole)) {
                break;
            }

            // On a failed verification only one output is filled: a locked PIN sets bIsLock,
            // otherwise the card's remaining retry count is copied, e.g. a wrong PIN with 2 tries
            // left gives iRetryNum 2 and bIsLock false.
            ret = session.verifyPin(szPin, cardResult);
            if (ret != 0L) {
                if (cardResult.bIsLock) {
                    pinResult.bIsLock = cardResult.bIsLock;
                } else {
                    pinResult.iRetryNum = cardResult.iRetryNum;
                }
                setLastError(ret);
                break;
            }

            ArrayList<Byte> tmpRand = new ArrayList<Byte>();
            genRandom(tmpRand, 16);

            setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 修改PIN码
     * @param ulRole 角色：用户
     * @param szOldPin 旧PIN码
     * @param szNewPin 新PIN码
     * @return long
     */
    public final long changePin(TEID_ROLE ulRole, String szOldPin, String szNewPin, PinResult pinResult) {

        long ret;

        do {
            if (0L != checkHandle()) {
                break;
            }

            //NULL校验
            if (0L != checkNotEmpty(szOldPin)
                    || 0L != checkNotEmpty(szNewPin)) {
                break;
            }

            if (0L != checkNotNull(pinResult)) {
                break;
            }

            if (0L != checkRole(ulRole)) {
                break;
            }

            ret = session.setCardMode(false);
            if (ret != 0L) {
                break;
            }

            // Retry count and lock flag are cleared only after every argument has passed and card
            // mode is set.
            pinResult.iRetryNum = 0;
            pinResult.bIsLock = false;

            // On failure ret takes the code found in session.lastError after the protocol call.
            ret = session.changePin(szOldPin, szNewPin, pinResult);
            if (ret != 0L) {
                ret = session.lastError;
            }

            ArrayList<Byte> tmpRand = new ArrayList<Byte>();
            genRandom(tmpRand, 16);

            // genRandom rewrites session.lastError, so the outcome of the PIN change saved in ret
            // is written back here.
            setLastError(ret);
        } while (false);

        return session.lastError;
    }

    /**
     * 导入密钥
     * @param ulKeyAlg 对称加密算法类型
     * @param importKeyInfo 密钥信息
     * @param keyInfo 密钥句柄
     * @return long
     */
    public final long importKey(TEID_SYMMERTIC_ALG ulKeyAlg, byte[] importKeyInfo, byte[] fileName, TEID_KEY_TYPE ulKeyType, TEID_END_ORDER ulKeyOrder, KEY_HANDLE_STRUCT keyInfo) {
        long ret;
        FileSet fileSet = new FileSet();
        IntResult sessionKeyIndex = new IntResult();
        ArrayList<Byte> key = new ArrayList<Byte>();
        int fileIndex = 0;
        short keyIndex = 0;
        TEID_ASYMMERTIC_ALG algType = null;

        do {
            if (0L != checkHandle()) {
                break;
            }

            //NULL校验
            if (0L != checkNotNull(keyInfo)) {
                break;
            }

            if (0L != checkNotNull(importKeyInfo)) {
                break;
            }

            if (0L != checkNotNull(ulKeyAlg)) {
                break;
            }

            // The key bytes are copied into a list; an empty array fails checkZero with 3759210502
            // and nothing is sent to the card.
            if (checkZero(importKeyInfo.length) == 0) {
                for (int i = 0; i < importKeyInfo.length; i++) {
                    key.add(importKeyInfo[i]);
                }
            } else {
                break;
            }

            //无指定密钥文件,
            if (fileName == null) {
                //导入密钥
                if (ulKeyAlg == TEID_SYMMERTIC_ALG.TEID_ALG_SM1) {
                    //传入初始化向量
                    for (int i = 0; i < 16; i++) {
                        key.add((byte) 0);
                    }
                }

                // Without a key file the key is imported with file index 0 and TEID_ALG_RSA1024 as
                // the asymmetric argument; the index placed in sessionKeyIndex becomes the
                // handle's index below.
                ret = session.importKey(key, ulKeyAlg, 0, ulKeyOrder, sessionKeyIndex, TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024);
                if (ret != 0L) {
                    setLastError(ret);
                    break;
                }
            } else {
                // With a key file, the container named by fileName is located and the private key
                // file of the requested type, with that key's algorithm, is passed to the import.
                ret = checkNameLength(fileName.length);
                if (ret != 0L) {
                    break;
                }

                ret = session.setDirectMode(false);
                if (ret != 0L) {
                    break;
                }

                ret = loadFileSet(fileSet);
                if (ret != 0L) {
                    break;
                }

                fileIndex = findFileIndex(fileName, fileSet);
                ret = checkNotMinusOne(fileIndex);
                if (ret != 0L) {
                    break;
                }
                //带密钥文件
                if (ulKeyType == TEID_KEY_TYPE.TEID_KEYEX) {
                    keyIndex = fileSet.containers[fileIndex].keyExPrivateKeyFile;
                    algType = fileSet.containers[fileIndex].keyExAlg;
                } else if (ulKeyType == TEID_KEY_TYPE.TEID_SIGN) {
                    keyIndex = fileSet.containers[fileIndex].signPrivateKeyFile;
                    algType = fileSet.containers[fileIndex].signAlg;
                }

                // A key type other than TEID_KEYEX or TEID_SIGN leaves algType null and gives
                // 3759210503; a container without a private key file of that type has index 0 and
                // gives 3759210509.
                if (algType == null) {
                    setLastError(3759210503L);
                    break;
                } else if (keyIndex == 0) {
                    setLastError(3759210509L);
                    break;
                }

                ret = session.importKey(key, ulKeyAlg, keyIndex, ulKeyOrder, sessionKeyIndex, algType);
                // Unlike the branch without a file, the failing code is not copied with
                // setLastError; whatever session.lastError holds is returned.
                if (ret != 0L) {
                    break;
                }
            }

            // The caller's keyInfo object itself becomes the handle: it receives the symmetric
            // algorithm and session key index and is appended to keyHandles, where encrypt,
            // decrypt, exportKey and deleteKey look it up; importing twice with one object appends
            // it twice.
            keyInfo.ulKeyAlg = ulKeyAlg;
            keyInfo.ulKeyIndex = sessionKeyIndex.iResult;
            keyHandles.add(keyInfo);

            setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 删除密钥
     * @param keyInfo 密钥句柄
     * @return long
     */
    public final long deleteKey(KEY_HANDLE_STRUCT keyInfo) {
        long ret;
        KEY_HANDLE_STRUCT keyHandle = null;
        IntResult index = new IntResult();

        do {
            if (0L != checkHandle()) {
                break;
            }

            // keyInfo must match a registered handle by equality or by algorithm and index;
            // otherwise the 3759210506 set by findKeyHandle is returned.
            keyHandle = findKeyHandle(keyInfo);
            if (keyHandle == null) {
                break;
            }

            // Deletion is sent to the card as an import of an empty key with TEID_ALG_0XFF at the
            // stored session key index.
            index.iResult = (int) keyHandle.ulKeyIndex;
            ArrayList<Byte> emptyData = new ArrayList<Byte>();
            ret = session.importKey(emptyData, TEID_SYMMERTIC_ALG.TEID_ALG_0XFF, 0, TEID_END_ORDER.TEID_SMALL_ORDER, index, TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024);
            if (ret != 0L) {
                break;
            }

            // Only after the card accepts it is the first element equal to keyInfo removed from
            // keyHandles.
            keyHandles.remove(keyInfo);
            setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 数据加密
     * @param keyInfo 密钥句柄
     * @param iv 初始向量
     * @param plainData 明文
     * @param encryptedData 密文
     * @return long
     */
    public final long encrypt(KEY_HANDLE_STRUCT keyInfo, TEID_SYMMERTIC_MODE mode, byte[] iv, byte[] plainData, ArrayList<Byte> encryptedData) {
        long ret;
        int blockSize = 0;

        do {
            if (0L != checkHandle()) {
                break;
            }

            //数据合法性
            if (plainData == null
                    || encryptedData == null) {
                setLastError(3759210501L);
                break;
            }

            // Empty input is rejected with the same code as a null buffer.
            if (plainData.length == 0) {
                setLastError(3759210501L);
                break;
            }

            //密钥句柄合法性
            if (findKeyHandle(keyInfo) == null) {
                setLastError(3759210506L);
                break;
            }
            //密钥算法合法性
            switch (keyInfo.ulKeyAlg) {
                // Block size in bytes per algorithm: 16 for SM1, AES, SM1_16, SSF33 and SMS4, 8
                // for DES, TDES and TDES_192; it is used only to check a CBC IV. Any other
                // algorithm returns 3759210503 at once.
                case TEID_ALG_SM1:
                case TEID_ALG_AES:
                case TEID_ALG_SM1_16:
                case TEID_ALG_SSF33:
                    blockSize = 16;
                    break;
                case TEID_ALG_SMS4:
                    blockSize = 16;
                    break;
                case TEID_ALG_DES:
                    blockSize = 8;
                    break;
                case TEID_ALG_TDES:
                    blockSize = 8;
                    break;
                case TEID_ALG_TDES_192:
                    blockSize = 8;
                    break;
                default:
                    setLastError(3759210503L);
                    return session.lastError;
            }

            //密钥模式合法性
            switch (mode) {
                // ECB must not get an IV and CBC needs one exactly one block long, e.g. 16 bytes
                // for AES or 8 for TDES; a violation gives 3759210505 and any other mode
                // 3759210507.
                case TEID_MODE_ECB:
                    if (iv != null) {
                        setLastError(3759210505L);
                        return session.lastError;
                    }
                    break;
                case TEID_MODE_CBC:
                    if (iv == null) {
                        setLastError(3759210505L);
                        return session.lastError;
                    }
                    if (iv.length != blockSize) {
                        setLastError(3759210505L);
                        return session.lastError;
                    }
                    break;
                default:
                    setLastError(3759210507L);
                    return session.lastError;
            }

            // Adding 0x80000000 and truncating to int sets bit 31 of the stored session key index,
            // e.g. index 3 is sent as 0x80000003 (-2147483645 as an int).
            int ulKeyIndex = (int) (keyInfo.ulKeyIndex + 0x80000000);

            // The IV and plaintext are converted to Byte lists, and encryptedData is handed to
            // CardProtocol.symmetricCrypt for the output.
            ret = session.symmetricCrypt(ulKeyIndex, mode, ByteUtils.bytesToByteList(iv),
                    keyInfo.ulKeyAlg, ByteUtils.bytesToByteList(plainData), encryptedData);
            if (ret != 0L) {
                setLastError(ret);
                break;
            }

            setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 导出会话密钥
     * <p>
     * 密钥保存
     *
     * @param keyInfo 密钥句柄
     * @param keyData 密钥数据
     * @param flags   密钥标识
     * @return long
     */
    public final long exportKey(KEY_HANDLE_STRUCT keyInfo, ArrayList<Byte> keyData, int flags) {
        long ret = 0L;
        KEY_HANDLE_STRUCT key = null;

        do {
            if (0L != checkHandle()) {
                ret = session.lastError;
                break;
            }
            //NULL校验
            if (0L != checkNotNull(keyInfo)) {
                ret = session.lastError;
                break;
            }
            if (0L != checkNotNull(keyData)) {
                ret = session.lastError;
                break;
            }

            //handle合法性校验
            if (flags == 0) {
                // With flags 0 the key must already be registered; with bit 0 set, a copy holding
                // only the algorithm and index is registered first, so later encrypt, decrypt and
                // deleteKey calls find it; other flag values skip both steps.
                key = findKeyHandle(keyInfo);
                if (key == null) {
                    setLastError(3759210506L);
                    ret = session.lastError;
                    break;
                }
            } else if ((flags & 0x1) > 0) {
                key = new KEY_HANDLE_STRUCT();
                key.ulKeyAlg = keyInfo.ulKeyAlg;
                key.ulKeyIndex = keyInfo.ulKeyIndex;

                keyHandles.add(key);
            }

            if (keyInfo.ulKeyAlg == null) {
                setLastError(3759210503L);
                ret = session.lastError;
                break;
            }

            // The export uses the caller's algorithm and index truncated to int, not the
            // registered copy; the method returns its local ret, which is 0 when the export
            // succeeds.
            ret = session.exportKey((int) keyInfo.ulKeyIndex, keyInfo.ulKeyAlg, keyData);
            if (ret != 0L) {
                setLastError(ret);
                ret = session.lastError;
                break;
            }
        } while (false);

        return ret;
    }

    /**
     * 生成指定长度的随机数
     * @param randomData 随机数据
     * @param bytesLen   长度
     * @return long
     */
    public final long genRandom(ArrayList<Byte> randomData, int bytesLen) {
        long ret;

        do {
            if (0L != checkHandle()) {
                return session.lastError;
            }

            if (randomData == null) {
                setLastError(3759210501L);
                return session.lastError;
            }

            // Randomness is fetched in 8-byte requests, rounding up: 20 bytes need 3 requests (24
            // bytes), of which the first 20 are kept; 0 bytes need none.
            int loop = 0;
            if ((bytesLen % 8) == 0) {
                loop = bytesLen / 8;
            } else {
                loop = bytesLen / 8 + 1;
            }

            ArrayList<Byte> tmpRandomData = new ArrayList<Byte>();
            for (int i = 0; i < loop; i++) {
                ret = session.getRandom(8, tmpRandomData);
                if (ret != 0L) {
                    return session.lastError;
                }
            }

            // randomData is appended to, not cleared, so earlier contents stay in front.
            for (int i = 0; i < bytesLen; i++) {
                randomData.add(tmpRandomData.get(i));
            }

            setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 获取能力标识信息
     * @param ability 能力标识信息
     * @return long
     */
    public final long getAbilityInfo(ABILITY_INFO ability) {
        long ret = 0L;

        do {
            if (0L != checkReaderReady()) {
                ret = session.lastError;
                break;
            }

            //空指针校验
            if (0L != checkNotNull(ability)) {
                ret = session.lastError;
                break;
            }

            do {
                // The ability block cached by the last successful probe is required; before
                // checkDeviceState or reset, or after close, abilityInfo is null and 3759210531 is
                // returned.
                if (abilityInfo == null) {
                    setLastError(3759210531L);
                    break;
                }

                setLastError(0L);
            } while (false);

            ret = session.lastError;

            if (0L != ret) {
                break;
            }

            //复制能力标识信息
            ability.asymmetricItems = abilityInfo.asymmetricItems;
            ability.hashItems = abilityInfo.hashItems;
            System.arraycopy(abilityInfo.idCarrier, 0,
                    ability.idCarrier, 0,
                    abilityInfo.idCarrier.length);
            System.arraycopy(abilityInfo.issuerOrg, 0,
                    ability.issuerOrg, 0,
                    abilityInfo.issuerOrg.length);
            System.arraycopy(abilityInfo.reserved, 0,
                    ability.reserved, 0,
                    abilityInfo.reserved.length);
            ability.shChipVer = abilityInfo.shChipVer;
            ability.shCosVer = abilityInfo.shCosVer;
            ability.shDllVer = abilityInfo.shDllVer;
            ability.shFileSystemVer = abilityInfo.shFileSystemVer;
            ability.shJavaVer = abilityInfo.shJavaVer;
            ability.symmetricItems = abilityInfo.symmetricItems;
            ability.shOfflineFlag = abilityInfo.shOfflineFlag;

            ret = 0L;

        } while (false);

        return ret;
    }

    /**
     * 获取PIN码最大、最小长度
     * @param pinMinMaxLen PIN码长度范围
     * @return long
     */
    public final long getPinLimits(PinMinMaxLen pinMinMaxLen) {
        do {
            if (0L != checkHandle()) {
                break;
            }

            if (0L != checkNotNull(Long.valueOf(pinMinMaxLen.ulMin))) {
                break;
            }

            if (0L != checkNotNull(Long.valueOf(pinMinMaxLen.ulMax))) {
                break;
            }

            // The limits are filled in by CardProtocol.getPinLimits; on failure session.lastError
            // is returned as it stands.
            if (0L != session.getPinLimits(pinMinMaxLen)) {
                break;
            }
            setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 发送APDU
     * @param apduData APDU命令
     * @param dataBuf 返回数据
     * @param retCode 返回码
     * @return long
     */
    public final long sendApdu(byte[] apduData, ByteResult dataBuf, ByteResult retCode) {
        do {
            if (0L != checkNotNull(apduData)) {
                break;
            }

            // An empty command is rejected with 3759210502 before the reader is even checked.
            if (apduData.length == 0) {
                setLastError(3759210502L);
                break;
            }

            if (0L != checkReaderReady()) {
                break;
            }

            // The raw command is wrapped by ApduBuilder for the EID_SMARTCARD channel and sent
            // straight to the reader, without CardProtocol, so no direct or card mode switch
            // happens here.
            ApduBuilder apduHelper = new ApduBuilder(apduData.length,
                    ApduBuilder.ChannelType.EID_SMARTCARD);

            apduHelper.setData(apduData);

            long ret = reader.SendApdu(apduHelper
                    .toBytes(), dataBuf, retCode);
            if (0L != ret) {
                setLastError(ret);
                break;
            }

            // Even after a successful transfer, the status word in retCode must be 36864 (0x9000,
            // the ISO 7816 success word); any other word is ORed into 0xe0100000, e.g. 0x6A82
            // becomes 0xE0106A82, and dataBuf keeps what the reader returned.
            int retCodeValue = ByteUtils.bytesToUnsignedShort(retCode.arrData);
            if (retCodeValue != 36864) {
                ret = 0xe0100000L | retCodeValue;
                setLastError(ret);
                break;
            }

            setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 获取密钥容器相关信息
     * @param containerName 容器名
     * @param containerInfo 密钥容器信息
     * @return long
     */
    public final long getContainerInfo(byte[] containerName, TEID_CONTAINER_INFO containerInfo) {
        FileSet fileSet = new FileSet();

        do {
            if (0L != checkNotNull(containerName)) {
                break;
            }

            if (0L != checkNotNull(containerInfo)) {
                break;
            }

            if (0L != checkNameLength(containerName.length)) {
                break;
            }

            if (0L != session.setDirectMode(false)) {
                break;
            }

            if (0L != loadFileSet(fileSet)) {
                break;
            }

            int containerIndex = findFileIndex(containerName, fileSet);
            if (0L != checkNotMinusOne(containerIndex)) {
                break;
            }

            // Copies the key exchange algorithm, signature algorithm and flags of the matched
            // container.
            containerInfo.ulKeyExAlg = fileSet.containers[containerIndex].keyExAlg;
            containerInfo.ulSignAlg = fileSet.containers[containerIndex].signAlg;
            containerInfo.ulFlags = fileSet.containers[containerIndex].flags;

            setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 获取证书
     * @param containerName 容器名
     * @param certKeyType 获取证书类型
     * @param cert        返回的证书数据
     * @return long
     */
    public final long getCertificate(byte[] containerName, TEID_KEY_TYPE certKeyType, ArrayList<Byte> cert) {
        long ret;
        int fileIndex = 0;
        int certLen = 0;
        short certFileIndex = 0;
        FileSet fileSet = new FileSet();
        ArrayList<Byte> tmpCertBuf = new ArrayList<Byte>();
        do {
            if (0L != checkHandle()) {
                break;
            }

            if (0L != checkNotNull(containerName)) {
                break;
            }

            if (0L != checkNameLength(containerName.length)) {
                break;
            }

            if (0L != checkKeyType(certKeyType)) {
                break;
            }

            if (0L != session.setDirectMode(false)) {
                break;
            }

            if (0L != loadFileSet(fileSet)) {
                break;
            }

            fileIndex = findFileIndex(containerName, fileSet);
            if (0L != checkNotMinusOne(fileIndex)) {
                break;
            }

            if (certKeyType == TEID_KEY_TYPE.TEID_KEYEX) {
                certFileIndex = fileSet.containers[fileIndex].keyExCertFile;
            } else if (certKeyType == TEID_KEY_TYPE.TEID_SIGN) {
                certFileIndex = fileSet.containers[fileIndex].signCertFile;
            } else {
                certFileIndex = -1;
            }
            // A certificate file index of 0 is treated as missing and gives 3759210509.
            if (certFileIndex == 0) {
                setLastError(3759210509L);
                break;
            }

            // The first 8 bytes are read to learn the certificate's length from its DER header; a
            // failure with 0x86 in the low byte is retried once with the same arguments.
            ret = session.readRecord(certFileIndex, 0, 8, tmpCertBuf);
            if (ret != 0L) {
                if ((byte) (ret & 0xFFFF) == -122) {
                    ret = session.readRecord(certFileIndex, 0, 8, tmpCertBuf);
                }
                if (ret != 0L) {
                    break;
                }
            }

            // 根据证书头部的长度字段计算证书总长度
            byte lenByte = tmpCertBuf.get(1);
            // DER long-form length: bit 7 of the second byte set means its low 7 bits give n, the
            // count of length bytes that follow, and the total is 2 + n + their big-endian value.
            // Example: 30 82 03 A1 gives n = 2, value 0x03A1 = 929 and certLen 933.
            if (((lenByte) & (0x80)) != 0) {
                int dataLenBytes = tmpCertBuf.get(1) & 0x7F;
                if (dataLenBytes < 0) {
                    dataLenBytes = dataLenBytes + 0x100;
                }

                if (dataLenBytes <= 8) {
                    certLen = dataLenBytes + 2;

                    for (int i = 0; i < dataLenBytes; i++) {
                        int lengthOctet = tmpCertBuf.get(i + 2);
                        if (lengthOctet < 0) {
                            lengthOctet = lengthOctet + 256;
                        }
                        certLen += lengthOctet << ((dataLenBytes - i - 1) * 8);
                    }
                }
            }

            // A short-form length byte, or n above 8, leaves certLen at 0, which checkZero rejects
            // with 3759210502.
            if (0L != checkZero(certLen)) {
                break;
            }

            // The whole certificate, header included, is then read into cert, again with one retry
            // on 0x86.
            ret = session.readRecord(certFileIndex, 0, certLen, cert);
            if (ret != 0L) {
                if ((byte) (ret & 0xFFFF) == -122) {
                    ret = session.readRecord(certFileIndex, 0, certLen, cert);
                }
                if (ret != 0L) {
                    break;
                }
            }

            setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 读取容器列表
     * @param containers 容器名列表
     * @return long
     */
    public final long readKeyContainers(byte[][] containers) {
        long ret;
        FileSet fileSet = new FileSet();

        do {
            if (0L != checkNotNull(containers)) {
                break;
            }

            if (0L != session.setDirectMode(false)) {
                break;
            }

            ret = loadFileSet(fileSet);
            if (ret != 0L) {
                break;
            }

            // Copies 40 name bytes for each of the first 8 containers into the caller's rows,
            // whether or not the mask marked them present. Any index out of range is caught and
            // 3759210524 returned, with earlier rows already written.
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 40; j++) {
                    try {
                        containers[i][j] = fileSet.containers[i].name[j];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        setLastError(3759210524L);
                        return session.lastError;
                    }
                }
            }

            setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 获取设备状态信息
     * @return long
     */
    public final long getDeviceState() {
        // Passes the reader's state straight through, without the reader check and without
        // touching session.lastError.
        return this.reader.GetDeviceState();
    }

    /**
     * 数据解密
     * @param keyInfo 密钥句柄
     * @param iv 初始向量
     * @param encryptedData 密文
     * @param plainData 明文
     * @return long
     */
    public final long decrypt(KEY_HANDLE_STRUCT keyInfo, TEID_SYMMERTIC_MODE mode, byte[] iv, byte[] encryptedData, ArrayList<Byte> plainData) {
        long ret;
        int blockSize = 0;

        do {
            if (0L != checkHandle()) {
                break;
            }

            //数据合法性
            if (encryptedData == null
                    || plainData == null) {
                setLastError(3759210501L);
                break;
            }

            if (encryptedData.length == 0) {
                setLastError(3759210501L);
                break;
            }

            //密钥句柄合法性
            if (findKeyHandle(keyInfo) == null) {
                setLastError(3759210506L);
                break;
            }
            //密钥算法合法性
            switch (keyInfo.ulKeyAlg) {
                // Same algorithm and mode rules as encrypt; the block size only validates a CBC
                // IV.
                case TEID_ALG_SM1:
                case TEID_ALG_AES:
                case TEID_ALG_SM1_16:
                case TEID_ALG_SSF33:
                    blockSize = 16;
                    break;
                case TEID_ALG_SMS4:
                    blockSize = 16;
                    break;
                case TEID_ALG_DES:
                    blockSize = 8;
                    break;
                case TEID_ALG_TDES:
                    blockSize = 8;
                    break;
                case TEID_ALG_TDES_192:
                    blockSize = 8;
                    break;
                default:
                    setLastError(3759210503L);
                    return session.lastError;
            }
            //密钥模式合法性
            switch (mode) {
                case TEID_MODE_ECB:
                    if (iv != null) {
                        setLastError(3759210505L);
                        return session.lastError;
                    }
                    break;
                case TEID_MODE_CBC:
                    if (iv == null) {
                        setLastError(3759210505L);
                        return session.lastError;
                    }
                    if (iv.length != blockSize) {
                        setLastError(3759210505L);
                        return session.lastError;
                    }
                    break;
                default:
                    setLastError(3759210507L);
                    return session.lastError;
            }

            // Bit 31 is set on the key index as in encrypt, and plainData is handed to
            // CardProtocol.symmetricDecrypt for the output.
            int ulKeyIndex = (int) (keyInfo.ulKeyIndex + 0x80000000);

            ret = session.symmetricDecrypt(ulKeyIndex, mode, ByteUtils.bytesToByteList(iv),
                    keyInfo.ulKeyAlg, ByteUtils.bytesToByteList(encryptedData), plainData);
            if (ret != 0L) {
                setLastError(ret);
                break;
            }

            setLastError(0L);
        } while (false);

        return session.lastError;
    }


    /**
     * 非对称私匙解密
     * @param szFileName 文件名
     * @param bRsaPadding 填充类型标识
     * @param ulKeyType 密钥类型
     * @param inputBuffer 待解密数据
     * @param outputBuffer 解密后数据
     * @return long
     */
	public final long asymDecrypt(byte[] szFileName, boolean bRsaPadding, TEID_KEY_TYPE ulKeyType, ArrayList<Byte> inputBuffer, ArrayList<Byte> outputBuffer) {
		int fileIndex = 0;
		long ret = 0;
		short usFileIndex = 0;
		FileSet fileSet = new FileSet();
        TEID_ASYMMERTIC_ALG ulKeyAlg = TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024;
        ArrayList<Byte> tbDecryptData = new ArrayList<Byte>();
		ArrayList<Byte> tmpBuf = new ArrayList<Byte>();
        int keyLen = 0;

        do {
            if (0L != checkHandle()) {
                break;
            }

            //NULL校验
            if (0L != checkNotNull(inputBuffer)) {
                break;
            }

            if (0L != checkNotNull(outputBuffer)) {
                break;
            }

            // The container name must be 1 to 40 bytes long.
            if (0L != checkNameLength(szFileName.length)) {
                break;
            }

            if (0L != checkKeyType(ulKeyType)) {
                break;
            }

            ret = session.setDirectMode(false);
            if (ret != 0L) {
                break;
            }

            ret = loadFileSet(fileSet);
            if (ret != 0L) {
                break;
            }

            fileIndex = findFileIndex(szFileName, fileSet);
            ret = checkNotMinusOne(fileIndex);
            if (ret != 0L) {
                break;
            }

            // The private key file and algorithm come from the matched container, replacing the
            // RSA1024 default; a null algorithm there gives 3759210513.
            if (ulKeyType == TEID_KEY_TYPE.TEID_KEYEX) {
                usFileIndex = fileSet.containers[fileIndex].keyExPrivateKeyFile;
                ulKeyAlg = fileSet.containers[fileIndex].keyExAlg;
            } else if (ulKeyType == TEID_KEY_TYPE.TEID_SIGN) {
                usFileIndex = fileSet.containers[fileIndex].signPrivateKeyFile;
                ulKeyAlg = fileSet.containers[fileIndex].signAlg;
            }
            if (null == ulKeyAlg) {
                setLastError(3759210513L);
                break;
            }

            // Stops an SM2 key from being used under the other key type.
            ret = checkAlgType(ulKeyAlg, ulKeyType);
            if (0L != ret) {
                break;
            }

			// For RSA with bRsaPadding set and input shorter than the modulus, the input becomes a
			// type 1 block before the private key operation: RSA2048 gives keyLen 256, so 32 bytes
			// turn into 00 01, 221 bytes of 0xFF, 00 and the data. Input over keyLen - 11 bytes
			// fails in padData.
			keyLen = getKeyLength(ulKeyAlg);
            if ((ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024
                    || ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1280
                    || ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA2048)
					&& (bRsaPadding)
					&& (inputBuffer.size() < keyLen)) {
                byte[] tmpInputBuffer = ByteUtils
                        .byteListToBytes(inputBuffer);

                ret = padData(tmpInputBuffer, keyLen,
                        TEID_PADDING_TYPE.TEID_PADDING_TYPE_1, tbDecryptData);
                if (ret != 0L) {
                    setLastError(ret);
                    break;
                }
			} else {
				tbDecryptData = inputBuffer;
			}

            // The private key file index and the prepared block go to
            // CardProtocol.asymmetricDecrypt, and its result is read from tmpBuf.
            ret = session.asymmetricDecrypt(ulKeyAlg, usFileIndex, ByteUtils.bytesToByteList(ByteUtils.byteListToBytes(tbDecryptData)), tmpBuf);
			if (ret != 0L) {
				break;
			}

            // Without bRsaPadding and with input exactly one modulus long, the result is parsed as
            // a type 2 block and stripped to the message after the zero separator; SM2 results are
            // never unpadded.
            if ( (ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024
                    || ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1280
                    || ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA2048)
					&& (!bRsaPadding)
					&& (inputBuffer.size() == keyLen)) {
                ArrayList<Byte> unpaddedData = new ArrayList<Byte>();

                ret = unpadData(ByteUtils.byteListToBytes(tmpBuf),
                        TEID_PADDING_TYPE.TEID_PADDING_TYPE_2, unpaddedData);

                if (0L != ret) {
                    setLastError(ret);
                    break;
                }

                tmpBuf = unpaddedData;
			}

			// Results are appended to outputBuffer, which keeps any earlier contents.
			byte[] tmpArr = ByteUtils.byteListToBytes(tmpBuf);
			for (int i = 0; i < tmpArr.length; i++) {
				outputBuffer.add(tmpArr[i]);
			}

			setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 非对称公钥加密
     * @param szFileName 文件名
     * @param bRsaPadding 填充类型标识
     * @param ulKeyType 密钥类型
     * @param inputBuffer 待加密数据
     * @param outputBuffer 非密后数据
     * @return long
     */
    public final long asymEncrypt(byte[] szFileName, boolean bRsaPadding, TEID_KEY_TYPE ulKeyType, ArrayList<Byte> inputBuffer, ArrayList<Byte> outputBuffer) {
		long ret;
		short usFileIndex = 0;
		int fileIndex = 0;
		FileSet fileSet = new FileSet();
        TEID_ASYMMERTIC_ALG ulKeyAlg = TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024;
        ArrayList<Byte> tbEncryptData = new ArrayList<Byte>();
		ArrayList<Byte> tmpBuf = new ArrayList<Byte>();
        int keyLen = 0;

        do {
            if (0L != checkHandle()) {
                break;
            }

            //NULL校验
            if (0L != checkNotNull(inputBuffer)) {
                break;
            }

            if (0L != checkNotNull(outputBuffer)) {
                break;
            }

            ret = session.setDirectMode(false);
            if (ret != 0L) {
                break;
            }

            ret = loadFileSet(fileSet);
            if (ret != 0L) {
                break;
            }

            //公钥可进行加密运算
            if (szFileName == null) {
                // Without a container name, public key file index 0 is used, the algorithm stays
                // at the TEID_ALG_RSA1024 default and ulKeyType is not checked.
                usFileIndex = 0;
            } else {
                // Any failed check in this inner block breaks out with ret set; the outer block
                // then breaks too, returning that check's code from session.lastError.
                do {
                    ret = checkNameLength(szFileName.length);
                    if (0L != ret) {
                        break;
                    }

                    fileIndex = findFileIndex(szFileName, fileSet);
                    ret = checkNotMinusOne(fileIndex);
                    if (0L != ret) {
                        break;
                    }

                    ret = checkKeyType(ulKeyType);
                    if (0L != ret) {
                        break;
                    }

                    // Picks the public key file and algorithm of the requested type from the
                    // matched container.
                    if (ulKeyType == TEID_KEY_TYPE.TEID_KEYEX) {
                        usFileIndex = fileSet.containers[fileIndex].keyExPublicKeyFile;
                        ulKeyAlg = fileSet.containers[fileIndex].keyExAlg;
                    } else if (ulKeyType == TEID_KEY_TYPE.TEID_SIGN) {
                        usFileIndex = fileSet.containers[fileIndex].signPublicKeyFile;
                        ulKeyAlg = fileSet.containers[fileIndex].signAlg;
                    } else {
                        usFileIndex = -1;
                    }

                    ret = checkAlgType(ulKeyAlg, ulKeyType);
                    if (0L != ret) {
                        break;
                    }
                } while (false);

                if (0L != ret) {
                    break;
                }
            }

			if (null == ulKeyAlg) {
				setLastError(3759210513L);
				break;
			}

			tbEncryptData.addAll(inputBuffer);

			// With bRsaPadding and RSA input shorter than the modulus, the input becomes a type 2
			// block with random non-zero filler: RSA1024 gives keyLen 128, so 100 bytes turn into
			// 00 02, 25 random bytes, 00 and the data.
			keyLen = getKeyLength(ulKeyAlg);
            if ((ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024
                    || ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1280
                    || ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA2048)
					&& (bRsaPadding)
					&& (inputBuffer.size() < keyLen)) {
                byte[] tmpInputBuffer = ByteUtils
                        .byteListToBytes(inputBuffer);
                ArrayList<Byte> paddedData = new ArrayList<Byte>();

                ret = padData(tmpInputBuffer, keyLen,
                        TEID_PADDING_TYPE.TEID_PADDING_TYPE_2,
                        paddedData);

                if (0L != ret) {
                    setLastError(ret);
                    break;
                }

                tbEncryptData = paddedData;
			} else {
				tbEncryptData = inputBuffer;
			}

            // CardProtocol.asymmetricOperation runs the public key operation with the chosen file
            // index.
            ret = session.asymmetricOperation(ulKeyAlg, usFileIndex, ByteUtils.bytesToByteList(
                    ByteUtils.byteListToBytes(tbEncryptData)), tmpBuf);
			if (ret != 0L) {
				break;
			}

			// Without bRsaPadding and with input exactly one modulus long, the output is parsed as
			// a type 1 block and stripped to the data after the 0xFF filler, the mirror of the
			// type 1 padding asymDecrypt adds.
			if ((ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024
                    || ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1280
                    || ulKeyAlg == TEID_ASYMMERTIC_ALG.TEID_ALG_RSA2048)
					&& (!bRsaPadding)
					&& (inputBuffer.size() == keyLen)) {
                ArrayList<Byte> unpaddedData = new ArrayList<Byte>();

                ret = unpadData(ByteUtils.byteListToBytes(tmpBuf),
                        TEID_PADDING_TYPE.TEID_PADDING_TYPE_1,
                        unpaddedData);

                if (0L != ret) {
                    setLastError(ret);
                    break;
                }

                tmpBuf = unpaddedData;
			}

			byte[] tmpArr = ByteUtils.byteListToBytes(tmpBuf);
			for (int i = 0; i < tmpArr.length; i++) {
				outputBuffer.add(tmpArr[i]);
			}

			setLastError(0L);
        } while (false);

        return session.lastError;
    }

    /**
     * 设备关闭
     */
    public final long close() {
        long ret;

        // The probe cache is cleared before anything else, so even a failed close makes the next
        // checkDeviceState query the card again.
        lastVerifyResult = false;
        verified = false;

        do {
            if (0L != checkReaderReady()) {
                break;
            }

            // Registered keys are deleted from the card before closing, opening the device first
            // if GetDeviceState reports non-zero; if it cannot be opened the keys stay registered
            // and closing goes on.
            if (keyHandles.size() != 0) {
                long openRet = reader.GetDeviceState();
                if (openRet != 0L) {
                    openRet = reader.OpenDevice();
                }

                if (openRet == 0L) {
                    // At most five deletions are attempted, each on the current first handle; the
                    // loop stops early once keyHandles is empty, so with more than five keys the
                    // rest stay in the list.
                    for (int i = 0; i < 5; i++) {
                        deleteKey(keyHandles.get(0));
                        if (keyHandles.size() == 0) {
                            break;
                        }
                    }
                }
            }

            // An exception from CloseDevice is printed and ignored and the state is still cleared;
            // a non-zero return instead keeps the file table and ability data and returns that
            // code.
            try {
                ret = reader.CloseDevice();
                if (ret != 0L) {
                    setLastError(ret);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With the file table and ability data dropped, container operations fail until a new
            // probe by checkDeviceState or reset.
            fileSystem = null;
            abilityInfo = null;
            deviceOpened = false;

            setLastError(0L);
        } while (false);
        return session.lastError;
    }

    /**
     * 复位
     * @return long
     */
    public final long reset() {
        long ret;

        do {
            if (0L != checkReaderReady()) {
                break;
            }

            // The reader's reset code is stored first; on success the card is probed again in the
            // same order as checkDeviceState, but the probe cache is neither consulted nor
            // updated.
            ret = reader.Reset();
            setLastError(ret);
            if (ret != 0L) {
                break;
            }

            //尝试加载文件系统
            if (session.setDirectMode(false) != 0L) {
                break;
            }

            if (loadAbility() != 0L) {
                break;
            }

            if (!selectFileSystem()) {
                break;
            }

            // Its outcome is returned through session.lastError.
            loadCardInfo();
        } while (false);

        return session.lastError;
    }

    /**
     * 锁定读卡器的排它访问锁
     * @return long
     */
    public final long lock() {
        // The reader's code is returned directly without being stored in session.lastError; unlock
        // behaves the same way.
        if (checkReaderReady() == 0L) {
            return reader.Lock();
        }

        return session.lastError;
    }

    /**
     * 解锁
     * @return long
     */
    public final long unlock() {
        if (checkReaderReady() == 0L) {
            return reader.Unlock();
        }

        return session.lastError;
    }

    /**
     * logout
     * @return long
     */
    public final long logout() {
        long ret;
        do {
            if (0L != checkHandle()) {
                break;
            }

            // On failure session.lastError is returned as it stands; on success it is set to 0.
            ret = session.logout();
            if (ret != 0L) {
                break;
            }

            setLastError(0L);
        } while (false);

        return session.lastError;
    }
}
