/*
 * Health summary screen that replays an entry animation each time it resumes. The distance,
 * heart-rate and calorie panels slide up from 300 dp below their place, staggered by 0, 100 and
 * 200 ms. Two circle images spin in opposite directions, and the step counter is set to a fixed
 * value. The history link pushes another fragment, chosen by id, over frame_main with a back stack
 * entry; the back button pops the back stack.
 */
package caltavo.noble.com.ui.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import caltavo.noble.com.R;
import caltavo.noble.com.ui.widget.AnimaTextView;
import caltavo.noble.com.util.FragmentUtil;

public class HealthFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "HealthFragment";

    /**
     * Panels that slide in through translationY in startAnimation.
     */
    private RelativeLayout rlHeartrate, rlKilo, rlCal;
    private LinearLayout llBottom;
    private AnimaTextView atvSteps;
    /**
     * The two circles rotate in opposite directions during the entry animation.
     */
    private ImageView ivCircleOne,ivCircleTwo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_health, container, false);
        v.findViewById(R.id.iv_back).setOnClickListener(this);

        llBottom = v.findViewById(R.id.ll_bottom);
        rlCal = v.findViewById(R.id.rl_cal);
        rlHeartrate = v.findViewById(R.id.rl_heart);
        rlKilo = v.findViewById(R.id.rl_kilo);
        ivCircleOne = v.findViewById(R.id.iv_circle_one);
        ivCircleTwo = v.findViewById(R.id.iv_circle_two);
        atvSteps = v.findViewById(R.id.atv_steps);
        v.findViewById(R.id.tv_history).setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run from onResume rather than onCreateView so the animation plays on every resume, not
        // only when the view is first built.
        startAnimation();
    }

    void startAnimation() {
        // The start offset converts 300 dp to pixels through the screen density. On a 3.0-density
        // screen, for example, the panel starts 900 px below its layout position and ends at 0.
        ObjectAnimator kiloAnimator = ObjectAnimator.ofFloat(rlKilo, "translationY", 300 * getResources().getDisplayMetrics().density, 0);
        kiloAnimator.setDuration(600);
        kiloAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        kiloAnimator.setStartDelay(0);

        ObjectAnimator heartrateAnimator = ObjectAnimator.ofFloat(rlHeartrate, "translationY", 300 * getResources().getDisplayMetrics().density, 0);
        heartrateAnimator.setDuration(600);
        heartrateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Starts 100 ms after distance, and calories start at 200 ms. Each slide lasts 600 ms, so
        // the last one lands at 800 ms.
        heartrateAnimator.setStartDelay(100);

        ObjectAnimator calAnimator = ObjectAnimator.ofFloat(rlCal, "translationY", 300 * getResources().getDisplayMetrics().density, 0);
        calAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        calAnimator.setDuration(600);
        calAnimator.setStartDelay(200);

        // The outer circle turns -360 degrees (counter-clockwise) with ease-in-out, while the
        // inner circle turns +360 with acceleration only. Both last 800 ms, matching the end of
        // the last slide.
        ObjectAnimator outter = ObjectAnimator.ofFloat(ivCircleOne, "rotation", 0, -360);
        outter.setInterpolator(new AccelerateDecelerateInterpolator());
        outter.setDuration(800);
        ObjectAnimator inner = ObjectAnimator.ofFloat(ivCircleTwo, "rotation", 0, 360);
        inner.setInterpolator(new AccelerateInterpolator());
        inner.setDuration(800);
        // All five animators start together; the start delays set above create the stagger.
        kiloAnimator.start();
        heartrateAnimator.start();
        calAnimator.start();
        outter.start();
        inner.start();
        atvSteps.setValue(1003020);
    }

    /**
     * Adds the fragment that FragmentUtil returns for the id over the one in frame_main, hiding
     * the current fragment rather than replacing it. Null args and a null request code skip
     * setting arguments and a target. The back stack entry lets the back button undo the hide and
     * add together.
     */
    void gotoFragment(int fragmentId, Bundle args, Integer requestCode) {
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.stable, R.anim.slide_right_out);
        Fragment rf = FragmentUtil.getFragmentById(fragmentId);
        if (null != args)
            rf.setArguments(args);
        if (null == rf) {
            //nothing to show!
            return;
        }

        Fragment from = getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (null != from) {
            ft.hide(from);
        }
        if (null != requestCode)
            rf.setTargetFragment(from, requestCode);
        ft.add(R.id.frame_main, rf, "SetNameFragment");
        ft.addToBackStack("SetNameFragment");
        ft.commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_history:
                // No arguments and no target fragment, so nothing is returned to this screen.
                gotoFragment(44557, null, null);
                break;
        }
    }
}
