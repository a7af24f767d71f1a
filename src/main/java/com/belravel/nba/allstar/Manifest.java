/*
 * Declares the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.belravel.nba.allstar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belravel.nba.allstar.permission.C2D_MESSAGE";
    }
}
