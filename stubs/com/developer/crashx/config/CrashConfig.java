// Stand-in for CrashX's CrashConfig: the builder the app calls; it configures nothing.
package com.developer.crashx.config;

public final class CrashConfig {
    public static final class Builder {
        public static Builder create() {
            return new Builder();
        }

        public Builder enabled(boolean enabled) {
            return this;
        }

        public void apply() {
        }
    }
}
