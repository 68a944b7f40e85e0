/*
 * Holds the app's custom permission names as string constants inside a nested permission class.
 */
package com.telritec.mobile.cpntab;

public final class Manifest {
    public static final class permission {
        public static final String A4S_SEND = "com.telritec.mobile.cpntab.permission.A4S_SEND";
        public static final String C2D_MESSAGE = "com.telritec.mobile.cpntab.permission.C2D_MESSAGE";
    }
}
