/*
 * A single success flag with its getter and setter.
 */
package com.gardatix.chocolate.nm.pro.model;

public class SaveAuthInfoResponseModel {

    public boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
