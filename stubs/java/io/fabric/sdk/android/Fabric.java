package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, which no registry serves: it keeps the kits it is given and sends nothing.
 */
public class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
