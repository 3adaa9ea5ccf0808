/*
 * The static final String initialised from a literal is a compile-time constant, so it can be used
 * in annotations and switch cases.
 */
package com.lorvavik.jx;

/**
 * 以内部类的方式提供权限名常量
 */
public final class Manifest {
    /**
     * Read as Manifest.permission.JPUSH_MESSAGE, and no instance of either class is needed.
     */
    public static final class permission {
        /**
         * JPush 消息权限名
         */
        public static final String JPUSH_MESSAGE = "com.lorvavik.okapp.student.permission.JPUSH_MESSAGE";
    }
}
