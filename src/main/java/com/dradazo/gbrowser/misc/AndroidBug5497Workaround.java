package com.dradazo.gbrowser.misc;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In full screen, adjustResize does not resize the window for the soft keyboard (Android issue 5497).
 * This keeps the height of the content view's child at the visible frame, so that the page is not
 * hidden under the keyboard.
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private int usableHeightPrevious;

    /**
     * Nothing keeps a reference to the instance except the layout listener it registers. Call this
     * after setContentView, because it takes the first child of the content view.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChildOfContent();
            }
        });
    }

    private void resizeChildOfContent() {
        Rect visibleFrame = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visibleFrame);
        int usableHeightNow = visibleFrame.height();
        // Global layout fires on every layout pass, and requestLayout starts another one. Acting
        // only when the height changes stops that from looping. The previous height starts at 0,
        // so the first pass always sets it.
        if (usableHeightNow != usableHeightPrevious) {
            ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
            // For example, a 1920 px frame that shrinks to 1120 px when the keyboard shows sets
            // the child to 1120 px.
            params.height = usableHeightNow;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
