/*
 * Stand-in for a Play Games player (play-services-games): the profile of a Google account, named
 * as the account is and with no title earned yet.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
    private final GoogleSignInAccount account;

    Player(GoogleSignInAccount account) {
        this.account = account;
    }

    public String getPlayerId() {
        return account.getId();
    }

    public String getTitle() {
        return null;
    }

    public String getName() {
        return account.getDisplayName();
    }

    public String getDisplayName() {
        return account.getDisplayName();
    }
}
