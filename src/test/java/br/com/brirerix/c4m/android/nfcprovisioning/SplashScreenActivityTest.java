/*
 * Follows SplashScreenActivity's two launch paths: on the first run it opens the introduction
 * after a delay and, once the intro returns, opens MainActivity; a later launch in the same test
 * goes straight to MainActivity.
 */
package br.com.brirerix.c4m.android.nfcprovisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rubengees.introduction.IntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Nothing is started right after setup; one second of main-looper time must pass before the
     * next screen is requested.
     */
    private Intent launchAndWaitOneSecond(ActivityController<SplashScreenActivity> controller) {
        controller.setup();
        assertEquals(null, shadowOf(controller.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheIntroAndItsEndOpensMainActivity_laterRunsOpenMainActivity() {
        ActivityController<SplashScreenActivity> first = Robolectric.buildActivity(SplashScreenActivity.class);
        Intent intro = launchAndWaitOneSecond(first);
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());

        // The intro shows three slides; skipping it returns to the splash, which opens MainActivity.
        Activity introActivity = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
        // The skip button is found by position, as child 4 of the intro's first page layout, so a
        // layout change in the intro library moves it.
        LinearLayout page = (LinearLayout) ((android.view.ViewGroup) introActivity.findViewById(android.R.id.content)).getChildAt(0);
        Button skip = (Button) page.getChildAt(4);
        assertEquals(introActivity.getString(R.string.wizard_skip), skip.getText().toString());
        skip.performClick();
        assertTrue(introActivity.isFinishing());
        ShadowActivity splash = shadowOf(first.get());
        // Handing the intro's result code to the splash triggers the move to MainActivity.
        splash.receiveResult(intro, shadowOf(introActivity).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());

        // A second splash in the same test skips the intro.
        Intent later = launchAndWaitOneSecond(Robolectric.buildActivity(SplashScreenActivity.class));
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
    }
}
