/*
 * Holds the single authentication flag of an auth response, with a getter and setter.
 */
package com.gardatix.chocolate.nm.pro.model;

public class AuthResponseModel {

    public boolean authentication;

    public boolean isAuthentication() {
        return authentication;
    }

    public void setAuthentication(boolean authentication) {
        this.authentication = authentication;
    }
}
