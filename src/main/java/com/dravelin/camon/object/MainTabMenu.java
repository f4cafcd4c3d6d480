/*
 * Five tab entries in declared order, each with a drawable selector, a title string resource id, a
 * menu type and a url string resource id.
 */
package com.dravelin.camon.object;

import com.dravelin.camon.R;

public enum MainTabMenu
{
    /**
     * HOME and ME hold url 0, meaning no resource id; only BOOKING and TRAVEL use menu type 2, the
     * rest use 1.
     */
    HOME(R.drawable.selector_main_menu_home, R.string.main_tab_title_01, 1, 0),
    BOOKING(R.drawable.selector_main_menu_booking, R.string.main_tab_title_02, 2, R.string.usol_booking),
    TRAVEL(R.drawable.selector_main_menu_travel, R.string.main_tab_title_03, 2, R.string.usol_travel),
    SUPPORT(R.drawable.selector_main_menu_support, R.string.main_tab_title_04, 1, R.string.usol_support),
    ME(R.drawable.selector_main_menu_me, R.string.main_tab_title_05, 1, 0);

    private final int drawable;
    private final int title;
    private final int menuType;
    private final int url;

    MainTabMenu(int drawable, int title, int menuType, int url)
    {
        this.drawable = drawable;
        this.title = title;
        this.menuType = menuType;
        this.url = url;
    }

    public int getTitle()
    {
        return this.title;
    }

    public int getDrawable()
    {
        return this.drawable;
    }

    public int getUrl()
    {
        return this.url;
    }

    public int getMenuType()
    {
        return this.menuType;
    }
}
