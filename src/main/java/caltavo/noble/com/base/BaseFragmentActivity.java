package caltavo.noble.com.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import caltavo.noble.com.R;
import caltavo.noble.com.ui.fragment.OnBackPressed;
import caltavo.noble.com.util.FragmentUtil;

/**
 * Shows the screens of FragmentUtil in R.id.frame_main.
 */
public class BaseFragmentActivity extends FragmentActivity {

    public void goToFragment(int id, boolean addToBackStack) {
        goToFragment(id, 0, 0, null, null, addToBackStack);
    }

    /**
     * Replaces the screen in frame_main. With a requestCode, the screen it replaces becomes the
     * target for results. An id unknown to FragmentUtil changes nothing.
     */
    public void goToFragment(int id, int enterAnim, int exitAnim, Bundle args, Integer requestCode,
                             boolean addToBackStack) {
        Fragment fragment = FragmentUtil.getFragmentById(id);
        if (fragment == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentManager manager = getSupportFragmentManager();
        if (requestCode != null) {
            fragment.setTargetFragment(manager.findFragmentById(R.id.frame_main), requestCode);
        }
        FragmentTransaction trans = manager.beginTransaction();
        trans.setCustomAnimations(enterAnim, exitAnim);
        trans.replace(R.id.frame_main, fragment);
        if (addToBackStack) {
            trans.addToBackStack(null);
        }
        trans.commit();
    }

    /**
     * Dark status bar icons when true, light ones when false.
     */
    public void changStatusIconColor(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * The shown screen takes the back key when it implements OnBackPressed; otherwise the back
     * stack is popped.
     */
    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (shown instanceof OnBackPressed) {
            ((OnBackPressed) shown).onBackClick();
        } else {
            super.onBackPressed();
        }
    }
}
