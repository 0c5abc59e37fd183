/*
 * Robolectric tests of two screens reached from home on a phone launched with Phone.launch(false).
 * On the health history screen, tapping another day in the centring day list must update the
 * steps, heart rate, distance and calorie texts. On the noise-cancelling screen, choosing a level
 * moves the highlight colour, and back returns home. screen() always reads the fragment
 * StartTest.shown reports, so each lookup follows navigation.
 */
package caltavo.noble.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.ui.adapter.DataAdapter;
import caltavo.noble.com.ui.adapter.HealthData;
import caltavo.noble.com.ui.fragment.AncFragment;
import caltavo.noble.com.ui.fragment.HealthHistoryFragment;
import caltavo.noble.com.ui.fragment.HomeFragment;
import caltavo.noble.com.ui.widget.LocateCenterHorizontalView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class HealthAncTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = new Phone().launch(false);
    }

    private View screen() {
        return ((Fragment) StartTest.shown(activity)).getView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAnotherDayCentresItAndShowsItsNumbers() {
        // 44556 is the id FragmentUtil maps to HealthFragment.
        activity.goToFragment(44556, true);
        Phone.idle();
        screen().findViewById(R.id.tv_history).performClick();
        // 1.2 s lets the screen change finish and the day list run its posted centring before the
        // figures are read.
        Phone.idleFor(1200);
        assertTrue(StartTest.shown(activity) instanceof HealthHistoryFragment);
        LocateCenterHorizontalView days = screen().findViewById(R.id.lchv);
        // The item at index 13 is expected to be the day shown on arrival, so its steps are what
        // the count-up label ends on.
        HealthData today = ((DataAdapter) days.getAdapter()).getData().get(13);
        assertEquals(String.valueOf(today.getSteps()), text(screen(), R.id.atv_steps));

        HealthData other = ((DataAdapter) days.getAdapter()).getData().get(11);
        days.findViewHolderForAdapterPosition(11).itemView.performClick();
        // Two seconds cover the smooth scroll that centres day 11 and the one-second count of the
        // steps label.
        Phone.idleFor(2000);
        assertEquals(String.valueOf(other.getSteps()), text(screen(), R.id.atv_steps));
        assertEquals(String.valueOf(other.getHeartrate()), text(screen(), R.id.tv_heartrate));
        assertEquals(String.valueOf(other.getKilo()), text(screen(), R.id.tv_kilo));
        assertEquals(String.valueOf(other.getCalorie()), text(screen(), R.id.tv_cal));

        screen().findViewById(R.id.iv_back).performClick();
        Phone.idle();
        // Back from history must return to a screen where the history button is visible again.
        assertEquals(View.VISIBLE, screen().findViewById(R.id.tv_history).getVisibility());
    }

    @Test
    public void ancLevelMovesTheHighlightAndBackReturnsHome() {
        screen().findViewById(R.id.iv_setting).performClick();
        Phone.idle();
        assertTrue(StartTest.shown(activity) instanceof AncFragment);
        int yellow = activity.getResources().getColor(R.color.yellowColor);
        int hint = activity.getResources().getColor(R.color.hintColor);
        View anc = screen();
        // Close is highlighted on arrival; clicking the medium row moves the yellow highlight
        // there and turns close to the hint colour.
        assertEquals(yellow, ((TextView) anc.findViewById(R.id.tv_close)).getCurrentTextColor());
        anc.findViewById(R.id.ll_medium).performClick();
        assertEquals(yellow, ((TextView) anc.findViewById(R.id.tv_medium)).getCurrentTextColor());
        assertEquals(hint, ((TextView) anc.findViewById(R.id.tv_close)).getCurrentTextColor());

        activity.onBackPressed();
        Phone.idle();
        assertTrue(StartTest.shown(activity) instanceof HomeFragment);
    }
}
