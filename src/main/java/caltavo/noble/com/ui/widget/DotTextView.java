/*
 * TextView whose setWidth writes the pixel width into its layout parameters, resizing it through
 * layout rather than through TextView's own width setting.
 */
package caltavo.noble.com.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class DotTextView extends AppCompatTextView
{

    private int width;

    @Override
    public void setWidth(int width)
    {
        this.width = width;
        // Layout params stay null until assigned, e.g. by adding the view to a parent, so this
        // must not run before then.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
        invalidate();
    }

    public DotTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public DotTextView(Context context)
    {
        super(context);
    }

    public DotTextView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }
}
