/*
 * Base class for the main tab fragments. On attach it keeps the host context and casts the host
 * activity to the two callback interfaces that subclasses use to open content and update the top
 * bar. It also provides the shared press-back-twice-to-exit behaviour.
 */
package com.dravelin.camon.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravelin.camon.R;
import com.dravelin.camon.activity.BaseActivity;
import com.dravelin.camon.common.MLog;

public class BaseFragment extends Fragment {
  protected OnFragmentInteractionListener mListener;
  protected OnUIListener onUIListener;
  protected Context fragmentContext;
  protected long backKeyPressedTime = 0;

  public BaseFragment() { }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    fragmentContext = context;

    // A failed cast is printed and swallowed rather than thrown, so the listeners can stay null;
    // the callers shown null-check them before use.
    try {
      mListener = (OnFragmentInteractionListener) getActivity();
      onUIListener = (OnUIListener) getActivity();
    } catch (ClassCastException e) {
      e.printStackTrace();
    }

    // The pager marks its current page visible before the page is attached, when getActivity() is
    // still null, so the hint is given again now.
    if (getUserVisibleHint()) {
      setUserVisibleHint(true);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * MainActivity Callback
   */

  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(String title, String toUrl);
  }

  public interface OnUIListener{
    void callBackUIChange(String title, boolean isClose);
    void callBackHomeUIChange(boolean isTabUI);
  }
  //UI Callback (Top Bar )
  /**
   * Callback to MainActivity.
   * @param title: title of the current web page
   */
  protected void doCallbackUI(String title){
    // Titles containing the default web view title are treated as the top-level page and reported
    // with isClose false; any other non-empty title reports isClose true.
    if(!TextUtils.isEmpty(title) && onUIListener != null) {
      if(title.contains(getString(R.string.web_view_title_default))){
        onUIListener.callBackUIChange(title, false);
        MLog.d("doCallbackUI : " + title);
      } else {
        onUIListener.callBackUIChange(title, true);
        MLog.d("doCallbackUI detail: " + title);
      }
    }
  }

  /**
   * 앱 종료 Toast
   */
  protected void doAppFinishToast() {
    // The first press always shows the toast, since backKeyPressedTime starts at 0, and records
    // its time. A second press within 2000 ms, say 1500 ms later, unregisters the back listener
    // and hands back to the activity's own handling. The host must be a BaseActivity.
    long tempTime = System.currentTimeMillis();
    if (tempTime > backKeyPressedTime + 2000) {
      backKeyPressedTime = tempTime;
      Toast.makeText(fragmentContext, R.string.message_app_finish, Toast.LENGTH_SHORT).show();
    } else {
      BaseActivity activity = (BaseActivity) getActivity();
      activity.setOnKeyBackPressedListener(null);
      activity.onBackPressed();
    }
  }

}
