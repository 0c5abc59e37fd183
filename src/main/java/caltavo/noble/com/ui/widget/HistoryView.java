package caltavo.noble.com.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One day of the history chart: day and weekday at the top, a steps bar scaled to MAX_STEPS, and
 * the heart rate at the bottom. Light colors for the dark background.
 */
public class HistoryView extends View
{
    /**
     * Steps that fill the whole bar. Higher counts are drawn full.
     */
    private static final int MAX_STEPS = 11000;

    private String dayInMonth;

    private String dayInWeek;

    private int steps;

    private int heartrate;

    private Paint textPaint;

    private Paint trackPaint;

    private Paint barPaint;

    public HistoryView(Context context)
    {
        super(context);
        init();
    }

    public HistoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public HistoryView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        float density = getResources().getDisplayMetrics().density;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.rgb(60, 60, 60));

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(Color.rgb(243, 134, 41));

        // Used when a horizontal list measures the cell with no size limit.
        setMinimumWidth((int) (48 * density));
        setMinimumHeight((int) (160 * density));
    }

    public void setDayInMonth(String dayInMonth)
    {
        this.dayInMonth = dayInMonth;
        invalidate();
    }

    public void setDayInWeek(String dayInWeek)
    {
        this.dayInWeek = dayInWeek;
        invalidate();
    }

    public void setSteps(int steps)
    {
        this.steps = steps;
        invalidate();
    }

    public void setHeartrate(int heartrate)
    {
        this.heartrate = heartrate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        float cx = getWidth() / 2f;

        textPaint.setTextSize(12 * scaled);
        textPaint.setColor(Color.rgb(230, 230, 230));
        if (dayInMonth != null)
        {
            canvas.drawText(dayInMonth, cx, 16 * density, textPaint);
        }
        textPaint.setTextSize(10 * scaled);
        textPaint.setColor(Color.rgb(153, 153, 153));
        if (dayInWeek != null)
        {
            canvas.drawText(dayInWeek, cx, 32 * density, textPaint);
        }
        textPaint.setTextSize(12 * scaled);
        textPaint.setColor(Color.rgb(230, 230, 230));
        canvas.drawText(String.valueOf(heartrate), cx, getHeight() - 6 * density, textPaint);

        // Bar grows up from just above the heart rate, between 42dp and height - 24dp.
        float top = 42 * density;
        float bottom = getHeight() - 24 * density;
        if (bottom <= top)
        {
            return;
        }
        float half = 4 * density;
        float ratio = Math.max(0, Math.min(steps, MAX_STEPS)) / (float) MAX_STEPS;
        canvas.drawRoundRect(cx - half, top, cx + half, bottom, half, half, trackPaint);
        canvas.drawRoundRect(cx - half, bottom - (bottom - top) * ratio, cx + half, bottom, half,
                half, barPaint);
    }
}
