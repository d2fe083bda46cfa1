/*
 * Singleton that keeps the current user, the list of signed-in users, the current user's token and
 * a web view URL. It caches each in memory and saves all but the URL as Gson JSON in default
 * SharedPreferences. The constructor loads the list before the current user, and loading the list
 * seeds a new one from a stored single user. Tokens are stored under a key that includes the
 * current user's guid, so the current user must be set before a token is read or written.
 * Switching users and logging out delete the stored token.
 */
package com.solsara.krtapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.solsara.krtapp.Constants;
import com.solsara.krtapp.PEApplication;
import com.solsara.krtapp.model.Token;
import com.solsara.krtapp.model.UserInfo;
import com.solsara.krtapp.model.UserInfos;

import java.util.List;

public class Session {

    private UserInfo userInfo;
    private UserInfos userInfos;
    private Token token;
    private String webViewUrl;

    private static Session mInstance;

    public static Session getInstance() {
        if (mInstance == null) {
            mInstance = new Session();
        }
        return mInstance;
    }

    /**
     * If no list is stored, getUserInfos itself loads the current user to seed one, so the
     * following getUserInfo call just returns the cache.
     */
    public Session() {
        getUserInfos();
        getUserInfo();
    }

    public void logout() {
        Context context = PEApplication.getAppContext();
        logout(context);
    }
    /**
     * The token is deleted first, while userInfo still names the leaving user, because its key
     * uses that user's guid. If users remain, the first becomes current through switchUser;
     * otherwise the stored user and every cached field are cleared.
     */
    public void logout(Context context) {
        removeTokenFromDefaults();
        removeUser(userInfo);
        if (userInfos.size() > 0) {
            switchUser(userInfos.first());
        } else {
            removeAuthenticatedUserFromDefaults();
            removeTokenFromDefaults();
            userInfo = null;
            token = null;
            webViewUrl = null;
        }
    }
    /**
     * Adds the user only if its username is new, makes it current and saves both. It then deletes
     * the token stored under the new user's key, so getToken returns null until setToken is
     * called.
     */
    public void switchUser(UserInfo userInfo) {
        addUser(userInfo);
        setAuthenticatedUser(userInfo);
        removeTokenFromDefaults();
        this.token = null;
        this.webViewUrl = null;
    }

    private void addUser(UserInfo userInfo) {
        this.userInfos.add(userInfo);
        this.setAuthenticatedUsers(userInfos);
    }
    private void removeUser(UserInfo userInfo) {
        this.userInfos.remove(userInfo);
        this.setAuthenticatedUsers(userInfos);
    }

    public boolean hasMultipleUsers() {
        return (this.userInfos != null && this.userInfos.size() > 1);
    }

    public boolean userExists(String username) {
        return this.userInfos.isRegisteredUsername(username);
    }

    public boolean appKeyExists(String appKey) {
        return this.userInfos.isRegisteredAppKey(appKey);
    }

    public List<UserInfo> getAvailableUsers() {
        return this.userInfos.getUsers();
    }

    public UserInfo getUserInfo() {
        Context context = PEApplication.getAppContext();
        return getUserInfo(context);
    }
    /**
     * Preferences are read only while no user is cached. A missing key leaves null, so later calls
     * check again.
     */
    private UserInfo getUserInfo(Context context) {
        if (this.userInfo == null && context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.contains(getSessionUserKey())) {
                this.userInfo = (new Gson()).fromJson(prefs.getString(getSessionUserKey(), "{}"), UserInfo.class);
            }
        }
        return this.userInfo;
    }

    private UserInfos getUserInfos() {
        Context context = PEApplication.getAppContext();
        return getUserInfos(context);
    }
    /**
     * If nothing is stored or the stored JSON yields null, the new list holds the current user
     * when there is one and is written back at once.
     */
    private UserInfos getUserInfos(Context context) {
        if (userInfos == null && context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.contains(getSessionUsersKey())) {
                userInfos = (new Gson()).fromJson(prefs.getString(getSessionUsersKey(), "{}"), UserInfos.class);
            }
            if (userInfos == null) {
                // fix for migration from single to multi-use
                userInfos = new UserInfos();
                UserInfo userInfo = getUserInfo();
                if (userInfo != null ) {
                    userInfos.add(userInfo);
                }
                this.setAuthenticatedUsers(userInfos);
            }
        }
        return userInfos;
    }

    public void setAuthenticatedUser(UserInfo userInfo) {
        Context context = PEApplication.getAppContext();
        setAuthenticatedUser(context, userInfo);
    }

    /**
     * Since the token key uses this user's guid, changing the user changes which stored token
     * getToken finds.
     */
    private void setAuthenticatedUser(Context context, UserInfo userInfo) {
        this.userInfo = userInfo;

        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(getSessionUserKey(), gson.toJson(userInfo)).apply();
    }

    public void setAuthenticatedUsers(UserInfos userInfos) {
        Context context = PEApplication.getAppContext();
        setAuthenticatedUsers(context, userInfos);
    }

    /**
     * Keeps the argument itself, so later addUser and removeUser calls change the caller's object
     * too.
     */
    private void setAuthenticatedUsers(Context context, UserInfos userInfos) {
        this.userInfos = userInfos;

        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(getSessionUsersKey(), gson.toJson(userInfos)).apply();
    }


    private void removeAuthenticatedUserFromDefaults() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PEApplication.getAppContext());
        prefs.edit().remove(getSessionUserKey()).apply();
    }

    private void removeTokenFromDefaults() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PEApplication.getAppContext());
        prefs.edit().remove(getSessionTokenKey()).apply();
    }

    public Token getToken() {
        Context context = PEApplication.getAppContext();
        return getToken(context);
    }
    /**
     * A cached token is returned without checking preferences, so it has to be cleared, as
     * switchUser and clearToken do, whenever the current user changes.
     */
    private Token getToken(Context context) {
        if (token == null && context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.contains(getSessionTokenKey())) {
                token = (new Gson()).fromJson(prefs.getString(getSessionTokenKey(), "{}"), Token.class);
            }
        }
        return token;
    }

    public void setToken(Token token) {
        Context context = PEApplication.getAppContext();
        setToken(context, token);
    }

    private void setToken(Context context, Token token) {
        this.token = token;

        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(getSessionTokenKey(), gson.toJson(token)).apply();
    }

    /**
     * Uses commit, which writes before returning, unlike the apply used elsewhere. Only the
     * current user's token key is removed.
     */
    public void clearToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PEApplication.getAppContext());
        prefs.edit().remove(getSessionTokenKey()).commit();
        token = null;
    }

    /**
     * Held only in memory; it is never saved, and it is reset by switchUser and by logout.
     */
    public String getWebViewUrl() {
        return webViewUrl;
    }
    public void setWebViewUrl(String url) {
        this.webViewUrl = url;
    }
    public boolean hasWebViewUrl() {
        return this.webViewUrl != null;
    }
    public void clearWebViewUrl() {
        this.webViewUrl = null;
    }

    /**
     * With a current user whose guid is g, the key is SESSION_TOKEN::g; with no user it is plain
     * SESSION_TOKEN. A token saved before a user was set is therefore not found once one is.
     */
    private String getSessionTokenKey() {
        if (this.userInfo != null) {
            return String.format("%s::%s", Constants.SharedPreferences.SESSION_TOKEN, this.userInfo.getGuid());
        }
        return Constants.SharedPreferences.SESSION_TOKEN;
    }
    private String getSessionUserKey() {
        return Constants.SharedPreferences.SESSION_USER;
    }
    private String getSessionUsersKey() {
        return Constants.SharedPreferences.SESSION_USERS;
    }

}
