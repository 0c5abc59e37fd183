/*
 * Animates a whole-number label to a new value over one second, using an integer ValueAnimator
 * whose updates write each value in between as text. setValue always starts the count at 0, while
 * setSteps first parses the number currently on screen and starts there, so a new step count
 * continues from what is shown, even mid-count. Only one animator is kept: each new target cancels
 * the previous one before starting.
 */
package caltavo.noble.com.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView showing a whole number that counts up (or down) to a new value over one second.
 */
public class AnimaTextView extends AppCompatTextView
{
    private ValueAnimator animator;

    public AnimaTextView(Context context)
    {
        super(context);
    }

    public AnimaTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AnimaTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Counts from 0 to value.
     */
    public void setValue(int value)
    {
        animateTo(0, value);
    }

    /**
     * Counts from the number currently shown to steps.
     */
    public void setSteps(int steps)
    {
        animateTo(shownNumber(), steps);
    }

    /**
     * Text that is not a plain integer after trimming yields 0, so the count then starts from
     * zero.
     */
    private int shownNumber()
    {
        try
        {
            return Integer.parseInt(getText().toString().trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    private void animateTo(int from, int to)
    {
        // Cancelling first stops an older animation from writing its values over the new one;
        // setSteps has already read the on-screen number, so it starts from the last value
        // written.
        if (animator != null)
        {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
