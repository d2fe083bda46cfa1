/*
 * Holds one UserInfo behind a getter; nothing in the class sets it.
 */
package com.solsara.krtapp.model;

public class AuthenticatedUser {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
