/*
 * Tests the main screen. The cases cover its tabs and home board list, the booking tab and plus
 * button, and event and notice pages opening over the tabs. They also cover the guide count for a
 * logged-in traveler, and back handling through the drawer and a warned exit. The main field is
 * set by each test or by homeBoards, and pageOverTabs and backToTabs read it, so they only work
 * after a launch. Pages over the tabs are found by the WEB tag, and animate drives the drawer
 * slide frame by frame.
 */
package com.dravelin.camon;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.object.CenterType;
import com.dravelin.camon.view.EventPopupDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {
    /**
     * Looked up verbatim as a fragment tag.
     */
    private static final String WEB = "WebViewFragment>>>%s";

    private MainActivity main;

    private RecyclerView homeBoards() throws Exception {
        main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.home_recyclerview);
        // The board list loads asynchronously and is ready once it holds six items.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        return list;
    }

    /**
     * While a page covers the tabs, the toolbar shows that page's title and the left button, and
     * it hides the plus button. It returns the page's WebView for URL checks.
     */
    private WebView pageOverTabs(String title) {
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(WEB);
        assertEquals(title, ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_left_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_plus).getVisibility());
        return page.getView().findViewById(R.id.webview_camon);
    }

    /**
     * Back removes the page fragment and restores the logo as the title's left drawable, with the
     * left button hidden again.
     */
    private void backToTabs() {
        main.onBackPressed();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(WEB));
        TextView title = main.findViewById(R.id.toolbar_title);
        assertEquals(R.drawable.common_header_logo, shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_left_btn).getVisibility());
    }

    /** Runs the drawer's slide: Robolectric has no surface, so frames are drawn here. */
    private void animate() {
        // The bitmap is only a drawing target: ten frames of 100 ms give the slide one second of
        // looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void opensWithTabsAndHomeBoards() throws Exception {
        RecyclerView.Adapter<?> boards = homeBoards().getAdapter();
        // The first and last rows use different view types, 0 and 1.
        assertEquals(0, boards.getItemViewType(0));
        assertEquals(1, boards.getItemViewType(5));
        ViewGroup tabs = main.findViewById(R.id.sliding_tabs);
        assertEquals(4, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void bookingTabAndPlusButtonShowBooking() throws Exception {
        main = launch(MainActivity.class);
        ViewGroup tabs = main.findViewById(R.id.sliding_tabs);
        ViewPager pager = main.findViewById(R.id.viewpager);
        View plus = main.findViewById(R.id.btn_plus);
        // Tab 1 moves the pager to page 1 and hides the plus button, which tab 0 shows again.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, plus.getVisibility());

        tabs.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, plus.getVisibility());
        // The plus button jumps to tab 1 and selects it, hiding itself.
        plus.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals(View.GONE, plus.getVisibility());
    }

    @Test
    public void eventPopupGoOpensEventPageOverTabs() throws Exception {
        main = launch(MainActivity.class);
        // The event popup appears after launch once its data loads, so the test polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EventPopupDialog);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.dialog_btn_event_go).performClick();
        // Idling lets the dismissal and the page transaction run before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());

        WebView page = pageOverTabs("\u6625\u5b63\u6d3b\u52a8"); // first cn event
        assertEquals(app.getString(R.string.url_host, "board/10?language=cn"), shadowOf(page).getLastLoadedUrl());
        backToTabs();
    }

    @Test
    public void noticeRowOpensItsPage() throws Exception {
        // Row 1 is taken as the first notice row and opens board 4 for cn.
        homeBoards().findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = pageOverTabs("\u516c\u544a 1"); // first cn notice
        assertEquals(app.getString(R.string.url_host, "board/4?language=cn"), shadowOf(page).getLastLoadedUrl());
        backToTabs();
    }

    @Test
    public void travelerSeesGuideButtonWithCount() throws Exception {
        login("traveler@camon.test");
        main = launch(MainActivity.class);
        TextView count = main.findViewById(R.id.count_guide);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        // The traveler account has a guide count of 2, shown on the count badge.
        assertEquals("2", count.getText().toString());
        ImageButton guide = main.findViewById(R.id.toolbar_right_btn);
        assertEquals(CenterType.GUIDE.getDrawable(), shadowOf(guide.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backClosesDrawerThenWarnsThenFinishes() throws Exception {
        main = launch(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        View me = main.findViewById(R.id.openDrawerView);
        main.findViewById(R.id.buttonMe).performClick();
        animate();
        assertTrue(drawer.isDrawerOpen(me));

        // With the drawer open, the first back only closes it and shows no toast.
        main.onBackPressed();
        animate();
        assertFalse(drawer.isDrawerOpen(me));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The next back warns without finishing, and a further back finishes the activity.
        main.onBackPressed();
        assertEquals(app.getString(R.string.message_app_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
