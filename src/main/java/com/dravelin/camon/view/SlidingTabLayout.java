/*
 * Builds a row of equal-width tabs from an array of menus and keeps their selection in step with a
 * ViewPager. setViewPagerWithMenus must be given the pager and the menus together, because a tab's
 * index is also its page index: menu i opens page i. A tap moves the pager. The pager's
 * onPageSelected then selects the matching tab before forwarding the event to the optional
 * listener, so tab state changes only through the pager.
 */
package com.dravelin.camon.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelin.camon.object.MainTabMenu;

/**
 * Tab bar of a ViewPager: one tab per menu with its title and its drawable on top. The pager's
 * current tab is selected, and a tap on a tab shows its page.
 */
public class SlidingTabLayout extends LinearLayout {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPagerWithMenus(ViewPager viewPager, MainTabMenu[] menus) {
        this.viewPager = viewPager;
        // Any earlier tabs are removed, so repeated calls do not stack tabs.
        removeAllViews();
        for (int i = 0; i < menus.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(menus[i].getTitle());
            tab.setCompoundDrawablesWithIntrinsicBounds(0, menus[i].getDrawable(), 0, 0);
            tab.setOnClickListener(new OnClickTab(i));
            // Width 0 with weight 1 gives each tab an equal share of the width; four menus get a
            // quarter each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
        // No page change fires for the page already shown, so the current item is selected here by
        // hand.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Gets the pager's page changes after the tabs have followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the child at position is selected; a position outside the tab range leaves none
            // selected.
            getChildAt(i).setSelected(i == position);
        }
    }

    private class OnClickTab implements View.OnClickListener {
        private final int position;

        OnClickTab(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // This only moves the pager; the tab highlight follows through onPageSelected.
            viewPager.setCurrentItem(position);
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
