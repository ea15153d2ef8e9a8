/*
 * Exposes card operations (opening a reader, PIN login and change, certificate and container
 * reads, public and private key operations, session-key encryption, hashing and random data) as
 * thin wrappers over one CardFacade held in a field. Each method hands its arguments straight to
 * the facade and returns the facade's long result unchanged. Results other than that number go
 * into holder objects, arrays or lists the caller passes in. Because every call goes through the
 * same facade, any state it keeps between calls is shared by all methods of one IdsApi instance.
 */
package com.cyletra.eid.sdk.idspapi.impl;

import com.cyletra.eid.sdk.apdu.CardFacade;
import com.cyletra.eid.sdk.abstractReader.CardReader;
import com.cyletra.eid.sdk.data.BoolResult;
import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.CertInfo;
import com.cyletra.eid.sdk.data.FinancialCardInfo;
import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.data.eiduai.KEY_HANDLE_STRUCT;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo;

import java.util.ArrayList;

public final class IdsApi {

    /**
     * Created together with the wrapper and never replaced, so each IdsApi instance talks to
     * exactly one facade for its whole life.
     */
    private CardFacade sdk = new CardFacade();

    /**
     * Opens through a reader the caller chooses; the overload below leaves the choice of reader to
     * the facade.
     */
    public final long open(CardReader reader) {
        return sdk.open(reader);
    }

    public final long open() {
        return sdk.open();
    }

    public final long getState(Object state){
        return sdk.getDeviceState();
    }

    public final long isEIDCard(BoolResult result){
        return sdk.queryStatus(result);
    }

    public final long close(){
        return sdk.close(0);
    }

    public final long lock(){
        return sdk.lock(0);
    }

    public final long unLock(){
        return sdk.unlock(0);
    }

    public final long getFinancialInfo(FinancialCardInfo info){
        return sdk.readFinancialCard(info,0);
    }

    public final long reset(){
        return sdk.reset(0);
    }

    public final long getPinRange(UaiInfo.PinMinMaxLen pinLimits) {
        return sdk.getPinLimits(pinLimits,0);
    }

    public final long getAbilityInfo(UaiInfo.ABILITY_INFO ability) {
        return sdk.getAbility(ability);
    }

    /**
     * Verifies the PIN in the user role; changePin below uses the same role, so both act on the
     * same PIN.
     */
    public final long login(String pin, UaiInfo.PinResult pinResult) {
        return sdk.verifyPin(Constants.TEID_ROLE.TEID_ROLE_USER, pin, pinResult,0);
    }

    public final long changePin(String oldPin, String newPin, UaiInfo.PinResult pinResult) {
        return sdk.changePin(Constants.TEID_ROLE.TEID_ROLE_USER, oldPin,newPin, pinResult,0);
    }

    /**
     * Callers give the container name, padding flag and key type, and must supply the output array
     * the facade writes into.
     */
    public final long privateKeyCalc(byte[] containerName, boolean rsaPadding, Constants.TEID_KEY_TYPE keyType, byte[] input, byte[] output) {
        return sdk.privateKeyCalc(containerName,rsaPadding,keyType,input,output,0);
    }

    public final long publicKeyCalc(byte[] containerName, boolean rsaPadding, Constants.TEID_KEY_TYPE keyType, byte[] input, byte[] output) {
        return sdk.publicKeyCalc(containerName,rsaPadding,keyType,input,output,0);
    }

    public final long getCertInfo(byte[] containerName, Constants.TEID_KEY_TYPE keyType, CertInfo certInfo) {
        return sdk.readCertInfo(containerName,keyType,certInfo);
    }

    public final long getCert(byte[] containerName, Constants.TEID_KEY_TYPE keyType, ByteResult keyResult) {
        return sdk.readCert(containerName,keyType,keyResult,0);
    }

    public final long getContainerInfo(byte[] containerName, Constants.TEID_CONTAINER_INFO containerInfo) {
        return sdk.getContainerInfo(containerName,containerInfo,0);
    }

    public final long exportSessionKey(KEY_HANDLE_STRUCT keyHandle, ArrayList<Byte> keyData) {
        return sdk.exportKey(keyHandle,keyData,0);
    }

    /**
     * The only wrapper whose trailing facade argument is 12288; every other wrapper that has that
     * argument passes 0.
     */
    public final long hash(Constants.TEID_HASH_ALG hashAlg, byte[] data, ByteResult hashResult) {
        return sdk.hash(hashAlg, data, hashResult, 12288);
    }

    /**
     * The key handle given here is the same type that the encrypt, decrypt, export and delete
     * methods take, so callers pass this handle to those calls afterwards.
     */
    public final long importSessionKey(Constants.TEID_SYMMERTIC_ALG symmetricAlg, byte[] key, byte[] containerName, Constants.TEID_KEY_TYPE keyType, Constants.TEID_END_ORDER endOrder, KEY_HANDLE_STRUCT keyHandle) {
        return sdk.importKey(symmetricAlg,key,containerName,keyType,endOrder,keyHandle,0);
    }

    /**
     * Output goes into an ArrayList of Byte rather than an array, so its length need not be known
     * in advance.
     */
    public final long sessionKeyEncrypt(KEY_HANDLE_STRUCT keyHandle, Constants.TEID_SYMMERTIC_MODE mode, byte[] iv, byte[] data, ArrayList<Byte> output) {
        return sdk.symmetricEncrypt(keyHandle,mode,iv,data,output,0);
    }

    public final long sessionKeyDecrypt(KEY_HANDLE_STRUCT keyHandle, Constants.TEID_SYMMERTIC_MODE mode, byte[] iv, byte[] data, ArrayList<Byte> output) {
        return sdk.symmetricDecrypt(keyHandle,mode,iv,data,output,0);
    }

    public final long delSessionKey(KEY_HANDLE_STRUCT keyHandle) {
        return sdk.releaseKey(keyHandle);
    }

    public final long release() {
        return sdk.release(0);
    }

    public final long logout(){
        return sdk.logout(0);
    }

    /**
     * Fills a caller-supplied two-dimensional byte array; the caller sizes it.
     */
    public final long getContainerList(byte[][] bytes) {
        return sdk.readFileList(bytes,0);
    }

    public final long getCardBankNo(UaiInfo.StringResult stringResult) {
        return sdk.readCardNo(stringResult,0);
    }

    /**
     * sendLen is forwarded as is, together with the buffer the facade writes the returned bytes
     * into.
     */
    public final long getRandom(int sendLen, byte[] recvData) {
        return sdk.getRandom(sendLen, recvData, 0);
    }
}
