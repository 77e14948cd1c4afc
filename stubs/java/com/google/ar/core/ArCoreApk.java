// Stand-in for ARCore's ArCoreApk: the stand-in device, which supports AR with ARCore installed.
package com.google.ar.core;

import android.content.Context;

public class ArCoreApk {

    public enum Availability {
        SUPPORTED_INSTALLED;

        /** Whether the answer may still change (it is final here). */
        public boolean isTransient() {
            return false;
        }

        public boolean isSupported() {
            return this == SUPPORTED_INSTALLED;
        }
    }

    private static final ArCoreApk INSTANCE = new ArCoreApk();

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public Availability checkAvailability(Context context) {
        return Availability.SUPPORTED_INSTALLED;
    }
}
