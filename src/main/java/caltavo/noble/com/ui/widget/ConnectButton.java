/*
 * Draws an animated connect control: a grey rounded rectangle centred in the view shrinks from
 * 280×48dp to a 24dp circle. A white disc and a short white arc then appear in its middle, and the
 * whole view spins until stopped. The float setters are the properties the ObjectAnimators drive
 * by name, and each invalidates so onDraw repaints from the fields. startAnimation runs the
 * prepared set, and reset cancels it and restores the starting sizes, angle and rotation.
 */
package caltavo.noble.com.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ConnectButton extends View {

    /**
     * 边框的圆角半径
     */
    private float radius;

    /**
     * 中心圆半径
     */
    private float circleRadius = 0;

    /**
     * 总宽度
     */
    private float width;

    /**
     * 总高度
     */
    private float height;

    /**
     * 起始点的xy坐标
     */
    private float startX;
    private float startY;

    /**
     * 圆弧角度
     */
    private float archDegree;

    /**
     * 文本内容起始位置的xy坐标
     */
    private int textStartX;
    private int textStartY;

    /**
     * 圆角矩形的画笔
     */
    private Paint mPaint;

    /**
     * 中心圆画笔
     */
    private Paint circlePaint;

    /**
     * 圆弧画笔
     */
    private Paint archPaint;

    /**
     * 文本画笔
     */

    private Paint textPaint;

    /**
     * Built once in initialPaint, so startAnimation and reset act on the same set.
     */
    private AnimatorSet set;

    /**
     * Setter for the "radius" animator; renaming this or any sibling setter stops its animation
     * without a compile error.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setArchDegree(float archDegree) {
        this.archDegree = archDegree;
        invalidate();
    }

    public void setHeight(float height) {
        this.height = height;
        invalidate();
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
        invalidate();
    }

    public void setWidth(float width) {
        this.width = width;
        invalidate();
    }

    public ConnectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialPaint();
    }


    public ConnectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialPaint();
    }


    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialPaint();
    }


    public ConnectButton(Context context) {
        super(context);
        initialPaint();
    }


    /**
     * 初始化画笔
     */

    void initialPaint() {

        mPaint = new Paint();
        // 背景颜色是#d3d4da
        mPaint.setColor(Color.rgb(211, 212, 218));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        archPaint = new Paint();
        archPaint.setColor(Color.WHITE);
        archPaint.setAntiAlias(true);
        archPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        archPaint.setStyle(Paint.Style.STROKE);

        // Starting rectangle size; getWidth and getHeight, the view's own size, are separate and
        // are used only for centring.
        width = 280 * getResources().getDisplayMetrics().density;
        height = 48 * getResources().getDisplayMetrics().density;

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        // Uses scaledDensity so the text size follows the user's font scale.
        textPaint.setTextSize(17 * getResources().getDisplayMetrics().scaledDensity);

        radius = 10 * getResources().getDisplayMetrics().density;
        circleRadius = 0;


        startX = 5 * getResources().getDisplayMetrics().density;
        startY = 5 * getResources().getDisplayMetrics().density;

        // The corner radius ends at 12dp, half of the final 24dp size, so the rectangle finishes
        // as a circle.
        ObjectAnimator radiusAnim = ObjectAnimator.ofFloat(this, "radius",new float[]{10 * getResources().getDisplayMetrics().density, 12 * getResources().getDisplayMetrics().density});
        radiusAnim.setDuration(500);

        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(this, "width", new float[]{280 * getResources().getDisplayMetrics().density, 24 * getResources().getDisplayMetrics().density});
        widthAnim.setDuration(500);

        ObjectAnimator heightAnim = ObjectAnimator.ofFloat(this, "height", new float[]{48 * getResources().getDisplayMetrics().density, 24 * getResources().getDisplayMetrics().density});
        heightAnim.setDuration(500);

        ObjectAnimator circleRadiusAnim = ObjectAnimator.ofFloat(this, "circleRadius", new float[]{0, 10 * getResources().getDisplayMetrics().density});
        circleRadiusAnim.setDuration(200);

        // drawArc reads degrees, so the arc ends at 30° on every screen density.
        ObjectAnimator archDegreeAnim = ObjectAnimator.ofFloat(this, "archDegree", new float[]{0, 30});
        archDegreeAnim.setDuration(100);

        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(this, "rotation", new float[]{0, 360.f});
        rotationAnim.setInterpolator(new LinearInterpolator());
        // Repeats forever, so the set never ends by itself and reset has to cancel it.
        rotationAnim.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnim.setDuration(600);
        rotationAnim.setStartDelay(200);
        rotationAnim.setRepeatMode(ObjectAnimator.RESTART);

        set = new AnimatorSet();

        // Every before() is relative to radiusAnim, so the disc, arc and rotation all start when
        // the 500ms shrink ends; rotation's 200ms delay lets the disc finish growing first.
        set.play(radiusAnim).with(widthAnim).with(heightAnim).before(circleRadiusAnim).before(archDegreeAnim).before(rotationAnim);
    }

    public void startAnimation()
    {
        set.start();
    }

    public void reset()
    {
        // cancel leaves animated values where they stopped, so each field is set back explicitly
        // below.
        set.cancel();
        radius = 10 * getResources().getDisplayMetrics().density;
        circleRadius = 0;


        startX = 5 * getResources().getDisplayMetrics().density;
        startY = 5 * getResources().getDisplayMetrics().density;

        width = 280 * getResources().getDisplayMetrics().density;
        height = 48 * getResources().getDisplayMetrics().density;
        archDegree = 0;
        // Rotation is a property of the View itself, not a field here, so it is restored through
        // setRotation.
        setRotation(0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 计算圆角起始点xy坐标
        startX = (getWidth() - width) / 2;
        startY = (getHeight() - height) / 2;
        canvas.drawRoundRect(startX, startY, startX + width, startY + height, radius, radius, mPaint);

        // 中心圆显示区域
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, circlePaint);

        // 圆弧显示区域
        RectF rectF = new RectF();
        // The arc box has an 11dp radius, placing the arc between the 10dp disc and the 12dp outer
        // circle.
        rectF.left = getWidth() / 2 - 11 * getResources().getDisplayMetrics().density;
        rectF.right = getWidth() / 2 + 11 * getResources().getDisplayMetrics().density;
        rectF.top = getHeight() / 2 - 11 * getResources().getDisplayMetrics().density;
        rectF.bottom = getHeight() / 2 + 11 * getResources().getDisplayMetrics().density;
        // Starts at 3 o'clock and sweeps archDegree clockwise; the view's rotation about its
        // centre makes the arc circle the disc.
        canvas.drawArc(rectF, 0, archDegree, false, archPaint);
    }
}
