package com.dravelin.camon.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The member's avatar in the drawer, loaded from its URL.
 */
public class ProfileImageView extends NetworkImageView {
    public ProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
