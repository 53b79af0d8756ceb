package com.renrorix.bankpass_ekyc.model;

/**
 * The eKYC journey asked of BankPass; the page names it in setFlow by the constant's name.
 */
public enum EKYCFlow {
    REGISTER,
    UPDATE,
    VERIFY
}
