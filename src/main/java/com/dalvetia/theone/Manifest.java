/*
 * Exposes the platform flashlight permission name as a constant for code that needs it.
 */
package com.dalvetia.theone;

public final class Manifest {
    public static final class permission {
        /**
         * Permission to access flashlights
         */
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
