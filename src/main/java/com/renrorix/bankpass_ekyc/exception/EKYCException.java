/*
 * Checked exception holding a code, a message and an EKYCMessage. Each constructor passes its
 * arguments to a matching native init, and native getters expose the code, message and
 * EKYCMessage.
 */
package com.renrorix.bankpass_ekyc.exception;

import com.renrorix.bankpass_ekyc.constant.EKYCMessage;
import com.selrifen.jcp.generated.bankpass_customer;

public class EKYCException extends Exception {

    String message;
    String code;
    EKYCMessage ekycMsg;

    static {
        bankpass_customer.initialize();
        __scpClassInit();
    }

    public EKYCException(String message) {
        super(message);
        init$0(message);
    }

    public EKYCException(String code, String message) {
        // This constructor implicitly calls the no-argument Exception constructor, so the
        // inherited Throwable detail message starts as null; code and message are handed only to
        // init$1.
        init$1(code, message);
    }

    public EKYCException(EKYCMessage ekycMsg) {
        // ekycMsg.getMessage() runs before init$2, so a null ekycMsg throws NullPointerException
        // here.
        super(ekycMsg.getMessage());
        init$2(ekycMsg);
    }

    private native void init$0(String message);
    private native void init$1(String code, String message);
    private native void init$2(EKYCMessage ekycMsg);

    public native EKYCMessage getEKYCMsg();
    public native String getErrorCode();
    public native String getErrorMessage();

    static native void __scpClassInit();
}
