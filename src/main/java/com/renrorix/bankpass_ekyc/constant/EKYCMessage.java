package com.renrorix.bankpass_ekyc.constant;

/**
 * Fixed answers of the SDK: the code and text that a response's meta or an EKYCException carries.
 */
public enum EKYCMessage {
    INVALID_LICENSE("E01", "Giấy phép sử dụng SDK không hợp lệ");

    private final String code;
    private final String message;

    EKYCMessage(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
