// Stand-in: a small replacement of the NavigationTabStrip library's view, which is not available here.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab titles in equal cells with a strip under the active one. A tap on a title turns the linked
 * pager, and the pager's scrolling moves the strip.
 */
public class NavigationTabStrip extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] titles = {};
    private int activeColor = Color.BLACK;
    /**
     * Inactive titles are always grey here, with no setter, unlike the library, which has
     * setInactiveColor.
     */
    private final int inactiveColor = Color.GRAY;
    private int index;
    /** The strip's place in cells; fractional while the pager scrolls. */
    private float stripPosition;
    private ViewPager pager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            stripPosition = position + positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            index = position;
            invalidate();
        }
    };

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    /**
     * Layout attributes are not read in this stub, unlike the library, which takes titles and
     * colours from its nts_ attributes.
     */
    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        stripPaint.setColor(Color.BLACK);
    }

    public void setTitles(String... titles) {
        this.titles = titles;
        requestLayout();
        invalidate();
    }

    public void setStripColor(int color) {
        stripPaint.setColor(color);
        invalidate();
    }

    public void setActiveColor(int color) {
        activeColor = color;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /** Makes the tab active and turns the linked pager to its page. */
    public void setTabIndex(int index) {
        this.index = index;
        stripPosition = index;
        if (pager != null) {
            pager.setCurrentItem(index);
        }
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        index = pager.getCurrentItem();
        stripPosition = index;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && titles.length > 0 && getWidth() > 0) {
            int tab = (int) (event.getX() * titles.length / getWidth());
            setTabIndex(Math.max(0, Math.min(titles.length - 1, tab)));
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) {
            return;
        }
        float cell = getWidth() / (float) titles.length;
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < titles.length; i++) {
            textPaint.setColor(i == index ? activeColor : inactiveColor);
            canvas.drawText(titles[i], cell * i + cell / 2, baseline, textPaint);
        }
        float strip = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(cell * stripPosition, getHeight() - strip, cell * (stripPosition + 1), getHeight(), stripPaint);
    }
}
