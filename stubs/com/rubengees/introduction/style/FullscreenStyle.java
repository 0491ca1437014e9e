/*
 * Stand-in for the intro library com.rubengees.introduction, which no registry serves: the style
 * that shows the intro full screen.
 */
package com.rubengees.introduction.style;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.io.Serializable;

public class FullscreenStyle implements Serializable {

    /**
     * Called before setContentView, since window features can't be requested after it.
     */
    public void apply(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
