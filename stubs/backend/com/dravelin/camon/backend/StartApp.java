/*
 * The start command's host: Robolectric stands in for the device. It starts the backend
 * replacement, launches the app from its launcher activity and follows the screens it opens,
 * printing each screen and the text it shows. On the intro it taps Skip, so the main screen with
 * the home boards follows. Run by the README's start command, not by the tests.
 */
package com.dravelin.camon.backend;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelin.camon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = new BackendServer(Uri.parse(app.getString(R.string.url_host, "")).getPort());
        server.start();
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                intent = run(app);
                System.out.println("== " + screen.getSimpleName());
                print(activity.getWindow().getDecorView());
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("   dialog:");
                    print(dialog.getWindow().getDecorView());
                }
                if (intent == null && activity.findViewById(R.id.btn_skip) != null) {
                    System.out.println("-> tap Skip");
                    activity.findViewById(R.id.btn_skip).performClick();
                    intent = run(app);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the app for two seconds; returns the next screen it started, if any. */
    private static Intent run(Application app) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
