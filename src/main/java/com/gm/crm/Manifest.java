/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.gm.crm;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.gm.crm.permission.JPUSH_MESSAGE";
    }
}
