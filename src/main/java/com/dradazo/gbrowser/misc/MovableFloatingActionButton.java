/*
 * Lets a floating button be dragged within its parent view and turns short touches into clicks
 * that open or close a column of registered sub-buttons. On touch down it records the offset
 * between the finger and the button. Each move then places the button, clamped to the parent, and
 * the release counts as a click only if the finger stayed within the tolerance. subItems,
 * hiddenSubItems and subItemsOpen are shared by the open, close and layout methods, and
 * setSubItemsXY runs on every drag so the column follows the button.
 */
package com.dradazo.gbrowser.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A floating button that can be dragged inside its parent; a tap opens or closes its menu of
 * sub-buttons, which follow it when it moves.
 */
public class MovableFloatingActionButton extends FloatingActionButton {
    // a touch that moves less than this, in px, is a tap
    private static final float CLICK_DRAG_TOLERANCE = 10;

    /**
     * Insertion order decides each sub-button's slot, counting outward from the main button.
     */
    private final List<MovableFloatingActionSubButton> subItems = new ArrayList<>();
    /**
     * Hidden sub-buttons stay invisible and take no slot in the column.
     */
    private final Set<MovableFloatingActionSubButton> hiddenSubItems = new HashSet<>();
    private boolean subItemsOpen = false;
    /**
     * The finger's raw screen position at touch down, and the offset from it to the button's x/y,
     * which keeps the same grip point during a drag.
     */
    private float downRawX, downRawY, dX, dY;

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // For example, with the button at x=100 and the finger at raw 150, dX is -50, so
                // moving the finger to raw 200 puts the button at 150.
                dX = getX() - downRawX;
                dY = getY() - downRawY;
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) getParent();
                // For example, in a parent 1080 px wide with a button 150 px wide, x stays within
                // 0..930, so the button never leaves the parent.
                float x = Math.max(0, Math.min(parent.getWidth() - getWidth(), event.getRawX() + dX));
                float y = Math.max(0, Math.min(parent.getHeight() - getHeight(), event.getRawY() + dY));
                setX(x);
                setY(y);
                setSubItemsXY(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                // Both axes must stay under 10 px, so a drag that ends near where it started still
                // counts as a tap.
                if (Math.abs(event.getRawX() - downRawX) < CLICK_DRAG_TOLERANCE
                        && Math.abs(event.getRawY() - downRawY) < CLICK_DRAG_TOLERANCE) {
                    return performClick();
                }
                // The release of a real drag is consumed without firing a click.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        if (subItemsOpen) {
            closeFabSubItems();
        } else {
            openFabSubItems();
        }
        return super.performClick();
    }

    public void addSubItem(MovableFloatingActionSubButton subItem) {
        subItems.add(subItem);
        // A new sub-button starts hidden until the menu opens.
        subItem.setVisibility(INVISIBLE);
    }

    /**
     * Whether the sub-button takes part in the menu.
     */
    public void setSubItemsShow(MovableFloatingActionSubButton subItem, boolean show) {
        if (show) {
            hiddenSubItems.remove(subItem);
        } else {
            hiddenSubItems.add(subItem);
        }
        // While the menu is open, it is laid out again at once; when closed, the change shows at
        // the next open.
        if (subItemsOpen) {
            openFabSubItems();
        }
    }

    private void openFabSubItems() {
        subItemsOpen = true;
        for (MovableFloatingActionSubButton subItem : subItems) {
            subItem.setVisibility(hiddenSubItems.contains(subItem) ? INVISIBLE : VISIBLE);
        }
        setSubItemsXY(getX(), getY());
    }

    public void closeFabSubItems() {
        subItemsOpen = false;
        for (MovableFloatingActionSubButton subItem : subItems) {
            subItem.setVisibility(INVISIBLE);
        }
    }

    /**
     * Lays the shown sub-buttons out in a column above the main button standing at x, y,
     * or below it when there is no room above.
     */
    public void setSubItemsXY(float x, float y) {
        // Slots needed; for example, 4 sub-buttons with 1 hidden give 3.
        int shown = subItems.size() - hiddenSubItems.size();
        float step = getHeight();
        // For example, with y=200, a height of 150 and 3 shown, 200−450 is below 0, so the column
        // goes below.
        boolean above = y - shown * step >= 0;
        int i = 0;
        for (MovableFloatingActionSubButton subItem : subItems) {
            if (hiddenSubItems.contains(subItem)) {
                continue;
            }
            i++;
            subItem.setX(x + (getWidth() - subItem.getWidth()) / 2f);
            // Slot i sits i button heights away, centred the same way; for example, y=500 and step
            // 150 with equal heights give 350, 200, 50.
            subItem.setY(y + (getHeight() - subItem.getHeight()) / 2f + (above ? -i : i) * step);
        }
    }
}
