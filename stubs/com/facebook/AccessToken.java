// Stand-in for Facebook AccessToken: token and expiry.
package com.facebook;

public final class AccessToken {
    private final String token;
    private final boolean expired;

    public AccessToken(String token, boolean expired) {
        this.token = token;
        this.expired = expired;
    }

    public String getToken() {
        return token;
    }

    /**
     * This returns a fixed flag, whereas Facebook compares the expiry date to now.
     */
    public boolean isExpired() {
        return expired;
    }
}
