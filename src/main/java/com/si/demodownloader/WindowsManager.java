/*
 * Wraps one view and toggles it between GONE and VISIBLE; LMvdActivity hides its home view with it
 * when the status list opens.
 */
package com.si.demodownloader;

import android.view.View;

/**
 * Holds the current window of LMvdActivity, the home view that the status list is shown in front of.
 */
public class WindowsManager {
    public View window;

    public WindowsManager(View window) {
        this.window = window;
    }

    public void hideCurrentWindow() {
        window.setVisibility(View.GONE);
    }

    public void unhideCurrentWindow() {
        window.setVisibility(View.VISIBLE);
    }
}
