package com.sollanix.tyg;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Drag listener for the bottom bars.
 */
final class DesignBottomResizeListener implements View.OnTouchListener {

    /**
     * TYGDesignActivity that called this listener and holds necessary info.
     */
    private TYGDesignActivity activity;

    /**
     * Constructor to initialize variables.
     * @param activity TYGDesignActivity
     */
    DesignBottomResizeListener(TYGDesignActivity activity) {
        this.activity = activity;
    }

    /**
     * The bottom handle changes only the height; the top margin stays fixed.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Height bound of the template view
        int boundHeight = this.activity.templateView.getHeight();
        // Raw y coordinate from the event when touched
        int rawY = (int) event.getRawY();
        // Check for what motion event has taken place to know how to proceed
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.activity.textEdited = true;
                // When the drag begins, set up the dragging height, width, and coordinates
                RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) this.activity.dragLayoutParent.getLayoutParams();
                // Track the top reference point and the height
                this.activity.lastTop = rawY;
                // Start snapshot: each move is measured from these.
                this.activity.startHeight = this.activity.messageTextView.getHeight();
                this.activity.startWidth = this.activity.messageTextView.getWidth();
                // Track the top margin of the drag field
                this.activity.startTopMargin = fParams.topMargin;
                break;
            case MotionEvent.ACTION_UP:
                this.activity.textEdited = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Parameters for resizing
                LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) this.activity.messageTextView.getLayoutParams();
                int deltaY;
                int newHeight;
                // Resize the height of the message field
                deltaY = Math.abs(rawY - this.activity.lastTop);
                if (rawY < this.activity.lastTop) {
                    newHeight = this.activity.startHeight - deltaY;
                } else {
                    newHeight = this.activity.startHeight + deltaY;
                }
                // Room of twice the handle view's width is kept below the field. Example: margin
                // 100, height 230, handle width 20 gives 370, which must not exceed the template
                // height.
                boolean shouldResize = this.activity.startTopMargin + newHeight + (view.getWidth() << 1) <= boundHeight &&
                        newHeight >= this.activity.defaultHeightDp;
                if (!shouldResize) {
                    // Rejected moves return false and skip the redraw.
                    return false;
                } else {
                    messageParams.height = newHeight;
                    this.activity.messageTextView.setLayoutParams(messageParams);
                    // newHeight is passed rather than getHeight(), which still reports the size
                    // from before the pending layout pass.
                    this.activity.messageTextView.updateSize(this.activity.messageTextView.getWidth(), newHeight);
                }
                break;
        }
        // Redraw the drag container
        this.activity.dragContainer.invalidate();
        return true;
    }


}
