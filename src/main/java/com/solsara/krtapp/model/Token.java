/*
 * Gson maps the snake_case JSON token fields here; WebActivity sends accessToken as a Bearer
 * Authorization header.
 */
package com.solsara.krtapp.model;

import com.google.gson.annotations.SerializedName;

public class Token {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }
}
