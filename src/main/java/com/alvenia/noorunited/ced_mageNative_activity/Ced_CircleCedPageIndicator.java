/*
 * Draws one dot per page of the attached ViewPager, filled for the selected page and outlined for
 * the rest. setViewPager records the pager's page and adds a listener that updates current and
 * redraws on each page change. count() asks the adapter every time and is 0 while no pager or
 * adapter is set.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager. The current page's dot is filled, the others are outlined.
 */
public class Ced_CircleCedPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 4 dp in pixels: at density 2 it is 8 px, so dots are 24 px apart centre to centre and the
     * view is 24 px plus padding high.
     */
    private final float radius = 4 * getResources().getDisplayMetrics().density;
    private ViewPager pager;
    private int current;

    public Ced_CircleCedPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(radius / 3);
    }

    public void setViewPager(@NonNull ViewPager viewPager) {
        pager = viewPager;
        current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        // The dot count sets the measured width, so layout is redone as well as the drawing.
        requestLayout();
        invalidate();
    }

    private int count() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (count() * 3 * radius) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (3 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        // Centres the row of dots. With width 120, 5 dots and radius 8, x = (120 - 96) / 2 = 12,
        // giving centres 12, 36, 60, 84 and 108.
        float x = (getWidth() - (count - 1) * 3 * radius) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * 3 * radius, y, radius, paint);
        }
    }
}
