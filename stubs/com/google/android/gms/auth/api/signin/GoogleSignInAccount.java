// Stand-in for Play services GoogleSignInAccount: email and id token, no photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    /**
     * Always null in this stub; Play services returns the account's photo when it has one.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
