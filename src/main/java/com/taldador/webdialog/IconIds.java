/*
 * Holds the drawable id AuthDialog loads for its close button.
 */
package com.taldador.webdialog;

import com.sollanix.tyg.R;

public final class IconIds {
    public static int iconResId = R.drawable.close_icon;
}
