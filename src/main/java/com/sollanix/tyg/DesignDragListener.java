package com.sollanix.tyg;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drag listener for the draggable TYGTextView resizer.
 */
final class DesignDragListener implements View.OnTouchListener {

    /**
     * TYGDesignActivity that called this listener and holds necessary info.
     */
    private TYGDesignActivity activity;

    /**
     * Constructor to initialize variables.
     * @param activity TYGDesignActivity
     */
    DesignDragListener(TYGDesignActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Moves the field only when no resize handle has a drag in progress; true is returned
        // either way so the gesture keeps coming.
        if (!this.activity.textEdited) {
            this.activity.onTouchDrag(this.activity.dragLayoutParent, event);
        }
        return true;
    }
}
