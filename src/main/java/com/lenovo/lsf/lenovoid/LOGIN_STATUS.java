package com.lenovo.lsf.lenovoid;

/**
 * Login state of the account stored on this device, as LenovoIDApi.getStatus reports it.
 */
public enum LOGIN_STATUS {
    /**
     * ONLINE whenever a player is found, the account app's account included.
     */
    ONLINE,
    OFFLINE
}
