package caltavo.noble.com.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal list that settles the item nearest its centre and reports it as selected. Items are
 * assumed to share one width.
 */
public class LocateCenterHorizontalView extends RecyclerView {

    public interface OnSelectedPositionChangedListener {
        void selectedPositionChanged(int pos);
    }

    public interface IAutoLocateHorizontalView {
        View getItemView();

        void onViewSelected(boolean isSelected, int pos, RecyclerView.ViewHolder holder, int type);
    }

    private LinearLayoutManager layoutManager;
    private IAutoLocateHorizontalView locator;
    private OnSelectedPositionChangedListener listener;
    private int initPos = 0;
    private int selectedPos = NO_POSITION;

    /**
     * 0 until the first layout with items has been measured.
     */
    private int itemWidth = 0;

    public LocateCenterHorizontalView(Context context) {
        super(context);
        init();
    }

    public LocateCenterHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocateCenterHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    public void setInitPos(int pos) {
        initPos = pos;
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener l) {
        listener = l;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        locator = adapter instanceof IAutoLocateHorizontalView ? (IAutoLocateHorizontalView) adapter : null;
        itemWidth = 0;
        selectedPos = NO_POSITION;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (itemWidth > 0 || getWidth() <= 0 || !hasItems() || getChildCount() == 0) {
            return;
        }
        View item = locator != null ? locator.getItemView() : null;
        itemWidth = item != null && item.getWidth() > 0 ? item.getWidth() : getChildAt(0).getWidth();
        if (itemWidth <= 0) {
            return;
        }
        // Padding changes request a new layout, so they wait until this pass is over.
        post(new Runnable() {
            @Override
            public void run() {
                if (!hasItems()) {
                    return;
                }
                // Right padding takes the odd pixel, so the last item can rest exactly where the
                // first does.
                int pad = (getWidth() - itemWidth) / 2;
                setPadding(pad, getPaddingTop(), getWidth() - itemWidth - pad, getPaddingBottom());
                setClipToPadding(false);
                int pos = Math.max(0, Math.min(initPos, getAdapter().getItemCount() - 1));
                // The offset counts from the left padding, so 0 centres the item.
                layoutManager.scrollToPositionWithOffset(pos, 0);
                select(pos);
            }
        });
    }

    public void moveToPosition(int pos) {
        if (itemWidth <= 0 || getChildCount() == 0) {
            initPos = pos;
            return;
        }
        pos = Math.max(0, Math.min(pos, getAdapter().getItemCount() - 1));
        // Counting whole item widths from the first child also reaches items off screen.
        View first = getChildAt(0);
        int left = first.getLeft() + (pos - getChildAdapterPosition(first)) * itemWidth;
        int dx = left + itemWidth / 2 - centreX();
        if (dx == 0) {
            select(pos);
        } else {
            smoothScrollBy(dx, 0);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || itemWidth <= 0 || getChildCount() == 0) {
            return;
        }
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int d = child.getLeft() + child.getWidth() / 2 - centreX();
            if (Math.abs(d) < Math.abs(best)) {
                best = d;
                nearest = child;
            }
        }
        if (best != 0) {
            smoothScrollBy(best, 0);
        } else {
            select(getChildAdapterPosition(nearest));
        }
    }

    private boolean hasItems() {
        return getAdapter() != null && getAdapter().getItemCount() > 0;
    }

    /**
     * getWidth() / 2 up to rounding. Measured from the padding so every item reaches it exactly
     * and settling cannot loop on a 1px gap.
     */
    private int centreX() {
        return getPaddingLeft() + itemWidth / 2;
    }

    private void select(int pos) {
        if (pos == NO_POSITION || pos == selectedPos) {
            return;
        }
        int old = selectedPos;
        selectedPos = pos;
        if (locator != null) {
            if (old != NO_POSITION) {
                locator.onViewSelected(false, old, findViewHolderForAdapterPosition(old), 0);
            }
            locator.onViewSelected(true, pos, findViewHolderForAdapterPosition(pos), 0);
        }
        if (listener != null) {
            listener.selectedPositionChanged(pos);
        }
    }
}
