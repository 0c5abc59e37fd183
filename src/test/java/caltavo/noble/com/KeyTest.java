/*
 * Walks from the home screen into the key settings screen and switches to the right earbud. It
 * picks a new triple-click function there, then checks that only that earbud's triple-click byte
 * in phone.earbuds.keyConfig changes and that the left earbud still shows its own setting.
 */
package caltavo.noble.com;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.ui.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class KeyTest {

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pickingARightTripleClickFunctionReachesTheEarbudOnly() {
        Phone phone = new Phone();
        MainActivity activity = phone.launchNearEarbuds();
        ((HomeFragment) StartTest.shown(activity)).getView().findViewById(R.id.tv_key_setting).performClick();
        Phone.idle();
        View screen = ((android.support.v4.app.Fragment) StartTest.shown(activity)).getView();
        // The earbuds start with left 1/8 and right 1/4 for double/triple click.
        assertEquals(activity.getString(R.string.last_song), text(screen, R.id.tv_triple));

        // Switching to the right earbud shows its own functions: 4 reads as previous song for
        // triple click and 1 as pause/play for double click.
        screen.findViewById(R.id.tv_right_earbud).performClick();
        assertEquals(activity.getString(R.string.previous_song), text(screen, R.id.tv_triple));
        assertEquals(activity.getString(R.string.pause_play), text(screen, R.id.tv_double));
        screen.findViewById(R.id.tv_triple).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_triple).getVisibility());
        // The list leaves out the current function: pause/play, volume down, volume up, next.
        assertEquals(activity.getString(R.string.volume_down), text(screen, R.id.tv_right2));
        // Picking volume down writes 32 to keyConfig[3]; indexes 0 and 2, the left earbud's double
        // and triple click, keep 1 and 8.
        screen.findViewById(R.id.tv_right2).performClick();
        Phone.idle();
        assertEquals(activity.getString(R.string.volume_down), text(screen, R.id.tv_triple));
        assertEquals(32, phone.earbuds.keyConfig[3]);
        assertEquals(1, phone.earbuds.keyConfig[0]);
        assertEquals(8, phone.earbuds.keyConfig[2]);

        // Back on the left earbud, the triple entry still shows its 8.
        screen.findViewById(R.id.tv_left_earbud).performClick();
        assertEquals(activity.getString(R.string.last_song), text(screen, R.id.tv_triple));
    }
}
