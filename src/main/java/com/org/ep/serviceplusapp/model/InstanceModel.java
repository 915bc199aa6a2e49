/*
 * Mutable record of one configuration entry: string ids, a url and its alias, login option strings
 * and a boolean registration flag, each exposed through a getter and setter. Every login option is
 * a String rather than a boolean, so its meaning rests on the text callers store; nothing here
 * parses or checks it.
 */
package com.org.ep.serviceplusapp.model;

public class InstanceModel {
    /**
     * Ids are Strings rather than ints, so a value such as one with leading zeros survives exactly
     * as given and no numeric range is enforced.
     */
    private String stateId;
    private String deptId;
    private String url;
    private String urlAlias;
    private String loginWithMobile;
    private String loginWithEmail;
    private String loginMobilePwd;
    private String loginEmailPwd;
    /**
     * Only non-String field, so it starts false while every other field starts null.
     */
    private boolean thirdPartyRegistration;

    public boolean isThirdPartyRegistration() {
        return thirdPartyRegistration;
    }

    public void setThirdPartyRegistration(boolean thirdPartyRegistration) {
        this.thirdPartyRegistration = thirdPartyRegistration;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlAlias() {
        return urlAlias;
    }

    public void setUrlAlias(String urlAlias) {
        this.urlAlias = urlAlias;
    }

    public String getLoginWithMobile() {
        return loginWithMobile;
    }

    public void setLoginWithMobile(String loginWithMobile) {
        this.loginWithMobile = loginWithMobile;
    }

    public String getLoginWithEmail() {
        return loginWithEmail;
    }

    public void setLoginWithEmail(String loginWithEmail) {
        this.loginWithEmail = loginWithEmail;
    }

    public String getLoginMobilePwd() {
        return loginMobilePwd;
    }

    public void setLoginMobilePwd(String loginMobilePwd) {
        this.loginMobilePwd = loginMobilePwd;
    }

    public String getLoginEmailPwd() {
        return loginEmailPwd;
    }

    public void setLoginEmailPwd(String loginEmailPwd) {
        this.loginEmailPwd = loginEmailPwd;
    }
}
