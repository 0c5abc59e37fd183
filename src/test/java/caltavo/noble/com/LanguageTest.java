/*
 * Follows the language choice from the screen reached through tv_gerneric_setting. Choosing a
 * language stores it, disconnects the left earbud's GATT link and finishes MainActivity. The
 * intent it starts is then used to build a new MainActivity, which must show home in the chosen
 * language.
 */
package caltavo.noble.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.db.SharePreferenHelper;
import caltavo.noble.com.ui.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private static View screen(MainActivity activity) {
        return ((android.support.v4.app.Fragment) StartTest.shown(activity)).getView();
    }

    @Test
    public void choosingJapaneseSavesItDisconnectsAndRestartsInJapanese() {
        Phone phone = new Phone();
        // With left at 8194 and right at its starting 8193, the firmware row reads "L:2  R:1".
        phone.earbuds.left.version = 8194;
        MainActivity activity = phone.launchNearEarbuds();
        screen(activity).findViewById(R.id.tv_gerneric_setting).performClick();
        Phone.idle();
        View settings = screen(activity);
        assertEquals("L:2  R:1", ((TextView) settings.findViewById(R.id.tv_firmware)).getText().toString());
        assertEquals("English", ((TextView) settings.findViewById(R.id.tv_lang)).getText().toString());

        settings.findViewById(R.id.rl_language).performClick();
        Phone.idle();
        screen(activity).findViewById(R.id.tv_english).performClick();
        Phone.idle();
        assertEquals(1, SharePreferenHelper.getSelectLan(activity));
        assertFalse(shadowOf(phone.earbuds.left.gatt).isConnected());
        assertTrue(activity.isFinishing());

        // The restart intent is taken from the old activity's shadow and built into a fresh
        // activity. That activity must show HomeFragment with the EQ label in Japanese.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Phone.idle();
        assertTrue(StartTest.shown(again) instanceof HomeFragment);
        assertEquals("イコライザー", ((TextView) screen(again).findViewById(R.id.tv_eq)).getText().toString());
    }
}
