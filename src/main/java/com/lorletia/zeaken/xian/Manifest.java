/*
 * Holds the push-message permission name as a string constant.
 */
package com.lorletia.zeaken.xian;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE=".permission.JPUSH_MESSAGE";
    }
}
