// Stand-in for the consent SDK's entry class, which no registry serves (the app reads the user's
// session data from it to hand to web pages). It only holds the session data as a String: the
// app's consent code sets it, and getUserSessionData returns it (null until set).
package com.usercentrics.sdk;

public final class Usercentrics {
    private static final Usercentrics INSTANCE = new Usercentrics();

    private volatile String userSessionData;

    private Usercentrics() {
    }

    public static Usercentrics getInstance() {
        return INSTANCE;
    }

    public String getUserSessionData() {
        return userSessionData;
    }

    public void setUserSessionData(String userSessionData) {
        this.userSessionData = userSessionData;
    }
}
