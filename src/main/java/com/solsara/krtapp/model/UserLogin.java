/*
 * Bundles a guid, app key, time, device model, serial and culture, each set once by the
 * constructor; the class exposes no getters or setters.
 */
package com.solsara.krtapp.model;

public class UserLogin {
    private String guid;
    private String appKey;
    private String dateTime;
    private String model;
    private String serial;
    private String culture;

    public UserLogin(String guid, String appKey, String dateTime, String model, String serial, String culture) {
        this.guid = guid;
        this.appKey = appKey;
        this.dateTime = dateTime;
        this.model = model;
        this.serial = serial;
        this.culture = culture;
    }
}
