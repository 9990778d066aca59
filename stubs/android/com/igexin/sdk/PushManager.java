/*
 * Stand-in for the Getui push service, which is not rebuilt here: it keeps the on/off state.
 * A push message reaches the app as the broadcast the real service sends (see the README).
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private boolean initialized;
    private boolean turnedOn;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialized = true;
        turnedOn = true;
    }

    public boolean isPushTurnedOn(Context context) {
        return initialized && turnedOn;
    }

    public void turnOnPush(Context context) {
        turnedOn = true;
    }

    public boolean setHeartbeatInterval(Context context, int seconds) {
        return true;
    }
}
