package com.valvoza.shop.webcore.core;

/**
 * The shop login token of a user, as the shop's login answer gives it (key and value).
 */
public class XEToken {
    /**
     * sync() stores only the value; the key is carried but not used there.
     */
    private final String tokenKey;
    private final String tokenValue;

    public XEToken(String tokenKey, String tokenValue) {
        this.tokenKey = tokenKey;
        this.tokenValue = tokenValue;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public String getTokenValue() {
        return tokenValue;
    }
}
