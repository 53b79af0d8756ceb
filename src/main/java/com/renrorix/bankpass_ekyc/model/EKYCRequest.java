/*
 * A signed eKYC request built from request metadata and request data. Creation goes through the
 * static factory, which may throw EKYCException. The finished request can be rendered as a Base64
 * string or as an android Uri, and either conversion may throw JSONException.
 */
package com.renrorix.bankpass_ekyc.model;

import android.net.Uri;

import com.renrorix.bankpass_ekyc.exception.EKYCException;
import com.selrifen.jcp.generated.bankpass_customer;

import org.json.JSONException;

public class EKYCRequest {
    // Assigned by the native class initializer
    static String TAG;
    EKYCRequestMeta meta;
    EKYCRequestData data;

    /**
     * The constructor is private, so code outside this class must use createEKYCRequest, which
     * takes the same two arguments.
     */
    private EKYCRequest(final EKYCRequestMeta meta, final EKYCRequestData data) throws EKYCException {
        init$0(meta, data);
    }

    public native String getSignature() throws JSONException;

    public native static EKYCRequest createEKYCRequest(final EKYCRequestMeta meta, final EKYCRequestData data) throws EKYCException;

    private native void init$0(final EKYCRequestMeta meta, final EKYCRequestData data) throws EKYCException;

    private native boolean isValidated();

    public native String toBase64String() throws JSONException;

    public native Uri toLink() throws JSONException;

    static {
        bankpass_customer.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();
}
