/*
 * Each getInstance call builds a new wrapper, but all of them read the same preferences file, so a
 * value written through one is seen by the next. Writes use apply. clearUserDetails removes the
 * user and the login flag but keeps the device token.
 */
package com.prilavo.driver.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.prilavo.driver.android.api.response.LoginResponse;
import com.prilavo.driver.android.constant.ConstantsKt;

/**
 * The signed-in user (Gson JSON under USER_DATA), the push token and the login flag, kept in the
 * USER_PREFERENCE shared preferences.
 */
public class UserPreference {
    private final SharedPreferences preferences;

    /**
     * Private, so wrappers come only from getInstance.
     */
    private UserPreference(Context context) {
        preferences = context.getSharedPreferences(ConstantsKt.getUSER_PREFERENCE(), Context.MODE_PRIVATE);
    }

    public static UserPreference getInstance(Context context) {
        return new UserPreference(context);
    }

    public LoginResponse.Data getUserData() {
        String json = preferences.getString(ConstantsKt.getUSER_DATA(), null);
        // Null when no user is stored; JSON missing a field leaves that field null.
        return json == null ? null : new Gson().fromJson(json, LoginResponse.Data.class);
    }

    public void setUserData(LoginResponse.Data data) {
        // Gson turns a null user into the JSON text null, which getUserData reads back as null.
        preferences.edit().putString(ConstantsKt.getUSER_DATA(), new Gson().toJson(data)).apply();
    }

    public String getDeviceToken() {
        // Empty string, not null, when no token has been stored.
        return preferences.getString(ConstantsKt.getCONSTANT_FCM_TOKEN(), "");
    }

    public void setDeviceToken(String deviceToken) {
        preferences.edit().putString(ConstantsKt.getCONSTANT_FCM_TOKEN(), deviceToken).apply();
    }

    public boolean isUserLogin() {
        // False until setUserLogin(true) has run.
        return preferences.getBoolean(ConstantsKt.getIS_USER_LOGIN(), false);
    }

    public void setUserLogin(boolean userLogin) {
        preferences.edit().putBoolean(ConstantsKt.getIS_USER_LOGIN(), userLogin).apply();
    }

    public void clearUserDetails() {
        // The device token is kept, so it is still there for the next login.
        preferences.edit().remove(ConstantsKt.getUSER_DATA()).remove(ConstantsKt.getIS_USER_LOGIN()).apply();
    }
}
