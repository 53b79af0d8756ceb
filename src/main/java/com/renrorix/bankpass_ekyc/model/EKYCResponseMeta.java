/*
 * Result metadata made of a code, a message and a reference number. It is built either from those
 * three strings or from an EKYCMessage. Each of the two paths has a public static factory and a
 * constructor that forwards to its own native init, and setters can change all three fields
 * afterwards.
 */
package com.renrorix.bankpass_ekyc.model;

import com.renrorix.bankpass_ekyc.constant.EKYCMessage;
import com.selrifen.jcp.generated.bankpass_customer;

import org.json.JSONException;
import org.json.JSONObject;

public class EKYCResponseMeta {
    private String code;
    private String message;
    private String refNo;

    public native static EKYCResponseMeta createEKYCResponseMeta(final String code, final String message, final String refNo);

    public native static EKYCResponseMeta createEKYCResponseMeta(final EKYCMessage ekycMessage);

    private native void init$0(final String code, final String message, final String refNo);

    private native void init$1(final EKYCMessage ekycMessage);

    /**
     * Public, unlike the EKYCMessage constructor below, so callers can build from raw strings
     * directly or through the matching factory.
     */
    public EKYCResponseMeta(final String code, final String message, final String refNo) {
        init$0(code, message, refNo);
    }

    /**
     * Private, so outside code gets an EKYCMessage-based instance only through the matching
     * createEKYCResponseMeta overload.
     */
    private EKYCResponseMeta(final EKYCMessage msg) {
        init$1(msg);
    }


    public native String getCode();

    public native void setCode(String code);

    public native String getMessage();

    public native void setMessage(String message);

    public native String getRefNo();

    public native void setRefNo(String refNo);

    public native JSONObject toJSON() throws JSONException;

    static {
        bankpass_customer.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();
}
