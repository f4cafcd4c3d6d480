package com.dravelin.camon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dravelin.camon.activity.IntroActivity;
import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.activity.SplashActivity;
import com.dravelin.camon.common.CommonPreference;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    @Test
    public void launcherChecksVersionThenOpensIntroOnFirstRun() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        launch(SplashActivity.class, launcher);

        assertNotNull(waitForStarted(IntroActivity.class));
        assertEquals("1.0.0", server.requests(app.getString(R.string.api_app_version)).get(0).get("version"));
    }

    @Test
    public void optionalUpdateCanBeSkipped() throws Exception {
        CommonPreference.getInstance(app).setIsFirst(false);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "0.9.5";
        shadowOf(app.getPackageManager()).installPackage(info);

        launch(SplashActivity.class);
        AlertDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.message_update), dialogMessage(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertNotNull(waitForStarted(MainActivity.class));
    }
}
