/*
 * Holds four eID certificate text values (issuer name, serial number, issuer serial and
 * certificate pool) as a mutable bean; each setter stores its argument unchanged and each getter
 * returns it, and every field starts as an empty string rather than null.
 */
package com.cyletra.eid.sdk.data;

public class CertInfo {
    /**
     * 保存eID证书信息
     */
    private String eIDIssuer   = "";      // 颁发者名称
    private String eIDSn       = "";      // 证书序列号
    private String eIDIssuerSn = "";      // 颁发者sn
    private String eIDSc       = "";      // 证书池

    /**
     * 获取颁发者名称
     */
    public String geteIDIssuer() {
        return eIDIssuer;
    }

    /**
     * 设置颁发者名称
     */
    public void seteIDIssuer(String eIDIssuer) {
        // No check is made, so passing null here makes the getter return null.
        this.eIDIssuer = eIDIssuer;
    }

    /**
     * 获取颁发者sn
     */
    public String geteIDIssuerSn() {
        return eIDIssuerSn;
    }

    /**
     * 设置颁发者sn
     */
    public void seteIDIssuerSn(String eIDIssuerSn) {
        this.eIDIssuerSn = eIDIssuerSn;
    }

    /**
     * 获取证书池
     */
    public String geteIDSc() {
        return eIDSc;
    }

    /**
     * 设置证书池
     */
    public void seteIDSc(String eIDSc) {
        this.eIDSc = eIDSc;
    }

    /**
     * 获取证书序列号
     */
    public String geteIDSn() {
        return eIDSn;
    }

    /**
     * 设置证书序列号
     */
    public void seteIDSn(String eIDSn) {
        this.eIDSn = eIDSn;
    }
}
