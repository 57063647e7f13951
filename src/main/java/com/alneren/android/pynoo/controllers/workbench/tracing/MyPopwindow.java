package com.alneren.android.pynoo.controllers.workbench.tracing;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The full-screen popup of the trace list that asks for a record name and a product.
 */
public class MyPopwindow extends PopupWindow {

    public MyPopwindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
