// Stand-in for Play services GoogleSignInApi: signs in through standin.GoogleSignInActivity and keeps the account in memory.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import standin.GoogleSignInActivity;

public final class GoogleSignInApi {
    private static final int SIGN_IN_CANCELLED = 12501;
    private GoogleSignInAccount account;

    /**
     * Only an account from getSignInResultFromIntent on this instance counts, unlike Play
     * services, which keeps it across runs.
     */
    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new PendingResult<>(new GoogleSignInResult(account == null ? CommonStatusCodes.SIGN_IN_REQUIRED : CommonStatusCodes.SUCCESS, account));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), GoogleSignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInActivity.EXTRA_EMAIL);
        if (email == null) return new GoogleSignInResult(SIGN_IN_CANCELLED, null);
        account = new GoogleSignInAccount(email, data.getStringExtra(GoogleSignInActivity.EXTRA_ID_TOKEN));
        return new GoogleSignInResult(CommonStatusCodes.SUCCESS, account);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        account = null;
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /**
     * Revokes nothing, unlike Play services; it only signs out.
     */
    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return signOut(client);
    }
}
