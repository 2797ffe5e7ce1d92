package com.taldador.webdialog;

public final class IconIds {
    public static int iconResId = 0x7f020000;
}
