/*
 * Ordered list of users that rejects a second entry with the same username and answers lookups by
 * username or app key. first() gives the earliest added entry still present, or null when the list
 * is empty.
 */
package com.solsara.krtapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserInfos {

    private List<UserInfo> userInfos = new ArrayList<>();

    /**
     * userInfo must be non-null. A null username never counts as registered, so such entries are
     * always added.
     */
    public void add(UserInfo userInfo) {
        if (!this.isRegisteredUsername(userInfo.getUsername())) {
            userInfos.add(userInfo);
        }
    }

    public void remove(UserInfo userInfo) {
        int i = userInfos.indexOf(userInfo);
        if (i >= 0) {
            userInfos.remove(i);
        }
    }

    public boolean isRegisteredUsername(String username) {
        for (UserInfo userInfo: userInfos) {
            if (userInfo.getUsername() != null && userInfo.getUsername().equals(username)) {
                return true;
            }
        }
        return false;
    }
    public boolean isRegisteredAppKey(String appKey) {
        for (UserInfo userInfo: userInfos) {
            if (userInfo.getAppkey() != null && userInfo.getAppkey().equals(appKey)) {
                return true;
            }
        }
        return false;
    }

    public UserInfo first() {
        return (userInfos.size() > 0) ? userInfos.get(0) : null;
    }

    public List<UserInfo> getUsers() {
        return Collections.unmodifiableList(userInfos);
    }

    public int size() {
        return userInfos.size();
    }

}
