// Stand-in for Facebook LoginButton: a click reports a cancelled login.
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import java.util.List;

public final class LoginButton extends Button {
    public LoginButton(Context context) {
        super(context);
    }

    /**
     * Permissions are dropped here; Facebook's button asks for them at login.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        setOnClickListener(v -> callback.onCancel());
    }
}
