/*
 * Draws a small battery icon at fixed dp positions: an outlined body, a terminal nub on the right,
 * and a filled level bar whose right edge grows with progress. onDraw picks red for progress of 20
 * or less and green above it on every draw. That is why setProgress only has to store the value
 * and invalidate.
 */
package caltavo.noble.com.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View
{
    /**
     * Starts at 20, so the icon first draws red.
     */
    private int progress = 20;

    private int red;

    int green;

    /**
     * Path corner radii as x/y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners; only indices 2–5 are set, which rounds the nub's right-hand corners and leaves its
     * left side square.
     */
    private float[] cornerRadii = new float[] {0, 0, 0, 0, 0, 0, 0, 0};

    private Paint roundRectPaint;

    private Paint linePaint;

    private Paint batteryPaint;
    public BatteryView(Context context)
    {
        super(context);
        initialPaint();
    }

    public BatteryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialPaint();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialPaint();
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        invalidate();
    }

    public int getProgress()
    {
        return progress;
    }

    void initialPaint()
    {
        red = Color.rgb(255, 59, 48);
        green = Color.rgb(76, 217, 100);
        roundRectPaint = new Paint();
        roundRectPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        roundRectPaint.setStyle(Paint.Style.STROKE);
        roundRectPaint.setColor(green);
        roundRectPaint.setAntiAlias(true);

        cornerRadii[2] = 1 * getResources().getDisplayMetrics().density;
        cornerRadii[3] = 1 * getResources().getDisplayMetrics().density;
        cornerRadii[4] = 1 * getResources().getDisplayMetrics().density;
        cornerRadii[5] = 1 * getResources().getDisplayMetrics().density;

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(green);
        linePaint.setAntiAlias(true);

        batteryPaint = new Paint();
        batteryPaint.setColor(green);
        batteryPaint.setAntiAlias(true);

        linePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(progress <= 20){
            roundRectPaint.setColor(red);
            linePaint.setColor(red);
            batteryPaint.setColor(red);
        }else{
            roundRectPaint.setColor(green);
            linePaint.setColor(green);
            batteryPaint.setColor(green);
        }
        
        // The body outline runs from (2dp, 3dp) to (29dp, 16dp) with 1dp corners.
        canvas.drawRoundRect(2 * getResources().getDisplayMetrics().density,
                3 * getResources().getDisplayMetrics().density,
                29 * getResources().getDisplayMetrics().density,
                16 * getResources().getDisplayMetrics().density,
                1 * getResources().getDisplayMetrics().density,
                1 * getResources().getDisplayMetrics().density, roundRectPaint);
        Path path = new Path();
        // The nub is 2dp wide and spans 6.5..12.5dp, centred on the body's vertical middle at
        // 9.5dp.
        path.addRoundRect(new RectF(31 * getResources().getDisplayMetrics().density,
                6.5f *getResources().getDisplayMetrics().density,
                33 * getResources().getDisplayMetrics().density, 12.5f * getResources().getDisplayMetrics().density), cornerRadii,
                Path.Direction.CW);
        canvas.drawPath(path, linePaint);
        // The right edge is 5dp plus 24dp scaled by progress: 0 leaves a 3dp stub, 50 reaches 17dp
        // and 100 reaches 29dp, the outline's right edge; the value is not clamped.
        float batteryRight = 5 * getResources().getDisplayMetrics().density
                + 24 * getResources().getDisplayMetrics().density * progress / 100;
        // Drawn with the default fill style, starting at the outline's left edge.
        canvas.drawRoundRect(2* getResources().getDisplayMetrics().density, 3* getResources().getDisplayMetrics().density, 
                batteryRight,
                16.5f *getResources().getDisplayMetrics().density, 1 
                * getResources().getDisplayMetrics().density, 
                1 * getResources().getDisplayMetrics().density, 
                batteryPaint);
    }
}
