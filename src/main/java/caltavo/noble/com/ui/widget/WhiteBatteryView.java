package caltavo.noble.com.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * BatteryView drawn white instead of green above 20%. At or below 20% it stays red.
 */
public class WhiteBatteryView extends BatteryView
{
    public WhiteBatteryView(Context context)
    {
        super(context);
        green = Color.WHITE;
    }

    public WhiteBatteryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        green = Color.WHITE;
    }

    public WhiteBatteryView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        green = Color.WHITE;
    }
}
