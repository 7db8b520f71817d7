/*
 * Exposes this package's custom permission name as a string constant.
 */
package com.welberex.MountainCrimeRequital;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welberex.MountainCrimeRequital.permission.C2D_MESSAGE";
    }
}
