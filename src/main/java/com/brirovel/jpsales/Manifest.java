/*
 * Defines a nested permission class holding one permission name as a string constant.
 */
package com.brirovel.jpsales;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brirovel.jpsales.permission.C2D_MESSAGE";
    }
}
