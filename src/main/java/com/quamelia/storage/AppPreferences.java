/*
 * Reads and writes the app's settings in one private SharedPreferences file named app_preferences.
 * Every method opens the same file by name, and Android hands back the same shared instance, so
 * values written through one AppPreferences are seen at once by any other. Writes use apply, which
 * updates memory at once and saves to disk in the background. Getters return null, false or a
 * fixed default when a key was never written.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The app's stored settings: setup state, login credentials, push registration and member data. */
public class AppPreferences {
    /**
     * These strings are the stored key names. Renaming one makes values saved under the old name
     * unreadable.
     */
    private static final String SETUP_DONE = "setup_done";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String REG_ID = "reg_id";
    private static final String DEVICE_REGISTERED = "device_registered";
    private static final String DEVICE_ID = "device_id";
    private static final String MEMBER_NUMBER = "member_number";
    private static final String SID = "sid";
    private static final String APP_VERSION = "app_version";

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public boolean isSetupDone() {
        return preferences.getBoolean(SETUP_DONE, false);
    }

    public void setSetupDone(boolean setupDone) {
        // apply returns before the disk write ends, but a read right after already sees the new
        // value.
        preferences.edit().putBoolean(SETUP_DONE, setupDone).apply();
    }

    public String getUsername() {
        return preferences.getString(USERNAME, null);
    }

    public String getPassword() {
        return preferences.getString(PASSWORD, null);
    }

    public void updateUsernamePassword(String username, String password) {
        // Both values go into one edit, so a reader never sees a new username paired with an old
        // password.
        preferences.edit().putString(USERNAME, username).putString(PASSWORD, password).apply();
    }

    public void removeLoginCredential() {
        // Removing both keys makes getUsername return null, which
        // BasicActivity.isCredentialAvailable reads as logged out.
        preferences.edit().remove(USERNAME).remove(PASSWORD).apply();
    }

    public String getRegId() {
        return preferences.getString(REG_ID, null);
    }

    public void setRegId(String regId) {
        preferences.edit().putString(REG_ID, regId).apply();
    }

    public boolean isDeviceRegistered() {
        return preferences.getBoolean(DEVICE_REGISTERED, false);
    }

    public void setDeviceRegistered(boolean registered) {
        preferences.edit().putBoolean(DEVICE_REGISTERED, registered).apply();
    }

    /** This install's own id, made on first use. */
    public String getDeviceId() {
        String deviceId = preferences.getString(DEVICE_ID, null);
        // The first call makes a random UUID and stores it. Every later call returns that same
        // string until the app's data is cleared.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public String getMemberNumber() {
        return preferences.getString(MEMBER_NUMBER, null);
    }

    public void setMemberNumber(String memberNumber) {
        preferences.edit().putString(MEMBER_NUMBER, memberNumber).apply();
    }

    public String getSID() {
        return preferences.getString(SID, null);
    }

    public void setSID(String sid) {
        preferences.edit().putString(SID, sid).apply();
    }

    /** The latest app version that the home data names. */
    public String getAppVersion() {
        // Defaults to the string "0" when no home data has named a version yet.
        return preferences.getString(APP_VERSION, "0");
    }

    public void setAppVersion(String appVersion) {
        preferences.edit().putString(APP_VERSION, appVersion).apply();
    }
}
