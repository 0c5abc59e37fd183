/*
 * Checks what MainActivity does at start: it shows a fragment chosen by the first-run flag and
 * writes default EQ records only when none are stored. It starts MainService only when overlays
 * may be drawn, and otherwise opens the overlay settings for a result. shown() is shared by the
 * other tests.
 */
package caltavo.noble.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.db.SharePreferenHelper;
import caltavo.noble.com.service.MainService;
import caltavo.noble.com.ui.fragment.HomeFragment;
import caltavo.noble.com.ui.fragment.PermissionFragment;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Object shown(MainActivity activity) {
        // Returns whatever fragment occupies frame_main, or null when none does.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    @Test
    public void firstRunFlagPicksPermissionScreenElseHome() {
        Phone phone = new Phone();
        assertTrue(shown(phone.launch(true)) instanceof PermissionFragment);
        assertTrue(shown(phone.launch(false)) instanceof HomeFragment);
    }

    @Test
    public void defaultEqIsStoredOnceWithAPresetPerTabAndNotOverwritten() {
        Phone phone = new Phone();
        phone.launch(false);
        String stored = SharePreferenHelper.getEqRecord(phone.app);
        // Three records are stored. The edited copy survives a second launch, which shows that
        // defaults are not written over existing data.
        assertEquals(3, JSON.parseObject(stored).getJSONArray("records").size());
        SharePreferenHelper.saveEqRecord(phone.app, stored.replace("Default", "Mine"));
        phone.launch(false);
        assertEquals(stored.replace("Default", "Mine"), SharePreferenHelper.getEqRecord(phone.app));
    }

    private static List<String> startedServices(Phone phone) {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so each call sees only the
        // services started since the previous drain.
        for (Intent intent; (intent = shadowOf(phone.app).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void mainServiceStartsOnlyWhenOverlayDrawingIsAllowed() {
        Phone phone = new Phone();
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = phone.launch(false);
        assertFalse(startedServices(phone).contains(MainService.class.getName()));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // The first launch's intents were already drained, so only this launch's services are
        // seen.
        phone.launch(false);
        assertTrue(startedServices(phone).contains(MainService.class.getName()));
    }
}
