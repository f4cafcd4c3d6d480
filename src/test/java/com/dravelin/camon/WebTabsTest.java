/*
 * Checks the Booking and Support tabs of MainActivity, each a WebView page: the start URL with the
 * stored language, toolbar titles from onReceivedTitle, the progress wheel driven through the page
 * bridge, back handling and the login prompt. tab() selects a ViewPager page, drains the main
 * looper and returns the view of the first fragment of the given type. wheel() calls the bridge's
 * show or remove method for a page and drains the looper again. Each test sets main before either
 * helper runs.
 */
package com.dravelin.camon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravelin.camon.activity.LoginActivity;
import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.fragment.BookingFragment;
import com.dravelin.camon.fragment.SupportFragment;
import com.dravelin.camon.web.CamonBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTabsTest extends AppTestCase {

    /**
     * Assigned at the start of each test; tab() reads it, so it must be set first.
     */
    private MainActivity main;

    /** The page view of the tab fragment of that type, selecting its tab when index >= 0. */
    private View tab(int index, Class<? extends Fragment> type) {
        // An index of -1 leaves the selection alone, so a fragment that exists but is not shown
        // can be reached, as the booking test does for its hidden-tab title check.
        if (index >= 0) {
            ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(index);
        }
        // Page changes and fragment creation are posted, so they are run before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test when no fragment of that type is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void wheel(View page, boolean show) {
        // The bridge is the object the page's WebView registered under the name "CamonBridge".
        CamonBridge bridge = (CamonBridge) shadowOf((WebView) page.findViewById(R.id.webview_camon)).getJavascriptInterface("CamonBridge");
        if (show) {
            bridge.showProgressWheel();
        } else {
            bridge.removeProgressWheel();
        }
        // Runs whatever the bridge call posted before the wheel's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookingTabShowsPageTitlesWalksBackAndAsksForLogin() throws Exception {
        // Stored before launch, so the start URL ends with "?language=ko".
        LoginPreference.getInstance(app).setLANGUAGE("ko");
        main = launch(MainActivity.class);
        TextView title = main.findViewById(R.id.toolbar_title);
        WebView web = tab(-1, BookingFragment.class).findViewById(R.id.webview_camon);
        web.getWebChromeClient().onReceivedTitle(web, "Hidden tab");
        // A title from a tab that is not shown leaves the toolbar empty.
        assertEquals("", title.getText().toString());

        View page = tab(1, BookingFragment.class);
        String start = app.getString(R.string.url_host, "usol/booking") + "?language=ko";
        assertEquals(start, shadowOf(web).getLastLoadedUrl());
        wheel(page, true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_bar).getVisibility());
        wheel(page, false);
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());

        // Two history entries let the page go back once; after that goBack the toolbar shows the
        // start URL as its text.
        shadowOf(web).pushEntryToHistory(start);
        shadowOf(web).pushEntryToHistory(app.getString(R.string.url_host, "usol/booking/7"));
        web.getWebChromeClient().onReceivedTitle(web, "Seoul tour");
        assertEquals("Seoul tour", title.getText().toString());
        // The left button shows while the page can go back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_left_btn).getVisibility());
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(start, title.getText().toString());
        main.onBackPressed();
        // With no history left, back shows the finish toast instead of finishing.
        assertEquals(app.getString(R.string.message_app_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Returning true means the WebView does not load the login URL; a login prompt is shown
        // instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, app.getString(R.string.url_host, "usol/login?next=1")));
        AlertDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.login_message), dialogMessage(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(waitForStarted(LoginActivity.class));
    }

    @Test
    public void supportTabBackHidesWheelThenToastsThenExits() throws Exception {
        LoginPreference.getInstance(app).setLANGUAGE("cn");
        main = launch(MainActivity.class);
        View page = tab(3, SupportFragment.class);
        WebView web = page.findViewById(R.id.webview_camon);
        assertEquals(app.getString(R.string.url_host, "usol/support") + "?language=cn", shadowOf(web).getLastLoadedUrl());
        web.getWebChromeClient().onReceivedTitle(web, "FAQ");
        // The default title clears the toolbar text and hides the left button, even right after a
        // real title.
        web.getWebChromeClient().onReceivedTitle(web, app.getString(R.string.web_view_title_default));
        assertEquals("", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_left_btn).getVisibility());

        // With the wheel shown, back takes three presses: the first only hides the wheel, the
        // second toasts, the third finishes.
        wheel(page, true);
        main.onBackPressed();
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
        // Null means no toast has been shown yet in this test.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertEquals(app.getString(R.string.message_app_finish), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
