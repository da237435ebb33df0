package com.ellelin.mobile.api.social;

/**
 * The signed-in player's names and id, read from the helper's user info at each call, so they
 * follow sign-in and sign-out. Each is null while nobody is signed in.
 */
public final class Profile {

    private final GooglePlayServicesHelper mHelper;

    public Profile(GooglePlayServicesHelper helper) {
        mHelper = helper;
    }

    public String getFirstName() {
        return mHelper.getUserInfo().get("given_name");
    }

    public String getId() {
        return mHelper.getUserInfo().get("id");
    }

    public String getLastName() {
        return mHelper.getUserInfo().get("family_name");
    }

    public String getProfileNickname() {
        return mHelper.getUserInfo().get("player_display_name");
    }
}
