/*
 * Shows the settings screen and carries out requests that arrive as local broadcasts. onInitData
 * creates the receiver once. onResume registers it for ACTION_LOG_OUT and ACTION_RESTART_APP, and
 * onPause unregisters it, so a broadcast sent while the screen is paused is not acted on here.
 * onCreateView sets the toolbar to a title and a back button and puts the preference fragment into
 * setting_layer. The fragment's onFragmentInteraction callback opens a WebViewActivity for the
 * given title and url.
 */
package com.dravelin.camon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravelin.camon.R;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.fragment.BaseFragment;
import com.dravelin.camon.fragment.PrefsFragment;
import com.dravelin.camon.location.LocationServiceManager;
import com.dravelin.camon.object.SettingData;

/**
 * Hosts PrefsFragment. While shown it carries out the fragment's logout and language restart
 * broadcasts; a terms row opens its page.
 */
public class SettingActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener, View.OnClickListener {

    /**
     * Created in onInitData and registered only between onResume and onPause, so it must exist
     * before the first onResume.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void onInitData() {
        broadcastReceiver = new SettingBroadcastReceiver();
    }

    @Override
    public void onCreateView() {
        TextView titleText = (TextView) findViewById(R.id.toolbar_title);
        // All zeros strip any compound drawable from the shared toolbar title, leaving plain text.
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        titleText.setText(R.string.me_list_title_06);

        ImageButton backButton = (ImageButton) findViewById(R.id.toolbar_left_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        findViewById(R.id.toolbar_right_btn).setVisibility(View.GONE);

        // replace swaps out whatever setting_layer holds, so running this again still leaves a
        // single PrefsFragment.
        getFragmentManager().beginTransaction().replace(R.id.setting_layer, new PrefsFragment()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOG_OUT");
        intentFilter.addAction("ACTION_RESTART_APP");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause mirrors registering after super.onResume, so each
        // pause drops the registration that the matching resume made.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_left_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onFragmentInteraction(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The extras use the plain keys "title" and "url", not IntentKey constants, so
        // WebViewActivity has to read these same strings.
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private class SettingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_LOG_OUT".equals(intent.getAction())) {
                // The same clearing as the drawer's logout, then the main screen anew.
                LoginPreference.getInstance(mContext).clearCamonPreference();
                SettingData.release();
                LocationServiceManager.removeLocationService(mContext);

                Intent main = new Intent(mContext, MainActivity.class);
                // CLEAR_TOP removes the screens above an existing MainActivity in the task, and
                // finish ends this screen as well.
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                finish();
            } else if ("ACTION_RESTART_APP".equals(intent.getAction())) {
                // A new task from the splash screen, so every screen takes the saved language.
                Intent splash = new Intent(mContext, SplashActivity.class);
                // Starting the splash screen in a cleared new task ends every screen, this one
                // included.
                splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(splash);
                finish();
            }
        }
    }
}
