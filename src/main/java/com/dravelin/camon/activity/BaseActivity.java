/*
 * Base for the app's activities. onCreate forces the locale, taken from the stored language or
 * else the device default, before the subclass inflates anything, and then caches the context, the
 * activity and the fragment manager. The overridden setContentView runs onInitData and then
 * onCreateView, so a subclass calls setContentView after super.onCreate and can build views from
 * data its onInitData prepared.
 */
package com.dravelin.camon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.dravelin.camon.common.LoginPreference;

import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity
{
    protected Context mContext;
    protected Activity mThis;
    protected FragmentManager mFragmentManager;
    protected onKeyBackPressedListener  mOnKeyBackPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Locale locale = setLocale();

        Locale.setDefault(locale);
        // The base context's configuration is updated so that resources loaded afterwards,
        // including the layout inflated by setContentView, use the chosen locale.
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        mThis = this;
        mContext = getApplicationContext();
        mFragmentManager = getSupportFragmentManager();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        onInitData();
        onCreateView();
    }

    /**
     * Only Korea and China are produced. A stored "ko", in any case, gives KOREA, and any other
     * non-empty value, such as "en", gives CHINA. With nothing stored, a device locale string
     * containing "ko", such as "ko_KR", gives KOREA, and anything else gives CHINA.
     */
    private Locale setLocale()
    {
        String language = LoginPreference.getInstance(this).getLANGUAGE();

        Locale locale;

        if(language != null && !TextUtils.isEmpty(language))
        {
            if(language.equalsIgnoreCase("ko"))
            {
                locale = Locale.KOREA;
            }
            else
            {
                locale = Locale.CHINA;
            }
        }
        else
        {
            if(Locale.getDefault().toString().contains("ko"))
            {
                locale = Locale.KOREA;
            }
            else
            {
                locale = Locale.CHINA;
            }
        }
        return locale;
    }
    public interface onKeyBackPressedListener
    {
        public void onBack();
    }

    public void setOnKeyBackPressedListener(onKeyBackPressedListener listener)
    {
        mOnKeyBackPressedListener = listener;
    }

    public abstract void onCreateView();
    public abstract void onInitData();
}
