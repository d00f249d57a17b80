// Stand-in for Play services GoogleSignInResult: status and, on success, the account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {
    private final Status status;
    private final GoogleSignInAccount account;

    public GoogleSignInResult(int statusCode, GoogleSignInAccount account) {
        this.status = new Status(statusCode);
        this.account = account;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Judged by the account here, where Play services judges by the status.
     */
    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
