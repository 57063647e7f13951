package com.alneren.android.pynoo.controllers.welcome;

import android.view.View;
import android.widget.PopupWindow;

/** The popup of the start screen (the agreement): a plain PopupWindow. */
public class MyPopwindow extends PopupWindow {

	public MyPopwindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}
}
