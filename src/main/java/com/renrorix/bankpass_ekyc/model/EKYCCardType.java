package com.renrorix.bankpass_ekyc.model;

/**
 * The identity paper the customer shows; the page names it in setCardType by the constant's name.
 */
public enum EKYCCardType {
    CMND,
    CCCD,
    CCCD_CHIP,
    PASSPORT
}
