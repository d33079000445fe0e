/*
 * Checks Functions' Bluetooth permission handling. A new activity lacks the permissions, and
 * handleAppPermission asks for all three in one request. Once the check passes, it asks for
 * nothing more.
 */
package com.quanetec.prestamistapp.utils;

import static com.quanetec.prestamistapp.AppFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.quanetec.prestamistapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    @Test
    public void bluetoothPermissionsAreAskedUntilBothAreGranted() {
        MainActivity activity = start();
        assertFalse(Functions.hasPermissionForBluetooth(activity));

        Functions.handleAppPermission(activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(157, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(asked.requestedPermissions));

        // BLUETOOTH alone is not enough; the check turns true only once ACCESS_COARSE_LOCATION is
        // granted as well.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        assertFalse(Functions.hasPermissionForBluetooth(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(Functions.hasPermissionForBluetooth(activity));

        Functions.handleAppPermission(activity);
        // No new request was made: the last request is still the very object captured before.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
