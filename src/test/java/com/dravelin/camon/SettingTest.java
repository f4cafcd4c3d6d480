/*
 * Drives the settings screen and the main drawer under Robolectric and checks what each action
 * leaves behind: requests seen by the test server, stored login preferences, dialogs, and the
 * intents of activities and services started or stopped. preference() logs in, builds
 * SettingActivity, waits for its fragment in setting_layer and returns one row looked up by a
 * string resource. changes() and click() then call that row's listeners directly, in place of a
 * user action. Started activities are only recorded, so tests that follow the app further launch
 * the next screen from the captured intent themselves.
 */
package com.dravelin.camon;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelin.camon.activity.LoginActivity;
import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.activity.SettingActivity;
import com.dravelin.camon.activity.SplashActivity;
import com.dravelin.camon.activity.WebViewActivity;
import com.dravelin.camon.common.CommonPreference;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.location.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestCase {
    /**
     * Set by preference(), so a test can drive the settings activity's lifecycle only after that
     * call, as the GPS test does when it leaves the screen.
     */
    private ActivityController<SettingActivity> settings;

    /** Logs in as the traveler, opens the settings and finds the row. */
    private Preference preference(int key) throws Exception {
        // Logging in comes first so the activity is created with a member session; every settings
        // row is therefore read as this member.
        login("traveler@camon.test");
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
        FragmentManager fm = settings.get().getFragmentManager();
        // The fragment may not be attached when setup() returns, and calling findPreference on a
        // missing fragment would throw NullPointerException, so the lookup waits until the
        // container holds one.
        waitFor(() -> fm.findFragmentById(R.id.setting_layer) != null);
        // The key argument is a string resource id, and the row's preference key is that resolved
        // string.
        return ((PreferenceFragment) fm.findFragmentById(R.id.setting_layer)).findPreference(app.getString(key));
    }

    private boolean changes(Preference preference, Object value) {
        // Returns the listener's verdict on storing the value; a row without a change listener
        // makes this throw NullPointerException.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private void click(Preference preference) {
        // Like changes(), this needs a registered listener and bypasses the framework's own click
        // handling.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void koreanRestartsAppInKorean() throws Exception {
        // The first-run flag is cleared before the screen opens; later in this test the splash is
        // expected to start MainActivity.
        CommonPreference.getInstance(app).setIsFirst(false);
        ListPreference language = (ListPreference) preference(R.string.setting_list_title_01);
        // As the framework does, the value is stored only when the listener accepts it; "2" is the
        // entry that the checks below expect to become languageType "ko".
        if (changes(language, "2")) {
            language.setValue("2");
        }
        // Waits until the update_language call has reached the server once, then reads the params
        // of that first request.
        waitForRequests(R.string.api_update_language, 1);
        assertEquals("ko", server.requests(app.getString(R.string.api_update_language)).get(0).get("languageType"));
        // The prompt is checked after the request, and by then the stored language must already be
        // "ko".
        AlertDialog prompt = waitForDialog();
        assertEquals(app.getString(R.string.update_language_message), dialogMessage(prompt));
        assertEquals("ko", LoginPreference.getInstance(app).getLANGUAGE());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent splash = waitForStarted(SplashActivity.class);
        // assertEquals on the whole flags value means these two are the only flags set, so the
        // restart clears the old task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        launch(SplashActivity.class, splash);
        // Launching the splash must switch the process default locale to Korea.
        assertEquals(Locale.KOREA, Locale.getDefault());
        MainActivity main = launch(MainActivity.class, waitForStarted(MainActivity.class));
        TextView logo = (TextView) main.findViewById(R.id.toolbar_title);
        // Index 0 of getCompoundDrawables is the left drawable; its source resource id shows the
        // Korean header logo was chosen.
        assertEquals(R.drawable.common_header_logo_kor, shadowOf(logo.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void gpsOffUpdatesServerAndStopsLocationService() throws Exception {
        SwitchPreference gps = (SwitchPreference) preference(R.string.setting_list_title_02);
        if (changes(gps, false)) {
            gps.setChecked(false);
        }
        settings.pause().stop().destroy(); // the user leaves before the answer
        // The request, the stored flag and the service stop checked below must all happen although
        // the settings activity is already destroyed.
        waitForRequests(R.string.api_update_gps, 1);
        // Off is sent as "2"; TravelTest expects "1" when sharing is turned on.
        assertEquals("2", server.requests(app.getString(R.string.api_update_gps)).get(0).get("gpsStatus"));
        waitFor(() -> !LoginPreference.getInstance(app).getIsGPS());
        // getNextStoppedService returns the next recorded service stop, which must be for
        // LocationService.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void termsRowOpensServerPage() throws Exception {
        click(preference(R.string.setting_list_title_03));
        Intent page = waitForStarted(WebViewActivity.class);
        // Opening the terms row first asks other_info with type "8".
        assertEquals("8", server.requests(app.getString(R.string.api_board_other_info)).get(0).get("type"));
        assertEquals("服务条款", page.getStringExtra("title"));
        // Trailing digits are stripped so the board number does not matter: a url ending in
        // "/board/12" compares as ending in "/board/".
        assertEquals(app.getString(R.string.url_host, "board/"), page.getStringExtra("url").replaceAll("\\d+$", ""));
    }

    @Test
    public void logoutClearsLoginAndMainShowsLoginButton() throws Exception {
        click(preference(R.string.setting_list_title_07));
        AlertDialog confirm = waitForDialog();
        assertEquals(app.getString(R.string.logout_message), dialogMessage(confirm));
        // Confirming logout is expected to start MainActivity, which is then launched from its
        // intent to check the visible state.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MainActivity main = launch(MainActivity.class, waitForStarted(MainActivity.class));
        assertFalse(LoginPreference.getInstance(app).getIsLogin());
        // With the login cleared, the btn_logout view shows the login label.
        assertEquals(app.getString(R.string.btn_login), ((TextView) main.findViewById(R.id.btn_logout)).getText().toString());
    }

    @Test
    public void drawerRowsOpenPagesOrAskForLogin() throws Exception {
        ListView rows = (ListView) launch(MainActivity.class).findViewById(R.id.drawer_list_view);
        // With a null view, performItemClick only calls the list's item-click listener with this
        // position and id; positions 4 and 5 open web pages, 2 needs a login.
        rows.performItemClick(null, 4, 4);
        assertEquals(app.getString(R.string.url_host, app.getString(R.string.usol_faq)),
                waitForStarted(WebViewActivity.class).getStringExtra("url"));
        rows.performItemClick(null, 5, 5);
        assertEquals(app.getString(R.string.url_host, app.getString(R.string.usol_center)),
                waitForStarted(WebViewActivity.class).getStringExtra("url"));
        rows.performItemClick(null, 2, 2);
        AlertDialog prompt = waitForDialog();
        assertEquals(app.getString(R.string.login_message), dialogMessage(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the login prompt must start LoginActivity.
        assertNotNull(waitForStarted(LoginActivity.class));

        login("traveler@camon.test");
        ListView menu = (ListView) launch(MainActivity.class).findViewById(R.id.drawer_list_view);
        waitFor(() -> menu.getAdapter() != null); // the drawer is built once the member data arrives
        // Once logged in, position 6 opens the settings screen.
        menu.performItemClick(null, 6, 6);
        assertNotNull(waitForStarted(SettingActivity.class));
    }
}
