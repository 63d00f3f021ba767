package com.zalbenor.mangamania.mangareader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until the app's network answers and background tasks have arrived.
 */
public class Screens {

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the screen never got there");
        }
    }

    /** One turn of the main looper, moving its clock so that Picasso's batches arrive. */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks a view and returns the activity that it starts. */
    public static Intent click(final Activity activity, View view) throws InterruptedException {
        view.performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The view that an activity set as its content. */
    public static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Lays a list out tall enough for every row, as if it were scrolled through to its end. */
    public static void layOutWhole(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** The text of the given view in each laid-out row of a list. */
    public static List<String> texts(RecyclerView list, int viewId) {
        layOutWhole(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }
}
