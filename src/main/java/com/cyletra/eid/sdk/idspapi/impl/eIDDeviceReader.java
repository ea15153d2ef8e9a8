/*
 * Wraps the shared static IdsApi with a per-instance card reader and forwards each call, returning
 * its long status code. Nonzero codes stop multi-step calls. Because the api is static, every
 * instance drives the same underlying api state.
 */
package com.cyletra.eid.sdk.idspapi.impl;

import com.cyletra.eid.sdk.abstractReader.CardReader;
import com.cyletra.eid.sdk.data.BoolResult;
import com.cyletra.eid.sdk.data.FinancialCardInfo;

public class eIDDeviceReader extends ApiHolder {

    public static String getVersion(){
        return "3.0.11.5";
    }

    private CardReader reader;

    public eIDDeviceReader(final CardReader cardReader){
        reader = cardReader;
    }

    public long open(){
        // Binds the stored reader first; the no-argument open runs only if that bind returns 0,
        // otherwise the bind's code is returned.
        long err = api.open(reader);
        if(0 == err){
            err = api.open();
        }
        return err;
    }

    public long close(){
        // Release runs only after close returns 0, so a failed close returns its code without
        // calling release.
        long err = api.close();
        if(0 == err){
            err = api.release();
        }
        return err;
    }

    public long getState(Object state){
        return api.getState(state);
    }

    public long reset(){
        return api.reset();
    }

    public long iseIDCard(BoolResult result){
        return api.isEIDCard(result);
    }

    public long lock(){
        return api.lock();
    }

    public long unLock(){
        return api.unLock();
    }

    public long getFinancialCardInfo(FinancialCardInfo info) {
        return api.getFinancialInfo(info);
    }
}
