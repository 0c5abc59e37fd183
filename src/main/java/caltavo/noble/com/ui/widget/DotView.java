/*
 * Draws one filled dot, grey or orange by checked state, at x = screen width / 8 and y = 28dp, the
 * same point where BarView centres its middle bar.
 */
package caltavo.noble.com.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotView extends View
{
    private float centerX;
    private float centerY;

    private float radius;

    private boolean isChecked = false;

    private int paintColor = 0;

    public DotView(Context context)
    {
        super(context);
        initialView();
    }

    public DotView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialView();
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialView();
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialView();
    }

    void initialView()
    {

        // Uses screen width, not view width, with integer division, e.g. 1080px gives 135px.
        centerX = getResources().getDisplayMetrics().widthPixels / 8;
        centerY = (int) (28 * getResources().getDisplayMetrics().density);
        paintColor = Color.rgb(153, 153, 153);
        // Truncated to whole pixels: density 2.625 gives 10.5, stored as 10.
        radius = (int) (4 * getResources().getDisplayMetrics().density);

    }

    /**
     * isChecked is stored, but onDraw reads only the colour chosen here.
     */
    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
        if (isChecked)
        {
            paintColor = Color.rgb(243, 134, 41);
        }
        else
        {
            paintColor = Color.rgb(153, 153, 153);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // A fresh Paint is built from paintColor on each draw.
        Paint paint = new Paint();
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
