/*
 * Checks the home screen against phone.earbuds. Most tests reach the connected HomeFragment
 * through connect(), then change earbud state or call the app. They run Phone.idle() before
 * reading views, because the earbuds answer through posted work. The tests cover the battery,
 * codec and volume display, volume writes, rescanning after a dropped link, a refused battery
 * read, which earbud gets the link, the battery timer's lifetime and the arc animation.
 */
package caltavo.noble.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.db.SharePreferenHelper;
import caltavo.noble.com.ui.fragment.HomeFragment;
import caltavo.noble.com.ui.widget.ArcSeekBar;
import caltavo.noble.com.ui.widget.WhiteBatteryView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
    }

    private HomeFragment connect() {
        return (HomeFragment) StartTest.shown(phone.launchNearEarbuds());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void findsConnectsShowsTheCardAndScansAgainWhenTheLinkDrops() {
        HomeFragment home = connect();
        View v = home.getView();
        // 80%, 70% and volume 64 are phone.earbuds' starting left battery, right battery and
        // shared volume.
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_card).getVisibility());
        assertEquals("L:80%", text(v, R.id.tv_battery_left));
        assertEquals("R:70%", text(v, R.id.tv_battery_right));
        assertEquals(80, ((WhiteBatteryView) v.findViewById(R.id.battery_left)).getProgress());
        assertEquals("AAC", text(v, R.id.tv_codec));
        SeekBar volume = v.findViewById(R.id.asb_volume);
        assertEquals(64, volume.getProgress());

        // Called with fromUser true, as a drag reports it; the earbuds only hold 100 after idling.
        home.onProgressChanged(volume, 100, true);
        Phone.idle();
        assertEquals(100, phone.earbuds.volume);

        // No LE scan runs while linked; once the left link drops, the card hides and a scan
        // callback is registered again.
        assertTrue(shadowOf(phone.adapter).getLeScanCallbacks().isEmpty());
        phone.earbuds.left.dropLink();
        Phone.idle();
        assertEquals(View.GONE, v.findViewById(R.id.rl_card).getVisibility());
        assertFalse(shadowOf(phone.adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void refusedAnswerKeepsTheShownBatteryAndZeroHidesItsRow() {
        phone.earbuds.right.battery = 0;
        HomeFragment home = connect();
        View v = home.getView();
        assertEquals(View.GONE, v.findViewById(R.id.ll_battery_right).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_battery_left).getVisibility());

        // Command 1 is the battery read in phone.earbuds' answer table. Refusing it keeps the new
        // 30 from arriving, so the text stays at 80%.
        phone.earbuds.refusedCommand = 1;
        phone.earbuds.left.battery = 30;
        ((MainActivity) home.getActivity()).getBattery();
        Phone.idle();
        assertEquals("L:80%", text(v, R.id.tv_battery_left));
    }

    @Test
    public void anyNearEarbudConnectsTheEarbudThatA2dpAlreadyPlaysTo() {
        // Only the right earbud advertises, yet the left one is the one given a GATT link.
        phone.launch(false);
        phone.earbuds.right.advertise(-50);
        Phone.idle();
        assertNotNull(phone.earbuds.left.gatt);
        assertNull(phone.earbuds.right.gatt);
    }

    @Test
    public void closingTheAppStopsBatteryPolling() throws Exception {
        SharePreferenHelper.saveFirstTime(phone.app, false);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        phone.earbuds.left.advertise(-50);
        Phone.idle();
        // The field is private, so it is read by reflection; renaming it makes getDeclaredField
        // throw NoSuchFieldException.
        Field timer = MainActivity.class.getDeclaredField("getBatteryTimer");
        timer.setAccessible(true);
        assertNotNull(timer.get(app.get()));
        app.destroy();
        assertNull(timer.get(app.get()));
    }

    @Test
    public void arcVolumeAnimatesToItsTarget() {
        ArcSeekBar arc = new ArcSeekBar(phone.app);
        arc.setVolume(120);
        // setVolume animates rather than jumps; 400 ms of idle time lets progress reach 120.
        Phone.idleFor(400);
        assertEquals(120, arc.getProgress());
    }
}
