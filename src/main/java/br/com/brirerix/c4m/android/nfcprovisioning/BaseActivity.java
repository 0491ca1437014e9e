package br.com.brirerix.c4m.android.nfcprovisioning;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class to be used in other activities with code shared by every one of them.
 */
public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * requestWindowFeature only works before content is set, so call this in onCreate before
	 * setContentView.
	 */
	void setFullScreenActivity () {
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow ().getDecorView ().setSystemUiVisibility (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	/**
	 * Unchecked cast: T is taken from the assignment target, so a wrong view type fails there with
	 * ClassCastException.
	 */
	protected <T extends View> T findById (int id) {
		return (T) findViewById (id);
	}
}
