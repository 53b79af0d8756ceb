/*
 * Metadata for one request: timestamp, callback link, numeric id and app id. Validation and JSON
 * conversion are done natively.
 */
package com.renrorix.bankpass_ekyc.model;

import com.selrifen.jcp.generated.bankpass_customer;

import org.json.JSONException;
import org.json.JSONObject;

public class EKYCRequestMeta {
    long timestamp;
    String spCallbackLink;
    int spID;
    String spAppID;

    public EKYCRequestMeta(String spAppID) {
        // Only spAppID is passed in; timestamp, spCallbackLink and spID get no constructor
        // argument.
        init$0(spAppID);
    }

    private native void init$0(final String spAppID);

    native boolean isValidated();

    native JSONObject toJSON() throws JSONException;

    static {
        bankpass_customer.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

}
