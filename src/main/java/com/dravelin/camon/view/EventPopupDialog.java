/*
 * Popup dialog that pages through a list of events, each shown as a network-loaded image, with a
 * row of dot indicators when there are two or more. Swiping updates selectedListPosition and the
 * dots. The go button broadcasts the selected event's subject and file path as
 * ACTION_EVENT_WEB_VIEW within the app and closes the dialog, while the close button only
 * dismisses it. The dialog and its adapter hold the same list object.
 */
package com.dravelin.camon.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.dravelin.camon.R;
import com.dravelin.camon.common.MLog;
import com.dravelin.camon.network.VolleyManager;
import com.dravelin.camon.object.EventData;

import java.util.ArrayList;

public class EventPopupDialog extends Dialog implements View.OnClickListener {
    /**
     * Index of the page last reported by onPageSelected; it starts at 0, matching the first page
     * the pager shows.
     */
    private int selectedListPosition = 0;
    private ArrayList<EventData> mList;

    public EventPopupDialog(Context context, int theme, final ArrayList<EventData> mList) {
        super(context, theme);
        this.mList = mList;

        final int listSize = this.mList.size();
        setContentView(R.layout.dialog_event_pop_up);

        // Page indicator
        final LinearLayout pageMark = (LinearLayout) findViewById(R.id.page_mark);

        // Dots are built only for two or more events, one per event. The first is drawn on and the
        // rest off, and each after the first gets a 6-pixel left margin; with three events the row
        // reads on, off, off.
        if(listSize > 1) {
            for(int i = 0; i < listSize; i++) {
                ImageView iv = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if(i == 0) {
                    iv.setLayoutParams(layoutParams);
                    iv.setBackgroundResource(R.drawable.main_indi_on);
                } else {
                    layoutParams.setMargins(6, 0, 0, 0);
                    iv.setLayoutParams(layoutParams);
                    iv.setBackgroundResource(R.drawable.main_indi_off);
                }
                pageMark.addView(iv);
            }
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_event);
        viewPager.setAdapter(new EventPopupViewpagerAdapter(getContext(), mList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                selectedListPosition = position;
                if(listSize > 1) {
                    // Every dot is reset to off before the selected one is lit, so exactly one
                    // stays on; moving to the third of three pages gives off, off, on. The same
                    // listSize check as the constructor means no dot lookup happens when none were
                    // added.
                    for(int i = 0; i < mList.size(); i++) {
                        pageMark.getChildAt(i).setBackgroundResource(R.drawable.main_indi_off);
                    }
                    pageMark.getChildAt(position).setBackgroundResource(R.drawable.main_indi_on);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        ImageButton closeButton = (ImageButton) findViewById(R.id.dialog_event_close);
        // Both buttons route to this dialog's onClick, which tells them apart by view id.
        closeButton.setOnClickListener(this);
        Button goButton = (Button) findViewById(R.id.dialog_btn_event_go);
        goButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_event_close:
                dismiss();
                break;
            case R.id.dialog_btn_event_go:
                MLog.d("dialog_btn_event_go");
                // Receivers registered with LocalBroadcastManager for this action get the selected
                // event's subject as title and its file path as url. The dialog closes whether or
                // not anything receives it.
                Intent intent = new Intent("ACTION_EVENT_WEB_VIEW");
                intent.putExtra("title", mList.get(selectedListPosition).getSubject());
                intent.putExtra("url", mList.get(selectedListPosition).getFilePath());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Supplies one page per event by inflating a layout whose NetworkImageView loads the event
     * image through the shared Volley image loader, with a placeholder drawable shown until the
     * image arrives.
     */
    public class EventPopupViewpagerAdapter extends PagerAdapter {
        private final Context context;
        private final LayoutInflater mInflater;
        ArrayList<EventData> mList;

        public EventPopupViewpagerAdapter(Context context, ArrayList<EventData> mList) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mInflater.inflate(R.layout.item_viewpager_event, container, false);
            NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.viewpager_image);
            imageView.setDefaultImageResId(R.drawable.common_bg_noimg3);
            imageView.setImageUrl(mList.get(position).getImagePath(), VolleyManager.getInstance(context).getImageLoader());

            // The inflated view itself is returned to the pager as the page key. That is why
            // isViewFromObject compares by identity and destroyItem removes that same view.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
