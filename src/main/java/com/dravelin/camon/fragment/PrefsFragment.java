/*
 * Builds the settings screen from R.xml.preferences and wires each entry to a server request or a
 * dialog. The language list and GPS switch never change on the tap itself: their listeners call
 * requestMemberLanguageType or requestMemberGps, and only the success callback updates the
 * preference, LoginPreference and, for GPS, the location service. The three terms entries fetch a
 * board through requestBoardOthersinfo and hand its title and file path to the host
 * SettingActivity. Any failed or unsuccessful request ends in showErrorAlertDialog, while an
 * accepted language change ends in a dialog that broadcasts an app restart.
 */
package com.dravelin.camon.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelin.camon.R;
import com.dravelin.camon.activity.SettingActivity;
import com.dravelin.camon.common.CommonPreference;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.location.LocationServiceManager;
import com.dravelin.camon.network.model.BoardOthersinfoModel;
import com.dravelin.camon.network.model.MemberGpsUpdateModel;
import com.dravelin.camon.network.model.MemberLanguageTypeModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.BoardOthersinfoRequest;
import com.dravelin.camon.network.request.MemberGpsUpdateRequest;
import com.dravelin.camon.network.request.MemberLanguageTypeRequest;

import java.util.HashMap;
import java.util.Map;

public class PrefsFragment extends PreferenceFragment {
    /**
     * Format-style tag with a %s slot, passed to MLog.d together with the request-error text.
     */
    private final String TAG = "PrefsFragment>>>%s";
    /**
     * Captured in onAttach and used afterwards by onCreate, the dialogs and every request
     * callback, so it must be set before onCreate runs.
     */
    private Context fragmentContext;
    /**
     * Kept as fields so the success callbacks can update the switch and the list after the server
     * answers, long after onCreate returned.
     */
    private SwitchPreference gpsSwitchPreference;
    private ListPreference languagePreference;
    /**
     * The host activity, which receives a board's title and file path so it can show the document.
     */
    private BaseFragment.OnFragmentInteractionListener fragmentInteractionListener;

    public PrefsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentContext = context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The cast ties this fragment to SettingActivity; any other host throws ClassCastException
        // here.
        fragmentInteractionListener = (SettingActivity) getActivity();
        //언어설정
        languagePreference = (ListPreference) findPreference(getString(R.string.setting_list_title_01));
        final String[] languages = getResources().getStringArray(R.array.language);
        // Example: a saved language of "ko" gives index 1, so the summary shows languages[1] and
        // the list selects its second entry; "cn" or any other saved value gives index 0.
        final int selectedLanguageIndex = getUserLocaleIndex();
        languagePreference.setSummary(languages[selectedLanguageIndex]);
        languagePreference.setValueIndex(selectedLanguageIndex);
        languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(
                    Preference preference,
                    Object newValue) {
                // newValue is the chosen entry value string; requestMemberLanguageType maps "1" to
                // cn and anything else to ko.
                requestMemberLanguageType((String) newValue);
                // Returning false keeps the list's value. The value, the summary and the saved
                // language change only after the server accepts it.
                return false;
            }
        });


        //GPS설정
        gpsSwitchPreference = (SwitchPreference) findPreference(getString(R.string.setting_list_title_02));
        gpsSwitchPreference.setChecked(LoginPreference.getInstance(getActivity().getApplicationContext()).getIsGPS());
        gpsSwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(
                    Preference preference,
                    Object newValue) {
                boolean isGps = (Boolean) newValue;

                // true is sent to the server as gpsStatus 1 and false as 2.
                requestMemberGps(isGps);

                // Returning false leaves the switch as it is. The switch, the stored GPS flag and
                // the location service follow only on a successful response.
                return false;
            }
        });

        //서비스이용약관
        Preference preferenceTermsOfService = findPreference(getString(R.string.setting_list_title_03));
        preferenceTermsOfService.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each terms entry sends its own fixed type code and shares requestBoardOthersinfo
                // for fetching and showing the result.
                requestBoardOthersinfo(Integer.toString(8));
                return false;
            }
        });

        // 여행자약관
        Preference preferenceTermsOfTravel = findPreference(getString(R.string.setting_list_title_04));
        preferenceTermsOfTravel.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                requestBoardOthersinfo(Integer.toString(9));
                return false;
            }
        });

        //개인정보보호규정
        Preference preferenceTermsOfPersonal = findPreference(getString(R.string.setting_list_title_05));
        preferenceTermsOfPersonal.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                requestBoardOthersinfo(Integer.toString(7));
                return false;
            }
        });

        //버전정보
        Preference preferenceVersion = findPreference(getString(R.string.setting_list_title_06));
        // The version summary is read once, when the screen is built.
        preferenceVersion.setSummary(CommonPreference.getInstance(fragmentContext).getAppVersion());

        //로그아웃
        final Preference preferenceLogout = findPreference(getString(R.string.setting_list_title_07));
        // Only a logged-in user gets the logout title and the confirm dialog; otherwise the entry
        // keeps its resource title and gets no click listener here.
        if (LoginPreference.getInstance(getActivity().getApplicationContext()).getIsLogin()) {
            preferenceLogout.setTitle(getString(R.string.logout));
            preferenceLogout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showLogInOutAlertDialog(preference);
                    return true;
                }
            });
        }
    }

    /**
     * Confirming only relabels the preference to "login", drops its click action as when logged
     * out, and broadcasts ACTION_LOG_OUT. No login state is cleared in this class.
     */
    private void showLogInOutAlertDialog(final Preference preference) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        // AlertDialog 셋팅
        ab.setMessage(getString(R.string.logout_message));
        ab.setPositiveButton(R.string.logout_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                preference.setTitle(getString(R.string.login));
                preference.setOnPreferenceClickListener(null);
                dialog.dismiss();
                // The dialog is dismissed first, then the host is told through a local broadcast,
                // which only receivers registered with LocalBroadcastManager see.
                LocalBroadcastManager.getInstance(fragmentContext).sendBroadcast(new Intent("ACTION_LOG_OUT"));
            }
        }).setNegativeButton(R.string.logout_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });

        ab.create().show();
    }

    // 언어를 변경하면 화면을 refresh한다.
    private void showStartAppAlertDialog() {
        // Shown after the server accepts a new language; setCancelable(false) makes OK, which
        // broadcasts ACTION_RESTART_APP, the only way to close it.
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        // AlertDialog 셋팅
        ab.setMessage(getString(R.string.update_language_message));

        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_RESTART_APP"));
            }
        }).setCancelable(false);

        ab.create().show();
    }

    /**
     * Plain OK-only dialog used by every request's error path and by each non-success response.
     */
    private void showErrorAlertDialog(String message) {
        AlertDialog.Builder ab = new AlertDialog.Builder(fragmentContext);
        // AlertDialog 셋팅
        ab.setMessage(message);

        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        ab.create().show();
    }

    // 약관 조회
    private void requestBoardOthersinfo(String type) {
        Map<String, String> params = new HashMap<>();
        // The saved language is sent as locale, so the fetched document follows the current
        // language setting.
        params.put("locale", LoginPreference.getInstance(fragmentContext).getLANGUAGE());
        params.put("type", type);
        new BoardOthersinfoRequest(getActivity(), BoardOthersinfoModel.class, new BaseRequest.Callback<BoardOthersinfoModel>() {
            @Override
            public void onRequestError(String error) {
                MLog.d(TAG, getString(R.string.message_request_error));
                showErrorAlertDialog(getString(R.string.message_network_error));
            }

            @Override
            public void onRequestResponse(BoardOthersinfoModel boardOthersinfoModel) {
                if (boardOthersinfoModel != null) {
                    // Only resultCode 1 counts as success; any other code, like a null model,
                    // shows the network error.
                    if (boardOthersinfoModel.resultCode == 1) {
                        // A success with a null or empty list shows nothing, neither content nor
                        // error.
                        if (boardOthersinfoModel.data != null && !boardOthersinfoModel.data.isEmpty()) {
                            // Only the first board is used, and a null path or subject is turned
                            // into an empty string before it reaches the listener.
                            BoardOthersinfoModel.Board resultData = boardOthersinfoModel.data.get(0);
                            String filepathUrl = (resultData.filePath == null)? "" : resultData.filePath;
                            String title = (resultData.subject == null)? "" : resultData.subject;
                            fragmentInteractionListener.onFragmentInteraction(title, filepathUrl);
                        }
                    } else {
                        showErrorAlertDialog(getString(R.string.message_network_error));
                    }
                } else {
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }
            }
        }).request(R.string.api_board_other_info, params);
    }

    // 언어 설정
    // languageType : cn, ko
    private void requestMemberLanguageType(final String value) {
        final String languageType;
        // Example: value "1" gives cn; any other value, including an unexpected one, gives ko.
        if (value.equalsIgnoreCase("1")) {
            languageType = "cn";
        } else {
            languageType = "ko";
        }
        // If the mapped language already equals the saved one, no request is sent and, since the
        // listener returned false, the list simply stays as it was.
        if (!languageType.equalsIgnoreCase(LoginPreference.getInstance(fragmentContext).getLANGUAGE())) {
            Map<String, String> params = new HashMap<>();
            params.put("languageType", languageType);
            params.put("authKey", LoginPreference.getInstance(fragmentContext).getAuthkey());
            new MemberLanguageTypeRequest(getActivity(), MemberLanguageTypeModel.class, new BaseRequest.Callback<MemberLanguageTypeModel>() {
                @Override
                public void onRequestError(String error) {
                    MLog.d(TAG, getString(R.string.message_request_error));
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }

                @Override
                public void onRequestResponse(MemberLanguageTypeModel memberLanguageTypeModel) {
                    if (memberLanguageTypeModel != null) {
                        if (memberLanguageTypeModel.resultCode == 1) {
                            final String[] languages = getResources().getStringArray(R.array.language);
                            final String[] languageValues = getResources().getStringArray(R.array.languagevalues);

                            String language = "";

                            // Finds the display name at the same position in R.array.language as
                            // the value in R.array.languagevalues, so the two arrays must stay
                            // parallel; with no match the summary becomes empty.
                            for (int i = 0; i < languageValues.length; i++) {
                                if (languageValues[i].equalsIgnoreCase(value)) {
                                    language = languages[i];
                                    break;
                                }
                            }
                            // Only here does the list take the new value, once the server has
                            // confirmed it.
                            languagePreference.setValue(value);
                            languagePreference.setSummary(language);
                            // Saving cn or ko makes later requests, and getUserLocaleIndex when
                            // the screen is next built, use the new language.
                            LoginPreference.getInstance(fragmentContext).setLANGUAGE(languageType);
                            showStartAppAlertDialog();
                        } else {
                            showErrorAlertDialog(getString(R.string.message_network_error));
                        }
                    } else {
                        showErrorAlertDialog(getString(R.string.message_network_error));
                    }
                }
            }).request(R.string.api_update_language, params);
        }
    }

    // GPS 설정
    // gpsstatus : 1 OR 2
    private void requestMemberGps(final boolean isGps) {
        final int gpsStatus;
        if (isGps) {
            gpsStatus = 1;
        } else {
            gpsStatus = 2;
        }
        Map<String, String> params = new HashMap<>();
        params.put("gpsStatus", Integer.toString(gpsStatus));
        params.put("authKey", LoginPreference.getInstance(fragmentContext).getAuthkey());
        new MemberGpsUpdateRequest(getActivity(), MemberGpsUpdateModel.class, new BaseRequest.Callback<MemberGpsUpdateModel>() {
            @Override
            public void onRequestError(String error) {
                MLog.d(TAG, getString(R.string.message_request_error));
                showErrorAlertDialog(getString(R.string.message_network_error));
            }

            @Override
            public void onRequestResponse(MemberGpsUpdateModel memberGpsUpdateModel) {
                if (memberGpsUpdateModel != null) {
                    if (memberGpsUpdateModel.resultCode == 1) {
                        // The switch is set explicitly here because the change listener returned
                        // false and left it unchanged.
                        gpsSwitchPreference.setChecked(isGps);
                        LoginPreference.getInstance(fragmentContext.getApplicationContext()).setIsGPS(isGps);
                        // The location service starts or stops only after the server confirms the
                        // new GPS status, also when the settings screen has closed meanwhile.
                        if(isGps) {
                            LocationServiceManager.registerLocationService(fragmentContext);
                        } else {
                            LocationServiceManager.removeLocationService(fragmentContext);
                        }
                    } else {
                        showErrorAlertDialog(getString(R.string.message_network_error));
                    }
                } else {
                    showErrorAlertDialog(getString(R.string.message_network_error));
                }
            }
        }).request(R.string.api_update_gps, params);
    }

    /**
     * Maps the saved language code to a list position: ko gives 1, cn gives 0, and any other value
     * falls through the switch and keeps the default 0.
     */
    private int getUserLocaleIndex() {
        int userLocaleIndex = 0;

        switch (LoginPreference.getInstance(fragmentContext).getLANGUAGE()) {
            case "ko":
                userLocaleIndex = 1;
                break;
            case "cn":
                userLocaleIndex = 0;
                break;
        }
        return userLocaleIndex;
    }
}
