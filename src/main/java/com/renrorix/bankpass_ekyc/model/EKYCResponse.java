/*
 * Pairs a response's metadata with its JSON payload; native accessors read and replace both.
 */
package com.renrorix.bankpass_ekyc.model;

import com.selrifen.jcp.generated.bankpass_customer;

import org.json.JSONObject;

public class EKYCResponse {

    JSONObject data;
    EKYCResponseMeta meta;

    public EKYCResponse(EKYCResponseMeta meta, JSONObject data) {
        init$0(meta, data);
    }

    private native void init$0(final EKYCResponseMeta meta, final JSONObject data);

    /**
     * Skips init$0, so data and meta stay null until setData and setMeta are called.
     */
    public EKYCResponse() {}

    public native JSONObject getData();

    public native void setData(JSONObject data);

    public native  EKYCResponseMeta getMeta();

    public native void setMeta(EKYCResponseMeta meta);

    public native @Override
    String toString();

    static {
        bankpass_customer.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

}
