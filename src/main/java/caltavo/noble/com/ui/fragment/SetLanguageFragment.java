/*
 * Shows two language rows, puts a check mark on the one matching the "lan" argument, and reports a
 * tap to the target fragment. A tap builds an Intent whose "lan" extra is 0 for the row with id
 * tv_chinese or 1 for the row with id tv_english. It calls the target's onActivityResult directly
 * with RESULT_OK and the target request code, then pops the back stack. The caller must set a
 * target fragment before this is shown.
 */
package caltavo.noble.com.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import caltavo.noble.com.R;

/**
 * 语言选择，只提供英文和日文选择
 */
public class SetLanguageFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "SetLanguageFragment";
    private TextView tvEnglish,tvJapanese;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_set_language, container, false);

        // The view with id tv_chinese is stored in tvEnglish and reports 0; the one with id
        // tv_english is stored in tvJapanese and reports 1, matching the meaning of lan read
        // below.
        tvEnglish = v.findViewById(R.id.tv_chinese);
        tvJapanese = v.findViewById(R.id.tv_english);

        tvEnglish.setOnClickListener(this);
        tvJapanese.setOnClickListener(this);

        // One drawable instance goes in the right slot of whichever row is selected, while the
        // other row's drawables are cleared.
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_selected);
        v.findViewById(R.id.iv_back).setOnClickListener(this);
        // An arguments bundle is required. 0 marks English and any other value marks Japanese; a
        // missing key reads as 0.
        int lan = getArguments().getInt("lan");


        if (lan == 0){
            tvEnglish.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            tvJapanese.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }else{
            tvEnglish.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvJapanese.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
        }





        return v;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;


            case R.id.tv_chinese:
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("lan", 0);
                i.putExtras(bundle);
                // The result is delivered synchronously, before the back stack is popped.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_english:

                Intent it = new Intent();
                Bundle bundl = new Bundle();
                bundl.putInt("lan", 1);
                it.putExtras(bundl);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, it);
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
