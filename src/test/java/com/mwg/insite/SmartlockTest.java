/*
 * Drives the smartlock plugin through TTLockClient on top of Robolectric's Bluetooth shadows.
 * Setup grants permissions and turns the adapter on, and each case then changes only what it
 * needs. The scan case feeds one result to the shadow LE scanner. It then passes the address it
 * finds to lockandunlock, so the two calls are chained.
 */
package com.mwg.insite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** TGDDSmartlock scan and lockandunlock, driven by Android's Bluetooth as Robolectric plays it. */
public class SmartlockTest extends AppTest {
    private BluetoothAdapter adapter;

    @Before
    public void bluetoothIsOnAndAllowed() {
        // Runs before every case, so each case starts with these three permissions already
        // granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        // A case that needs Bluetooth off sets this back to false itself.
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void scanListsTheLockFoundAndLockandunlockOpensIt() throws Exception {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // The address must be six colon-separated hex pairs, because controlLock accepts it only
        // if BluetoothAdapter.checkBluetoothAddress does.
        BluetoothDevice lock = ShadowBluetoothDevice.newInstance("C4:7F:51:0A:12:3B");
        shadowOf(lock).setName("LOCK_3B");
        // The result has RSSI -60, no scan record and timestamp 0; only its device's name and
        // address reach the answer.
        shadowOf(scanner).addScanResult(new ScanResult(lock, null, -60, 0));
        Answer scan = exec("TGDDSmartlock", "scan");
        // An empty callback list shows that stopScanLock ran after the scan, because stopScan
        // unregisters the callback from the shadow scanner.
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());

        JSONObject found = new JSONArray(scan.ok()).getJSONObject(0);
        assertEquals("LOCK_3B", found.getString("lockName"));
        assertEquals("C4:7F:51:0A:12:3B", found.getString("mAddress"));

        String args = new JSONObject().put("lockData", "k").put("mAddress", found.getString("mAddress")).toString();
        // The address is valid and the lockData "k" is not empty, so controlLock reports success.
        assertEquals("Mở khóa thành công", exec("TGDDSmartlock", "lockandunlock", args).ok());
    }

    @Test
    public void scanWithBluetoothOffAsksToTurnItOn() throws Exception {
        shadowOf(adapter).setEnabled(false);
        assertEquals("Vui lòng mở kết nối Bluetooth và Vị Trí", exec("TGDDSmartlock", "scan").failed());
        // When the adapter is off, requestBleEnable starts the system enable request, and that
        // request is the next started intent.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void lockandunlockWithAnInvalidAddressIsAnError() throws Exception {
        String args = "{\"lockData\":\"k\",\"mAddress\":\"not-a-lock\"}";
        // "not-a-lock" fails checkBluetoothAddress, giving INVALID_ADDRESS, whose message follows
        // the "Lỗi :" prefix.
        assertEquals("Lỗi :Địa chỉ khóa không hợp lệ", exec("TGDDSmartlock", "lockandunlock", args).failed());
    }
}
