/*
 * Runs the firmware upgrade from the home screen against phone.earbuds: both earbuds upgraded,
 * refusal when a battery is low, and failure, retry and abort. tapUpgrade() accepts the offer
 * dialog and returns whichever dialog comes up next. writeFirmware() places an image in the
 * external cache directory first, except in the failure test, which starts without one.
 */
package caltavo.noble.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.ui.fragment.HomeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private Phone phone;
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() {
        phone = new Phone();
        activity = phone.launchNearEarbuds();
        home = (HomeFragment) StartTest.shown(activity);
    }

    /** A firmware image whose first two bytes give its version, 8194. */
    private void writeFirmware() throws IOException {
        // 0x20 then 0x02 read big-endian is 8194; the other 998 bytes stay zero.
        byte[] image = new byte[1000];
        image[0] = 0x20;
        image[1] = 0x02;
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalCacheDir(),
                "H5B_Noble_3020_ADK6.3.2.24_AAC_20191225_app_v1.3.bin"))) {
            out.write(image);
        }
    }

    private Dialog tapUpgrade() {
        home.getView().findViewById(R.id.tv_main_upgrade).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.tv_upgrade).performClick();
        Phone.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bothEarbudsAreUpgradedOneAfterTheOther() throws IOException {
        writeFirmware();
        Dialog progress = tapUpgrade();
        TextView percent = progress.findViewById(R.id.tv_upgrade_progress);
        List<String> seen = new ArrayList<>();
        // At most six 3 s steps, stopping once isUpdating is false. The percentages seen are kept
        // as the failure message, and 50% must appear among them.
        for (int i = 0; i < 6 && activity.isUpdating(); i++) {
            Phone.idleFor(3000);
            seen.add(percent.getText().toString());
        }
        assertTrue(seen.toString(), seen.contains("50%"));
        assertEquals("100%", percent.getText().toString());
        assertFalse(progress.isShowing());
        assertEquals(8194, phone.earbuds.left.version);
        assertEquals(8194, phone.earbuds.right.version);
        assertEquals("L:2  R:2", activity.getVersionString());
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_battery_tips);
        assertEquals(activity.getString(R.string.upgrade_success), tips.getText().toString());
    }

    @Test
    public void lowBatteryShowsItsDialogAndNoUpgrade() throws IOException {
        writeFirmware();
        // Lowered before the tap, and getBattery is called so that the app holds the new value
        // when it checks.
        phone.earbuds.right.battery = 40;
        activity.getBattery();
        Phone.idle();
        TextView tips = tapUpgrade().findViewById(R.id.tv_battery_tips);
        assertEquals(activity.getString(R.string.battery_low_tips), tips.getText().toString());
        Phone.idleFor(3000);
        // A further 3 s later, the left earbud has still not been put into DFU.
        assertFalse(phone.earbuds.left.dfu);
    }

    @Test
    public void missingFileOrRefusedChunkFailsAndAbortStopsTheEarbud() throws IOException {
        // No image has been written yet, so after 3 s a failure dialog with a retry button is
        // showing.
        tapUpgrade();
        Phone.idleFor(3000);
        Dialog fail = ShadowDialog.getLatestDialog();
        assertTrue(fail.isShowing());
        assertTrue(fail.findViewById(R.id.tv_retry) != null);

        writeFirmware();
        // phone.earbuds now refuses every chunk, so the retry fails again and the left earbud
        // keeps 8193.
        phone.earbuds.refusedCommand = caltavo.noble.com.service.KissGATTBLEService.UPGRADE_DATA;
        fail.findViewById(R.id.tv_retry).performClick();
        Phone.idleFor(3000);
        assertTrue(fail.isShowing());
        assertEquals(8193, phone.earbuds.left.version);

        // With -1 nothing is refused, so the retry puts the left earbud in DFU. Abort then takes
        // it out of DFU with its received image emptied.
        phone.earbuds.refusedCommand = -1;
        fail.findViewById(R.id.tv_retry).performClick();
        Phone.idle();
        assertTrue(phone.earbuds.left.dfu);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_abort).performClick();
        Phone.idleFor(3000);
        assertFalse(phone.earbuds.left.dfu);
        assertEquals(0, phone.earbuds.left.image.size());
        assertFalse(activity.isUpdating());
    }
}
