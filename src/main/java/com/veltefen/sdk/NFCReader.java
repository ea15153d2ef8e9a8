/*
 * Adapts an Android IsoDep NFC tag to the CardReader interface, with each operation returning a
 * long status where 0 means success. The constructor keeps the tag and copies its historical bytes
 * into arrATS. OpenDevice must connect the tag before SendApdu can send anything; until then
 * SendApdu returns its own not-connected code. SendApdu splits each reply into data and a two-byte
 * status word.
 */
package com.veltefen.sdk;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.cyletra.eid.sdk.abstractReader.CardReader;
import com.cyletra.eid.sdk.data.ByteResult;

import java.io.IOException;
import java.util.Arrays;

public class NFCReader extends CardReader {
    static final String TAG = "NFCReader";
    private IsoDep mIsoDep;

    private boolean isEnable() {
        return mIsoDep != null;
    }

    public NFCReader(IsoDep objIsoDep) {
        super(objIsoDep);
        mIsoDep = objIsoDep;
        arrATS = mIsoDep.getHistoricalBytes();

    }

    @Override
    public long GetDeviceState() {
        if (isEnable()) {
            if (true == mIsoDep.isConnected()) {
                return 0L;
            }
            // A tag that is present but not connected reports the same code as a missing tag.
            return 3759341572L;
        } else {
            return 3759341572L;
        }
    }

    @Override
    public long OpenDevice() {
        if (isEnable() == false) {
            return 3759341572L;
        }
        try {
            mIsoDep.connect();
            return 0L;
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure while connecting returns the same code that SendApdu uses for a
            // failed exchange.
            return 3759341569L;
        }
    }

    @Override
    public long CloseDevice() {
        if (isEnable() == false) {
            return 3759341572L;
        }
        try {
            mIsoDep.close();
            return 0L;
        } catch (IOException e) {
            e.printStackTrace();
            return 3759341569L;
        }
    }

    /**
     * Synchronized so that concurrent callers cannot interleave transceive calls on the shared
     * mIsoDep.
     */
    @Override
    @SuppressLint("NewApi")
    public synchronized long SendApdu(byte[] arrApdu, ByteResult objRecv,
                                      ByteResult objState) {
        if (isEnable() == false) {
            return 3759341572L;
        }
        if (mIsoDep.isConnected() == false) {
            return 3759341602L;
        }
        int iMaxLength = mIsoDep.getMaxTransceiveLength();
        // Rejects an APDU longer than the tag's transceive limit before anything is sent.
        if (iMaxLength < arrApdu.length) {
            return 3759341574L;
        }
        try {
            byte[] response = mIsoDep.transceive(arrApdu);
            // A reply shorter than two bytes has no status word, so it falls through to the
            // failure code, as an IOException does.
            if (2 <= response.length) {
                byte[] arrBuffer = new byte[2];
                if (2 <= response.length) {
                    arrBuffer[0] = response[response.length - 2];
                    arrBuffer[1] = response[response.length - 1];
                    objState.arrData = arrBuffer;
                }
                // A 5-byte reply puts its last two bytes in objState and its first three in
                // objRecv; a 2-byte reply leaves objRecv unchanged.
                if (2 < response.length) {
                    byte[] arrData = Arrays.copyOf(response, response.length - 2); // 去掉响应数据最后两个字节，即去掉响应状态字
                    objRecv.arrData = arrData;
                }
                return 0L;
            }
        } catch (IOException e) {
            Log.w(TAG, " transmit catch Exception:" + e.getMessage());
        }
        return 3759341569L;
    }

    /**
     * Reset, Lock and Unlock do nothing and always report success.
     */
    @Override
    public long Reset() {
        return 0L;
    }

    @Override
    public long Lock() {
        return 0L;
    }

    @Override
    public long Unlock() {
        return 0L;
    }

}
