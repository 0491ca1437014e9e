/*
 * Stand-in for the intro library com.rubengees.introduction, which no registry serves: a small
 * working replacement with only the calls that SplashScreenActivity makes.
 */
package com.rubengees.introduction;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.rubengees.introduction.entity.Slide;
import com.rubengees.introduction.style.FullscreenStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the slides and options, and starts IntroductionActivity for a result.
 */
public class IntroductionBuilder {

    public static final int INTRODUCTION_REQUEST_CODE = 0x1470;

    private final Activity activity;
    private final ArrayList<Slide> slides = new ArrayList<>();
    private FullscreenStyle style;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int skipText;

    public IntroductionBuilder(Activity activity) {
        this.activity = activity;
    }

    public IntroductionBuilder withSlides(List<Slide> slides) {
        this.slides.addAll(slides);
        return this;
    }

    public IntroductionBuilder withStyle(FullscreenStyle style) {
        this.style = style;
        return this;
    }

    /**
     * One of ActivityInfo's SCREEN_ORIENTATION_* values.
     */
    public IntroductionBuilder withForcedOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public IntroductionBuilder withSkipEnabled(int skipText) {
        this.skipText = skipText;
        return this;
    }

    public void introduceMyself() {
        Intent intent = new Intent(activity, IntroductionActivity.class)
                .putExtra(IntroductionActivity.EXTRA_SLIDES, slides)
                .putExtra(IntroductionActivity.EXTRA_STYLE, style)
                .putExtra(IntroductionActivity.EXTRA_ORIENTATION, orientation)
                .putExtra(IntroductionActivity.EXTRA_SKIP_TEXT, skipText);
        activity.startActivityForResult(intent, INTRODUCTION_REQUEST_CODE);
    }
}
