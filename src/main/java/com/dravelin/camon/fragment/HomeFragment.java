/*
 * Builds the home tab as a RecyclerView list filled by two chained board requests, and opens
 * tapped items through the host activity. onCreate starts the app-main request, which then
 * requests the notice board whether it succeeded or failed. Only the notice callbacks hand
 * homeItemList to the adapter, so one refresh shows a "v" row holding the app-main boards followed
 * by one "n" row per notice. The adapter and list view are built in onViewCreated, and scrolling
 * past a threshold broadcasts tab bar hide or show.
 */
package com.dravelin.camon.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravelin.camon.Camon.Home;
import com.dravelin.camon.R;
import com.dravelin.camon.activity.BaseActivity;
import com.dravelin.camon.activity.MainActivity;
import com.dravelin.camon.adapter.HomeRecyclerViewAdapter;
import com.dravelin.camon.common.LoginPreference;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.network.model.BoardAppMainModel;
import com.dravelin.camon.network.model.BoardNoticeModel;
import com.dravelin.camon.network.request.BaseRequest;
import com.dravelin.camon.network.request.BoardAppMainRequest;
import com.dravelin.camon.network.request.BoardNoticeRequest;
import com.dravelin.camon.object.HomeItem;
import com.dravelin.camon.object.MainTabMenu;
import com.dravelin.camon.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends BaseFragment implements BaseActivity.onKeyBackPressedListener {
  private final String TAG = "HomeFragment>>>%s";

  private View view;
  /**
   * Created in initHome; the notice request callbacks refresh it with homeItemList.
   */
  HomeRecyclerViewAdapter mRecyclerAdapter;
  /**
   * Shared by the request callbacks, which append to it, and the adapter; tap positions index into
   * it.
   */
  private ArrayList<HomeItem> homeItemList;

  public HomeFragment() { }

  public static HomeFragment newInstance(MainTabMenu menu) {
    HomeFragment fragment = new HomeFragment();
    Bundle args = new Bundle();
    args.putSerializable("tab_type", menu);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestBoardAppMain();
    homeItemList = new ArrayList<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_home, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Kept so initHome can find the RecyclerView.
    this.view = view;
    initHome();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Only registers the back handler; getActivity is null for hints given before attach.
    if (isVisibleToUser && getActivity() != null) {
      ((MainActivity) getActivity()).setOnKeyBackPressedListener(this);
    }
  }

  private void initHome() {
    mRecyclerAdapter = new HomeRecyclerViewAdapter(fragmentContext, homeItemList);

    RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.home_recyclerview);
    LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentContext);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.setAdapter(mRecyclerAdapter);
    mRecyclerView.addItemDecoration(new DividerItemDecoration(fragmentContext));

    // Sends the same tab bar broadcasts as BookingFragment's web view scrolling, but only once
    // HidingScrollListener's distance threshold is passed.
    mRecyclerView.addOnScrollListener(new HidingScrollListener() {
      @Override
      public void onHide() {
        LocalBroadcastManager.getInstance(fragmentContext).sendBroadcast(new Intent("ACTION_TAB_DOWN"));
      }

      @Override
      public void onShow() {
        LocalBroadcastManager.getInstance(fragmentContext).sendBroadcast(new Intent("ACTION_TAB_UP"));
      }
    });

    mRecyclerAdapter.setOnHomeItemClickListener(new HomeRecyclerViewAdapter.OnHomeItemClickListener() {
      @Override
      public void onItemClick(int mainPosition, int viewpagerPage) {
        // A viewpagerPage of NOT_VIEWPAGER_INDEX means the row itself was tapped. Otherwise it indexes the row's
        // nested appMainList.
        HomeItem item = homeItemList.get(mainPosition);
        if (mListener != null) {
          if (viewpagerPage == Home.NOT_VIEWPAGER_INDEX) {
            mListener.onFragmentInteraction(item.getSubject(), item.getFilePath());
          } else {
            HomeItem viewPagerItem = item.getAppMainList().get(viewpagerPage);
            mListener.onFragmentInteraction(viewPagerItem.getSubject(), viewPagerItem.getFilePath());
          }
        }

      }
    });
  }

  private void showErrorAlertDialog(String message) {
    AlertDialog.Builder ab = new AlertDialog.Builder(fragmentContext);
    ab.setMessage(message);
    // The single OK button cancels the dialog, as does any other cancel path through the cancel
    // listener.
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

  private void requestBoardAppMain() {
    Map<String, String> params = new HashMap<>();
    // Both board requests ask with limitStart 0, limitEnd 5 and the user's language.
    params.put("limitStart", Integer.toString(0));
    params.put("limitEnd", Integer.toString(5));
    params.put("locale", LoginPreference.getInstance(fragmentContext).getLANGUAGE());

    BoardAppMainRequest request = new BoardAppMainRequest(fragmentContext, BoardAppMainModel.class, new BaseRequest.Callback<BoardAppMainModel>() {
      @Override
      public void onRequestError(final String error) {
        // An error goes straight to the notice request so the list can still fill with notices.
        MLog.d(TAG, getString(R.string.message_request_error));
        requestBoardNotice();
      }

      @Override
      public void onRequestResponse(final BoardAppMainModel boardAppMainModel) {
        if (boardAppMainModel != null) {
          // resultCode 1 is the success case. All app-main boards are grouped into one "v"
          // HomeItem holding the nested list, which onItemClick indexes with viewpagerPage. Empty
          // data adds no row.
          if (boardAppMainModel.resultCode == 1) {
            if (boardAppMainModel.data != null && boardAppMainModel.data.size() > 0) {
              ArrayList<HomeItem> list = new ArrayList<>();
              for (BoardAppMainModel.Board board : boardAppMainModel.data) {
                list.add(new HomeItem("v", board));
              }
              homeItemList.add(new HomeItem("v", list));
            }
          } else {
            MLog.d(TAG, getString(R.string.message_network_error));
          }
        } else {
          MLog.d(TAG, getString(R.string.message_network_error));
        }

        requestBoardNotice();
      }
    });
    request.request(R.string.api_board_app_main, params);
  }

  private void requestBoardNotice() {
    Map<String, String> params = new HashMap<>();
    params.put("limitStart", Integer.toString(0));
    params.put("limitEnd", Integer.toString(5));
    params.put("locale", LoginPreference.getInstance(fragmentContext).getLANGUAGE());

    BoardNoticeRequest request = new BoardNoticeRequest(fragmentContext, BoardNoticeModel.class, new BaseRequest.Callback<BoardNoticeModel>() {
      @Override
      public void onRequestError(final String error) {
        MLog.d(TAG, getString(R.string.message_request_error));
        // Refreshes even on error so any app-main row already added is still shown.
        mRecyclerAdapter.refreshData(homeItemList);
      }

      @Override
      public void onRequestResponse(final BoardNoticeModel boardNoticeModel) {
        if (boardNoticeModel != null) {
          if (boardNoticeModel.resultCode == 1) {
            if (boardNoticeModel.data != null && boardNoticeModel.data.size() > 0) {
              // Each notice becomes its own "n" row after any app-main row.
              for (BoardNoticeModel.Board board : boardNoticeModel.data) {
                homeItemList.add(new HomeItem("n", board));
              }
            }
          } else {
            MLog.d(TAG, getString(R.string.message_network_error));
          }
        } else {
          MLog.d(TAG, getString(R.string.message_network_error));
        }

        mRecyclerAdapter.refreshData(homeItemList);
      }
    });
    request.request(R.string.api_board_notice, params);
  }

  /**
   * Tab up down listener
   */
  private abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Scroll distance (summed dy) that must build up in one direction before the controls toggle.
     */
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // The check runs before this event's dy is added, so the toggle fires on the event after the
      // total passes the threshold. With controls shown and a dy of 8 per event, totals go 8, 16,
      // 24, and the fourth event hides them and resets to 0.
      if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
        onHide();
        controlsVisible = false;
        scrolledDistance = 0;
      } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
        onShow();
        controlsVisible = true;
        scrolledDistance = 0;
      }

      // Only movement that would toggle the state adds up: down while shown, up while hidden.
      // Scrolling the other way never lowers the total; it resets only on a toggle.
      if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
        scrolledDistance += dy;
      }
    }

    public abstract void onHide();

    public abstract void onShow();
  }

  @Override
  public void onBack() {
    // The home list has no history, so back goes straight to the exit toast.
    MLog.d(TAG, "onBack");
    doAppFinishToast();
  }
}
