/*
 * General settings screen showing the chosen language and the app's version string, with a back
 * button and a language row. The language index comes from SharePreferenHelper. When that returns
 * -1, it falls back to the device locale's country: 1 for JP, otherwise 0. The index selects the
 * display name in lanString. Tapping the language row opens another fragment, chosen by id, and
 * passes it the current index with this fragment as its target. An OK result carrying a "lan"
 * extra is applied through Utils.setLanguage and saved. The device is then disconnected, the
 * activity finished and a new MainActivity started. The host must be a MainActivity, since getAct
 * casts to it.
 */
package caltavo.noble.com.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import caltavo.noble.com.R;
import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.base.BaseFragmentActivity;
import caltavo.noble.com.db.SharePreferenHelper;
import caltavo.noble.com.util.EventListener;
import caltavo.noble.com.util.FragmentUtil;
import caltavo.noble.com.util.Utils;

/**
 * Describe:通用设置
 */
public class GernericSettingFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "GernericSettingFragment";

    private static final int REQUEST_GENDER = 1;
    private static final int REQUEST_LAN = 2;
    private static final int REQUEST_NAME = 3;

    /**
     * Display names indexed by language code: 0 from english_female, 1 from jan_female, filled
     * from resources in onCreateView.
     */
    private String[] lanString = new String[2];

    private TextView tvGender, tvName, tvLan, tvVersion;

    /**
     * lang is 0 or 1 once onCreateView has resolved it; gender only changes on a REQUEST_GENDER
     * result.
     */
    private int gender = 0, lang = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_generic_setting, container, false);
        ((BaseFragmentActivity) getActivity()).changStatusIconColor(true);

        findClickView(v, R.id.rl_language);
        findClickView(v, R.id.iv_back);
        tvLan = v.findViewById(R.id.tv_lang);
        lanString[0] = getResources().getString(R.string.english_female);
        lanString[1] = getResources().getString(R.string.jan_female);

        // -1 means no language has been saved yet, so the locale decides.
        lang = SharePreferenHelper.getSelectLan(getAct());
        if (lang == -1) {
            // Configuration.getLocales() exists only from API 24; older releases expose the single
            // locale field instead. Only the first locale in the list is checked.
            if (Build.VERSION.SDK_INT >= 24) {
                lang = 0;
                if (getResources().getConfiguration().getLocales().get(0).getCountry().equals("JP")) {
                    lang = 1;
                }
            } else if (getResources().getConfiguration().locale.getCountry().equals("JP")) {
                lang = 1;
            } else {
                lang = 0;
            }
        }
        // Relies on lang being 0 or 1, since lanString has exactly two entries.
        tvLan.setText(lanString[lang]);
        tvVersion = v.findViewById(R.id.tv_firmware);
        tvVersion.setText(getAct().getVersionString());

        return v;
    }

    /**
     * Finds the view and routes its clicks through an EventListener wrapping this fragment. The
     * cast to T is unchecked, so a caller asking for the wrong type fails only where the result is
     * used.
     */
    public <T extends View> T findClickView(View v, int id) {
        View view = v.findViewById(id);
        view.setOnClickListener(new EventListener(this));
        return (T) view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.rl_language:
                // Passes the current index so the next screen can start from it.
                final Bundle bundle = new Bundle();
                bundle.putInt("lan", lang);
                gotoFragment(44552, bundle, REQUEST_LAN);
                break;
        }
    }

    /**
     * Adds the fragment that FragmentUtil returns for the id on top of the one in frame_main,
     * hiding the current fragment instead of replacing it. With a request code, the hidden
     * fragment becomes the target so the reply can reach it. The back stack entry lets
     * popBackStack undo the whole transaction, including the hide. The same tag is used for every
     * screen opened this way.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GENDER:
                    gender = data.getIntExtra("gender", 0);
                    tvGender.setText(gender == 0 ? "男" : "女");
                    break;
                case REQUEST_LAN:
                    // A result without a "lan" extra falls back to 0.
                    lang = data.getIntExtra("lan", 0);
                    tvLan.setText(lanString[lang]);
                    Utils.setLanguage(lang, getAct());
                    SharePreferenHelper.setSelectLan(getAct(), lang);
                    // The new language is applied and saved before the device is disconnected and
                    // the activity finished and restarted.
                    getAct().disconnectDevice();
                    getAct().finish();
                    startActivity(new Intent(getContext(), MainActivity.class));
                    break;
                case REQUEST_NAME:
                    String name = data.getStringExtra("name");
                    tvName.setText(name);
                    break;
            }
        }
    }

    /**
     * Unchecked cast: throws ClassCastException if the fragment is hosted by any other activity.
     */
    public MainActivity getAct() {
        return (MainActivity) getActivity();
    }

}
