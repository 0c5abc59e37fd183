/*
 * Maps a numeric screen id to a new instance of the matching fragment; each call builds a fresh
 * object, so nothing is cached or shared between callers.
 */
package caltavo.noble.com.util;

import android.support.v4.app.Fragment;

import caltavo.noble.com.ui.fragment.AncFragment;
import caltavo.noble.com.ui.fragment.GernericSettingFragment;
import caltavo.noble.com.ui.fragment.HealthFragment;
import caltavo.noble.com.ui.fragment.HealthHistoryFragment;
import caltavo.noble.com.ui.fragment.HomeFragment;
import caltavo.noble.com.ui.fragment.PermissionFragment;
import caltavo.noble.com.ui.fragment.SetEqFragment;
import caltavo.noble.com.ui.fragment.SetGenderFragment;
import caltavo.noble.com.ui.fragment.SetKeyFragment;
import caltavo.noble.com.ui.fragment.SetLanguageFragment;

public class FragmentUtil {

    /**
     * A new instance of the screen with that id, or null for an unknown id.
     */
    public static Fragment getFragmentById(int id) {
        // The ids are not contiguous: 44548 and 44553 to 44555 have no case and fall to the
        // default like any other unknown id, so callers must handle a null result.
        switch (id) {
            case 44545:
                return new PermissionFragment();
            case 44546:
                return new HomeFragment();
            case 44547:
                return new SetEqFragment();
            case 44549:
                return new AncFragment();
            case 44550:
                return new GernericSettingFragment();
            case 44551:
                return new SetGenderFragment();
            case 44552:
                return new SetLanguageFragment();
            case 44556:
                return new HealthFragment();
            case 44557:
                return new HealthHistoryFragment();
            case 44558:
                return new SetKeyFragment();
            default:
                return null;
        }
    }
}
