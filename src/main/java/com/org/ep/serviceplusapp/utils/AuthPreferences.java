/*
 * Stores app settings and session values as strings in the private SharedPreferences file
 * "serviceplusapp". Each value has a getter and setter pair on its own key. Every setter writes
 * one key with the shared editor and commits at once. Getters fall back to an empty string, except
 * instanceState and instanceDept, which default to "0". The login OTP count and time are kept per
 * user by adding the user name to the key.
 */
package com.org.ep.serviceplusapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthPreferences {
    private SharedPreferences sharedPreferences;
    /**
     * One editor is made in the constructor and reused by every setter; because each put is
     * followed by commit, no edit waits for a later setter.
     */
    private SharedPreferences.Editor editor;
    private Context mContext;
    public AuthPreferences(Context context) {
        this.mContext=context;
        // The file name is fixed, so every AuthPreferences object, whatever context built it,
        // reads and writes the same stored values.
        sharedPreferences = mContext.getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }
    public String getBaseUrl() {
        return sharedPreferences.getString("baseUrl", "");
    }
    public void setBaseUrl(String baseUrl)  {
        editor.putString("baseUrl", baseUrl);
        // commit writes to storage before returning, so a value set here can be read at once
        // through any instance.
        editor.commit();
    }
    public String getInstanceName() {
        return sharedPreferences.getString("InstanceName", "");
    }
    public void setInstanceName(String instanceName)  {
        editor.putString("InstanceName", instanceName);
        editor.commit();
    }
    public String getInstanceState() {
        // State and department fall back to "0" when never set, unlike the other keys.
        return sharedPreferences.getString("instanceState", "0");
    }
    public void setInstanceState(String instanceState)  {
        editor.putString("instanceState", instanceState);
        editor.commit();
    }
    public String getInstanceDept() {
        return sharedPreferences.getString("instanceDept", "0");
    }
    public void setInstanceDept(String instanceDept)  {
        editor.putString("instanceDept", instanceDept);
        editor.commit();
    }
    public String getLoginWithMobile() {
        return sharedPreferences.getString("loginWithMobile", "");
    }
    public void setLoginWithMobile(String loginWithMobile)  {
        editor.putString("loginWithMobile", loginWithMobile);
        editor.commit();
    }

    public String getLoginWithEmail() {
        return sharedPreferences.getString("loginWithEmail", "");
    }
    public void setLoginWithEmail(String loginWithEmail)  {
        editor.putString("loginWithEmail", loginWithEmail);
        editor.commit();
    }

    public String getLoginMobilePwd() {
        return sharedPreferences.getString("loginMobilePwd", "");
    }
    public void setLoginMobilePwd(String loginMobilePwd)  {
        editor.putString("loginMobilePwd", loginMobilePwd);
        editor.commit();
    }

    public String getLoginEmailPwd() {
        return sharedPreferences.getString("loginEmailPwd", "");
    }
    public void setLoginEmailPwd(String loginEmailPwd)  {
        editor.putString("loginEmailPwd", loginEmailPwd);
        editor.commit();
    }

    //device token
    public String getDeviceToken() {
        return sharedPreferences.getString("device_token", "");
    }
    public void setDeviceToken(String token)  {
        editor.putString("device_token", token);
        editor.commit();
    }

    //user token
    public String getUserToken() {
        return sharedPreferences.getString("user_token", "");
    }

    public void setUserToken(String token)  {
        editor.putString("user_token", token);
        editor.commit();
    }

    //user sign
    public String getUserSign() {
        // The user sign is stored under the plain key "user".
        return sharedPreferences.getString("user", "");
    }

    public void setUserSign(String user)  {
        editor.putString("user", user);
        editor.commit();
    }

    //user role
    public String getUserRole() {
        return sharedPreferences.getString("user_role", "");
    }

    public void setUserRole(String user_role)  {
        editor.putString("user_role", user_role);
        editor.commit();
    }

    //user name
    public String getLoggedUserName() {
        return sharedPreferences.getString("logged_user_name", "");
    }

    public void setLoggedUserName(String loggedUserName)  {
        editor.putString("logged_user_name", loggedUserName);
        editor.commit();
    }

    //redirect url
    public String getRedirectURL() {
        return sharedPreferences.getString("redirect_url", "");
    }

    public void setRedirectURL(String redirectURL)  {
        editor.putString("redirect_url", redirectURL);
        editor.commit();
    }
    //default state
    public String getDefaultState() {
        return sharedPreferences.getString("default_state", "");
    }

    public void setDefaultState(String defaultState)  {
        editor.putString("default_state", defaultState);
        editor.commit();
    }
    //get OTP GenerationSessionID
    public String getOTPGenerationSessionID() {
        // The stored key keeps the "get" prefix; the getter and setter must use the same literal
        // or reads come back empty.
        return sharedPreferences.getString("getOTPGenerationSessionID", "");
    }

    public void setOTPGenerationSessionID(String otpGenerationSessionID)  {
        editor.putString("getOTPGenerationSessionID", otpGenerationSessionID);
        editor.commit();
    }

    public String getStateId() {
        return sharedPreferences.getString("stateId", "");
    }
    public void setStateId(String stateId)  {
        editor.putString("stateId", stateId);
        editor.commit();
    }

    //instance order
    public String getInstancePosition() {
        return sharedPreferences.getString("instancePosition", "");
    }
    public void setInstancePosition(String instancePosition)  {
        editor.putString("instancePosition", instancePosition);
        editor.commit();
    }

    //Registration View Calling
    public String getRegistrationWebViewCalling() {
        return sharedPreferences.getString("registrationWebViewCalling", "");
    }
    public void setRegistrationWebViewCalling(String registrationWebViewCalling)  {
        editor.putString("registrationWebViewCalling", registrationWebViewCalling);
        editor.commit();
    }

    public String getThirdPartyRegistration() {
        return sharedPreferences.getString("thirdPartyRegistration", "");
    }
    public void setThirdPartyRegistration(String thirdPartyRegistration)  {
        editor.putString("thirdPartyRegistration", thirdPartyRegistration);
        editor.commit();
    }

    //login OTP count per user name
    public String getLoginOTPCount(String userName) {
        // The key is the prefix plus the user name with no separator, so user "ab" reads
        // "loginOTPCountab"; a null name gives "loginOTPCountnull".
        return sharedPreferences.getString("loginOTPCount" + userName, "");
    }

    public void setLoginOTPCount(String userName, String loginOTPCount)  {
        // The count is stored as a string, so callers convert it to and from numbers themselves.
        editor.putString("loginOTPCount" + userName, loginOTPCount);
        editor.commit();
    }

    //login OTP time per user name
    public String getLoginOTPTime(String userName) {
        // Built the same way as the count key, so each user name has its own OTP time entry.
        return sharedPreferences.getString("loginOTPTime" + userName, "");
    }

    public void setLoginOTPTime(String userName, String loginOTPTime)  {
        editor.putString("loginOTPTime" + userName, loginOTPTime);
        editor.commit();
    }

    //predefined template detail
    public void setPredefinedTemplDtl(String predefinedTemplDtl){
        // The key "predefinedTemplDetail" differs from the method names; both methods here use
        // that same literal.
        editor.putString("predefinedTemplDetail", predefinedTemplDtl);
        editor.commit();
    }
    public String getPredefinedTemplDtl() {
        return sharedPreferences.getString("predefinedTemplDetail", "");
    }

}
