/*
 * Holds two permission name constants as relative strings, each beginning with a dot.
 */
package com.torritix.beethoven.teacher;

public final class Manifest {
    public final static class permission {
        public static final String MIPUSH_RECEIVE = ".permission.MIPUSH_RECEIVE";
        public static final String RECEIVE_MSG = ".permission.RECEIVE_MSG";
    }
}
