/*
 * Holds one parsed page's entries per instance, plus app-wide login values kept in static fields.
 * FileHandler.getScreen overwrites those static fields whenever a page it reads names them, and
 * every other page leaves them untouched.
 */
package com.quamelia.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of the app; the static values are app-wide ones that the home page names. */
public class Screen {
    /**
     * Static fields are shared by every Screen and survive until the process ends. A later page
     * that names the same key replaces the earlier value.
     */
    private static String loginPage;
    private static String appType;
    private static String loginUrl;
    private static String incorrectText = "";

    /**
     * The list is returned directly, and FileHandler fills it through the getter, in the page's
     * order.
     */
    private final List<ScreenElement> screenElements = new ArrayList<>();

    public List<ScreenElement> getScreenElements() {
        return screenElements;
    }

    public static String getLoginPage() {
        return loginPage;
    }

    public static void setLoginPage(String loginPage) {
        Screen.loginPage = loginPage;
    }

    public static String getAppType() {
        return appType;
    }

    public static void setAppType(String appType) {
        Screen.appType = appType;
    }

    public static String getLoginUrl() {
        return loginUrl;
    }

    public static void setLoginUrl(String loginUrl) {
        Screen.loginUrl = loginUrl;
    }

    public static String getIncorrectText() {
        return incorrectText;
    }

    public static void setIncorrectText(String incorrectText) {
        Screen.incorrectText = incorrectText;
    }
}
