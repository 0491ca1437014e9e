/*
 * Shows a full-screen splash layout for one second, then opens MainActivity, or a three-slide
 * introduction wizard when AppConfigurations reports a first-time execution. The wizard is
 * launched through IntroductionBuilder, and its return arrives in onActivityResult, which opens
 * MainActivity whatever the codes. Either way the flow ends in MainActivity with this activity
 * finished.
 */
package br.com.brirerix.c4m.android.nfcprovisioning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import br.com.brirerix.c4m.android.nfcprovisioning.sharedprefs.AppConfigurations;

import com.rubengees.introduction.IntroductionBuilder;
import com.rubengees.introduction.entity.Slide;
import com.rubengees.introduction.style.FullscreenStyle;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same full-screen setup as BaseActivity.setFullScreenActivity, repeated because this
        // class extends Activity; requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_splash_screen);

        // A Handler created here posts to the UI thread's looper, so the runnable can start
        // activities directly after the 1000 ms delay.
        Handler splashScreenMessage = new Handler();
        splashScreenMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppConfigurations.isFirstTimeExecution(SplashScreenActivity.this)) {
                    startMainActivity();
                }
                else {
                    startWizardActivity();
                }
            }
        }, 1000);
    }

    private void startMainActivity() {
        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        startActivity(intent);
        // finish takes the splash off the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

    private void startWizardActivity() {
        IntroductionBuilder builder = new IntroductionBuilder(this)
                .withSlides(generateSlides())
                .withStyle(new FullscreenStyle())
                .withForcedOrientation(0)
                .withSkipEnabled(R.string.wizard_skip);
        // The splash stays open while the wizard shows; the code relies on the wizard's result
        // coming back to onActivityResult.
        builder.introduceMyself();
    }

    /**
     * Slides appear in the order they are added.
     */
    private List<Slide> generateSlides() {
        List<Slide> slides = new ArrayList<>();

        slides.add(createStep1Slide());
        slides.add(createStep2Slide());
        slides.add(createStep3Slide());

        return slides;
    }

    private Slide createStep1Slide() {
        return new Slide()
                .withTitle(R.string.wizard_step1_title)
                .withDescription(R.string.wizard_step1_description)
                .withColorResource(R.color.wizardBlue)
                .withImage(R.drawable.logo);
    }

    private Slide createStep2Slide() {
        return new Slide()
                .withTitle(R.string.wizard_step2_title)
                .withDescription(R.string.wizard_step2_description)
                .withColorResource(R.color.wizardOrange)
                .withImage(R.drawable.briefcase);
    }

    private Slide createStep3Slide() {
        return new Slide()
                .withTitle(R.string.wizard_step3_title)
                .withDescription(R.string.wizard_step3_description)
                .withColorResource(R.color.wizardRed)
                .withImage(R.drawable.phone);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request or result code, including a skipped wizard, leads to MainActivity.
        startMainActivity();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored on this screen.
    }
}
