/*
 * Robolectric tests of the equalizer screen opened from home with the earbuds near: dragging a
 * band, choosing presets by tab, resetting, the toast shown when no music plays, and a band view
 * built in code. The PlayingA2dp shadow's musicOn flag decides whether tapping EQ on home opens
 * the screen. What the earbuds received is read back from phone.earbuds.eq, ten signed bytes, one
 * per band.
 */
package caltavo.noble.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;

import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.db.SharePreferenHelper;
import caltavo.noble.com.ui.fragment.HomeFragment;
import caltavo.noble.com.ui.fragment.SetEqFragment;
import caltavo.noble.com.ui.widget.EqProView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.PlayingA2dp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayingA2dp.class)
public class EqTest {
    /**
     * The bytes each tab in the preset loop below is expected to send.
     */
    private static final byte[] DEFAULT_SENT = {-1, -3, -2, 2, 0, 0, -2, 1, -3, 0};
    private Phone phone;
    private MainActivity activity;

    @Before
    public void setUp() {
        phone = new Phone();
        activity = phone.launchNearEarbuds();
    }

    private SetEqFragment openEq() {
        ((HomeFragment) StartTest.shown(activity)).getView().findViewById(R.id.tv_eq).performClick();
        Phone.idleFor(200);
        return (SetEqFragment) StartTest.shown(activity);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void draggedBandReachesTheEarbudWithOffsetsAndIsStored() {
        PlayingA2dp.musicOn = true;
        EqProView eq = openEq().getView().findViewById(R.id.eqView);
        float density = activity.getResources().getDisplayMetrics().density;
        // x of the third band: a 50dp margin on each side leaves width minus 100dp, split into 9
        // gaps for 10 bands, and band 2 sits two gaps in; at density 1 on a 320px-wide screen that
        // is 50 + 2 * 220 / 9, about 98.9 px.
        float x = 50 * density + 2 * (activity.getResources().getDisplayMetrics().widthPixels - 100 * density) / 9f;
        touch(eq, MotionEvent.ACTION_DOWN, x, eq.dbToPoint(-3));
        // The drag starts on the thumb at -3 dB and ends just above the 6 dB point; the sent byte
        // is one above the dB value, -2 before the drag and 7 after.
        touch(eq, MotionEvent.ACTION_MOVE, x, eq.dbToPoint(6) - 2);
        touch(eq, MotionEvent.ACTION_UP, x, eq.dbToPoint(6) - 2);
        Phone.idle();
        assertArrayEquals(new byte[]{-1, -3, 7, 2, 0, 0, -2, 1, -3, 0}, phone.earbuds.eq);

        activity.onBackPressed();
        Phone.idle();
        // Reopening the screen reads the stored band back as 6 dB, not the sent 7.
        assertEquals(6, ((EqProView) openEq().getView().findViewById(R.id.eqView)).getData()[2]);
    }

    @Test
    public void eachTabSendsItsPresetAndAnAllZeroPresetSendsReset() {
        PlayingA2dp.musicOn = true;
        View screen = openEq().getView();
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Tab 0 is selected when the screen opens; choosing it again is a reselect.
        for (int i : new int[]{1, 2, 0}) {
            phone.earbuds.eq[0] = 9;
            tabs.getTabAt(i).select();
            Phone.idle();
            assertEquals(i, SharePreferenHelper.getSelectEqIndex(activity));
            assertArrayEquals(DEFAULT_SENT, phone.earbuds.eq);
        }
        screen.findViewById(R.id.tv_reset).performClick();
        Phone.idle();
        // Reset sends ten zero bytes.
        assertArrayEquals(new byte[10], phone.earbuds.eq);
        tabs.getTabAt(2).select();
        Phone.idle();
        assertArrayEquals(DEFAULT_SENT, phone.earbuds.eq);
        tabs.getTabAt(0).select();
        Phone.idle();
        // After the reset, tab 0 sends zeros while tab 2 still sends the default bytes.
        assertArrayEquals(new byte[10], phone.earbuds.eq);
    }

    @Test
    public void withoutMusicTheToastShowsAndNoScreen() {
        View home = ((HomeFragment) StartTest.shown(activity)).getView();
        home.findViewById(R.id.tv_eq).performClick();
        Phone.idle();
        // Without music the EQ tap only shows the tip toast, and home stays on top.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.play_music_tips)));
        assertTrue(StartTest.shown(activity) instanceof HomeFragment);
    }

    @Test
    public void aBandViewMadeInCodeTakesATouchOnItsThumb() {
        EqProView eq = new EqProView(activity);
        float x = 50 * activity.getResources().getDisplayMetrics().density;
        // A view built in code, with no layout file, must still accept a down touch at the first
        // band's x (the 50dp margin) and the 0 dB point.
        assertTrue(eq.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, eq.dbToPoint(0), 0)));
    }
}
