/*
 * Stand-in for the TTLock SDK's errors (see TTLockClient), each with the text shown to the user.
 */
package com.ttlock.bl.sdk.entity;

public enum LockError {
    BLUETOOTH_OFF("Bluetooth chưa bật"),
    SCAN_FAILED("Không quét được khóa"),
    INVALID_ADDRESS("Địa chỉ khóa không hợp lệ"),
    INVALID_LOCK_DATA("Thiếu dữ liệu khóa");

    private final String errorMsg;

    LockError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
