/*
 * Mutable holder for one user record: an int id, contact strings, int pin and counter fields, and
 * several state, service and date values stored as Strings. Each accessor reads or writes its own
 * field with no validation or derivation, and unset fields keep Java defaults of 0 or null.
 */
package com.org.ep.serviceplusapp.model;

public class UserModel {
    private int id;
    private String userName;
    private String email;
    private String mobileNo;
    /**
     * Stored as an int, so leading zeros are lost: a pin parsed from the text 0123 is held and
     * returned as 123.
     */
    private int pin;
    /**
     * An int rather than a boolean, so any integer can be stored.
     */
    private int loggedFlag;
    /**
     * A plain counter; nothing here increments or caps it, so callers own any attempt limit.
     */
    private int pinAttempt;
    /**
     * Raw text, not parsed here; serviceJson is kept the same way.
     */
    private String stateJson;
    private String defaultState;
    private String selectedState;
    private String serviceJson;
    /**
     * Dates as Strings, so no format is enforced and ordering them compares text, not time.
     */
    private String pulledDate;
    private String prodDate;
    private String updatedOn;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public int getLoggedFlag() {
        return loggedFlag;
    }

    public void setLoggedFlag(int loggedFlag) {
        this.loggedFlag = loggedFlag;
    }

    public int getPinAttempt() {
        return pinAttempt;
    }

    public void setPinAttempt(int pinAttempt) {
        this.pinAttempt = pinAttempt;
    }

    public String getStateJson() {
        return stateJson;
    }

    public void setStateJson(String stateJson) {
        this.stateJson = stateJson;
    }

    public String getDefaultState() {
        return defaultState;
    }

    public void setDefaultState(String defaultState) {
        this.defaultState = defaultState;
    }

    public String getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(String selectedState) {
        this.selectedState = selectedState;
    }

    public String getServiceJson() {
        return serviceJson;
    }

    public void setServiceJson(String serviceJson) {
        this.serviceJson = serviceJson;
    }

    public String getPulledDate() {
        return pulledDate;
    }

    public void setPulledDate(String pulledDate) {
        this.pulledDate = pulledDate;
    }

    public String getProdDate() {
        return prodDate;
    }

    public void setProdDate(String prodDate) {
        this.prodDate = prodDate;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }
}
