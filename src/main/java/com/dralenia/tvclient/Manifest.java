/*
 * Holds custom permission name constants, nested under a permission class, for code that needs a
 * permission string.
 */
package com.dralenia.tvclient;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dralenia.tvclient.permission.C2D_MESSAGE";
        /**
         * <p>自定义用户权限</p>
         */
        public static final String JPUSH_MESSAGE = "com.dralenia.tvclient.permission.JPUSH_MESSAGE";
    }
}
