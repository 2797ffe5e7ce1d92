package com.sollanix.tyg;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Drag listener for the corner resizers of the drag field.
 */
final class DesignCornerResizeListener implements View.OnTouchListener {

    /**
     * TYGDesignActivity that called this listener and holds necessary info.
     */
    private TYGDesignActivity activity;

    /**
     * Constructor to initialize variables.
     * @param activity TYGDesignActivity
     */
    DesignCornerResizeListener(TYGDesignActivity activity) {
        this.activity = activity;
    }

    /**
     * The corner handle changes width and height together while the margins stay fixed, so the
     * top-left corner does not move.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Bounds of the template view
        int boundHeight = this.activity.templateView.getHeight();
        int boundWidth = this.activity.templateView.getWidth();
        // Raw x, y coordinates from the event when touched
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        // Check for what motion event has taken place to know how to proceed
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.activity.textEdited = true;
                // When the drag begins, set up the dragging height, width, and coordinates
                RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) this.activity.dragLayoutParent.getLayoutParams();
                // Track the left and top reference points plus the width and height
                this.activity.lastLeft = rawX;
                // Start snapshot: every move is measured from here.
                this.activity.startLeftMargin = fParams.leftMargin;
                this.activity.startWidth = this.activity.messageTextView.getWidth();
                this.activity.lastTop = rawY;
                this.activity.startTopMargin = fParams.topMargin;
                this.activity.startHeight = this.activity.messageTextView.getHeight();
                break;
            case MotionEvent.ACTION_UP:
                this.activity.textEdited = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Parameters for resizing
                LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) this.activity.messageTextView.getLayoutParams();
                // Distances are absolute; the comparisons below restore the direction.
                int deltaX = Math.abs(rawX - this.activity.lastLeft);
                int deltaY = Math.abs(rawY - this.activity.lastTop);
                int newWidth = 0;
                int newHeight = 0;
                // Resize the width of the message field
                if (rawX < this.activity.lastLeft) {
                    newWidth = this.activity.startWidth - deltaX;
                } else {
                    newWidth = this.activity.startWidth + deltaX;
                }
                // deltaX now holds the field's right edge, left margin plus new width. Example:
                // margin 40, width 300, finger 25 px right gives 325 and a right edge of 365,
                // which must not exceed the template width.
                deltaX = this.activity.startLeftMargin + newWidth;
                // Resize the height of the message field
                if (rawY < this.activity.lastTop) {
                    newHeight = this.activity.startHeight - deltaY;
                } else {
                    newHeight = this.activity.startHeight + deltaY;
                }
                // The height fits when top margin plus new height stays within the template and it
                // is at least defaultHeightDp.
                boolean heightRemainsInBounds = newHeight + this.activity.startTopMargin <= boundHeight && newHeight >= this.activity.defaultHeightDp;
                boolean widthRemainsInBounds = deltaX <= boundWidth && newWidth >= this.activity.defaultWidthDp;
                // Only set the parameters (width, height) if they don't go outside the bounds or go below the limit
                if (!heightRemainsInBounds && !widthRemainsInBounds) {
                    return false;
                } else {
                    if (widthRemainsInBounds) {
                        messageParams.width = newWidth;
                    }
                    if (heightRemainsInBounds) {
                        messageParams.height = newHeight;
                    }
                }
                this.activity.messageTextView.setLayoutParams(messageParams);
                this.activity.messageTextView.updateSize(messageParams.width, messageParams.height);
                break;
        }
        // Redraw the drag container
        this.activity.dragContainer.invalidate();
        return true;
    }


}
