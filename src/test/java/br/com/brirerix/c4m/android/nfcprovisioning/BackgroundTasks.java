package br.com.brirerix.c4m.android.nfcprovisioning;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the AsyncTask and loader work until run() is called, so a test sees a screen both before
 * and after its background work.
 */
final class BackgroundTasks {

    private final List<Runnable> pending = new ArrayList<>();

    BackgroundTasks() {
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
    }

    void run() {
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
