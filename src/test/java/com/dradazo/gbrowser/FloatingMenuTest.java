/*
 * Drives the movable floating button with gestures built by touch, after startWithFab has started
 * the activity and found the button. A gesture with little or no movement counts as a tap and
 * switches the sub-buttons between VISIBLE and INVISIBLE. A longer move drags the button, stops it
 * at the screen's edge and leaves the menu shut. The menu opens above the button, or below it when
 * the button sits at the top, and each sub-button's click is checked through the WebView shadow or
 * the latest dialog.
 */
package com.dradazo.gbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradazo.gbrowser.misc.MovableFloatingActionButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FloatingMenuTest extends AppTestBase {
    private MovableFloatingActionButton fab;

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** A finger that goes down on the button, moves by dx, dy, and goes up. */
    private void touch(float dx, float dy) {
        // The gesture starts at the button's centre, its position plus half its size, so that the
        // down event lands on the button.
        float x = fab.getX() + fab.getWidth() / 2f;
        float y = fab.getY() + fab.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Move and up both sit at the end point, so the whole gesture moves by exactly dx, dy, and
        // touch(0, 0) is a plain tap.
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private void startWithFab() {
        start();
        fab = activity.findViewById(R.id.moveable_fab);
    }

    @Test
    public void theMenuOpensOnATapAndEachButtonDoesItsJob() {
        startWithFab();
        View home = view(R.id.fab_home);
        touch(0, 0);
        assertEquals(View.VISIBLE, home.getVisibility());
        // From its starting place the button has room above it, so the menu opens upward and
        // Home's y is smaller than the button's.
        assertTrue(home.getY() < fab.getY());
        touch(0, 0);
        assertEquals(View.INVISIBLE, home.getVisibility());

        // dragged far up and left, it stops at the screen's corner, and its menu opens below it
        touch(-5000, -5000);
        // A drag of -5000 on each axis would leave the screen, so the button is held at 0, 0.
        assertEquals(0f, fab.getX(), 0);
        assertEquals(0f, fab.getY(), 0);
        touch(0, 0);
        assertTrue(home.getY() > fab.getY());

        // Another page is loaded first so that Home's own load of the home URL is what
        // getLastLoadedUrl shows.
        webView.loadUrl(homeUrl() + "/news");
        home.performClick();
        assertEquals(homeUrl(), engine().getLastLoadedUrl());
        assertEquals(View.INVISIBLE, home.getVisibility());

        view(R.id.fab_info).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("1.0.0(1000000)", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // Leaving the home page again shows that the About dialog's clear button both clears the
        // cache and loads the home URL.
        webView.loadUrl(homeUrl() + "/news");
        about.findViewById(R.id.clear_bt).performClick();
        assertFalse(about.isShowing());
        assertTrue(engine().wasClearCacheCalled());
        assertEquals(homeUrl(), engine().getLastLoadedUrl());

        view(R.id.fab_service).performClick();
        assertEquals(activity.getString(R.string.customer_service_url), engine().getLastLoadedUrl());

        view(R.id.fab_clear_user).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.delete_user_login_info_confirm_bt).isShown());
    }

    @Test
    public void aSmallMoveIsATapAndALongerOneADrag() {
        startWithFab();
        float x = fab.getX();
        // A 5 px step on each axis still counts as a tap: the button keeps its x and the menu
        // opens.
        touch(5, 5);
        assertEquals(x, fab.getX(), 0);
        assertEquals(View.VISIBLE, view(R.id.fab_home).getVisibility());
        // Shuts the menu again so that the drag below starts with the menu closed.
        touch(0, 0);

        // A 40 px move is a drag, so the movement threshold lies above the 5 px step and at most
        // at 40 px.
        touch(-40, 0);
        assertEquals(x - 40, fab.getX(), 0);
        assertEquals(View.INVISIBLE, view(R.id.fab_home).getVisibility());
    }

    @Test
    public void aSubButtonSetNotToShowStaysHiddenWhenTheMenuOpens() {
        startWithFab();
        // the app hides Service on every page but its own start page
        touch(0, 0);
        assertEquals(View.INVISIBLE, view(R.id.fab_service).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fab_clear_user).getVisibility());
    }
}
