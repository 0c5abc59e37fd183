package caltavo.noble.com.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Noise-cancelling state as concentric circles: level 0 (close) is one thin grey ring, levels 1..3
 * are a filled orange centre with 1..3 orange rings that pulse outward.
 */
public class AncView extends View
{
    private int level = 0;

    /**
     * 0..1, advanced by the animator. Each ring moves out by one ring spacing per cycle.
     */
    private float phase = 0;

    private Paint ringPaint;

    private Paint fillPaint;

    private ValueAnimator animator;

    public AncView(Context context)
    {
        super(context);
        init();
    }

    public AncView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public AncView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.rgb(243, 134, 41));
        fillPaint.setAntiAlias(true);
    }

    public void setLevel(int level)
    {
        this.level = level;
        invalidate();
    }

    public void startAnimation()
    {
        if (animator == null)
        {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1500);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    phase = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        if (!animator.isStarted())
        {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The animator repeats forever, so stop it with the view.
        if (animator != null)
        {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy) - 2 * density;
        if (max <= 0)
        {
            return;
        }
        if (level <= 0)
        {
            ringPaint.setStrokeWidth(1 * density);
            ringPaint.setColor(Color.rgb(153, 153, 153));
            canvas.drawCircle(cx, cy, max / 2, ringPaint);
            return;
        }
        int rings = Math.min(level, 3);
        float centre = max / 4;
        // Spacing is fixed, so a higher level reaches further out.
        float spacing = (max - centre) / 3;
        canvas.drawCircle(cx, cy, centre, fillPaint);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.rgb(243, 134, 41));
        for (int i = 0; i < rings; i++)
        {
            float step = i + phase;
            // Fades with distance, reaching 0 at the outermost slot so the restart is seamless.
            ringPaint.setAlpha((int) (255 * (1 - step / rings)));
            canvas.drawCircle(cx, cy, centre + spacing * step, ringPaint);
        }
    }
}
