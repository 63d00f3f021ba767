/*
 * A ViewPager that tells a listener when the user drags outward past its first or last page.
 * onInterceptTouchEvent stores the x position at ACTION_DOWN and compares each ACTION_MOVE
 * position against it. A rightward drag on item 0 reports BEFORE_START_PAGE, and a leftward drag
 * on the final item reports AFTER_LAST_PAGE. callHappened limits this to one report per gesture
 * and is cleared by the next ACTION_DOWN. Every event is then handed to the normal ViewPager
 * interception, so paging itself is unchanged.
 */
package com.zalbenor.mangamania.mangareader.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPagerEndSwipe extends ViewPager {
    /**
     * The x of the ACTION_DOWN that began the current gesture; comparing later move positions
     * against it gives the drag direction.
     */
    float mStartDragX;
    OnSwipeOutListener mListener;
    /**
     * True once the listener has been called in the current gesture, which stops a callback on
     * every further move event.
     */
    boolean callHappened=false;

    SwipeAction mSwipeAction;

    public CustomViewPagerEndSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mListener=listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x=event.getX();

        try {

            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartDragX=x;

                    callHappened=false; //a new swipe starts, so reset callHappened state

                    break;

                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (!callHappened) //we should send message only once
                    {

                        //swipe to right at first page
                        if (mStartDragX < x && getCurrentItem() == 0) {
                            mSwipeAction = SwipeAction.BEFORE_START_PAGE;
                            mListener.onSwipe(mSwipeAction);
                            callHappened = true;

                        }

                        //swipe to left at last page
                        else if (mStartDragX > x && getCurrentItem() == getAdapter().getCount() - 1) {
                            mSwipeAction = SwipeAction.AFTER_LAST_PAGE;
                            mListener.onSwipe(mSwipeAction);
                            callHappened = true;
                        }

                    }

                    break;
            }

            return super.onInterceptTouchEvent(event);

        } catch (Exception e){
            // Any exception in the handling above, including one thrown by the listener or from
            // calling a listener that was never set, makes the pager not intercept this event.
            return false;
        }
    }

    public interface OnSwipeOutListener {
        void onSwipe(SwipeAction action);
    }

    public enum SwipeAction {
        BEFORE_START_PAGE,
        AFTER_LAST_PAGE
    };

}
