package com.zalbenor.mangamania.mangareader.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of a reader page (fragment_test). The page is folded away by the share of its width that
 * the curl factor gives, so the page under it shows through: a positive factor takes its right
 * side, a negative one its left.
 */
public class PageCurlLayout extends FrameLayout implements PageCurl {

    float curlFactor;

    public PageCurlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurlFactor(float factor) {
        curlFactor = Math.max(-1f, Math.min(1f, factor));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float width = getWidth();
        if (curlFactor >= 0) {
            canvas.clipRect(0, 0, width * (1 - curlFactor), getHeight());
        } else {
            canvas.clipRect(-width * curlFactor, 0, width, getHeight());
        }
        super.dispatchDraw(canvas);
    }
}
