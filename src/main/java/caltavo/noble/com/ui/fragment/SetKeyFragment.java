/*
 * Lets the user choose which of five playback actions a double-click and a triple-click trigger on
 * each earbud. setData shows the current choice for the selected ear and stores its option index
 * (0–4) as the tag of tvDoubleFun or tvTripleFun. Opening a list runs refreshDouble or
 * refreshTriple, which fill four option views with the other indexes. Picking one copies its text
 * and tag back and calls changeData, which turns the index into a key code, writes it for the
 * current ear and hands the config to MainActivity. The ear tabs collapse both lists, reload the
 * labels and slide the indicator dot.
 */
package caltavo.noble.com.ui.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import caltavo.noble.com.R;
import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.models.KeyConfig;
import caltavo.noble.com.ui.widget.DotTextView;

/**
 * 设置按键功能的fragment，可设置左右耳，双击，三击分别对应的功能
 */
public class SetKeyFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "SetKeyFragment";
    /**
     * Row holding both ear tabs; its laid-out width is split into two label widths to place tvDot.
     */
    private LinearLayout llTab;
    /**
     * 4dp in pixels, half the dot's resting 8dp width; subtracting it from a label's center x
     * gives the translationX that centers the dot under that label.
     */
    private float dotRadius;

    /**
     * Indicator under the selected ear tab, moved with translationX and stretched through its
     * width property.
     */
    private DotTextView tvDot;
    private TextView tvLeftEarbud, tvRightEarbud;
    private int currentMode = 0; // 当前处于哪个耳机的设置 0 左耳 ； 1 右耳
    /**
     * Show the current double- and triple-click action; each holds the selected option index as an
     * Integer tag, which is what refreshDouble and refreshTriple read to build their lists.
     */
    private TextView tvDoubleFun, tvTripleFun;


    /**
     * Entries of the double-click list, each tagged with the option index it stands for;
     * refreshDouble rewrites their text and tags every time the list opens.
     */
    private TextView tvDouble1, tvDouble2, tvDouble3, tvDouble4;
    /**
     * Entries of the triple-click list, rewritten the same way by refreshTriple.
     */
    private TextView tvTriple1, tvTriple2, tvTriple3, tvTriple4;

    /**
     * Arrows beside the two selectors; their rotation shows whether the matching list is open.
     */
    private ImageView ivDoubleArrow, ivTripleArrow;
    private LinearLayout llDouble, llTriple;
    private ObjectAnimator doubleShowAnimator, doubleHideAnimator;
    private ObjectAnimator tripleShowAnimator, tripleHideAnimator;

    private int textWidth; // 文字控件宽度;
    private int textMargin; // 两个文字控件之间的间距;

    /**
     * Entry i is the label for option index i; the same indexes are used as view tags, by
     * getIndexByFunction and by changeData.
     */
    private String[] fun = new String[5];// 0暂停，1 音量下，2 音量上 ，3 上一首歌， 4下一首歌

    /**
     * Object returned by MainActivity.fetchKeyConfig; setData reads it to fill the labels, and
     * changeData changes one of its four click fields and passes it to setKeyConfig.
     */
    private KeyConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of these lines fixes what each option index means everywhere else in the
        // class, so reordering them changes which key code a tapped label writes.
        fun[0] = getResources().getString(R.string.pause_play);
        fun[1] = getResources().getString(R.string.volume_down);
        fun[2] = getResources().getString(R.string.volume_up);
        fun[3] = getResources().getString(R.string.previous_song);
        fun[4] = getResources().getString(R.string.last_song);

        dotRadius = 4 * getResources().getDisplayMetrics().density;
        View v = inflater.inflate(R.layout.fm_setkey, container, false);
        v.findViewById(R.id.iv_back).setOnClickListener(this);

        llTab = v.findViewById(R.id.ll_tab);
        tvDot = v.findViewById(R.id.tv_dot);

        tvLeftEarbud = v.findViewById(R.id.tv_left_earbud);
        tvRightEarbud = v.findViewById(R.id.tv_right_earbud);
        tvLeftEarbud.setOnClickListener(this);
        tvRightEarbud.setOnClickListener(this);

        tvDoubleFun = v.findViewById(R.id.tv_double);
        tvTripleFun = v.findViewById(R.id.tv_triple);
        tvDoubleFun.setOnClickListener(this);
        tvTripleFun.setOnClickListener(this);

        llDouble = v.findViewById(R.id.ll_double);
        llTriple = v.findViewById(R.id.ll_triple);

        ivDoubleArrow = v.findViewById(R.id.iv_double_arrow);
        ivTripleArrow = v.findViewById(R.id.iv_triple_right_arrow);

        ivDoubleArrow.setOnClickListener(this);
        ivTripleArrow.setOnClickListener(this);

        // Show turns the arrow from 90 to 270 degrees and hide from 270 to 450, which looks the
        // same as 90, so each animator starts where the other one ends.
        doubleShowAnimator = ObjectAnimator.ofFloat(ivDoubleArrow, "rotation", 90f, 270f);
        doubleShowAnimator.setDuration(300);
        doubleHideAnimator = ObjectAnimator.ofFloat(ivDoubleArrow, "rotation", 270f, 450f);
        doubleHideAnimator.setDuration(300);

        tripleShowAnimator = ObjectAnimator.ofFloat(ivTripleArrow, "rotation", 90f, 270f);
        tripleShowAnimator.setDuration(300);
        tripleHideAnimator = ObjectAnimator.ofFloat(ivTripleArrow, "rotation", 270f, 450f);
        tripleHideAnimator.setDuration(300);
        tvDouble1 = v.findViewById(R.id.tv_left_1);
        tvDouble2 = v.findViewById(R.id.tv_left_2);
        tvDouble3 = v.findViewById(R.id.tv_left_3);
        tvDouble4 = v.findViewById(R.id.tv_left_4);

        tvTriple1 = v.findViewById(R.id.tv_right1);
        tvTriple2 = v.findViewById(R.id.tv_right2);
        tvTriple3 = v.findViewById(R.id.tv_right3);
        tvTriple4 = v.findViewById(R.id.tv_right4);

        tvDouble1.setOnClickListener(this);
        tvDouble2.setOnClickListener(this);
        tvDouble3.setOnClickListener(this);
        tvDouble4.setOnClickListener(this);

        tvTriple1.setOnClickListener(this);
        tvTriple2.setOnClickListener(this);
        tvTriple3.setOnClickListener(this);
        tvTriple4.setOnClickListener(this);

        v.findViewById(R.id.iv_double_arrow).setOnClickListener(this);
        v.findViewById(R.id.iv_triple_right_arrow).setOnClickListener(this);

        // Must run before setData, which reads config; getAct casts the host, so this fragment
        // only works inside MainActivity.
        config = getAct().fetchKeyConfig();

        // This also seeds the tvDoubleFun and tvTripleFun tags with option indexes. refreshDouble
        // and refreshTriple cast those tags to int, so this must run before either list can be
        // opened.
        setData();


        // 30dp in pixels, the gap between the two tab labels used by the dot position math.
        textMargin = (int) (30 * getResources().getDisplayMetrics().density);
        llTab.post(new Runnable() { // 计算文字控件宽度并设置小点的位置
            @Override
            public void run() {
                Log.d(TAG, "width:" + llTab.getWidth());
                // Example: at density 2 with llTab 660px wide, textMargin is 60, textWidth is (660
                // - 60) / 2 = 300 and dotRadius is 8, so the dot starts at 300 / 2 - 8 = 142,
                // centered under the left label. getWidth is 0 until llTab is laid out, which is
                // why this runs from post; until then textWidth stays 0.
                textWidth = (llTab.getWidth() - textMargin ) / 2;
                tvDot.setTranslationX(textWidth / 2 - dotRadius);
            }
        });

        return v;
    }


    /**
     * Plays two 300 ms animations together: the width goes 8dp to 40dp and back to 8dp so the dot
     * stretches mid-move, while translationX goes from the right label's center to the left
     * label's center, both minus dotRadius. The start value is fixed, so this assumes the dot is
     * currently on the right.
     */
    void dot2Left() { // 小圆点由右移动到左侧
        ObjectAnimator dotAnimator = ObjectAnimator.ofInt(tvDot, "width", (int) (8 * getResources().getDisplayMetrics().density),
                (int) (40 * getResources().getDisplayMetrics().density), (int) (8 * getResources().getDisplayMetrics().density));

        dotAnimator.setDuration(300);
        dotAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        dotAnimator.start();

        // The right label's center is textWidth + textMargin + textWidth / 2; with the
        // onCreateView example that is 300 * 3 / 2 + 60 - 8 = 502, moving to 142. The products are
        // integer math before conversion to float.
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(tvDot, "translationX", textWidth * 3 / 2 + textMargin - dotRadius, textWidth / 2 - dotRadius);

        transAnimator.setInterpolator(new AccelerateInterpolator());
        transAnimator.setDuration(300);
        transAnimator.start();

    }

    /**
     * Mirror of dot2Left, from the left label's center (142 in the example) to the right one's
     * (502); it assumes the dot starts on the left.
     */
    void dot2Right() { // 小圆点由左侧移动到右侧
        ObjectAnimator dotAnimator = ObjectAnimator.ofInt(tvDot, "width", (int) (8 * getResources().getDisplayMetrics().density),
                (int) (40 * getResources().getDisplayMetrics().density), (int) (8 * getResources().getDisplayMetrics().density));

        dotAnimator.setDuration(300);
        dotAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        dotAnimator.start();

        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(tvDot, "translationX", textWidth / 2 - dotRadius, textWidth * 3 / 2 + textMargin - dotRadius);
        transAnimator.setDuration(300);
        transAnimator.setInterpolator(new AccelerateInterpolator());
        transAnimator.start();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Clicks from the back arrow, both selectors and their arrows, the eight list entries and
        // the two ear tabs all arrive here, told apart by view id.
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            // A selector and its arrow toggle the same list; refreshing before showing keeps the
            // current choice out of the entries.
            case R.id.iv_double_arrow:
            case R.id.tv_double:
                if (llDouble.getVisibility() == View.VISIBLE) {
                    llDouble.setVisibility(View.GONE);
                    doubleHideAnimator.start();
                } else {
                    refreshDouble();
                    llDouble.setVisibility(View.VISIBLE);
                    doubleShowAnimator.start();
                }

                break;
            case R.id.iv_triple_right_arrow:
            case R.id.tv_triple:
                // Same toggle for the triple-click list.
                if (llTriple.getVisibility() == View.VISIBLE) {
                    llTriple.setVisibility(View.GONE);
                    tripleHideAnimator.start();
                } else {
                    refreshTriple();
                    llTriple.setVisibility(View.VISIBLE);
                    tripleShowAnimator.start();
                }

                break;

            // Picking an entry closes the list, shows the entry's label on the selector and copies
            // its Integer tag there, so the next refreshDouble leaves this option out; changeData
            // then stores the matching key code for the current ear. Example: with pause/play
            // current, the first entry is tagged 1, and choosing it writes 32 as the double-click
            // code.
            case R.id.tv_left_1:
                llDouble.setVisibility(View.GONE);
                doubleHideAnimator.start();
                tvDoubleFun.setText(tvDouble1.getText().toString());
                tvDoubleFun.setTag(tvDouble1.getTag());
                changeData((int) tvDouble1.getTag(), true);
                break;
            case R.id.tv_left_2:

                llDouble.setVisibility(View.GONE);
                doubleHideAnimator.start();
                tvDoubleFun.setText(tvDouble2.getText().toString());
                tvDoubleFun.setTag(tvDouble2.getTag());
                changeData((int) tvDouble2.getTag(), true);
                break;
            case R.id.tv_left_3:

                llDouble.setVisibility(View.GONE);
                doubleHideAnimator.start();
                tvDoubleFun.setText(tvDouble3.getText().toString());
                tvDoubleFun.setTag(tvDouble3.getTag());
                changeData((int) tvDouble3.getTag(), true);
                break;
            case R.id.tv_left_4:
                llDouble.setVisibility(View.GONE);
                doubleHideAnimator.start();
                tvDoubleFun.setText(tvDouble4.getText().toString());
                tvDoubleFun.setTag(tvDouble4.getTag());
                changeData((int) tvDouble4.getTag(), true);
                break;
            // Same steps for the triple-click list, with isDouble false.
            case R.id.tv_right1:
                llTriple.setVisibility(View.GONE);
                tripleHideAnimator.start();
                tvTripleFun.setText(tvTriple1.getText().toString());
                tvTripleFun.setTag(tvTriple1.getTag());
                changeData((int) tvTriple1.getTag(), false);
                break;
            case R.id.tv_right2:
                llTriple.setVisibility(View.GONE);
                tripleHideAnimator.start();
                tvTripleFun.setText(tvTriple2.getText().toString());
                tvTripleFun.setTag(tvTriple2.getTag());
                changeData((int) tvTriple2.getTag(), false);
                break;
            case R.id.tv_right3:
                llTriple.setVisibility(View.GONE);
                tripleHideAnimator.start();
                tvTripleFun.setText(tvTriple3.getText().toString());
                tvTripleFun.setTag(tvTriple3.getTag());
                changeData((int) tvTriple3.getTag(), false);
                break;
            case R.id.tv_right4:
                llTriple.setVisibility(View.GONE);
                tripleHideAnimator.start();
                tvTripleFun.setText(tvTriple4.getText().toString());
                tvTripleFun.setTag(tvTriple4.getTag());
                changeData((int) tvTriple4.getTag(), false);
                break;
            // Only acts when switching from the right ear; tapping the tab already selected does
            // nothing. closeAll runs before setData so no list stays open showing options built
            // for the other ear.
            case R.id.tv_left_earbud:
                if (currentMode == 1) {
                    currentMode = 0;
                    tvLeftEarbud.setTextColor(Color.WHITE);
                    tvLeftEarbud.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    tvRightEarbud.setTextColor(getResources().getColor(R.color.hintColor));
                    tvRightEarbud.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    closeAll();
                    setData();
                    dot2Left();
                }
                break;
            case R.id.tv_right_earbud:
                // Mirror of the left-tab branch for switching to the right ear.
                if (currentMode == 0) {
                    currentMode = 1;
                    tvLeftEarbud.setTextColor(getResources().getColor(R.color.hintColor));
                    tvLeftEarbud.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tvRightEarbud.setTextColor(Color.WHITE);
                    tvRightEarbud.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    dot2Right();
                    closeAll();
                    setData();
                }

                break;
        }
    }

    /**
     * 改变配置文件以及按键配置文件
     *
     * @param index 备选文本的角标
     * @param isDouble  true 为双击
     */
    void changeData(int index, boolean isDouble) {
        // Turns the mode into a flag where nonzero means left: mode 0 gives 1 and writes the Left
        // fields, mode 1 gives 0 and writes the Right fields.
        int left;
        if (currentMode == 0) {
            left = 1;
        } else {
            left = 0;
        }
        // Index to key code: 0 to 1, 1 to 32, 2 to 16, 3 to 4, 4 to 8. getIndexByFunction maps
        // each of these codes back to the same index, so setData shows what was just chosen. Any
        // other index changes nothing.
        if (isDouble) {
            switch (index) {
                case 0:
                    if (left != 0) {
                        config.setLeftDoubleClick(1);
                    } else {
                        config.setRightDoubleClick(1);
                    }
                    break;
                case 1:
                    if (left != 0) {
                        config.setLeftDoubleClick(32);
                    } else {
                        config.setRightDoubleClick(32);
                    }
                    break;
                case 2:
                    if (left != 0) {
                        config.setLeftDoubleClick(16);
                    } else {
                        config.setRightDoubleClick(16);
                    }
                    break;
                case 3:
                    if (left != 0) {
                        config.setLeftDoubleClick(4);
                    } else {
                        config.setRightDoubleClick(4);
                    }
                    break;
                case 4:
                    if (left != 0) {
                        config.setLeftDoubleClick(8);
                    } else {
                        config.setRightDoubleClick(8);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Same index-to-code table for the triple-click fields.
            switch (index) {
                case 0:
                    if (left != 0) {
                        config.setLeftTribleClick(1);
                    } else {
                        config.setRightTribleClick(1);
                    }
                    break;
                case 1:
                    if (left != 0) {
                        config.setLeftTribleClick(32);
                    } else {
                        config.setRightTribleClick(32);
                    }
                    break;
                case 2:
                    if (left != 0) {
                        config.setLeftTribleClick(16);
                    } else {
                        config.setRightTribleClick(16);
                    }
                    break;
                case 3:
                    if (left != 0) {
                        config.setLeftTribleClick(4);
                    } else {
                        config.setRightTribleClick(4);
                    }
                    break;
                case 4:
                    if (left != 0) {
                        config.setLeftTribleClick(8);
                    } else {
                        config.setRightTribleClick(8);
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs after every pick, including when the default branch left config unchanged.
        getAct().setKeyConfig(config);
    }

    /**
     * Hides both lists and sets both arrows straight to 90 degrees, the closed position, without
     * animation, so the next show animator starts from the angle it expects.
     */
    private void closeAll() {
        llDouble.setVisibility(View.GONE);
        ivDoubleArrow.setRotation(90);
        llTriple.setVisibility(View.GONE);
        ivTripleArrow.setRotation(90);

    }

    /**
     * Mode 0 reads the Left fields and mode 1 the Right ones. Each tag is an Integer from
     * getIndexByFunction, so an unknown code is shown and listed as option 0.
     */
    private void setData() { // 将当前控件的数据设置为最新的
        if (currentMode == 0) {
            tvDoubleFun.setText(getTextByFunction(config.getLeftDoubleClick(), 0));
            tvDoubleFun.setTag(getIndexByFunction(config.getLeftDoubleClick()));
            tvTripleFun.setText(getTextByFunction(config.getLeftTribleClick(), 2));
            tvTripleFun.setTag(getIndexByFunction(config.getLeftTribleClick()));
        } else {
            tvDoubleFun.setText(getTextByFunction(config.getRightDoubleClick(), 1));
            tvDoubleFun.setTag(getIndexByFunction(config.getRightDoubleClick()));
            tvTripleFun.setText(getTextByFunction(config.getRightTribleClick(), 3));
            tvTripleFun.setTag(getIndexByFunction(config.getRightTribleClick()));
        }
    }

    /**
     * Returns fun[getIndexByFunction(func)] for every input: 0, 1 and any unknown code all give
     * fun[0], the pause/play label. Example: 16 gives fun[2], the volume-up label.
     */
    String getTextByFunction(int func, int keyIndex) { // 通过项目配置得到选项的具体名称
        switch (func) {
            case 0:
                return fun[0];
            case 1:
                return fun[0];
            case 16:
                return fun[2];
            case 32:
                return fun[1];
            case 8:
                return fun[4];
            case 4:
                return fun[3];
            default:
                return fun[0];
        }
    }

    /**
     * Fills the four entries with every option index except the current one, in ascending order.
     * Example: a tag of 2 gives 0, 1, 3, 4. Any tag outside 0 to 3 takes the last branch, which
     * lists 0 to 3. The cast needs the tag to be an Integer, which setData and the entry clicks
     * provide.
     */
    private void refreshDouble() {
        int now = (int) tvDoubleFun.getTag();
        if (now == 0) {
            tvDouble1.setText(fun[1]);
            tvDouble1.setTag(new Integer(1));
            tvDouble2.setText(fun[2]);
            tvDouble2.setTag(new Integer(2));
            tvDouble3.setText(fun[3]);
            tvDouble3.setTag(new Integer(3));
            tvDouble4.setText(fun[4]);
            tvDouble4.setTag(new Integer(4));
        } else if (now == 1) {
            tvDouble1.setText(fun[0]);
            tvDouble1.setTag(new Integer(0));
            tvDouble2.setText(fun[2]);
            tvDouble2.setTag(new Integer(2));
            tvDouble3.setText(fun[3]);
            tvDouble3.setTag(new Integer(3));
            tvDouble4.setText(fun[4]);
            tvDouble4.setTag(new Integer(4));

        } else if (now == 2) {
            tvDouble1.setText(fun[0]);
            tvDouble1.setTag(new Integer(0));
            tvDouble2.setText(fun[1]);
            tvDouble2.setTag(new Integer(1));
            tvDouble3.setText(fun[3]);
            tvDouble3.setTag(new Integer(3));
            tvDouble4.setText(fun[4]);
            tvDouble4.setTag(new Integer(4));
        } else if (now == 3) {
            tvDouble1.setText(fun[0]);
            tvDouble1.setTag(new Integer(0));
            tvDouble2.setText(fun[1]);
            tvDouble2.setTag(new Integer(1));
            tvDouble3.setText(fun[2]);
            tvDouble3.setTag(new Integer(2));
            tvDouble4.setText(fun[4]);
            tvDouble4.setTag(new Integer(4));
        } else {
            tvDouble1.setText(fun[0]);
            tvDouble1.setTag(new Integer(0));
            tvDouble2.setText(fun[1]);
            tvDouble2.setTag(new Integer(1));
            tvDouble3.setText(fun[2]);
            tvDouble3.setTag(new Integer(2));
            tvDouble4.setText(fun[3]);
            tvDouble4.setTag(new Integer(3));
        }
    }

    /**
     * Same rule for the triple-click list, reading tvTripleFun's tag.
     */
    private void refreshTriple() {
        int now = (int) tvTripleFun.getTag();
        if (now == 0) {
            tvTriple1.setText(fun[1]);
            tvTriple1.setTag(new Integer(1));
            tvTriple2.setText(fun[2]);
            tvTriple2.setTag(new Integer(2));
            tvTriple3.setText(fun[3]);
            tvTriple3.setTag(new Integer(3));
            tvTriple4.setText(fun[4]);
            tvTriple4.setTag(new Integer(4));
        } else if (now == 1) {
            tvTriple1.setText(fun[0]);
            tvTriple1.setTag(new Integer(0));
            tvTriple2.setText(fun[2]);
            tvTriple2.setTag(new Integer(2));
            tvTriple3.setText(fun[3]);
            tvTriple3.setTag(new Integer(3));
            tvTriple4.setText(fun[4]);
            tvTriple4.setTag(new Integer(4));

        } else if (now == 2) {
            tvTriple1.setText(fun[0]);
            tvTriple1.setTag(new Integer(0));
            tvTriple2.setText(fun[1]);
            tvTriple2.setTag(new Integer(1));
            tvTriple3.setText(fun[3]);
            tvTriple3.setTag(new Integer(3));
            tvTriple4.setText(fun[4]);
            tvTriple4.setTag(new Integer(4));
        } else if (now == 3) {
            tvTriple1.setText(fun[0]);
            tvTriple1.setTag(new Integer(0));
            tvTriple2.setText(fun[1]);
            tvTriple2.setTag(new Integer(1));
            tvTriple3.setText(fun[2]);
            tvTriple3.setTag(new Integer(2));
            tvTriple4.setText(fun[4]);
            tvTriple4.setTag(new Integer(4));
        } else {
            tvTriple1.setText(fun[0]);
            tvTriple1.setTag(new Integer(0));
            tvTriple2.setText(fun[1]);
            tvTriple2.setTag(new Integer(1));
            tvTriple3.setText(fun[2]);
            tvTriple3.setTag(new Integer(2));
            tvTriple4.setText(fun[3]);
            tvTriple4.setTag(new Integer(3));
        }
    }

    /**
     * Casts the host activity, so this fragment must be attached to a MainActivity; getActivity
     * returns null once the fragment is detached.
     */
    public MainActivity getAct() {
        return (MainActivity) getActivity();
    }

    /**
     * Inverse of changeData's table: 1 to 0, 32 to 1, 16 to 2, 4 to 3, 8 to 4. Code 0 and any
     * unknown code also give 0, so they show as pause/play.
     */
    int getIndexByFunction(int func) {
        switch (func) {
            case 0:
                return 0;
            case 1:
                return 0;
            case 16:
                return 2;
            case 32:
                return 1;
            case 8:
                return 4;
            case 4:
                return 3;
            default:
                return 0;
        }
    }


}
