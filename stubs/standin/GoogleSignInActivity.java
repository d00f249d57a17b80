// Stand-in for the Google sign-in screen: returns at once with an account for the "email" extra (default user@example.com).
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class GoogleSignInActivity extends Activity {
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = getIntent().getStringExtra(EXTRA_EMAIL);
        if (email == null) email = "user@example.com";
        // The id token is plain text built from the email, not a signed JWT as Google issues.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_ID_TOKEN, "id-token:" + email));
        finish();
    }
}
