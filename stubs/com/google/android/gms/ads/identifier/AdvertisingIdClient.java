// Stand-in for Play services AdvertisingIdClient: a random id kept for the life of the process.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.util.UUID;

public final class AdvertisingIdClient {
    private static final Info INFO = new Info(UUID.randomUUID().toString());

    /**
     * Unlike Play services, the main thread is allowed here.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return INFO;
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
