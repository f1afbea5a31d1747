// Stand-in for the Xiaomi MiPush client SDK (com.xiaomi.mipush.sdk), which no registry serves.
// There is no push service behind it: nothing registers this app, so it never has a regId.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * The static calls of the push client that the app makes.
 */
public final class MiPushClient {
    private MiPushClient() {
    }

    /** The registration id; null, since the app is never registered with a push service. */
    public static String getRegId(Context context) {
        return null;
    }

    /** Binds the account to this device for pushes; an unregistered client has nothing to bind. */
    public static void setUserAccount(Context context, String userAccount, String category) {
    }

    /** Undoes setUserAccount; an unregistered client has nothing to unbind. */
    public static void unsetUserAccount(Context context, String userAccount, String category) {
    }
}
