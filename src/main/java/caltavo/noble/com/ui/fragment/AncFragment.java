/*
 * Screen with four selectable levels numbered 0 to 3 (close, low, medium, high). Each level is
 * shown by a label and an indicator: a DotView for close and a BarView for the others. onClick
 * maps each tapped row to its level and calls setCurrentLevel. That method un-highlights whatever
 * currentLevel names, highlights the new level and forwards it to AncView. The initial highlight
 * in onCreateView must agree with currentLevel's starting value of 0, because setCurrentLevel
 * relies on that field to know what to clear.
 */
package caltavo.noble.com.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import caltavo.noble.com.R;
import caltavo.noble.com.ui.widget.AncView;
import caltavo.noble.com.ui.widget.BarView;
import caltavo.noble.com.ui.widget.DotView;

public class AncFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "AncFragment";

    private AncView ancView;
    private Button btn;

    private DotView dotView;
    private BarView lowBv, mediumBv, highBv;
    private TextView tvClose, tvLow, tvMedium, tvHigh;

    /**
     * Level whose label and indicator are highlighted now; starts at 0 to match the close
     * highlight applied in onCreateView.
     */
    private int currentLevel = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_anc, container, false);
        v.findViewById(R.id.iv_back).setOnClickListener(this);
        ancView = v.findViewById(R.id.ancView);
        // The animation starts as soon as the view is built, before any level is chosen.
        ancView.startAnimation();

        highBv = v.findViewById(R.id.bv_high);
        mediumBv = v.findViewById(R.id.bv_medium);
        lowBv = v.findViewById(R.id.bv_low);

        v.findViewById(R.id.ll_close).setOnClickListener(this);
        v.findViewById(R.id.ll_high).setOnClickListener(this);
        v.findViewById(R.id.ll_low).setOnClickListener(this);
        v.findViewById(R.id.ll_medium).setOnClickListener(this);

        dotView = v.findViewById(R.id.dotview);

        tvClose = v.findViewById(R.id.tv_close);
        tvHigh = v.findViewById(R.id.tv_high);
        tvLow = v.findViewById(R.id.tv_low);
        tvMedium = v.findViewById(R.id.tv_medium);
        // Close is highlighted by hand rather than through setCurrentLevel, so AncView receives no
        // setLevel call at startup.
        tvClose.setTextColor(getResources().getColor(R.color.yellowColor));
        dotView.setChecked(true);
        return v;
    }


    @Override
    public void onClick(View v) {
        // Level numbers rank close 0, low 1, medium 2, high 3, independent of the order of the
        // cases here.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.ll_close:
                setCurrentLevel(0);
                break;
            case R.id.ll_high:
                setCurrentLevel(3);
                break;
            case R.id.ll_low:
                setCurrentLevel(1);
                break;
            case R.id.ll_medium:
                setCurrentLevel(2);
                break;
        }
    }

    /**
     * Swaps the highlight in two steps. First the previous level's label goes back to the hint
     * color at 16sp and its indicator is unchecked; then the new label turns yellow at 18sp and
     * its indicator is checked. Example: going from 1 to 3 resets tvLow and lowBv, then highlights
     * tvHigh and highBv. Picking the current level again clears and reapplies it with the same
     * result. A value outside 0–3 clears the old highlight and highlights nothing, but is still
     * passed to AncView and stored.
     */
    void setCurrentLevel(int level) {
        switch (currentLevel) {
            case 0:
                tvClose.setTextColor(getResources().getColor(R.color.hintColor));
                tvClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                dotView.setChecked(false);
                break;
            case 1:
                tvLow.setTextColor(getResources().getColor(R.color.hintColor));
                tvLow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                lowBv.setChecked(false);
                break;
            case 2:
                tvMedium.setTextColor(getResources().getColor(R.color.hintColor));
                tvMedium.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mediumBv.setChecked(false);
                break;
            case 3:
                tvHigh.setTextColor(getResources().getColor(R.color.hintColor));
                tvHigh.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                highBv.setChecked(false);
                break;
        }
        switch (level) {
            case 0:
                dotView.setChecked(true);
                tvClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tvClose.setTextColor(getResources().getColor(R.color.yellowColor));
                break;
            case 1:
                tvLow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                tvLow.setTextColor(getResources().getColor(R.color.yellowColor));
                lowBv.setChecked(true);
                break;
            case 2:
                tvMedium.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                tvMedium.setTextColor(getResources().getColor(R.color.yellowColor));
                mediumBv.setChecked(true);
                break;
            case 3:
                tvHigh.setTextColor(getResources().getColor(R.color.yellowColor));
                highBv.setChecked(true);
                tvHigh.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                break;
        }
        ancView.setLevel(level);
        // Stored last so that the next call clears the level just shown.
        currentLevel = level;
    }
}
