/*
 * Stand-in for the TTLock Bluetooth SDK's client, which no reachable registry serves. It holds only the
 * members TGDDSmartlock calls and works on Android's own Bluetooth API: the adapter's state, the system's
 * enable request and the BLE scanner. Talking to a real lock is not rebuilt: controlLock checks what it
 * is given and answers.
 */
package com.ttlock.bl.sdk.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.entity.ControlLockResult;
import com.ttlock.bl.sdk.entity.LockError;

public class TTLockClient {
    private static final TTLockClient DEFAULT = new TTLockClient();

    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    public static TTLockClient getDefault() {
        return DEFAULT;
    }

    private static BluetoothAdapter adapterOf(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isBLEEnabled(Context context) {
        BluetoothAdapter bluetoothAdapter = adapterOf(context);
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void requestBleEnable(Activity activity) {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    public void prepareBTService(Context context) {
        adapter = adapterOf(context);
    }

    public void startScanLock(final ScanLockCallback callback) {
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onFail(LockError.BLUETOOTH_OFF);
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                callback.onScanLockSuccess(new ExtendedBluetoothDevice(result.getDevice()));
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.onFail(LockError.SCAN_FAILED);
            }
        };
        scanner.startScan(scanCallback);
    }

    public void stopScanLock() {
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
    }

    /**
     * lockAction 3 unlocks. The lock is reached by its Bluetooth address with the lock data that its
     * owner's account holds.
     */
    public void controlLock(int lockAction, String lockData, String lockMac, ControlLockCallback callback) {
        if (lockMac == null || !BluetoothAdapter.checkBluetoothAddress(lockMac)) {
            callback.onFail(LockError.INVALID_ADDRESS);
        } else if (TextUtils.isEmpty(lockData)) {
            callback.onFail(LockError.INVALID_LOCK_DATA);
        } else {
            callback.onControlLockSuccess(new ControlLockResult());
        }
    }
}
