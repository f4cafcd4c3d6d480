/*
 * Application subclass that, once per process and before any activity runs, creates the shared
 * VolleyManager with the application context and the SettingData singleton.
 */
package com.dravelin.camon;

import android.app.Application;
import android.content.Context;

import com.dravelin.camon.network.VolleyManager;
import com.dravelin.camon.object.SettingData;

public class CamonApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Context context = getApplicationContext();

        VolleyManager.newInstance(context);
        SettingData.newInstance();
    }

}
