/*
 * Lets the user pick one of two genders and returns the choice to the fragment that opened it. The
 * caller must supply a "gender" argument and must set a target fragment; 0 checks male and any
 * other value checks female. Tapping an option moves the check mark, calls the target's
 * onActivityResult directly with RESULT_OK and a "gender" extra of 0 or 1, and pops the back
 * stack. Back pops without sending anything.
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

public class SetGenderFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "SetGenderFragment";
    private TextView tvMale, tvFemale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fm_set_gender, container, false);


        tvMale = v.findViewById(R.id.tv_male);
        tvFemale = v.findViewById(R.id.tv_female);
        tvFemale.setOnClickListener(this);
        tvMale.setOnClickListener(this);

        // setCompoundDrawablesWithIntrinsicBounds sizes the icon itself, so no setBounds call is
        // needed; passing null clears the other option's mark.
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_selected);
        v.findViewById(R.id.iv_back).setOnClickListener(this);

        if (getArguments().getInt("gender") == 0) {
            tvMale.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            tvFemale.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            tvMale.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvFemale.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }

        return v;
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_male:
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_selected);
                tvMale.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                tvFemale.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("gender", 0);
                intent.putExtras(bundle);
                // Called directly rather than through the fragment manager, so the target handles
                // the result synchronously before this fragment is popped.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_female:
                drawable = getResources().getDrawable(R.mipmap.ic_selected);
                tvMale.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvFemale.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                intent = new Intent();
                bundle = new Bundle();
                bundle.putInt("gender", 1);
                intent.putExtras(bundle);
                // Same hand-back as for male, with 1 in the extra.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

}
