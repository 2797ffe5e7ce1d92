package com.sollanix.tyg;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Drag listener for the left and right edges.
 */
final class DesignLeftResizeListener implements View.OnTouchListener {

    /**
     * TYGDesignActivity that called this listener and holds necessary info.
     */
    private TYGDesignActivity activity;

    /**
     * Constructor to initialize variables.
     * @param activity TYGDesignActivity
     */
    DesignLeftResizeListener(TYGDesignActivity activity) {
        this.activity = activity;
    }

    /**
     * Dragging a side handle changes width and left margin by opposite amounts, so the right edge
     * stays in place.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Raw x coordinate from the event when touched
        int rawX = (int) event.getRawX();
        // Check for what motion event has taken place to know how to proceed
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.activity.textEdited = true;
                // When the drag begins, set up the dragging width and coordinates
                RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) this.activity.dragLayoutParent.getLayoutParams();
                // Start snapshot: touch x in lastLeft, then left margin and width;
                // each move is measured against it, not against the previous move.
                this.activity.lastLeft = rawX;
                // Track the left reference point and the width
                this.activity.startLeftMargin = fParams.leftMargin;
                this.activity.startWidth = this.activity.messageTextView.getWidth();
                break;
            case MotionEvent.ACTION_UP:
                this.activity.textEdited = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Parameters for resizing
                LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) this.activity.messageTextView.getLayoutParams();
                RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) this.activity.dragLayoutParent.getLayoutParams();
                int deltaX;
                int newWidth;
                // Resize the width of the message field and move its left margin
                deltaX = Math.abs(rawX - this.activity.lastLeft);
                if (rawX < this.activity.lastLeft) {
                    newWidth = this.activity.startWidth + deltaX;
                    deltaX = this.activity.startLeftMargin - deltaX;
                } else {
                    newWidth = this.activity.startWidth - deltaX;
                    deltaX = this.activity.startLeftMargin + deltaX;
                }
                // A margin below 0 or a width below defaultWidthDp rejects the move; returning
                // false skips the redraw and leaves the layout as it was.
                if (deltaX < 0 || newWidth < this.activity.defaultWidthDp) {
                    return false;
                } else {
                    messageParams.width = newWidth;
                    dragParams.leftMargin = deltaX;
                }
                this.activity.messageTextView.setLayoutParams(messageParams);
                this.activity.messageTextView.updateSize(messageParams.width, messageParams.height);
                this.activity.dragLayoutParent.setLayoutParams(dragParams);
                break;
        }
        // Redraw the drag container
        this.activity.dragContainer.invalidate();
        // true keeps the rest of the gesture coming to this view.
        return true;
    }


}
