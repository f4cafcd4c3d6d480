/*
 * Gates app start on a version check: when online it sends the installed version name to the
 * server and routes on the returned result code. A pass records the version, then sends first
 * launches to the intro screen, logged-in users through a member data refresh, and everyone else
 * straight to the main screen. The member refresh copies server values into SettingData and
 * LoginPreference and may start the location service before opening the main screen. Failures only
 * show a dismissible dialog, leaving the splash screen idle, and each navigation method finishes
 * the splash so back cannot return to it.
 */
package com.dravelin.camon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dravelin.camon.R;
import com.dravelin.camon.common.CommonPreference;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.common.Utils;
import com.dravelin.camon.location.LocationServiceManager;
import com.dravelin.camon.network.model.MemberDataModel;
import com.dravelin.camon.network.model.VersionModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.MemberDataRequest;
import com.dravelin.camon.network.request.VersionRequest;
import com.dravelin.camon.object.MemberInfoData;
import com.dravelin.camon.object.SettingData;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    private final String TAG = "SplashActivity>>>%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onCreateView() {

    }

    @Override
    public void onInitData() {
        // The connectivity check runs before any request, so offline users get only the error
        // dialog and no network call is made.
        if (Utils.isOnline(mContext)) {
            requestAppVersion();
        } else {
            showErrorAlertDialog(getString(R.string.message_network_connect_error));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void requestAppVersion() {
        final Map<String, String> params = new HashMap<>();
        params.put("serviceNo", "1000001");
        params.put("version", Utils.appVersionName(mContext));

        // Result code 1 passes, -111 forces an update and -110 offers one; any other code, a null
        // model or a request error all show the same network error dialog.
        VersionRequest req = new VersionRequest(mContext, VersionModel.class, new BaseRequest.Callback<VersionModel>() {
            @Override
            public void onRequestError(String errorMessage) {
                showErrorAlertDialog(getString(R.string.message_network_error));
            }

            @Override
            public void onRequestResponse(VersionModel versionModel) {
                if (versionModel != null) {
                    if (versionModel.resultCode == 1) {
                        MLog.d(TAG, "app version check pass");
                        appVersionCheckNextFlow();
                    } else if (versionModel.resultCode == -111) {
                        // update required: the dialog offers no way to continue
                        MLog.d(TAG, "app update");
                        showGoMarketAlertDialog(true);
                    } else if (versionModel.resultCode == -110) {
                        // update available: the user may skip it
                        MLog.d(TAG, "app update");
                        showGoMarketAlertDialog(false);
                    } else {
                        MLog.d(TAG, "error");
                        showErrorAlertDialog(getString(R.string.message_network_error));
                    }
                } else {
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }
            }
        });
        req.request(R.string.api_app_version, params);
    }

    private void requestMemberData() {
        final Map<String, String> reqParms = new HashMap<>();
        // Only reached when LoginPreference reports a login, so the stored auth key is what
        // identifies the member to the server.
        reqParms.put("authKey", LoginPreference.getInstance(mContext).getAuthkey());

        MemberDataRequest request = new MemberDataRequest(mContext, MemberDataModel.class, new BaseRequest.Callback<MemberDataModel>() {
            @Override
            public void onRequestError(String s) {
                showErrorAlertDialog(getString(R.string.message_network_error));
            }

            @Override
            public void onRequestResponse(MemberDataModel res) {
                if (res != null) {
                    if (res.resultCode == 1) {
                        if (res.data != null) {
                            // The member info is cached in the SettingData singleton before any
                            // preference is written from the same response.
                            SettingData.getInstance().setMemberData(new MemberInfoData(res.data));

                            LoginPreference.getInstance(mContext).setLANGUAGE(res.data.languageType);

                            // Only a gpsStatus of exactly 1 enables GPS; 0, 2 or any other value
                            // stores false.
                            if (res.data.gpsStatus == 1) {
                                LoginPreference.getInstance(mContext).setIsGPS(true);
                            } else {
                                LoginPreference.getInstance(mContext).setIsGPS(false);
                            }

                            LoginPreference.getInstance(mContext).setIsLogin(true);
                            // The booking dates are saved first because the tracking check below
                            // reads them back from LoginPreference rather than from the response.
                            LoginPreference.getInstance(mContext).setBookingStart(res.data.startDate);
                            LoginPreference.getInstance(mContext).setBookingEnd(res.data.endDate);

                            // track location only during an active booking with GPS allowed by user and system
                            if ((!Utils.isExpireDate(LoginPreference.getInstance(mContext).getBookingStart(),
                                    LoginPreference.getInstance(mContext).getBookingEnd())) &&
                                    (LoginPreference.getInstance(mContext).getIsGPS()) &&
                                    (Utils.isSystemGPS(mContext))) {
                                // Tracking starts only if the booking has not expired, the member
                                // allows GPS and the system location setting is on; the main
                                // screen opens whether or not it starts.
                                LocationServiceManager.registerLocationService(mContext);
                            }

                            goMainActivity();
                        }
                    } else {
                        showErrorAlertDialog(getString(R.string.message_network_error));
                    }
                } else {
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }
            }
        });
        request.request(R.string.api_login_proc, reqParms);
    }

    private void appVersionCheckNextFlow() {
        // The current version name is saved on every pass, including when the user skipped an
        // optional update.
        CommonPreference.getInstance(mContext).setAppVersion(Utils.appVersionName(mContext));

        // The first-launch flag is cleared before the intro opens, so the next launch skips it; a
        // first launch also skips the member request even when a login is stored.
        if (CommonPreference.getInstance(mContext).getIsFirst()) {
            CommonPreference.getInstance(mContext).setIsFirst(false);
            goIntroActivity();
        } else {
            if (LoginPreference.getInstance(mContext).getIsLogin()) {
                requestMemberData();
            } else {
                goMainActivity();
            }
        }
    }

    private void goMarket() {
        // The market link is opened through ACTION_VIEW, and the splash finishes right after
        // starting it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://vendor.example"));
        startActivity(intent);
        finish();
    }

    private void goMainActivity() {
        // Finishing after startActivity removes the splash from the back stack, so back from the
        // main screen leaves the app instead of rerunning the checks.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goIntroActivity() {
        // As with the main screen, the splash is finished so it is not shown again when leaving
        // the intro.
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Both the OK button and a back press only close the dialog; nothing retries or exits, so the
     * splash stays on screen until the user leaves it.
     */
    private void showErrorAlertDialog(String message) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(message);

        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
     * When isForceUpdate is true the update is forced: there is no cancel button, and a back press
     * closes the dialog without moving on.
     */
    private void showGoMarketAlertDialog(final boolean isForceUpdate) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(R.string.message_update);

        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In both modes OK opens the market and finishes the splash, so the version check
                // does not continue after it.
                goMarket();
                dialog.dismiss();
            }
        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();

                        // For an optional update a back press behaves like the cancel button and
                        // continues the normal flow; for a forced update it only closes the
                        // dialog, leaving the splash idle.
                        if (!isForceUpdate) {
                            appVersionCheckNextFlow();
                        }
                    }
                });

        if (!isForceUpdate) {
            // The cancel button is added only for optional updates, which is what keeps a forced
            // update from being skipped through a button.
            ab.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    appVersionCheckNextFlow();
                }
            });
        }

        ab.create().show();
    }
}
