/*
 * A plain holder for the outcome of one login attempt, filled through setters once the attempt
 * ends. errFlag is public and read or written directly, while every other field is private. Of the
 * private fields, only resultData and username can be read back here.
 */
package com.lenovo.lsf.lenovoid.net;

/**
 * Outcome of a login: errFlag tells failure, resultData holds the tgt or the USS error code.
 */
public class LoginResultInfo {
    /**
     * Defaults to false, so a new instance reads as no failure until errFlag is set.
     */
    public boolean errFlag;
    private String resultData;
    private String username;
    private String tgtData;
    private String ttl;
    private String userId;
    private String screenName;
    private String profileUrl;

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setTgtData(String tgtData) {
        this.tgtData = tgtData;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }
}
