/*
 * Holds the fields of one eKYC request: flow, type string, card type, reference number and user
 * id. The values are set through a native init, and the native toJSON serialises them.
 */
package com.renrorix.bankpass_ekyc.model;

import com.selrifen.jcp.generated.bankpass_customer;

import org.json.JSONException;
import org.json.JSONObject;

public class EKYCRequestData {

    EKYCFlow flow;
    String ekycType;
    EKYCCardType cardType;
    String refNo1;
    String spUserID;

    static {
        bankpass_customer.initialize();
        __scpClassInit();
    }

    /**
     * Package-private, so apps outside this package obtain instances through
     * EKYCRequestDataBuilder.createEKYCRequestData.
     */
    EKYCRequestData(final EKYCFlow flow,
                    final String ekycType,
                    final EKYCCardType cardType,
                    final String refNo1,
                    final String spUserID) {
        init$0(flow, ekycType, cardType, refNo1, spUserID);
    }

    /**
     * Package-private, so EKYCRequest in the same package can reach it.
     */
    native boolean isValidated();
    native JSONObject toJSON() throws JSONException;

    private native void init$0(final EKYCFlow flow,
                               final String ekycType,
                               final EKYCCardType cardType,
                               final String refNo1,
                               final String spUserID);

    static native void __scpClassInit();
}
