/*
 * Seven list entries, each with a title string resource id, a ViewType value stored as an int menu
 * type, and a url string resource id.
 */
package com.dravelin.camon.object;

import com.dravelin.camon.Camon.ViewType;
import com.dravelin.camon.R;

public enum MeListMenu
{
    PROFILE(R.string.me_list_title_01, ViewType.TYPE_HYBRID, R.string.usol_profile),
    ACCOUNTDATA(R.string.me_list_title_02, ViewType.TYPE_HYBRID, R.string.usol_sns),
    BOOKINGDATA(R.string.me_list_title_03, ViewType.TYPE_HYBRID, R.string.usol_booking_data),
    FAQ(R.string.me_list_title_04, ViewType.TYPE_HYBRID, R.string.usol_faq),
    CSC(R.string.me_list_title_05, ViewType.TYPE_HYBRID, R.string.usol_center),
    /**
     * SETTING is the only native entry and has url 0; HEADER has both title and url 0; the other
     * five are hybrid with a url resource.
     */
    SETTING(R.string.me_list_title_06, ViewType.TYPE_NATIVE, 0),
    HEADER(0, ViewType.TYPE_HEADER, 0);

    private final int title;
    private final int menuType;
    private final int url;

    MeListMenu(int title, int menuType, int url)
    {
        this.title = title;
        this.menuType = menuType;
        this.url = url;
    }

    public int getTitle()
    {
        return this.title;
    }

    public int getMenuType()
    {
        return this.menuType;
    }

    public int getUrl()
    {
        return this.url;
    }
}
