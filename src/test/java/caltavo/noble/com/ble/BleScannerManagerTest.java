/*
 * Tests BleScannerManager's filter over raw advertisement records. It also checks that a scan
 * started through startLeScanAndConnect reports an earbud only when the earbud is bonded and heard
 * with a strong enough signal.
 */
package caltavo.noble.com.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class BleScannerManagerTest {

    @Test
    public void recordFilterLooksForTheMakersManufacturerData() {
        BleScannerManager manager = BleScannerManager.getInstance();
        byte[] flagsThenData = {2, 1, 6, 12, (byte) 0xFF, (byte) 0xDC, 8, 1, 0, 0, 0, 0, 0, 0, 3, 0};
        // The sample passes. Changing the byte at index 14 from 3 to 4, a shorter record and null
        // are each rejected.
        assertTrue(manager.filterScanRecord(flagsThenData));
        flagsThenData[14] = 4;
        assertFalse(manager.filterScanRecord(flagsThenData));
        assertFalse(manager.filterScanRecord(new byte[]{12, (byte) 0xFF, (byte) 0xDC, 8}));
        assertFalse(manager.filterScanRecord(null));
    }

    @Test
    public void onlyNearBondedEarbudsAreReported() {
        Phone phone = new Phone();
        final List<String> found = new ArrayList<>();
        BleScannerManager.getInstance().startLeScanAndConnect(new BleScannerManager.OnDeviceFoundCallback() {
            @Override
            public void onDeviceFound(String pairDevice, String connectedDevice, boolean isPairing) {
                found.add(connectedDevice);
            }

            @Override
            public void onScanedFinished() {
            }
        }, null);
        // Left is still bonded at this point but is heard at -70 and not reported. Right is then
        // heard at -50 after losing its bond and is not reported either; only left at -50 is
        // reported.
        phone.earbuds.left.advertise(-70);
        shadowOf(phone.adapter).setBondedDevices(Collections.singleton(phone.earbuds.left.device));
        phone.earbuds.right.advertise(-50);
        assertTrue(found.isEmpty());
        phone.earbuds.left.advertise(-50);
        assertEquals(phone.earbuds.left.mac, found.get(0));
    }
}
