package com.yc.wanjia.feedback;

/** Temporary OSS upload credentials handed out by the server. */
public class StsKeyInfo {
    private final String accessKeyId;
    private final String accessKeySecret;
    private final String securityToken;

    /**
     * The three parts of one credential, as GetSTSKey reads them from the server reply; nothing
     * here checks them.
     */
    public StsKeyInfo(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
