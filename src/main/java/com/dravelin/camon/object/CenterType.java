/*
 * Two fixed entries, each pairing a numeric type code with a drawable selector, a title and a url
 * string resource id, read through plain getters.
 */
package com.dravelin.camon.object;

import com.dravelin.camon.R;

public enum CenterType
{
    /**
     * Type codes 0 and 1 equal the ordinals, so reordering the entries would make the two differ.
     */
    CENTER(0, R.drawable.selector_btn_center, R.string.title_center, R.string.usol_center),
    GUIDE(1, R.drawable.selector_btn_guide, R.string.title_guide, R.string.usol_guide);

    private final int type;
    private final int drawable;
    private final int title;
    private final int url;

    CenterType(int type, int drawable, int title, int url)
    {
        this.type = type;
        this.drawable = drawable;
        this.title = title;
        this.url = url;
    }

    public int getType()
    {
        return type;
    }

    public int getDrawable()
    {
        return drawable;
    }

    public int getTitle()
    {
        return title;
    }

    public int getUrl()
    {
        return url;
    }
}
