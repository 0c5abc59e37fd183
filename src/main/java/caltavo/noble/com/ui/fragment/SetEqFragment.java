/*
 * Edits three custom ten-band equalizer presets, one per tab, and pushes the active one to
 * MainActivity. The presets are kept as a JSON EqRecordBean through SharePreferenHelper.
 * onCreateView loads them, each band drag in EqProView rewrites the selected preset and saves the
 * whole record, and selecting a tab saves its index and shows its preset. Both paths send the
 * bands to the activity with the fixed basicValue offsets added, except that an all-zero preset
 * sends a reset instead. Reset zeroes only the selected preset, and two reflection helpers adjust
 * TabLayout internals after layout.
 */
package caltavo.noble.com.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import caltavo.noble.com.R;
import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.db.SharePreferenHelper;
import caltavo.noble.com.models.EqRecordBean;
import caltavo.noble.com.models.EqSetting;
import caltavo.noble.com.ui.widget.EqProView;

import java.lang.reflect.Field;

public class SetEqFragment extends Fragment implements View.OnClickListener, EqProView.OnBankValueChangeListener, TabLayout.OnTabSelectedListener {

    public static final String TAG = "SetEqFragment";
    private String[] tabs = new String[]{"Custom1", "Custom2", "Custom3"};
    private EqProView eqView;
    private TabLayout tabLayout;
    private TextView tvReset;
    private EqRecordBean eqRecord;
    /**
     * Per-band offsets added before sending to the activity. For example, a user value of 3 on
     * band 0 is sent as 3 + (-1) = 2, and 0 on band 2 is sent as 0 + 1 = 1.
     */
    private int[] basicValue = new int[]{-1, -2, 1, 0, 0, 0, 0, 1, -1, 0};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fm_set_eq, container, false);
        v.findViewById(R.id.iv_back).setOnClickListener(this);
        tvReset = v.findViewById(R.id.tv_reset);
        tvReset.setOnClickListener(this);
        eqView = v.findViewById(R.id.eqView);
        eqView.setOnBankValueChangeListener(this);
        getAct().getEqSetting();
        tabLayout = v.findViewById(R.id.tab_layout);
        // Posted, so it runs after the loop below has added all three tabs and the view is
        // attached; setIndicator then finds every tab view in the strip.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 20, 20);
                initTabMinWidth();
            }
        });
        // Must be 0, 1 or 2, because it indexes both the tab list and the records array.
        int index = SharePreferenHelper.getSelectEqIndex(getContext());
        for (int i = 0; i < 3; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabs[i]));
        }

        tabLayout.addOnTabSelectedListener(this);
        // Selection waits until the listener is attached, so onTabSelected pushes the saved
        // preset. When index is 0, the first addTab has already selected that tab, so select()
        // counts as a reselect, which pushes it the same way.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(index).select();
            }
        }, 100);

        // Parsed here, before the delayed select fires, so onTabSelected can read eqRecord. The
        // stored JSON must hold a records entry for each tab.
        eqRecord = JSON.toJavaObject((JSON) JSON.parse(SharePreferenHelper.getEqRecord(getContext())), EqRecordBean.class);

        // Shows the saved preset at once; the activity receives it only when the delayed select
        // runs.
        eqView.setData(eqRecord.getRecords()[index]);

        return v;
    }

    /**
     * Gives every tab view an equal share of the strip (width 0, weight 1) with the given dip
     * margins on both sides; for example, 20 dip at density 2.0 becomes 40 px. getDeclaredField
     * looks only at the exact runtime class, so this relies on tabs being a plain TabLayout that
     * declares mTabStrip.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // 左右距离
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // 清除原始内边距
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * 将TabLayout的Item最小宽度设为屏幕宽度的1/4
     */
    private void initTabMinWidth() {
        // Uses integer division, so a 1080 px wide screen gives 270 px. If the field is missing or
        // inaccessible, the stack trace is printed and the default width stays.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int mTabMinWidth = screenWidth / 4;

        Field field = null;
        try {
            field = TabLayout.class.getDeclaredField("mScrollableTabMinWidth");
            field.setAccessible(true);
            field.set(tabLayout, mTabMinWidth);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.tv_reset:
                // Replaces only the selected preset with ten zeros and saves it. resetEq is called
                // directly, matching the all-zero rule used when presets are pushed.
                int index = tabLayout.getSelectedTabPosition();
                EqSetting eqSetting = new EqSetting(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                EqSetting[] records = eqRecord.getRecords();
                records[index] = eqSetting;
                eqRecord.setRecords(records);
                SharePreferenHelper.saveEqRecord(getContext(), JSON.toJSONString(eqRecord));

                eqView.reset();
                getAct().resetEq();

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void onGetEq(EqSetting setting) {

    }

    @Override
    public void onBankValueChanged(int barIndex, float value) {
        Log.d("DDDDDDDDDDDDD", "on bank data changed" + barIndex + ":" + value);
        // The view's whole band array is written into the selected preset, not just barIndex, and
        // the full record is saved on every change.
        EqSetting setting = eqRecord.getRecords()[tabLayout.getSelectedTabPosition()];
        setting.setBands(eqView.getData());
        eqRecord.getRecords()[tabLayout.getSelectedTabPosition()] = setting;
        SharePreferenHelper.saveEqRecord(getContext(), JSON.toJSONString(eqRecord));


        // Copied into a new array so that adding offsets below leaves the saved preset untouched.
        int[] band = new int[10];
        System.arraycopy(setting.getBands(), 0, band, 0, 10);

        // A flat preset sends a reset rather than the basicValue curve on its own.
        if (isAllZero(band)) {
            getAct().resetEq();
        } else {
            for (int i = 0; i < band.length; i++) {
                band[i] += basicValue[i];
            }
            EqSetting offsetSetting = new EqSetting();
            offsetSetting.setBands(band);

            getAct().setEqSetting(offsetSetting);
        }
    }

    /**
     * Returns true for an empty array.
     */
    boolean isAllZero(int[] nums) {
        for (int i : nums) {
            if (i != 0) return false;
        }
        return true;
    }

    public MainActivity getAct() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        SharePreferenHelper.saveSelectEqIndex(getContext(), index);
        eqView.setData(eqRecord.getRecords()[index]);

        int[] band = new int[10];
        System.arraycopy(eqRecord.getRecords()[index].getBands(), 0, band, 0, 10);

        if (isAllZero(band)) {
            getAct().resetEq();
        } else {
            for (int i = 0; i < band.length; i++) {
                band[i] += basicValue[i];
            }
            EqSetting offsetSetting = new EqSetting();
            offsetSetting.setBands(band);

            getAct().setEqSetting(offsetSetting);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        onTabSelected(tab);
    }
}
