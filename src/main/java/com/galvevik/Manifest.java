/*
 * Holds the C2D_MESSAGE permission name as a string constant under a nested permission class.
 */
package com.galvevik;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galvevik.permission.C2D_MESSAGE";
    }
}
