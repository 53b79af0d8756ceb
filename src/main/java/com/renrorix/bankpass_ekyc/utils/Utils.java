/*
 * Static initialization calls bankpass_customer.initialize() and then the native class init,
 * before md5 or convertToBase64, both native, can run.
 */
package com.renrorix.bankpass_ekyc.utils;

import com.selrifen.jcp.generated.bankpass_customer;

import org.json.JSONObject;

public class Utils {
    static {
        bankpass_customer.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

    public static native String md5(String stringToHash);

    public static native String convertToBase64(JSONObject data);
}
