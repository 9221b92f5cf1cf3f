/*
 * Defines two custom permission name strings under Manifest.permission.
 */
package com.lorbedor.test;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.aokemei.xinfadi.prod.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.aokemei.xinfadi.prod.permission.MIPUSH_RECEIVE";
    }
}
