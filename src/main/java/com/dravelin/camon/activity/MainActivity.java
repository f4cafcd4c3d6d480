/*
 * Runs the app's main screen: a four-tab pager, a side drawer with account and help entries, and a
 * toolbar whose right button opens a center or a guide page depending on the member's travel
 * status. onInitData fills the menu arrays that onCreateView hands to the pager adapter and tab
 * strip, so it must run first. Each resume either refreshes the member record from the server or
 * takes it from SettingData, then rebuilds the drawer and posts a travel check to the handler. The
 * handler is fed by network callbacks and a repeating Timer, and it applies travel results to the
 * toolbar. Broadcasts and fragment callbacks swap the toolbar between logo mode and web page mode.
 */
package com.dravelin.camon.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelin.camon.Camon.HandlerMessage;
import com.dravelin.camon.Camon.Home;
import com.dravelin.camon.Camon.ViewType;
import com.dravelin.camon.R;
import com.dravelin.camon.adapter.MeMenuListAdapter;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.common.PermissionCheckUtil;
import com.dravelin.camon.common.Utils;
import com.dravelin.camon.fragment.BaseFragment;
import com.dravelin.camon.fragment.BookingFragment;
import com.dravelin.camon.fragment.HomeFragment;
import com.dravelin.camon.fragment.SupportFragment;
import com.dravelin.camon.fragment.TravelFragment;
import com.dravelin.camon.fragment.WebViewFragment;
import com.dravelin.camon.location.LocationServiceManager;
import com.dravelin.camon.network.VolleyManager;
import com.dravelin.camon.network.model.BoardPopupEventModel;
import com.dravelin.camon.network.model.CheckTravelModel;
import com.dravelin.camon.network.model.MemberDataModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.BoardPopupEventRequest;
import com.dravelin.camon.network.request.CheckTravelRequest;
import com.dravelin.camon.network.request.MemberDataRequest;
import com.dravelin.camon.object.CenterType;
import com.dravelin.camon.object.EventData;
import com.dravelin.camon.object.MainTabMenu;
import com.dravelin.camon.object.MeListMenu;
import com.dravelin.camon.object.MemberInfoData;
import com.dravelin.camon.object.SettingData;
import com.dravelin.camon.view.EventPopupDialog;
import com.dravelin.camon.view.ProfileImageView;
import com.dravelin.camon.view.SlidingTabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener, View.OnClickListener, BaseFragment.OnUIListener {

    private final String TAG = "MainActivity>>>%s";

    /**
     * These sizes are used only in onInitData, and each must equal the number of entries assigned
     * there. The drawer and pager adapters size themselves from the array length, so an unfilled
     * slot would be read as null.
     */
    private static final int ME_LIST_COUNT = 7;
    private static final int MAIN_TAB_COUNT = 4;

    private DrawerLayout drawerLayout;
    /**
     * The drawer's panel view. Every openDrawer, closeDrawer and isDrawerOpen call here targets
     * this view rather than a gravity.
     */
    private View openDrawerView;

    private MeListMenu[] meListItems;
    private MainTabMenu[] menuItems;

    private ViewPager viewPager;
    private LinearLayout tabLayer;

    private ImageButton plusButton;
    private ImageButton backButton;
    private ImageButton centerButton;

    private TextView guideCount;
    private TextView titleText;

    /**
     * Sets both the icon of the right toolbar button and the web page it opens. It is CENTER by
     * default, after logout and after a zero travel count, and GUIDE while the member has one
     * travel.
     */
    private CenterType centerType;

    /**
     * Guide count from the last travel check; it is zero after a failed request or a zero travel
     * count. callBackUIChange reads it to decide whether the badge returns when leaving web page
     * mode.
     */
    private int guideAbleCount = 0;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Non-null only between a travel count of one and the next zero count, logout or onDestroy. It
     * is created only when null, so at most one periodic check is scheduled through this field.
     */
    private Timer timer;

    /**
     * Built on the main thread with no looper argument, so its messages are handled on the main
     * thread, including those posted from the Timer's thread.
     */
    private MainActivityHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MainActivityHandler(this);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onInitData() {
        // The receiver is only created here. onResume registers it and onPause unregisters it, so
        // broadcasts reach it only between those two callbacks.
        broadcastReceiver = new MainActivityBroadcastReceiver();

        menuItems = new MainTabMenu[MAIN_TAB_COUNT];

        // Order matters. Pager positions, the switch in SlidingPagerAdapter.getItem and the plus
        // button's jump to page 1 all assume HOME, BOOKING, TRAVEL, SUPPORT in this sequence.
        menuItems[0] = MainTabMenu.HOME;
        menuItems[1] = MainTabMenu.BOOKING;
        menuItems[2] = MainTabMenu.TRAVEL;
        menuItems[3] = MainTabMenu.SUPPORT;

        meListItems = new MeListMenu[ME_LIST_COUNT];

        // The drawer's item click handler indexes this array by list position, so the adapter's
        // rows must follow this exact order, including the HEADER entry at index 3.
        meListItems[0] = MeListMenu.PROFILE;
        meListItems[1] = MeListMenu.ACCOUNTDATA;
        meListItems[2] = MeListMenu.BOOKINGDATA;
        meListItems[3] = MeListMenu.HEADER;
        meListItems[4] = MeListMenu.FAQ;
        meListItems[5] = MeListMenu.CSC;
        meListItems[6] = MeListMenu.SETTING;

        centerType = CenterType.CENTER;

        // Posting through the handler, instead of calling requestEventPopup directly, defers the
        // popup request to a later turn of the main looper.
        mHandler.sendEmptyMessage(MainActivityHandler.BOARD_POPUP_EVENT);
    }

    @Override
    public void onCreateView() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        openDrawerView = findViewById(R.id.openDrawerView);

        backButton = (ImageButton) findViewById(R.id.toolbar_left_btn);
        backButton.setOnClickListener(this);

        centerButton = (ImageButton) findViewById(R.id.toolbar_right_btn);
        centerButton.setOnClickListener(this);

        guideCount = (TextView) findViewById(R.id.count_guide);

        titleText = (TextView) findViewById(R.id.toolbar_title);
        // The logo follows the stored language: "ko" in any letter case gets the Korean logo, and
        // any other non-empty value gets the default one. A null or empty language leaves the
        // title's drawables as the layout set them. callBackUIChange repeats this choice when
        // returning to logo mode.
        String language = LoginPreference.getInstance(MainActivity.this).getLANGUAGE();
        MLog.d(TAG, "onCreateView:language:" + language);
        if(language !=null && !TextUtils.isEmpty(language)){
            if(language.equalsIgnoreCase("ko")){
                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_header_logo_kor, 0, 0, 0);
            }else{
                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_header_logo, 0, 0, 0);
            }
        }

        plusButton = (ImageButton) findViewById(R.id.btn_plus);
        plusButton.setOnClickListener(this);

        tabLayer = (LinearLayout) findViewById(R.id.tab_layer);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // The adapter and the tab strip receive the same menuItems array, so tab labels and pages
        // line up by index.
        SlidingPagerAdapter slidingPagerAdapter = new SlidingPagerAdapter(getSupportFragmentManager(), menuItems);

        viewPager.setAdapter(slidingPagerAdapter);

        slidingTabLayout.setViewPagerWithMenus(viewPager, menuItems);

        slidingTabLayout.setOnPageChangeListener(new SlidingPageChangeListener());

        // The Me entry is not a pager tab. It borrows MainTabMenu.ME only for its title and top
        // icon, and tapping it opens the drawer.
        MainTabMenu menu = MainTabMenu.ME;
        View me = findViewById(R.id.buttonMe);
        me.setOnClickListener(new OnClickMe());
        TextView meTitle = (TextView) me.findViewById(R.id.name);
        meTitle.setText(menu.getTitle());
        meTitle.setCompoundDrawablesWithIntrinsicBounds(0, menu.getDrawable(), 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");

        // A logged-in member's record is fetched again, and settingMemberData runs when that
        // request finishes, whether it succeeds or fails. Otherwise the drawer is built at once
        // from whatever SettingData holds.
        if (LoginPreference.getInstance(mContext).getIsLogin())
            requestMemberData();
        else
            settingMemberData();


        // These four action strings must match what senders broadcast.
        // MainActivityBroadcastReceiver compares them ignoring case.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_TAB_DOWN");
        intentFilter.addAction("ACTION_TAB_UP");
        intentFilter.addAction("ACTION_EVENT_WEB_VIEW");
        intentFilter.addAction("ACTION_GO_TO_LOGIN");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

    }

    /**
     * Rebuilds the drawer from the current member record. With a record present, it posts a travel
     * check whose result sets the right button. With none, it just shows the icon of the current
     * centerType.
     */
    private void settingMemberData() {
        initDrawerListView();
        if (SettingData.getInstance().getMemberData() != null) {
            mHandler.sendEmptyMessage(MainActivityHandler.CHECK_TRAVEL_STATUS);
        } else {
            centerButton.setImageResource(centerType.getDrawable());
        }
    }

    @Override
    protected void onPause() {
        VolleyManager.newInstance(mContext);
        // Pairs with the registration in onResume, so each resume registers the receiver once and
        // each pause removes it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops the periodic travel checks. Without this, the timer thread would keep
        // posting CHECK_TRAVEL_STATUS after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        VolleyManager.getInstance(mContext).clearRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MLog.d(TAG, "onRequestPermissionsResult");
        if (requestCode == PermissionCheckUtil.REQUEST_LOCATION) {
            MLog.d(TAG, "onRequestPermissionsResult :: REQUEST_LOCATION");
            boolean isPermission = false;
            // Example: with two location permissions both granted, i reaches 2 on the second
            // result and isPermission becomes true. If one is denied, i stays at 1 and nothing
            // starts. An empty grantResults, which Android returns for an interrupted request,
            // also leaves it false.
            int i = 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    ++i;
                }
                if (i == permissions.length) {
                    isPermission = true;
                }
            }
            MLog.d(TAG, isPermission ? "location permission true" : "location permission false");
            // GPS checking and the location service start only when every requested location
            // permission was granted.
            if (isPermission) {
                Utils.showCheckSystemGPS(mThis); // gps check
                LocationServiceManager.registerLocationService(mContext); // location
            }
        }

    }

    private void initDrawerListView() {
        // Runs on every resume path, so the adapter, click listener, button labels and header
        // texts are rebuilt each time from the current login flag and member record.
        ListView meList = (ListView) findViewById(R.id.drawer_list_view);
        meList.setAdapter(new MeMenuListAdapter(mContext, meListItems));
        meList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes meListItems directly, so the adapter's rows must map one to one
                // onto that array.
                MeListMenu item = meListItems[position];
                // TYPE_NATIVE goes to settings, or to login when logged out. TYPE_HYBRID opens a web
                // page. Any other type only closes the drawer.
                switch (item.getMenuType()) {
                    case ViewType.TYPE_NATIVE:
                        if (LoginPreference.getInstance(mContext).getIsLogin()) {
                            goSettingActivity();
                        } else {
                            goLoginActivity();
                        }
                        break;
                    case ViewType.TYPE_HYBRID:
                        if (LoginPreference.getInstance(mContext).getIsLogin()) {
                            // The full URL comes from formatting R.string.url_host with the
                            // entry's own URL string. The profile button and the right toolbar
                            // button use the same pattern.
                            goWebViewActivity(getString(item.getTitle()), getString(R.string.url_host, getString(item.getUrl())));
                        } else {
                            // these two pages are available without login
                            if (item.getTitle() == R.string.me_list_title_04 || item.getTitle() == R.string.me_list_title_05) {
                                goWebViewActivity(getString(item.getTitle()), getString(R.string.url_host, getString(item.getUrl())));
                            } else {
                                goLoginActivity();
                            }
                        }
                        break;
                }
                // Runs after every branch, including when the login dialog opens or another
                // activity starts.
                drawerLayout.closeDrawer(openDrawerView);
            }
        });

        TextView logoutButton = (TextView) findViewById(R.id.btn_logout);
        TextView myProfileButton = (TextView) findViewById(R.id.btn_my_profile);
        ProfileImageView profileImageView = (ProfileImageView) findViewById(R.id.profile_image);

        OnClickInDrawer onClickInDrawer = new OnClickInDrawer();

        // The bottom button serves as both login and logout. Its label and the profile button's
        // visibility follow the stored login flag, not whether member data has loaded.
        if (LoginPreference.getInstance(mContext).getIsLogin()) {
            logoutButton.setText(getString(R.string.btn_logout));
            myProfileButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setText(getString(R.string.btn_login));
            myProfileButton.setVisibility(View.GONE);
        }

        logoutButton.setOnClickListener(onClickInDrawer);
        myProfileButton.setOnClickListener(onClickInDrawer);

        // The image is first set to the default resource with a null URL. Below, only a member
        // record with a non-null, non-empty avatar path loads a picture through Volley's image
        // loader.
        profileImageView.setDefaultImageResId(R.drawable.menu_profile_no_img);
        profileImageView.setImageUrl(null, null);

        TextView userName = (TextView) findViewById(R.id.user_name);
        TextView userDetail = (TextView) findViewById(R.id.user_detail);

        MemberInfoData memberData = SettingData.getInstance().getMemberData();
        if (memberData != null) {
            String profileUrl = memberData.getAvatarPath();

            String nickName = memberData.getSnsNickname();
            String email = memberData.getEmail();

            // With no nickname, the name row is hidden and the detail line shows the SNS id. With
            // a nickname, it is shown and the detail line gets the email when that is non-null.
            // Example: an empty nickname and an id of "abc" leave only "abc" under the avatar.
            if (nickName == null || TextUtils.isEmpty(nickName)) {
                userName.setVisibility(View.GONE);
                userDetail.setText(memberData.getSnsId());
            } else {
                userName.setVisibility(View.VISIBLE);
                userName.setText(memberData.getSnsNickname());
            }

            // Visibility was set just above, so this check is true exactly in the nickname branch.
            if (userName.getVisibility() == View.VISIBLE) {
                if (email != null) {
                    userDetail.setText(memberData.getEmail());
                }
            }

            if (profileUrl != null) {
                if (!profileUrl.isEmpty()) {
                    profileImageView.setImageUrl(profileUrl, VolleyManager.getInstance(mContext).getImageLoader());
                }
            }
        } else {
            // Without a member record, both text lines show the app name.
            profileImageView.setImageUrl("", VolleyManager.getInstance(mContext).getImageLoader());
            userName.setText(getString(R.string.app_name));
            userDetail.setText(getString(R.string.app_name));
        }
    }

    private void goSettingActivity() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void goWebViewActivity(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * No negative button is offered. Pressing OK and cancelling with back or an outside tap both
     * start LoginActivity, each carrying the extra "from" = "MAIN".
     */
    private void goLoginActivity() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(getString(R.string.login_message));

        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("from", "MAIN");
                startActivity(intent);
            }
        });

        ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("from", "MAIN");
                startActivity(intent);
            }
        });

        ab.create().show();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing MainActivity in
     * the task. It is used after logout to return to the main screen.
     */
    private void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Shows a message with a single OK button. Both the button and cancelling only close the
     * dialog, and nothing else changes.
     */
    private void showErrorAlertDialog(String message) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(message);
        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        ab.create().show();
    }

    /**
     * Sends the stored authKey. On resultCode 1 with data, it stores the member record in
     * SettingData and copies the language, GPS flag, login flag and booking dates into
     * LoginPreference. Both callbacks end in settingMemberData, after the alert for a null model
     * or another result code, so the drawer is rebuilt either way.
     */
    private void requestMemberData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("authKey", LoginPreference.getInstance(mContext).getAuthkey());

        new MemberDataRequest(mContext, MemberDataModel.class, new BaseRequest.Callback<MemberDataModel>() {

            @Override
            public void onRequestError(String message) {
                settingMemberData();
            }

            @Override
            public void onRequestResponse(MemberDataModel model) {
                if (model != null) {
                    if (model.resultCode == 1) {
                        if (model.data != null) {
                            SettingData.getInstance().setMemberData(new MemberInfoData(model.data));

                            LoginPreference.getInstance(mContext).setLANGUAGE(model.data.languageType);

                            // A gpsStatus of 1 stores true, and any other value stores false.
                            if (model.data.gpsStatus == 1) {
                                LoginPreference.getInstance(mContext).setIsGPS(true);
                            } else {
                                LoginPreference.getInstance(mContext).setIsGPS(false);
                            }

                            LoginPreference.getInstance(mContext).setIsLogin(true);

                            LoginPreference.getInstance(mContext).setBookingStart(model.data.startDate);
                            LoginPreference.getInstance(mContext).setBookingEnd(model.data.endDate);
                        }
                    } else {
                        showErrorAlertDialog(getString(R.string.message_network_error));
                    }
                } else {
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }

                settingMemberData();
            }
        }).request(R.string.api_login_proc, params);
    }

    /**
     * Requests popups in the stored language. Errors are only logged, and a null or empty list
     * shows nothing. A null model or a result code other than 1 shows the network alert. Each
     * Board becomes one EventData, and all of them go into a single dialog.
     */
    private void requestEventPopup() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("locale", LoginPreference.getInstance(this).getLANGUAGE());
        new BoardPopupEventRequest(mContext, BoardPopupEventModel.class, new BaseRequest.Callback<BoardPopupEventModel>() {
            @Override
            public void onRequestError(String message) {
                MLog.d(TAG, getString(R.string.message_request_error));
            }

            @Override
            public void onRequestResponse(BoardPopupEventModel model) {
                if (model != null) {
                    if (model.resultCode == 1) {
                        if (model.data != null && model.data.size() > 0) {
                            ArrayList<EventData> list = new ArrayList<EventData>();
                            for (BoardPopupEventModel.Board board : model.data) {
                                list.add(new EventData(board));
                            }
                            showEventPopup(list);
                        }
                    } else {
                        showErrorAlertDialog(getString(R.string.message_network_error));
                    }
                } else {
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }
            }
        }).request(R.string.api_board_event_popup, params);
    }

    private void showEventPopup(ArrayList<EventData> list) {
        EventPopupDialog eventPopupDialog =
                new EventPopupDialog(MainActivity.this, R.style.Theme_Event_Popup, list);
        eventPopupDialog.show();
    }

    /**
     * Its result never touches views directly: the callbacks post SET_TOOLBAR_RIGHT_BUTTON with
     * travelCnt in arg1 and guideAvailable in arg2. A failed request posts zeros, which
     * setToolbarRightButton handles like having no travel: the button resets to CENTER and the
     * timer stops. A null model or another result code only shows an alert and leaves the button
     * as it was.
     */
    private void requestCheckTravel() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("authKey", LoginPreference.getInstance(mContext).getAuthkey());

        new CheckTravelRequest(mContext, CheckTravelModel.class, new BaseRequest.Callback<CheckTravelModel>() {

            @Override
            public void onRequestError(String message) {
                Message msg = new Message();
                msg.what = MainActivityHandler.SET_TOOLBAR_RIGHT_BUTTON;
                msg.arg1 = 0;
                msg.arg2 = 0;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onRequestResponse(CheckTravelModel model) {
                if (model != null) {
                    if (model.resultCode == 1) {
                        Message msg = new Message();
                        msg.what = MainActivityHandler.SET_TOOLBAR_RIGHT_BUTTON;
                        msg.arg1 = model.data.travelCnt;
                        msg.arg2 = model.data.guideAvailable;
                        mHandler.sendMessage(msg);
                    } else {
                        showErrorAlertDialog(getString(R.string.message_network_error));
                    }
                } else {
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }
            }
        }).request(R.string.api_check_travel, params);
    }

    /**
     * Only travel counts of 0 and 1 are handled, and any other count leaves the button, badge and
     * timer unchanged. Example: travelCnt 1 with guideAvailable 3 sets GUIDE, stores 3 and, while
     * the button is visible, shows "3" on the badge. A later check returning 1 and 0 hides the
     * badge but keeps the timer.
     */
    private void setToolbarRightButton(int travelCnt, int guideAvailable) {
        switch (travelCnt) {
            case 0:
                centerType = CenterType.CENTER;
                guideAbleCount = 0;
                centerButton.setImageResource(centerType.getDrawable());
                guideCount.setVisibility(View.GONE);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                break;

            case 1:
                centerType = CenterType.GUIDE;
                guideAbleCount = guideAvailable;
                centerButton.setImageResource(centerType.getDrawable());

                // While web page mode hides the button, the badge is left alone. guideAbleCount
                // still records the count, so callBackUIChange can bring the badge back later.
                if (centerButton.getVisibility() == View.VISIBLE) {
                    if (guideAvailable == 0) {
                        guideCount.setVisibility(View.GONE);
                    } else {
                        guideCount.setVisibility(View.VISIBLE);
                        guideCount.setText(Integer.toString(guideAvailable));
                    }
                }

                // re-check the travel status every 3 minutes
                if (timer == null) {
                    // The task runs on the Timer's own thread, so it only posts to the handler.
                    // The request and the view changes that follow happen on the main thread.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(MainActivityHandler.CHECK_TRAVEL_STATUS);
                            MLog.d(TAG, " travel check timer task");
                        }
                    };
                    timer = new Timer();
                    timer.schedule(timerTask, Home.CHECK_TRAVEL_PERIOD, Home.CHECK_TRAVEL_PERIOD);
                }
                MLog.d(TAG, timer == null ? "travel check timer null" : "travel check timer not null");
                break;
        }
    }

    @Override
    public void onBackPressed() {

        MLog.d(TAG, "onBackPressed");
        // Back presses follow a fixed order. An open drawer closes first. Then an open web
        // fragment is popped. Then a registered back listener runs. Only after all of these comes
        // the default back behaviour.
        if (drawerLayout.isDrawerOpen(openDrawerView)) {
            MLog.d(TAG, "onBackPressed>>isDrawerOpen true");
            drawerLayout.closeDrawer(openDrawerView);
        } else {
            MLog.d(TAG, "onBackPressed>>isDrawerOpen false");
            Fragment webFragment = mFragmentManager.findFragmentByTag("WebViewFragment>>>%s");
            if (webFragment != null) {
                MLog.d(TAG, "onBackPressed>>WebViewFragment not null");
                // super.onBackPressed pops the web fragment's back stack entry. The toolbar and
                // plus button are then returned to logo mode by hand, and the title argument is
                // ignored in that mode.
                super.onBackPressed();
                callBackUIChange(getString(R.string.web_view_title_default), false);
                callBackHomeUIChange(true);
            } else {
                MLog.d(TAG, "onBackPressed>>WebViewFragment null");
                if (mOnKeyBackPressedListener != null) {
                    MLog.d(TAG, "onBackPressed>>mOnKeyBackPressedListener not null");
                    mOnKeyBackPressedListener.onBack();
                } else {
                    MLog.d(TAG, "onBackPressed>>mOnKeyBackPressedListener null");
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onFragmentInteraction(String title, String url) {
        // The plus button stays hidden while the web page shows. onBackPressed restores it through
        // callBackHomeUIChange(true), and tab changes restore it for the first tab.
        plusButton.setVisibility(View.GONE);
        Fragment newFragment = WebViewFragment.getInstance(title, url);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The tag is a plain literal, not a format string. onBackPressed and onPageSelected look
        // the fragment up by exactly this text. addToBackStack lets a back press remove the
        // fragment again.
        transaction.replace(R.id.fragment_layer, newFragment, "WebViewFragment>>>%s");
        transaction.addToBackStack("WebViewFragment>>>%s");
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_plus:
                // Page 1 is BOOKING in the order set by onInitData.
                viewPager.setCurrentItem(1);
                break;

            case R.id.toolbar_left_btn:
                onBackPressed();
                break;

            case R.id.toolbar_right_btn:
                // Opens the center or guide page, whichever the last travel check put into
                // centerType.
                goWebViewActivity(getString(centerType.getTitle()), getString(R.string.url_host, getString(centerType.getUrl())));
                break;
        }
    }

    @Override
    public void callBackUIChange(String title, boolean uiType) {
        // true switches to web page mode: a text title, the back button, and no right button or
        // badge. false restores logo mode and shows the badge only when member data exists, the
        // stored travel count is non-zero and the last check reported available guides.
        if (uiType) {
            titleText.setText(title);
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            backButton.setVisibility(View.VISIBLE);
            centerButton.setVisibility(View.GONE);
            guideCount.setVisibility(View.GONE);
        } else {
            titleText.setText("");
            String language = LoginPreference.getInstance(MainActivity.this).getLANGUAGE();
            if(language !=null && !TextUtils.isEmpty(language)){
                if(language.equalsIgnoreCase("ko")){
                    titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_header_logo_kor, 0, 0, 0);
                }else{
                    titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_header_logo, 0, 0, 0);
                }
            }
            backButton.setVisibility(View.GONE);
            centerButton.setVisibility(View.VISIBLE);

            if (SettingData.getInstance().getMemberData() != null && SettingData.getInstance().getMemberData().getTravelCnt() != 0 && guideAbleCount != 0) {
                guideCount.setVisibility(View.VISIBLE);
            } else {
                guideCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void callBackHomeUIChange(boolean homeUIType) {

        // Called with true after a web fragment is popped, so the plus button comes back.
        if (homeUIType) {
            plusButton.setVisibility(View.VISIBLE);
        } else {
            plusButton.setVisibility(View.GONE);
        }
    }

    private static class MainActivityHandler extends Handler {

        /**
         * These what codes come from HandlerMessage and must stay distinct, because handleMessage
         * switches on them.
         */
        public static final int CHECK_TRAVEL_STATUS = HandlerMessage.WHAT_CHECK_TRAVEL;
        public static final int BOARD_POPUP_EVENT = HandlerMessage.WHAT_GET_BOARD_EVENT_POPUP;

        public static final int SET_TOOLBAR_RIGHT_BUTTON = HandlerMessage.WHAT_TOOLBAR_RIGHT_BUTTON;

        /**
         * Holding the activity weakly lets it be collected while messages or the timer are still
         * pending. In that case handleMessage finds null and drops the message.
         */
        private WeakReference<MainActivity> activities;

        public MainActivityHandler(MainActivity activity) {
            activities = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = activities.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case CHECK_TRAVEL_STATUS:
                    activity.requestCheckTravel();
                    break;
                case BOARD_POPUP_EVENT:
                    activity.requestEventPopup();
                    break;
                case SET_TOOLBAR_RIGHT_BUTTON:
                    activity.setToolbarRightButton(msg.arg1, msg.arg2);
                    break;
            }

        }
    }


    /**
     * Builds a new fragment for each position from its menu entry. As a FragmentStatePagerAdapter,
     * it may destroy off-screen pages and call getItem again, so getItem must return a fresh
     * instance each time.
     */
    class SlidingPagerAdapter extends FragmentStatePagerAdapter {
        final MainTabMenu[] menuItems;


        public SlidingPagerAdapter(FragmentManager fm, MainTabMenu[] menuItems) {
            super(fm);
            this.menuItems = menuItems;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            MainTabMenu menu = menuItems[position];
            switch (position) {
                case 0:
                    fragment = HomeFragment.newInstance(menu);
                    break;
                case 1:
                    fragment = BookingFragment.newInstance(menu);
                    break;
                case 2:
                    fragment = TravelFragment.newInstance(menu);
                    break;
                case 3:
                    fragment = SupportFragment.newInstance(menu);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return menuItems.length;
        }


    }


    class OnClickMe implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            drawerLayout.openDrawer(openDrawerView);
        }
    }

    class OnClickInDrawer implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_logout:

                    // Logout clears stored preferences and the cached member data, stops travel
                    // checks, and resets the button type and badge. It then stops location updates
                    // before returning to the main screen.
                    if (LoginPreference.getInstance(mContext).getIsLogin()) { // logout

                        LoginPreference.getInstance(mContext).clearCamonPreference();
                        SettingData.release();

                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        centerType = CenterType.CENTER;
                        guideCount.setVisibility(View.GONE);
                        drawerLayout.closeDrawer(openDrawerView);
                        LocationServiceManager.removeLocationService(mContext);
                        goMainActivity();

                    } else { // login

                        goLoginActivity();
                    }
                    break;

                case R.id.btn_my_profile:

                    if (drawerLayout.isDrawerOpen(openDrawerView)) {
                        drawerLayout.closeDrawer(openDrawerView);
                    }
                    // Uses the same URL pattern as the drawer entries, fixed to the PROFILE entry.
                    // The drawer is closed first, but only if it is open.
                    goWebViewActivity(getString(MeListMenu.PROFILE.getTitle()), getString(R.string.url_host, getString(MeListMenu.PROFILE.getUrl())));
                    break;
            }
        }
    }

    private class MainActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Actions are compared ignoring case against the four strings registered in onResume.
            // Any other action is only logged.
            if (intent.getAction().equalsIgnoreCase("ACTION_TAB_DOWN")) {
                // Animates the tab bar and plus button down by the tab bar's current height.
                // TAB_UP moves both back to a translation of zero.
                tabLayer.animate().translationY(tabLayer.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                plusButton.animate().translationY(tabLayer.getHeight()).setInterpolator(new AccelerateInterpolator(2));

            } else if (intent.getAction().equalsIgnoreCase("ACTION_TAB_UP")) {
                tabLayer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
                plusButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));

            } else if (intent.getAction().equalsIgnoreCase("ACTION_EVENT_WEB_VIEW")) {
                String title = intent.getStringExtra("title");
                String url = intent.getStringExtra("url");

                // Missing extras become empty strings, so onFragmentInteraction never receives
                // null from this path.
                if (title == null) title = "";
                if (url == null) url = "";

                MainActivity.this.onFragmentInteraction(title, url);
            } else if (intent.getAction().equalsIgnoreCase("ACTION_GO_TO_LOGIN")) {
                goLoginActivity();
            } else {
                MLog.d(TAG, "broadcastReceiver" + intent.getAction());
            }
        }
    }

    class SlidingPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // EMPTY
        }

        @Override
        public void onPageSelected(int position) {

            // When a tab changes while a web fragment is shown, the fragment is first popped
            // through onBackPressed. Logo mode is then forced either way.
            Fragment webFragment = mFragmentManager.findFragmentByTag("WebViewFragment>>>%s");
            if (webFragment != null) {
                MainActivity.this.onBackPressed();
            }
            callBackUIChange(getString(R.string.web_view_title_default), false);

            // Only the tab titled main_tab_title_01 shows the plus button.
            if (menuItems[position].getTitle() == R.string.main_tab_title_01) {
                plusButton.setVisibility(View.VISIBLE);
            } else {
                plusButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // EMPTY
        }
    }

}
