/*
 * A mutable holder for an account's identity, filled one setter at a time. The fields start as
 * null, or false for verified, until their setters run.
 */
package com.lenovo.lsf.lenovoid.net;

/**
 * An account's identity as the sign-in server describes it.
 */
public class UserInfo {
    private String userId;
    private String userName;
    private String deviceID;
    private boolean verified;
    private String location;
    private BindAccountInfo bindAccount;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Stores the reference as given, so later changes to that BindAccountInfo object show through
     * here.
     */
    public void setBindAccount(BindAccountInfo bindAccount) {
        this.bindAccount = bindAccount;
    }
}
