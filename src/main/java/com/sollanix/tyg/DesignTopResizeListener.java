package com.sollanix.tyg;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Drag listener for the top bars.
 */
final class DesignTopResizeListener implements View.OnTouchListener {

    /**
     * TYGDesignActivity that called this listener and holds necessary info.
     */
    private TYGDesignActivity activity;

    /**
     * Constructor to initialize variables.
     * @param activity TYGDesignActivity
     */
    DesignTopResizeListener(TYGDesignActivity activity) {
        this.activity = activity;
    }

    /**
     * Dragging the top handle moves the field's top margin and changes the message height by the
     * opposite amount, so the bottom edge stays in place.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Raw y coordinate from the event when touched
        int rawY = (int) event.getRawY();
        // Check for what motion event has taken place to know how to proceed
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // While this flag is set, DesignDragListener ignores touches, so a resize never
                // also moves the field.
                this.activity.textEdited = true;
                // When the drag begins, track the touch offset from the top of the drag field and the starting y-coordinate
                RelativeLayout.LayoutParams fParams = (RelativeLayout.LayoutParams) this.activity.dragLayoutParent.getLayoutParams();
                // lastTop is the finger's offset from the top margin, so rawY - lastTop later
                // gives the new top margin. Example: margin 100, touch at 130 gives 30; moving to
                // 110 asks for margin 80.
                this.activity.lastTop = rawY - fParams.topMargin;
                // touchDownY only decides whether the drag goes up or down.
                this.activity.touchDownY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                this.activity.textEdited = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Parameters for resizing
                LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) this.activity.messageTextView.getLayoutParams();
                RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) this.activity.dragLayoutParent.getLayoutParams();
                int deltaY;
                int newHeight;
                // New top position of the drag field
                deltaY = rawY - this.activity.lastTop;
                if (rawY < this.activity.touchDownY) {
                    int bottomOfDragField = dragParams.topMargin - deltaY + (view.getHeight() << 1);
                    newHeight = messageParams.height + bottomOfDragField;
                } else {
                    int dragFieldHeight = deltaY - dragParams.topMargin;
                    newHeight = messageParams.height - dragFieldHeight + (view.getHeight() << 1);
                }
                // A too small height, or a top above the template or too low for the new height to
                // fit, changes nothing; true is still returned so the gesture keeps coming.
                if (newHeight < this.activity.defaultHeightDp) {
                    return true;
                } else if (deltaY < this.activity.templateView.getTop()
                        || deltaY > this.activity.templateView.getBottom() - newHeight) {
                    // Do nothing since the new top is not allowed
                } else {
                    // Move the top edge to the new position while keeping at least the minimum height
                    if (dragParams.topMargin > deltaY) {
                        // Moving up: the height grows by exactly what the margin shrinks. Example:
                        // margin 100, new top 80 gives 20, so height 200 becomes 220 and margin
                        // 80.
                        deltaY = dragParams.topMargin - deltaY;
                        if (messageParams.height + deltaY < this.activity.defaultHeightDp) {
                            return true;
                        } else {
                            messageParams.height += deltaY;
                            dragParams.topMargin -= deltaY;
                        }
                    } else {
                        // Moving down: the height shrinks by what the margin grows, refused if
                        // that goes under defaultHeightDp.
                        deltaY -= dragParams.topMargin;
                        if (messageParams.height - deltaY < this.activity.defaultHeightDp) {
                            return true;
                        } else {
                            messageParams.height -= deltaY;
                            dragParams.topMargin += deltaY;
                        }
                    }
                }
                this.activity.messageTextView.setLayoutParams(messageParams);
                this.activity.dragLayoutParent.setLayoutParams(dragParams);
                this.activity.messageTextView.updateSize(messageParams.width, messageParams.height);
                break;
        }
        // Redraw the drag container
        this.activity.dragContainer.invalidate();
        // Returning true, including for ACTION_DOWN, keeps the MOVE and UP events of this gesture
        // coming to this view.
        return true;
    }


}
