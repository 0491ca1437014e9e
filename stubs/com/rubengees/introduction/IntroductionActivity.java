/*
 * Stand-in for the intro library com.rubengees.introduction, which no registry serves: the screen
 * that shows the slides one at a time.
 */
package com.rubengees.introduction;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rubengees.introduction.entity.Slide;
import com.rubengees.introduction.style.FullscreenStyle;

import java.util.List;

/**
 * Shows each slide full screen, with a button to go on and, when a skip text was given, one to
 * skip. The last slide ends with RESULT_OK, a skip with RESULT_CANCELED.
 */
public class IntroductionActivity extends Activity {

    static final String EXTRA_SLIDES = "com.rubengees.introduction.SLIDES";
    static final String EXTRA_STYLE = "com.rubengees.introduction.STYLE";
    static final String EXTRA_ORIENTATION = "com.rubengees.introduction.ORIENTATION";
    static final String EXTRA_SKIP_TEXT = "com.rubengees.introduction.SKIP_TEXT";
    private static final String STATE_POSITION = "position";

    private List<Slide> slides;
    private int position;
    private LinearLayout page;
    private ImageView image;
    private TextView title;
    private TextView description;
    private Button next;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slides = (List<Slide>) getIntent().getSerializableExtra(EXTRA_SLIDES);
        FullscreenStyle style = (FullscreenStyle) getIntent().getSerializableExtra(EXTRA_STYLE);
        if (style != null) {
            style.apply(this);
        }
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        position = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_POSITION);

        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setPadding(48, 48, 48, 48);
        image = new ImageView(this);
        title = new TextView(this);
        title.setTextSize(28);
        description = new TextView(this);
        description.setTextSize(18);
        for (TextView text : new TextView[] {title, description}) {
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
        }
        next = new Button(this);
        next.setOnClickListener(v -> goOn());
        page.addView(image);
        page.addView(title);
        page.addView(description);
        page.addView(next);

        int skipText = getIntent().getIntExtra(EXTRA_SKIP_TEXT, 0);
        if (skipText != 0) {
            Button skip = new Button(this);
            skip.setText(skipText);
            skip.setOnClickListener(v -> end(RESULT_CANCELED));
            page.addView(skip);
        }
        setContentView(page);
        showSlide();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, position);
    }

    /**
     * Slides change only through the next button in this stub, unlike the library's screen, which
     * also lets the user swipe between slides.
     */
    private void showSlide() {
        Slide slide = slides.get(position);
        page.setBackgroundColor(getResources().getColor(slide.getColorResource(), getTheme()));
        image.setImageResource(slide.getImage());
        title.setText(slide.getTitle());
        description.setText(slide.getDescription());
        next.setText(position == slides.size() - 1 ? "Concluir" : "Próximo");
    }

    private void goOn() {
        if (position < slides.size() - 1) {
            position++;
            showSlide();
        }
        else {
            end(RESULT_OK);
        }
    }

    private void end(int result) {
        setResult(result);
        finish();
    }
}
