package com.dramevik.app;

/**
 * Declares the app's C2D_MESSAGE permission symbol for Google Cloud Messaging.
 */
public final class Manifest {
    /**
     * The name is the app package followed by .permission.C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dramevik.app.permission.C2D_MESSAGE";
    }
}
