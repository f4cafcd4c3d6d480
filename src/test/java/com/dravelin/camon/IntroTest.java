/*
 * Robolectric tests for the intro pager screen. One test checks that the page images follow the
 * language stored in LoginPreference. Another checks that the last page turns the skip button into
 * a start button and lights the last page dot. The others check that the skip and login buttons
 * start the next screen and finish the intro. The language has to be stored before launch, because
 * the pager is built from it when the activity is created.
 */
package com.dravelin.camon;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravelin.camon.activity.IntroActivity;
import com.dravelin.camon.activity.LoginActivity;
import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.common.LoginPreference;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends AppTestCase {

    /**
     * Stores the language, then launches a fresh IntroActivity so its pager is built with that
     * language. It walks every adapter position in order and collects the drawable resource each
     * page's intro_image background was created from.
     */
    private List<Integer> pageImages(String language) {
        LoginPreference.getInstance(app).setLANGUAGE(language);
        ViewPager pager = launch(IntroActivity.class).findViewById(R.id.viewpager_intro);
        PagerAdapter adapter = pager.getAdapter();
        List<Integer> images = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // instantiateItem builds each page directly, so every page is read whether or not the
            // pager has laid it out yet.
            View page = (View) adapter.instantiateItem(pager, i);
            images.add(shadowOf(page.findViewById(R.id.intro_image).getBackground()).getCreatedFromResId());
        }
        return images;
    }

    @Test
    public void pagesFollowStoredLanguage() {
        // "ko" selects the _kor image set, while "cn" gets the unsuffixed set, with four pages in
        // both.
        assertEquals(Arrays.asList(R.drawable.intro_img_01_kor, R.drawable.intro_img_02_kor,
                R.drawable.intro_img_03_kor, R.drawable.intro_img_04_kor), pageImages("ko"));
        assertEquals(Arrays.asList(R.drawable.intro_img_01, R.drawable.intro_img_02,
                R.drawable.intro_img_03, R.drawable.intro_img_04), pageImages("cn"));
    }

    @Test
    public void lastPageShowsStartAndSkipOpensMain() throws Exception {
        IntroActivity intro = launch(IntroActivity.class);
        Button skip = intro.findViewById(R.id.btn_skip);
        ViewPager pager = intro.findViewById(R.id.viewpager_intro);
        // Index 3 is the fourth and last page, since the adapter has four pages as the previous
        // test shows.
        pager.setCurrentItem(3);
        assertEquals(app.getString(R.string.start), skip.getText().toString());
        View dot = ((LinearLayout) intro.findViewById(R.id.page_mark)).getChildAt(3);
        assertEquals(R.drawable.intro_indi_on, shadowOf(dot.getBackground()).getCreatedFromResId());
        // Moving back to page 2 shows the label returns to skip, rather than only changing once.
        pager.setCurrentItem(2);
        assertEquals(app.getString(R.string.skip), skip.getText().toString());

        // The click happens while the label reads skip, and it must still open main and finish the
        // intro.
        skip.performClick();
        waitForStarted(MainActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void loginLinkOpensLoginFromIntro() throws Exception {
        IntroActivity intro = launch(IntroActivity.class);
        intro.findViewById(R.id.btn_go_login).performClick();

        Intent login = waitForStarted(LoginActivity.class);
        // The "from" extra tells LoginActivity which screen opened it.
        assertEquals("INTRO", login.getStringExtra("from"));
        assertTrue(intro.isFinishing());
    }
}
