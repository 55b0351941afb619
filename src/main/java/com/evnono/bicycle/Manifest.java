/*
 * Exposes the app's custom permission name as a string constant inside a nested permission class.
 */
package com.evnono.bicycle;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.evnono.bicycle.permission.JPUSH_MESSAGE";
    }
}
