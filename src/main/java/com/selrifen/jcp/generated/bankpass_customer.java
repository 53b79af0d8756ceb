/*
 * Loads the native bankpass-customer library when the class is first initialized; initialize()
 * forces that load and throws if the flag is unset.
 */
package com.selrifen.jcp.generated;

/**
 * 本类用于：
 * 引用libbankpass-customer.so库
 * 在Application类或Activity类的初始化函数中加入本静态类的调用，即可保证jcp初始化成功
 */
public final class bankpass_customer {
    static {
        System.loadLibrary("bankpass-customer");
        isInitialized = true;
    }

    static boolean isInitialized;

    public static void initialize() {
        if (!isInitialized) {
            throw new RuntimeException("jcp initialization failure");
        }
    }
}
