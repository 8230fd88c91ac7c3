package com.lenovo.lsf.lenovoid.net;

/**
 * An alias bound to an account, and whether it is verified.
 */
public class BindAccountInfo {
    private String bindName;
    private String status;

    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
