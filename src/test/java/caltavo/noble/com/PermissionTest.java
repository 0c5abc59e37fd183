/*
 * Tests the first-run permission screen, whose Next button is enabled only once the Bluetooth,
 * location service and location permission rows are all ticked. setUp turns Bluetooth and GPS off
 * and launches in first-run mode, so every test starts with no row ticked. ticked() reads a row's
 * state from its right-hand drawable.
 */
package caltavo.noble.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.db.SharePreferenHelper;
import caltavo.noble.com.ui.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private Phone phone;
    private MainActivity activity;
    private View screen;

    @Before
    public void setUp() {
        phone = new Phone();
        phone.setBluetooth(false);
        phone.setGps(false);
        activity = phone.launch(true);
        screen = ((android.support.v4.app.Fragment) StartTest.shown(activity)).getView();
    }

    private boolean ticked(int row) {
        TextView view = screen.findViewById(row);
        // Index 2 of getCompoundDrawables is the right drawable. Comparing constant states rather
        // than the drawable objects tells whether the row shows ic_selected.
        return view.getCompoundDrawables()[2].getConstantState()
                .equals(activity.getResources().getDrawable(R.mipmap.ic_selected).getConstantState());
    }

    @Test
    public void allThreeTickedEnableNextWhichStoresTheFlagAndShowsHome() {
        assertFalse(ticked(R.id.tv_bluetooth) || ticked(R.id.tv_location) || ticked(R.id.tv_location_permission));
        assertFalse(screen.findViewById(R.id.tv_next).isEnabled());

        screen.findViewById(R.id.tv_bluetooth).performClick();
        assertTrue(ticked(R.id.tv_bluetooth));

        screen.findViewById(R.id.tv_location).performClick();
        // Tapping the location row opens the location source settings for a result; the tick
        // follows once GPS is reported on.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        phone.setGps(true);
        assertTrue(ticked(R.id.tv_location));
        assertFalse(screen.findViewById(R.id.tv_next).isEnabled());

        // The tick comes from the permission answer, not from the tap itself.
        screen.findViewById(R.id.tv_location_permission).performClick();
        phone.answerPermissions(activity, true);
        assertTrue(ticked(R.id.tv_location_permission));
        assertTrue(screen.findViewById(R.id.tv_next).isEnabled());

        screen.findViewById(R.id.tv_next).performClick();
        Phone.idle();
        assertTrue(StartTest.shown(activity) instanceof HomeFragment);
        assertFalse(SharePreferenHelper.isFirstTime(activity));
        // Once Next has stored the flag, even launch(true) lands on home.
        assertTrue(StartTest.shown(phone.launch(true)) instanceof HomeFragment);
    }

    @Test
    public void deniedPermissionLeavesItsRowUntickedAndNextDisabled() {
        // Both services are on, so the permission row alone decides whether Next is enabled.
        phone.setBluetooth(true);
        phone.setGps(true);
        screen.findViewById(R.id.tv_location_permission).performClick();
        phone.answerPermissions(activity, false);
        assertFalse(ticked(R.id.tv_location_permission));
        assertFalse(screen.findViewById(R.id.tv_next).isEnabled());
    }
}
