// Stand-in for the old Weibo SDK API (com.sina.weibo.sdk), which no registry serves: only the
// members this app calls. An access token and when it expires.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String token;
    private final long expiresTime;

    public Oauth2AccessToken(String token, long expiresTime) {
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
