/*
 * Draws five 1dp-wide vertical bars whose half-heights follow |sin| of a fixed per-bar phase plus
 * a shared offset, radiant. setChecked(true) turns them orange and animates radiant from π/2 to 0
 * over 800ms, so the bars ripple. Positions come from screen width and fixed dp values, not from
 * the view's measured size. The level attribute read in the constructors lowers the peak height.
 */
package caltavo.noble.com.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import caltavo.noble.com.R;

public class BarView extends View
{
    /**
     * 之间水平间隔
     */
    private int interval = 5;

    /**
     * The half-height each bar keeps even when its sine is zero; 3dp after initialView.
     */
    private int lineMinHeight = 3;

    private int lineWidth;

    private int center;

    private int maxHeight;

    private int lineStart;

    private float radiant = 0;

    private int level = 0;

    private int paddingBottom = 5;

    private boolean isChecked = false;

    /**
     * Per-bar phase offsets; with radiant 0, bars 1 and 3 are at full height and bars 0 and 4 at
     * the minimum.
     */
    private float[] originalRadiants = new float[] {0, (float) Math.PI / 2, (float) Math.PI / 4,
            (float) Math.PI / 2, 0};

    private int paintColor = 0;

    public BarView(Context context)
    {
        super(context);
        initialView();
    }

    public BarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.barview);
        // Reads the first attribute of the barview styleable, default 0; it must come before
        // initialView, which uses level for maxHeight.
        level = typedArray.getInt(0, 0);
        typedArray.recycle();
        initialView();
    }

    public BarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.barview);
        level = typedArray.getInt(0, 0);
        typedArray.recycle();
        initialView();
    }

    public BarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.barview);
        level = typedArray.getInt(0, 0);
        typedArray.recycle();
        initialView();
    }

    /**
     * This is the setter the "radiant" ObjectAnimator in setChecked calls by name.
     */
    public void setRadiant(float radiant)
    {
        this.radiant = radiant;
        invalidate();
    }

    void initialView()
    {
        interval = (int) (interval * getResources().getDisplayMetrics().density);
        lineMinHeight = (int) (lineMinHeight * getResources().getDisplayMetrics().density);
        lineWidth = (int) (1 * getResources().getDisplayMetrics().density);
        paddingBottom = (int) (paddingBottom * getResources().getDisplayMetrics().density);
        center = (int) (28 * getResources().getDisplayMetrics().density);
        // 9dp minus 3dp per level: level 0 gives 9dp and level 3 gives zero; higher levels go
        // negative, which getLineHeight's absolute value turns back into extra height.
        maxHeight =
                (int) (9 * getResources().getDisplayMetrics().density - level * 3
                        * getResources().getDisplayMetrics().density);
        // Starting two intervals left of screen width / 8 puts the middle bar of five exactly at
        // widthPixels / 8, e.g. 135px on a 1080px screen.
        lineStart = getResources().getDisplayMetrics().widthPixels / 8 - 2 * interval;

        paintColor = Color.rgb(153, 153, 153);
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;

        if (isChecked)
        {
            paintColor = Color.rgb(243, 134, 41);
            ObjectAnimator radiantAnim =
                    ObjectAnimator.ofFloat(this, "radiant", new float[] {(float) Math.PI / 2, 0});
            radiantAnim.setDuration(800);
            radiantAnim.setInterpolator(new LinearInterpolator());
            radiantAnim.start();
        }
        else
        {
            paintColor = Color.rgb(153, 153, 153);
            // Unchecking only changes the colour; radiant keeps its current value.
            invalidate();
        }

    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        renderLines(canvas);
    }

    void renderLines(Canvas canvas)
    {
        Paint paint = new Paint();
        if (isChecked)
        {
            // #f38629
            paint.setColor(paintColor);
        }
        else
        {
            paint.setColor(paintColor);
        }
        for (int i = 0; i < 5; i++)
        {
            RectF rect = new RectF();
            // Example at density 2, level 0: minimum 6px and peak 18px; phase π/2 gives 24, so the
            // bar spans 32..80 around centre 56.
            float lineHeight = getLineHeight(originalRadiants[i] + radiant, maxHeight);
            rect.top = (center - lineHeight);// 上
            rect.bottom = (center + lineHeight);
            rect.left = lineStart + interval * i;
            rect.right = rect.left + lineWidth;
            canvas.drawRoundRect(rect, 1, 1, paint);
        }
    }

    /**
     * Returns half the bar height: lineMinHeight plus |maxHeight·sin(radiant)|.
     */
    float getLineHeight(float radiant, int maxHeight)
    {

        float lineHeight = (float) (lineMinHeight + Math.abs(maxHeight * Math.sin(radiant)));
        return lineHeight;
    }
}
