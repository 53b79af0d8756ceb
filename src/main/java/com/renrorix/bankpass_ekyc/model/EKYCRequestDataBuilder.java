/*
 * Collects the five request-data values through setters that each return an
 * EKYCRequestDataBuilder, so calls can be chained. createEKYCRequestData then produces an
 * EKYCRequestData, whose fields these private fields mirror.
 */
package com.renrorix.bankpass_ekyc.model;

import com.selrifen.jcp.generated.bankpass_customer;

/**
 * Builder pattern for EKYCRequestData
 */
public class EKYCRequestDataBuilder {
    private EKYCFlow flow;
    private String ekycType;
    private EKYCCardType cardType;
    private String refNo1;
    private String spUserID;

    public native  EKYCRequestDataBuilder setFlow(final EKYCFlow flow);

    public native  EKYCRequestDataBuilder setEkycType(final String ekycType);

    public native  EKYCRequestDataBuilder setCardType(final EKYCCardType cardType);

    public native  EKYCRequestDataBuilder setRefNo1(final String refNo1);

    public native EKYCRequestDataBuilder setSpUserID(final String spUserID);

    /**
     * This class shares a package with the package-private EKYCRequestData constructor, which
     * callers outside the package cannot reach.
     */
    public native EKYCRequestData createEKYCRequestData();

    static {
        bankpass_customer.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

}
