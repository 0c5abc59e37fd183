/*
 * Draws a ten-band equalizer editor as a custom view: each band is a white dot on a vertical
 * track, and its y maps linearly from +12 dB at the top of the drawing area to -12 dB at the
 * bottom. Band values come in through setData, which turns dB into y with dbToPoint, and go out
 * through getData or the listener, which turn y back into dB with getDb. A drag starts on
 * ACTION_DOWN when isInThumbRect records the touched band in currentSeekPosition. ACTION_MOVE then
 * moves that dot, and ACTION_UP or ACTION_CANCEL reports its rounded dB and clears the selection.
 */
package caltavo.noble.com.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import caltavo.noble.com.models.EqSetting;

import java.util.ArrayList;
import java.util.List;

public class EqProView extends View {

    /**
     * Holds one point per band, in band order; x is fixed by padding and interval, and y carries
     * the value. isInThumbRect, getData and the touch handler index it 0 to 9, so it must hold ten
     * points.
     */
    private List<PointF> mPointList;
    private float width;
    private float height;
    private float topPadding;
    private float padding;
    private float interval;
    private float thumbRadius;
    /**
     * The y of 0 dB, halfway down the drawing area; reset places every point here.
     */
    private int originalValue;
    private float circleRadius;
    private boolean isEnabled = true;

    /**
     * Index of the band being dragged, or -1 when none. isInThumbRect sets it as a side effect,
     * and renderData, caculateDb and the touch handler read it.
     */
    int currentSeekPosition = -1;
    private int rectLength;

    public EqProView(Context context) {
        this(context, null);
    }

    public EqProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Geometry is set only here; the one-argument constructor comes through here as well.
        height = 307 * getResources().getDisplayMetrics().density;
        topPadding = 50 * getResources().getDisplayMetrics().density;
        width = getResources().getDisplayMetrics().widthPixels;
        padding = 50 * getResources().getDisplayMetrics().density;
        // Taken from the screen width, not the measured view size, and split into nine gaps so ten
        // bands span it; e.g. 1080 px at density 2 gives (1080 - 200) / 9 ≈ 97.8 px.
        interval = (getResources().getDisplayMetrics().widthPixels - padding * 2) / 9f;
        rectLength = (int) (35 * getResources().getDisplayMetrics().density);
        thumbRadius = 15 * getResources().getDisplayMetrics().density;
        originalValue = (int) (topPadding + (height * 12 / 24));
        circleRadius = 6 * getResources().getDisplayMetrics().density;
        reset();
    }


    /**
     * Both branches reduce to 12 - db, so the result is topPadding + (12 - db) * height / 24,
     * truncated to int. At density 2 (height 614, topPadding 100), 6 dB gives 100 + 153.5 = 253,
     * +12 gives 100 and -12 gives 714. Nothing clamps values beyond ±12, so those land outside the
     * tracks.
     */
    public int dbToPoint(int db) {

        int foregroundTop = (int) (topPadding + (db > 0 ?
                        12 - db :
                        Math.abs(db) + 12) * height /
                        24);
        return foregroundTop;
    }

    /**
     * Builds a new list of ten points at 0 dB, so an earlier list, including one from setData, is
     * dropped rather than changed.
     */
    public void reset() {
        mPointList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            mPointList.add(new PointF(i * interval + padding,
                    originalValue));

        }
        invalidate();
    }

    /**
     * Reads the first ten entries of the band array in order, so the array must hold at least ten
     * values. The new list is swapped in whole, so a drag in progress keeps its index but then
     * moves the new point.
     */
    public void setData(EqSetting equalizerModel) {
        List<PointF> pointList = new ArrayList<>();
        pointList.add(new PointF(padding,
                dbToPoint(equalizerModel.getBands()[0])));
        pointList.add(new PointF(1f * interval + padding,
                dbToPoint(equalizerModel.getBands()[1])));
        pointList.add(new PointF(2f * interval + padding,
                dbToPoint(equalizerModel.getBands()[2])));
        pointList.add(new PointF(3f * interval + padding,
                dbToPoint(equalizerModel.getBands()[3])));
        pointList.add(new PointF(4f * interval + padding,
                dbToPoint(equalizerModel.getBands()[4])));
        pointList.add(new PointF(5f * interval + padding,
                dbToPoint(equalizerModel.getBands()[5])));
        pointList.add(new PointF(6f * interval + padding,
                dbToPoint(equalizerModel.getBands()[6])));
        pointList.add(new PointF(7f * interval + padding,
                dbToPoint(equalizerModel.getBands()[7])));
        pointList.add(new PointF(8f * interval + padding,
                dbToPoint(equalizerModel.getBands()[8])));
        pointList.add(new PointF(9f * interval + padding,
                dbToPoint(equalizerModel.getBands()[9])));
        setPointList(pointList);
        invalidate();
    }

    private void setPointList(List<PointF> pointList) {
        mPointList = pointList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPointList == null) {
            return;
        }

        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        // Labels are drawn first so that tracks and dots are painted over them.
        readerText(canvas);

        // Draw lines
        Paint divideLinePaint = new Paint();
        divideLinePaint.setAntiAlias(true);
        divideLinePaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        divideLinePaint.setColor(Color.rgb(46, 46, 46));
        Paint seekLinePaint = new Paint();
        seekLinePaint.setAntiAlias(true);
        seekLinePaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        seekLinePaint.setColor(Color.WHITE);
        // Each band gets a full-height dark track, then a white segment from just below its dot
        // down to the bottom, so the filled part grows as the value rises. The segment is skipped
        // when the dot sits within circleRadius of the bottom, where it would have no length.
        for (int i = 0; i < mPointList.size(); i++) {
            // draw Divide line;
            canvas.drawLine(mPointList.get(i).x, topPadding, mPointList
                    .get(i).x, height + topPadding, divideLinePaint);

            // draw Current line;
            if (mPointList.get(i).y + circleRadius < height + topPadding) {
                canvas.drawLine(mPointList.get(i).x, mPointList
                        .get(i).y + circleRadius, mPointList.get(i).x, height + topPadding,
                        seekLinePaint);

            }
        }

        // Dots are drawn after the lines so they cover the segment ends, and the bubble last so it
        // stays on top.
        drawPoint(canvas);
        renderData(canvas);
    }

    // Menampilkan SlideBar Yang Sedang Bergerak
    void renderData(Canvas canvas) {
        // The bubble is a 35 dp wide rounded box spanning 55 dp to 35 dp above the dragged dot, so
        // it follows the finger.
        if (currentSeekPosition != -1) {
            Paint bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(Color.rgb(57, 57, 57));
            bgPaint.setStyle(Paint.Style.FILL);
            RectF rect = new RectF();
            rect.left = mPointList.get(currentSeekPosition).x - rectLength / 2;
            rect.right = mPointList.get(currentSeekPosition).x + rectLength / 2;
            rect.top = (int) (mPointList.get(currentSeekPosition).y - 55
                    * getResources().getDisplayMetrics().density);
            rect.bottom = (int) (mPointList.get(currentSeekPosition).y - 35
                    * getResources().getDisplayMetrics().density);
            canvas.drawRoundRect(rect,
                    5 * getResources().getDisplayMetrics().density,
                    5 * getResources().getDisplayMetrics().density, bgPaint);
            Paint paint = new Paint();
            paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontTotalHeight = fontMetrics.top + fontMetrics.bottom;
            // Font metrics give top as negative and bottom as positive, so subtracting half their
            // sum centres the text on rect.top + 10 dp, the middle of the 20 dp box.
            int offY = (int) (rect.top
                    + 10 * getResources().getDisplayMetrics().density
                            - fontTotalHeight / 2);
            canvas.drawText(caculateDb() + "dB", mPointList.get(currentSeekPosition).x, offY,
                    paint);

        }

    }

    /**
     * The int cast truncates toward zero: at density 2 a y of 258 gives 12 - 6.18 = 5.82, shown as
     * 5. It is only valid while currentSeekPosition is not -1.
     */
    int caculateDb() {
        return (int) (12 - (mPointList.get(currentSeekPosition).y - topPadding) * 24 / height);
    }

    /**
     * Inverse of dbToPoint, rounded to the nearest dB, so that the pixel dbToPoint drops does not
     * move a band: y = 253 gives 12 - 153 * 24 / 614 ≈ 6.02, which becomes 6, and a -1 dB point
     * (-0.98) stays -1.
     */
    int getDb(float y) {
        return Math.round(12 - (y - topPadding) * 24 / height);
    }

    /**
     * Draws each band's dot as a filled white circle of circleRadius centred on its point.
     */
    private void drawPoint(Canvas canvas) {
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.WHITE);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        bgPaint.setAntiAlias(true);
        for (int i = 0; i < mPointList.size(); i++) {
            PointF point = mPointList.get(i);
            canvas.drawCircle(point.x, point.y, circleRadius, bgPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes every event, so touches don't reach views behind it, but
        // no dot moves.
        if(!isEnabled){
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a touch that misses every thumb means this view gets no MOVE
                // or UP for that gesture. On a hit, isInThumbRect has already set
                // currentSeekPosition.
                if (!isInThumbRect(x, y)) {
                    currentSeekPosition = -1;
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentSeekPosition != -1) {
                    onMotionMoved(y, currentSeekPosition);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports the band index chosen at DOWN and the dot's y rounded to whole dB by
                // getDb.
                if (mOnBankValueChangeListener != null) {
                    mOnBankValueChangeListener
                            .onBankValueChanged(
                                    currentSeekPosition,
                                    getDb(mPointList
                                            .get(currentSeekPosition).y));
                }
                // Clearing the selection and redrawing removes the value bubble.
                currentSeekPosition = -1;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.isEnabled= enabled;
    }

    /**
     * The condition is satisfied when the coordinates of the touch point are in
     * the area around a thumb; that thumb becomes the current seek position.
     */
    boolean isInThumbRect(float x, float y) {
        // Each hit box is a square 2.6 thumbRadius (39 dp) wide centred on the dot, much larger
        // than the 6 dp dot. Where boxes overlap, the lowest index wins.
        for (int i = 0; i < 10; i++) {
            RectF rect = new RectF();
            float tempX = mPointList.get(i).x;
            float tempY = mPointList.get(i).y;
            rect.left = tempX - thumbRadius * 1.3f;
            rect.right = tempX + thumbRadius * 1.3f;
            rect.top = tempY - thumbRadius * 1.3f;
            rect.bottom = tempY + thumbRadius * 1.3f;
            if (rect.contains(x, y)) {
                currentSeekPosition = i;
                return true;
            }
        }
        return false;
    }

    private OnBankValueChangeListener mOnBankValueChangeListener;

    /**
     * value is a whole number of dB from getDb, passed as a float.
     */
    public interface OnBankValueChangeListener {
        void onBankValueChanged(int index, float value);
    }

    public void setOnBankValueChangeListener(OnBankValueChangeListener listener) {
        mOnBankValueChangeListener = listener;

    }

    /**
     * Converts every point back to rounded dB in band order. After setData with whole values in
     * ±12, this returns the same numbers, because the sub-pixel truncation in dbToPoint is far
     * under half a dB.
     */
    public int[] getData() {
        int[] datalist= new int[10];

        datalist[0]=getDb(mPointList.get(0).y);
        datalist[1]=getDb(mPointList.get(1).y);
        datalist[2]=getDb(mPointList.get(2).y);
        datalist[3]=getDb(mPointList.get(3).y);
        datalist[4]=getDb(mPointList.get(4).y);
        datalist[5]=getDb(mPointList.get(5).y);
        datalist[6]=getDb(mPointList.get(6).y);
        datalist[7]=getDb(mPointList.get(7).y);
        datalist[8]=getDb(mPointList.get(8).y);
        datalist[9]=getDb(mPointList.get(9).y);
        return  datalist;

    }
    /**
     * draw text for description
     */
    void readerText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(Color.rgb(157,157,157));
        paint.setTextAlign(Paint.Align.CENTER);

        Paint paint2 = new Paint();
        paint2.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        paint2.setColor(Color.rgb(157,157,157));
        paint2.setTextAlign(Paint.Align.CENTER);

        String[] values = new String[] { "31", "62", "125", "250", "500", "1K", "2K", "4K", "8K", "16K"};
        getData();
        for (int i = 0; i < 10; i++) {


            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontTotalHeight = fontMetrics.top + fontMetrics.bottom;
            // height + 80 dp is 30 dp below the bottom of the area (topPadding + height, with
            // topPadding 50 dp), so each frequency label is centred there under its track.
            int offY = (int) (height
                    + 80 * getResources().getDisplayMetrics().density
                    - fontTotalHeight / 2);
            canvas.drawText(values[i], padding + interval * i,
                    offY, paint);
        }
        String[] mdb = new String[] { "12", "0","-12"};
        for (int i = 0; i < 3; i++) {


            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontTotalHeight = fontMetrics.top + fontMetrics.bottom;
            // Steps of height / 2 put 12, 0 and -12 at the top, middle and bottom of the area,
            // matching dbToPoint, 30 dp left of the first track.
            int offY = (int) ((topPadding + i * (height /2)
                    - fontTotalHeight / 2));
            canvas.drawText(mdb[i], padding - 30 * getResources().getDisplayMetrics().density,
                    offY, paint);
        }

    }

    /**
     * Moves the point of the given band to y, kept inside the drawing area.
     */
    void onMotionMoved(float y, int seekbarID) {
        float currentY = 0;

        // Clamping to topPadding through topPadding + height limits a drag to +12 through -12 dB;
        // at density 2 a finger at y 40 pins the dot at 100, which is +12.
        currentY = y < topPadding ? topPadding
                : y;

        currentY = currentY > topPadding + height ?
                topPadding + height
                : currentY;

        // The PointF is changed in place, so the list already holds the new y before set is
        // called.
        PointF tempPoint = mPointList.get(seekbarID);
        tempPoint.y = currentY;

        mPointList.set(seekbarID, tempPoint);
        invalidate();
    }
}
