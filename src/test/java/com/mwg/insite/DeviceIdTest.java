/*
 * Checks that GetDeviceId answers the UUID MainActivity stores at start, and that it fails once
 * that UUID is gone.
 */
package com.mwg.insite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;

public class DeviceIdTest extends AppTest {

    @Before
    public void deviceHasAnAndroidId() {
        // Gives the device an Android id, so the match below can only come from the stored UUID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @Test
    public void answersTheUuidStoredAtStart() throws Exception {
        String stored = activity.getSharedPreferences("preferentUUID", Context.MODE_PRIVATE)
                .getString("preferentUUID", null);
        // 36 hex digits and hyphens, the form UUID.toString writes.
        assertTrue(stored.matches("[0-9a-f-]{36}"));
        assertEquals(stored, exec("TGDDGetDeviceId", "GetDeviceId").ok());
    }

    @Test
    public void answersAnErrorWhenNoUuidIsStored() throws Exception {
        // commit clears synchronously, before the plugin reads.
        activity.getSharedPreferences("preferentUUID", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("Thiết bị không thể lấy UUID", exec("TGDDGetDeviceId", "GetDeviceId").failed());
    }
}
