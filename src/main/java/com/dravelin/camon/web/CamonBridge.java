/*
 * Methods exposed to JavaScript in a WebView page so the page can drive native features. Each call
 * either acts through the activity (dialogs, toasts, starting activities, local broadcasts) or
 * posts a HandlerMessage code to the handler given at construction, leaving the work to that
 * handler's owner. Calls arrive on a bridge thread; callSNS and loginSNS switch to the UI thread,
 * while the rest post messages or broadcasts directly. callMemberDataApi fetches member data and
 * writes it into SettingData and LoginPreference.
 */
package com.dravelin.camon.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dravelin.camon.Camon.HandlerMessage;
import com.dravelin.camon.R;
import com.dravelin.camon.activity.DisplayActivity;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.login.LoginQQ;
import com.dravelin.camon.login.LoginType;
import com.dravelin.camon.login.LoginWechat;
import com.dravelin.camon.login.LoginWeibo;
import com.dravelin.camon.network.model.MemberDataModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.MemberDataRequest;
import com.dravelin.camon.object.MemberInfoData;
import com.dravelin.camon.object.SettingData;

import java.util.HashMap;
import java.util.Map;

public class CamonBridge {
    private static final String TAG = "CamonBridge>>>%s";

    /**
     * Serves as the context for dialogs, toasts, preferences and requests, and is used to start
     * activities and to run code on its UI thread.
     */
    private final Activity activity;
    /**
     * Receives the handler-based calls: loginSNS types 3 and 4, the progress wheel, the profile
     * picture and the location calls.
     */
    private final Handler handler;

    /**
     * The handler stays null here, so only calls that never touch it work. These are callSNS,
     * loginSNS types 1 and 2, scrollEvent, callMemberDataApi and callDisplayActivity.
     */
    public CamonBridge(Activity activity) {
        this.activity = activity;
        this.handler = null;
    }

    public CamonBridge(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @JavascriptInterface
    @UiThread
    public void callSNS(final String snsType, final String snsId, final String snsToken, final String expires, final String receiver) {
        MLog.d("<-----------------------------");
        MLog.d(TAG, "call sns type :" + snsType);
        MLog.d(TAG, "call sns snsId :" + snsId);
        // Only whether a token was passed is logged, shown as four asterisks, never its value.
        MLog.d(TAG, "call sns snsToken :" + (TextUtils.isEmpty(snsToken) ? "" : "****"));
        MLog.d(TAG, "call sns expires :" + expires);
        MLog.d(TAG, "call sns receiver :" + receiver);
        MLog.d("----------------------------->");

        // snsType arrives as a string; text that is not a number throws NumberFormatException. 0
        // opens the dial dialog, 1 to 3 pass receiver to LoginQQ, LoginWechat and LoginWeibo, and
        // other values do nothing. The page calls in on a bridge thread, so this runs on the UI
        // thread, where dialogs and toasts can be made.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                switch(Integer.parseInt(snsType)) {
                    case 0:
                        // Case 0 asks first. Only the call button opens the dialer, prefilled
                        // through a tel: URI so the user still places the call; when receiver is
                        // null or empty it shows an error toast instead.
                        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
                        ab.setMessage(R.string.message_call_center);
                        ab.setPositiveButton(R.string.dialog_call, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (receiver != null && !TextUtils.isEmpty(receiver)) {
                                    Uri uri = Uri.parse("tel:" + receiver);
                                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                    activity.startActivity(intent);
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.message_receiver_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Both the cancel button and a back press just close the dialog without
                        // dialing.
                        ab.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dialog.cancel();
                            }
                        });
                        ab.create().show();
                        break;
                    case 1:
                        // receiver is handed unchanged to each SNS helper's singleton, which is
                        // built from the activity.
                        LoginQQ.getInstance(activity).startQQWPA(receiver);
                        break;
                    case 2:
                        LoginWechat.getInstance(activity).startWechat(receiver);
                        break;
                    case 3:
                        LoginWeibo.getInstance(activity).startWeibo(receiver);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @JavascriptInterface
    @UiThread
    public void loginSNS(int snsType) {
        MLog.d("<-----------------------------");
        MLog.d(TAG, "login sns type :" + snsType);
        MLog.d("----------------------------->");

        // Unlike callSNS, the type is an int. 1 and 2 only show a toast; 3 and 4 post WHAT_SNS_LOGIN
        // with the LoginType in obj, and other values are ignored.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                switch (snsType) {
                    // Types 1 and 2 show the same under-development toast and start no login.
                    case 1:
                        Toast.makeText(activity, activity.getString(R.string.deving), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(activity, activity.getString(R.string.deving), Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        MLog.d(TAG, "Weibo");
                        Message msgWeibo = new Message();
                        msgWeibo.what = HandlerMessage.WHAT_SNS_LOGIN;
                        msgWeibo.obj = LoginType.WEIBO;
                        // The handler's owner must read obj to tell Weibo from Facebook, since
                        // both use WHAT_SNS_LOGIN.
                        handler.sendMessage(msgWeibo);
                        break;
                    case 4:
                        MLog.d(TAG, "Facebook");
                        Message msgFacebook = new Message();
                        msgFacebook.what = HandlerMessage.WHAT_SNS_LOGIN;
                        msgFacebook.obj = LoginType.FACEBOOK;
                        handler.sendMessage(msgFacebook);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @JavascriptInterface
    @UiThread
    public void scrollEvent(boolean isDown) {
        MLog.d(TAG, "scrollEvent");
        // No thread switch is needed because LocalBroadcastManager delivers to receivers on the
        // main thread. isDown true sends ACTION_TAB_DOWN and false sends ACTION_TAB_UP, both
        // without extras.
        if (isDown)
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_TAB_DOWN"));
        else
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_TAB_UP"));
    }

    @JavascriptInterface
    @UiThread
    public void showProgressWheel() {
        MLog.d(TAG, "showProgressWheel");
        // Paired with WHAT_PROGRESS_BAR_REMOVE from removeProgressWheel; the handler owner must handle both.
        handler.sendEmptyMessage(HandlerMessage.WHAT_PROGRESS_BAR_SHOW);
    }

    @JavascriptInterface
    @UiThread
    public void removeProgressWheel() {
        MLog.d(TAG, "removeProgressWheel");
        // Ends the state begun by showProgressWheel. It can be called from the bridge thread
        // because the message runs later on the handler's looper.
        handler.sendEmptyMessage(HandlerMessage.WHAT_PROGRESS_BAR_REMOVE);
    }

    @JavascriptInterface
    @UiThread
    public void callChangeProfile(boolean isCamera) {
        MLog.d(TAG, "callChangeProfile");
        MLog.d(isCamera ? "Camera" : "Gallery");
        // WHAT_CALL_CAMERA is posted for camera, WHAT_CALL_GALLERY for gallery.
        if (isCamera)
            handler.sendEmptyMessage(HandlerMessage.WHAT_CALL_CAMERA);
        else
            handler.sendEmptyMessage(HandlerMessage.WHAT_CALL_GALLERY);
    }

    @JavascriptInterface
    @UiThread
    public void callMemberDataApi() {
        MLog.d(TAG, "callMemberDataApi");
        // Results come back only through the callback in requestMemberData; nothing is returned to
        // the page.
        requestMemberData();
    }

    @JavascriptInterface
    @UiThread
    public void callDisplayActivity(String text) {
        MLog.d(TAG, "callDisplayActivity");
        // Null or empty text does nothing; otherwise DisplayActivity opens with the text under the
        // display_text extra.
        if(text != null && !TextUtils.isEmpty(text)) {
            Intent intent = new Intent(activity, DisplayActivity.class);
            intent.putExtra("display_text", text);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    @UiThread
    public void callSendLocation() {
        MLog.d(TAG, "callSendLocation");
        // WHAT_CALL_SEND_LOCATION goes to the handler; this class does no location work itself.
        handler.sendEmptyMessage(HandlerMessage.WHAT_CALL_SEND_LOCATION);
    }

    /**
     * Sends the stored auth key to the api_login_proc request and, on success, refreshes the
     * cached member data and login settings.
     */
    private void requestMemberData() {
        Map<String, String> params = new HashMap<>();
        // The auth key from LoginPreference is the only request parameter.
        params.put("authKey", LoginPreference.getInstance(activity).getAuthkey());

        MemberDataRequest request = new MemberDataRequest(activity, MemberDataModel.class, new BaseRequest.Callback<MemberDataModel>() {
            @Override
            public void onRequestError(String errorMessage) {
            }

            @Override
            public void onRequestResponse(MemberDataModel responseData) {
                // Only resultCode 1 with non-null data is applied. Any other result, and any
                // request error, leaves the stored settings unchanged.
                if (responseData.resultCode == 1 && responseData.data != null) {
                    // SettingData is a shared singleton, so other code reading member data sees
                    // this copy once the callback has run.
                    SettingData.getInstance().setMemberData(new MemberInfoData(responseData.data));
                    LoginPreference.getInstance(activity).setLANGUAGE(responseData.data.languageType);
                    // gpsStatus 1 turns GPS on, and every other value, such as 0 or 2, turns it
                    // off.
                    if(responseData.data.gpsStatus == 1) {
                        LoginPreference.getInstance(activity).setIsGPS(true);
                    } else {
                        LoginPreference.getInstance(activity).setIsGPS(false);
                    }
                    // Marks the user as logged in and stores the booking start and end dates from
                    // the response.
                    LoginPreference.getInstance(activity).setIsLogin(true);
                    LoginPreference.getInstance(activity).setBookingStart(responseData.data.startDate);
                    LoginPreference.getInstance(activity).setBookingEnd(responseData.data.endDate);
                }
            }
        });
        request.request(R.string.api_login_proc, params);
    }
}
