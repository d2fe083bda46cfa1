/*
 * Plain holder of one registered user's login data, portal website and display fields, whose
 * equality rests on username and appkey alone. Two copies read separately, such as the current
 * user and an entry of the user list, therefore compare equal, which MainActivity's indexOf
 * depends on.
 */
package com.solsara.krtapp.model;

import java.util.Objects;

public class UserInfo {
    private String username;
    private String appkey;
    private String website;
    private String guid;
    private int resultCode;
    private String message;
    private String personName;
    private String personIdentificationNumber1;
    private String personIdentificationNumber2;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getAppkey() { return appkey; }
    public void setAppkey(String appkey) { this.appkey = appkey; }
    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }
    public String getGuid() { return guid; }
    public int getResultCode() { return resultCode; }
    public String getMessage() { return message; }
    public String getPersonName() { return personName; }
    public void setPersonName(String personName) { this.personName = personName; }
    public String getPersonIdentificationNumber1() { return personIdentificationNumber1; }
    public void setPersonIdentificationNumber1(String number) { this.personIdentificationNumber1 = number; }
    public String getPersonIdentificationNumber2() { return personIdentificationNumber2; }
    public void setPersonIdentificationNumber2(String number) { this.personIdentificationNumber2 = number; }

    /** The same registered user, however often it was read back from preferences. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserInfo)) return false;
        UserInfo other = (UserInfo) o;
        // E.g. two objects with the same username and appkey but different personName are equal,
        // so a refreshed name keeps the same identity; two null fields also count as equal.
        return Objects.equals(username, other.username) && Objects.equals(appkey, other.appkey);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal users hash alike in sets and
        // maps.
        return Objects.hash(username, appkey);
    }
}
