/*
 * Stand-in for the TTLock SDK's scanned device (see TTLockClient): a lock seen by Android's BLE scanner.
 */
package com.ttlock.bl.sdk.api;

import android.bluetooth.BluetoothDevice;

public class ExtendedBluetoothDevice {
    private final BluetoothDevice device;

    public ExtendedBluetoothDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }
}
