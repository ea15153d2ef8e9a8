/*
 * Adapts an Android IsoDep NFC tag to the SDK's CardReader so the SDK can exchange APDUs with a
 * contactless card. The constructor keeps the IsoDep for the object's life and copies its
 * historical bytes into the inherited arrATS. Each device call first checks the tag through
 * isEnable(). Callers open the link with OpenDevice(), exchange commands through SendApdu() and
 * release the link with CloseDevice(). These return 0 on success and a nonzero long code
 * otherwise, while Reset, Lock and Unlock do nothing and return 0.
 */
package com.example.duang_duang.test.utils;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.android.tools.fd.runtime.IncrementalChange;
import com.cyletra.eid.sdk.abstractReader.CardReader;
import com.cyletra.eid.sdk.data.ByteResult;

import java.io.IOException;
import java.util.Arrays;

public class NFCReader extends CardReader {
    public static final String TAG = "NFCReader";

    // Set by the Instant Run runtime to redirect calls to reloaded code
    public static transient volatile IncrementalChange $change;
    /**
     * When this is null, every device call returns the same fixed code through isEnable().
     */
    private IsoDep mIsoDep;

    private boolean isEnable() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Boolean) incrementalChange.access$dispatch("isEnable.()Z", new Object[]{this})).booleanValue();
        }
        return this.mIsoDep != null;
    }

    @Override
    public long GetDeviceState() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Number) incrementalChange.access$dispatch("GetDeviceState.()J", new Object[]{this})).longValue();
        }
        // A missing tag and an unconnected tag return the same code, so GetDeviceState alone
        // cannot tell them apart.
        if (!isEnable()) {
            return 3759341572L;
        }
        if (!this.mIsoDep.isConnected()) {
            return 3759341572L;
        }
        return 0;
    }

    public NFCReader(IsoDep objIsoDep) {
        super(objIsoDep);
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            Object[] args = new Object[2];
            args[0] = args;
            args[1] = objIsoDep;
            incrementalChange.access$dispatch("init$args.([Ljava/lang/Object;Landroid/nfc/tech/IsoDep;)Ljava/lang/Object;", args);
            objIsoDep = (IsoDep) args[1];
            incrementalChange.access$dispatch("init$body.(Lcom/example/duang_duang/test/utils/NFCReader;Landroid/nfc/tech/IsoDep;)V", new Object[]{this, objIsoDep});
        } else {
            this.mIsoDep = objIsoDep;
            // Dereferences objIsoDep, so a null argument throws here instead of leaving a disabled
            // reader.
            this.arrATS = this.mIsoDep.getHistoricalBytes();
        }
    }

    @Override
    public long OpenDevice() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Number) incrementalChange.access$dispatch("OpenDevice.()J", new Object[]{this})).longValue();
        }
        if (!isEnable()) {
            return 3759341572L;
        }
        try {
            // A connect failure returns a code different from the missing-tag code.
            this.mIsoDep.connect();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 3759341569L;
        }
    }

    @Override
    public long CloseDevice() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Number) incrementalChange.access$dispatch("CloseDevice.()J", new Object[]{this})).longValue();
        }
        if (!isEnable()) {
            return 3759341572L;
        }
        try {
            this.mIsoDep.close();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 3759341569L;
        }
    }

    @SuppressLint({"NewApi"})
    @Override
    public synchronized long SendApdu(byte[] arrApdu, ByteResult objRecv, ByteResult objState) {
        int iMaxLength;
        byte[] arrResponse;
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Number) incrementalChange.access$dispatch("SendApdu.([BLcom/cyletra/eid/sdk/data/ByteResult;Lcom/cyletra/eid/sdk/data/ByteResult;)J", new Object[]{this, arrApdu, objRecv, objState})).longValue();
        } else if (!isEnable()) {
            return 3759341572L;
        } else {
            if (!this.mIsoDep.isConnected()) {
                // An unconnected tag gets its own code here, different from the one GetDeviceState
                // returns for the same case.
                return 3759341602L;
            }
            iMaxLength = this.mIsoDep.getMaxTransceiveLength();
            // Commands longer than the tag's transceive limit are never sent; for example, a
            // 300-byte APDU against a limit of 261 skips this block and gets the final return
            // code.
            if (iMaxLength >= arrApdu.length) {
                try {
                    arrResponse = this.mIsoDep.transceive(arrApdu);
                } catch (IOException e) {
                    Log.w(TAG, " transmit catch Exception:" + e.getMessage());
                    // An I/O failure is logged and then handled the same as a null reply.
                    arrResponse = null;
                }
                if (arrResponse == null) {
                    return 3759341569L;
                }
                // A reply must hold at least the two trailing status bytes.
                if (2 > arrResponse.length) {
                    return 3759341569L;
                }
                if (2 <= arrResponse.length) {
                    // The last two bytes are the ISO 7816 status word; for example, the reply
                    // {0x6F,0x10,0x90,0x00} gives objState {0x90,0x00}.
                    objState.arrData = new byte[]{arrResponse[arrResponse.length - 2], arrResponse[arrResponse.length - 1]};
                }
                if (2 < arrResponse.length) {
                    // Data before the status word is copied only when present; for a reply of
                    // exactly two bytes, objRecv.arrData is left as it was.
                    objRecv.arrData = Arrays.copyOf(arrResponse, arrResponse.length - 2);
                }
                return 0;
            }
            return 3759341574L;
        }
    }

    @Override
    public long Reset() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Number) incrementalChange.access$dispatch("Reset.()J", new Object[]{this})).longValue();
        }
        // No reset is sent to the tag; success is reported directly.
        return 0;
    }

    @Override
    public long Lock() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Number) incrementalChange.access$dispatch("Lock.()J", new Object[]{this})).longValue();
        }
        return 0;
    }

    @Override
    public long Unlock() {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            return ((Number) incrementalChange.access$dispatch("Unlock.()J", new Object[]{this})).longValue();
        }
        return 0;
    }
}
