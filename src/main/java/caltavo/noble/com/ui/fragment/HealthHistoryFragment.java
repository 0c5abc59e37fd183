/*
 * Shows fourteen days of activity history, ending today, in a LocateCenterHorizontalView, with the
 * selected day's steps, calories, distance and heart rate below it. The records are generated in
 * onCreateView with random heart rate and steps and wrapped in a DataAdapter. Tapping a row asks
 * the view to move to that row. The view's selection callback fills the detail fields from the
 * same list. Starting position 13 selects today.
 */
package caltavo.noble.com.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import caltavo.noble.com.R;
import caltavo.noble.com.ui.adapter.DataAdapter;
import caltavo.noble.com.ui.adapter.HealthData;
import caltavo.noble.com.ui.widget.AnimaTextView;
import caltavo.noble.com.ui.widget.LocateCenterHorizontalView;
import caltavo.noble.com.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class HealthHistoryFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "HealthHistoryFragment";

    private TextView tvHeartrate, tvKilo, tvCal;
    private AnimaTextView atvSteps;

    /**
     * Shared by the adapter and the selection callback, so a position reported by the view indexes
     * the same record the row shows.
     */
    private ArrayList<HealthData> datas;

    private DataAdapter dataAdapter;
    private LocateCenterHorizontalView lchv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_health_history, container, false);
        v.findViewById(R.id.iv_back).setOnClickListener(this);
        lchv = v.findViewById(R.id.lchv);
        atvSteps = v.findViewById(R.id.atv_steps);
        tvHeartrate = v.findViewById(R.id.tv_heartrate);
        tvKilo = v.findViewById(R.id.tv_kilo);
        tvCal = v.findViewById(R.id.tv_cal);

        datas = new ArrayList<>();
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        // Steps back 13 days so that 14 daily increments end on today: index 0 is 13 days ago and
        // index 13 is today.
        cal.add(Calendar.DAY_OF_YEAR,-13);
        Random ran = new Random();
        for (int i=0;i<14;i++){
            HealthData h = new HealthData();
            h.setDay(StringUtil.formatDate(cal.getTime()));
            h.setWeekOfDay(StringUtil.getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));
            // nextInt(40) gives 0–39, so heart rate falls in 50–89; steps fall in 0–10999.
            h.setHeartrate(50+ran.nextInt(40));
            h.setSteps(ran.nextInt(11000));
            h.setCalorie(13229);
            // Distance is half the step count, e.g. 4000 steps gives 2000.0.
            h.setKilo((float) (h.getSteps()*0.5));
            datas.add(h);
            cal.add(Calendar.DAY_OF_YEAR,1);
        }

        dataAdapter = new DataAdapter(getContext(), datas);
        dataAdapter.setListener(new DataAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // A row tap only moves the view; the detail fields change through the selection
                // listener below.
                lchv.moveToPosition(position);
            }
        });
        // Index 13 is the last record, today.
        lchv.setInitPos(13);
        lchv.setAdapter(dataAdapter);
        lchv.setOnSelectedPositionChangedListener(new LocateCenterHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void selectedPositionChanged(int position) {
                Log.d(TAG, "on select"+position);
                // position must lie within 0–13, or get throws IndexOutOfBoundsException.
                atvSteps.setSteps(datas.get(position).getSteps());
                tvCal.setText(String.valueOf(datas.get(position).getCalorie()));
                tvKilo.setText(String.valueOf(datas.get(position).getKilo()));
                tvHeartrate.setText(String.valueOf(datas.get(position).getHeartrate()));
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
