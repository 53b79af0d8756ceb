/*
 * Entry point for the eKYC flow. Native methods start a request from an Activity and turn a
 * returned Intent or encoded string into an EKYCResponse. They also expose the current request and
 * response.
 */
package com.renrorix.bankpass_ekyc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renrorix.bankpass_ekyc.model.EKYCRequest;
import com.renrorix.bankpass_ekyc.model.EKYCRequestData;
import com.renrorix.bankpass_ekyc.model.EKYCResponse;
import com.selrifen.jcp.generated.bankpass_customer;

public class BankPassManager {

    // Assigned by the native class initializer
    static String TAG;
    static BankPassManager instance;

    public native static BankPassManager getInstance();

    /**
     * These are static, so one request slot and one response slot exist for the loaded class,
     * shared by every BankPassManager instance.
     */
    private static EKYCRequest request;
    private static EKYCResponse response;

    public native EKYCResponse process(String encodedResponse);

    public native EKYCResponse process(Intent intent);

    public native EKYCResponse start(Activity activity, EKYCRequestData requestData);

    private native boolean isLicenseValid(Context context);

    private native String encodeHexString(byte[] bytes);

    public native EKYCRequest getRequest();

    public native void setRequest(EKYCRequest request);

    public native EKYCResponse getResponse();

    public native void setResponse(EKYCResponse response);

    static {
        // Runs bankpass_customer.initialize before the native class initializer; both run when the
        // class is first used.
        bankpass_customer.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();
}
