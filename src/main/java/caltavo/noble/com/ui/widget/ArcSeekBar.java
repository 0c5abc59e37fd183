/*
 * Draws a 240° arc gauge centred in the view, with a bitmap thumb on it that the user drags to
 * change an integer progress. That progress is also the swept angle in degrees, 0 at the
 * lower-left end and 240 at the lower-right end. onDraw, the thumb-centre helpers and
 * isInThumbRect all derive positions from progress and radius, so any change through setProgress,
 * setVolume or a drag moves them together. A drag starts only when ACTION_DOWN lands on the thumb.
 * Each move then goes through onMotionMoved, which turns the touch angle into progress and
 * notifies the single listener.
 */
package caltavo.noble.com.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import caltavo.noble.com.R;

/**
 * 圆弧式进度条<br>
 * 弧的度数为240°<br>
 * 右侧显示最大值，左侧显示最小值<br>
 * 
 */
public class ArcSeekBar extends View
{

    /**
     * 滑块按下时的半径
     */

    private float thumbClickedRadius;

    /**
     * 进度条背景画笔
     */
    private Paint bgPaint ;

    /**
     * 圆弧式进度条半径
     */
    private float radius;


    private float thumbNormalRadius;

    private Paint grayPaint;

    /**
     * 进度条进度画笔
     */
    private Paint progressPaint ;

    /**
     * 进度条滑块阴影画笔
     */
    private Paint thumbShadowPaint ;

    private Paint thumbPaint ;

    /**
     * 进度条滑块bitmap对象
     */
    private Bitmap thumbBitmap ;

    /**
     * 滑块当前的半径
     */
    private float thumbRadius = thumbNormalRadius;

    /**
     * 滑块bitmap原始大小<br>
     * 需要缩放后展示
     */
    private Rect thumbRect ;

    /**
     * 进度监听
     */
    private OnProgressChangedListener mProgressListener ;

    /**
     * 最后一次触摸点x，y
     */
    private float lastX;
    private float lastY;

    /**
     * Degrees swept from the arc start; dragging keeps it within 0..240, but setProgress and
     * setVolume do not check the range.
     */
    private int progress = 0;

    /**
     * 进度接口监听
     * 
     */
    public interface OnProgressChangedListener
    {
        public void onProgressChanged(int progress);
    }

    /**
     * 构造函数,自动调用初始化
     * 
     * @param context
     */
    public ArcSeekBar(Context context)
    {
        super(context);
        initialView();
    }

    /**
     * 构造函数,自动调用初始化
     * 
     * @param context
     * @param attrs
     */
    public ArcSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialView();
    }

    /**
     * 构造函数,自动调用初始化
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ArcSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialView();
    }

    /**
     * Stores the value without a range check or listener call; it is also the setter the
     * "progress" animator in setVolume calls by name, so renaming it breaks that animation.
     */
    public void setProgress(int progress)
    {
        this.progress = progress;
        invalidate();
    }

    /**
     * 获取当前进度值
     * 
     * @return 当前进度
     */
    public int getProgress()
    {
        return progress;
    }

    /**
     * 界面属性静态化
     */
    private void initialView()
    {
        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.seekbarBgColor));
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);

        // A fixed 150dp whatever the view size, e.g. 300px at density 2.
        radius = 150 * getResources().getDisplayMetrics().density;
        thumbNormalRadius = 15 * getResources().getDisplayMetrics().density;
        thumbClickedRadius = 20 * getResources().getDisplayMetrics().density;
        // Needed here because the field initializer ran while thumbNormalRadius was still zero.
        thumbRadius = thumbNormalRadius;

        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(getResources().getColor(R.color.gray));
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);

        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.yellowColor));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);

        thumbShadowPaint = new Paint();
        thumbShadowPaint.setAntiAlias(true);
        thumbShadowPaint.setColor(Color.rgb(138, 64, 0));
        thumbShadowPaint.setStyle(Paint.Style.FILL);
        thumbShadowPaint.setMaskFilter(new BlurMaskFilter(2f, BlurMaskFilter.Blur.NORMAL));

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);

        // The cast requires the mipmap to load as a BitmapDrawable; any other drawable type throws
        // here.
        thumbBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_thumb)).getBitmap();
        thumbRect = new Rect();
        thumbRect.left = 0;
        thumbRect.top = 0;
        thumbRect.right = thumbBitmap.getWidth();
        thumbRect.bottom = thumbBitmap.getHeight();
    }

    /**
     * 添加进度监听
     * 
     * @param listener
     */
    public void addListener(OnProgressChangedListener listener)
    {
        // Keeps one listener only; a second call replaces the first.
        mProgressListener = listener;
    }

    public void setVolume(int targetProgress)
    {
        // Animates progress linearly from its current value to targetProgress through setProgress,
        // so the value is not range-checked and the listener is not told.
        ObjectAnimator progressAnim =
                ObjectAnimator.ofInt(this, "progress", new int[] {progress, targetProgress});
        progressAnim.setInterpolator(new LinearInterpolator());
        progressAnim.start();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 进度条背景
        canvas.drawArc(new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius,
                getWidth() / 2 + radius, getHeight() / 2 + radius), -210, 240, false, bgPaint);

        // 进度
        canvas.drawArc(new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius,
                getWidth() / 2 + radius, getHeight() / 2 + radius), -210, progress, false,
                progressPaint);

        // The thumb centre lies on the arc at the progress angle; destRect is a square of side
        // 2·thumbRadius around it, so pressing enlarges the drawn bitmap.
        float centerX = caculateThumbCenterX();
        float centerY = caculateThumbCenterY();
        Rect destRect = new Rect();
        destRect.left = (int) (centerX - thumbRadius);
        destRect.right = (int) (centerX + this.thumbRadius);
        destRect.top = (int) (centerY - thumbRadius);
        destRect.bottom = (int) (centerY + this.thumbRadius);
        // 滑动滑块
        canvas.drawBitmap(thumbBitmap, thumbRect, destRect, thumbPaint);
    }

    /**
     * 滑块中心点x值
     * 
     * @return 滑块中心点x值
     */
    float caculateThumbCenterX()
    {
        // Angles are measured from the top of the circle: progress 120 gives sin 0, the top
        // centre; progress 0 gives −120°, x = centre − 0.866·radius, matching the arc's lower-left
        // start.
        float thumbCenterX = (float) (getWidth() / 2 + Math
                .sin((progress - 120) * Math.PI / 180) * radius);
        return thumbCenterX;
    }

    /**
     * 滑块中心点y值
     * 
     * @return 滑块中心点y值
     */
    float caculateThumbCenterY()
    {
        // Screen y grows downward, hence the minus: progress 120 gives centre − radius, the top;
        // progress 0 gives cos(−120°) = −0.5, so the thumb sits radius/2 below centre.
        float thumbCenterY = (float) (getHeight() / 2 - Math.cos((progress - 120) * Math.PI / 180)
                * radius);
        return thumbCenterY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        lastX = event.getX();
        lastY = event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (isInThumbRect(lastX, lastY))
                {
                    thumbRadius = thumbClickedRadius;
                    invalidate();
                }
                else
                {
                    // Returning false for a press outside the thumb declines the gesture, so its
                    // MOVE and UP events never reach this view.
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                onMotionMoved(lastX, lastY);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                thumbRadius = this.thumbNormalRadius;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 滑块是否处于按下状态
     */
    public boolean isTouched()
    {
        // True only between an accepted press and the following up or cancel, because only those
        // steps change thumbRadius.
        return thumbRadius != thumbNormalRadius;
    }

    void onMotionMoved(float x, float y)
    {
        // -1 means the touch angle gives no usable value, and progress then stays unchanged.
        int tempProgress = -1;
        int targetProgress = 0;

        // atan2 with downward y gives −180..180° clockwise from the right; adding 180 yields
        // 0..360, where 0 or 360 is left, 90 top, 180 right and 270 bottom.
        double targetAngle = Math.atan2(y - getHeight() / 2, x - getWidth() / 2);
        targetProgress = (int) Math.round(Math.toDegrees(targetAngle)) + 180;

        // 起始点
        if (targetProgress <= 330 && targetProgress > 300)
        {
            // 终点
            if (progress == 240)
            {
                // The pointer is below the start while progress is at the far end, so it is
                // ignored rather than jumping across the gap.
                tempProgress = -1;
            }
            else
            {
                // A pointer just below the lower-left end (300..330) snaps to the minimum.
                tempProgress = 0;
            }
        }
        else if (targetProgress >= 210 && targetProgress < 240)
        {
            // 终点
            if (progress == 0)
            {
                tempProgress = -1;
            }
            else
            {
                // A pointer just below the lower-right end (210..240) snaps to the maximum.
                tempProgress = 240;
            }

        }
        else
        {
            // 240..300 is the gap at the bottom, between the arc's two ends.
            tempProgress = -1;
        }

        if (targetProgress == 360)
        {
            tempProgress = 30;
        }

        if (targetProgress >= 0 && targetProgress < 210)
        {
            // Covers the top half and the right side; e.g. a touch straight above centre gives
            // atan2 −90°, target 90, progress 120, and target 209 gives 239.
            tempProgress = targetProgress + 30;
        }
        if (targetProgress >= 330 && targetProgress <= 360)
        {
            // Covers lower-left up to straight left: 330 maps to 0, 345 to 15, 360 to 30.
            tempProgress = targetProgress - 330;
        }

        // Changes of 20 or more are rejected so a touch across the arc cannot make the thumb jump;
        // e.g. from 235 a snap to 240 is taken, from 10 it is not.
        if (tempProgress != -1 && Math.abs(progress - tempProgress) < 20)
        {
            progress = tempProgress;
            if (mProgressListener != null)
            {
                mProgressListener.onProgressChanged(progress);
            }
            invalidate();
        }

    }

    /**
     * 滑块的矩形范围<br>
     * 当x或y不在范围内时不响应事件<br>
     * 
     * @param x
     * @param y
     * @return
     */
    boolean isInThumbRect(float x, float y)
    {
        // A square hit area of side 2·thumbRadius around the thumb centre; this local rectangle is
        // separate from the thumbRect field.
        RectF thumbRect = new RectF();
        float yCenter = caculateThumbCenterY();
        float xCenter = caculateThumbCenterX();
        thumbRect.left = xCenter - thumbRadius;
        thumbRect.right = xCenter + thumbRadius;
        thumbRect.top = yCenter - thumbRadius;
        thumbRect.bottom = yCenter + thumbRadius;
        return thumbRect.contains(x, y);
    }

    float caculateBaseY()
    {
        // The pixel y of the arc's ends, centre + radius·sin 30° = centre + radius/2, plus a
        // further 30dp down.
        return (float) (getHeight() / 2 + radius * Math.sin(Math.PI / 6) + 30
                * getResources().getDisplayMetrics().density);
    }

    float caculateBaseX()
    {
        // The horizontal distance from centre to either arc end, radius·cos 30°, e.g. 300px ×
        // 0.866 ≈ 259.8px.
        return (float) (radius * Math.cos(Math.PI / 6) + 0
                * getResources().getDisplayMetrics().density);
    }
}
