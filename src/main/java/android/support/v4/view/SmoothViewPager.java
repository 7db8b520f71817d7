/*
 * Extends ViewPager so the Scroller used for page-change animations can be swapped at run time,
 * through reflective access to the private mScroller field. The scroller present right after
 * construction is saved, so setDefaultScroller can restore it after a custom one, such as
 * FixedDurationScroller, was installed with setScroller. Reflection failures are swallowed, and
 * the pager keeps whatever scroller it had.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class SmoothViewPager
        extends ViewPager
{
    /**
     * Field initializers run after the ViewPager constructor, so this captures the scroller the
     * superclass created; it is null if the reflective read failed.
     */
    private Scroller defaultScroller = readPagerScroller();

    public SmoothViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SmoothViewPager(Context context)
    {
        super(context);
    }

    /**
     * Puts back the scroller captured at construction.
     */
    public void setDefaultScroller()
    {
        setScroller(defaultScroller);
    }

    public void setScroller(Scroller scroller)
    {
        try
        {
            // The field is declared on ViewPager, not on this subclass, so it is looked up on
            // ViewPager.class and made accessible before the write.
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            mScrollerField.set(this, scroller);
        }
        catch (Exception e)
        {
            // oh well, we did our best
        }
    }

    /**
     * Returns the superclass's current scroller, or null when the field cannot be found or read.
     */
    private Scroller readPagerScroller()
    {
        Scroller result = null;
        try
        {
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            result = (Scroller) mScrollerField.get(this);
        }
        catch (Exception e)
        {
            // oh well, we did our best
        }
        return result;
    }

    /**
     * Scroller whose animations always run for 300 ms with linear easing, whatever duration the
     * caller asks for.
     */
    public static final class FixedDurationScroller
            extends Scroller
    {
        private FixedDurationScroller(Context context, Interpolator interpolator)
        {
            super(context, interpolator);
        }

        public FixedDurationScroller(Context context)
        {
            this(context, new LinearInterpolator());
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration)
        {
            // The requested duration is ignored; a call asking for 600 ms still animates for 300
            // ms.
            super.startScroll(startX, startY, dx, dy, 300);
        }
    }

}
