// Stand-in for Huawei HMS's com.huawei.hms.support.api.push.TokenResult: the push token a getToken call gave.
package com.huawei.hms.support.api.push;

public class TokenResult {

    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
