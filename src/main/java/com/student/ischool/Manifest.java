/*
 * Groups permission name strings as constants in Manifest.permission; most are prefixed with the
 * app package name.
 */
package com.student.ischool;

public final class Manifest {

    public static final class permission {

        /**
         * Unlike the names below, this one carries no package prefix.
         */
        public static final String receiver= "consulation.receiver";

        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";


        public static final String C2D_MESSAGE = "com.student.ischool.permission.C2D_MESSAGE";

        public static final String MIPUSH_RECEIVE = "com.student.ischool.permission.MIPUSH_RECEIVE";

        public static final String XGPUSH_RECEIVE = "com.student.ischool.permission.XGPUSH_RECEIVE";

        public static final String MESSAGE = "com.student.ischool.push.permission.MESSAGE";

        public static final String OWN_BROADCAST = "com.student.ischool.permission.OWN_BROADCAST";
    }
}
