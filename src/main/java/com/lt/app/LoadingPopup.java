package com.lt.app;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * A spinner shown in the middle of a view while a request runs. The caller dismisses it.
 */
public class LoadingPopup {
    public static PopupWindow show(View parent) {
        PopupWindow popup = new PopupWindow(new ProgressBar(parent.getContext()),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return popup;
    }
}
