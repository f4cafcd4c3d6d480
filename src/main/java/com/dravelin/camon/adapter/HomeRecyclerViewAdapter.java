/*
 * Builds the home list from HomeItem rows: a row of type "v" becomes a card with a horizontal
 * ViewPager and page dots, and any other row becomes a card with one network image, a title and a
 * summary. For pager rows, getItemViewType records the row position and onCreateViewHolder puts it
 * on the new view's tag. The holder constructor reads it back so pages and dots can be built
 * before the first bind, and each bind rebuilds them for the bound position. Taps on either card
 * reach one OnHomeItemClickListener as a row position plus an inner page index.
 */
package com.dravelin.camon.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dravelin.camon.Camon.Home;
import com.dravelin.camon.R;
import com.dravelin.camon.network.VolleyManager;
import com.dravelin.camon.object.HomeItem;

import java.util.ArrayList;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<HomeItem> homeItemList;

    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder;
     * RecyclerView reuses a holder only for a row with the same code.
     */
    private final int ITEM_VIEWPAGER = 0;
    private final int ITEM_NORMAL = 1;

    /**
     * Position of the row last classified as "v". It is written as a side effect of
     * getItemViewType and read when a pager holder is created, because onCreateViewHolder receives
     * only the view type.
     */
    private int viewpagerIndex;

    public HomeRecyclerViewAdapter(Context context, ArrayList<HomeItem> arrayList) {
        mContext = context;
        homeItemList = arrayList;
    }

    /**
     * Swaps the list reference and rebinds every row, pager rows included.
     */
    public void refreshData(ArrayList<HomeItem> arrayList) {
        homeItemList = arrayList;
        notifyDataSetChanged();
    }

    // 상위 아이템 식별자
    @Override
    public int getItemViewType(int position) {
        HomeItem item = homeItemList.get(position);
        int returnItem = ITEM_NORMAL;
        // "v" maps to the pager card, while "n" and any other string map to the normal card; a
        // null item type makes this String switch throw NullPointerException.
        switch (item.getItemType()) {
            case "v":
                returnItem = ITEM_VIEWPAGER;
                viewpagerIndex = position;
                break;

            case "n":
                returnItem = ITEM_NORMAL;
                break;

            default:
                returnItem = ITEM_NORMAL;
                break;
        }
        return returnItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case ITEM_VIEWPAGER:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_cardview_home_viewpager, parent, false);
                // The tag carries the position recorded by the preceding getItemViewType call,
                // which the holder constructor needs to look up the row's pages.
                view.setTag(viewpagerIndex);
                viewHolder = new ViewPagerViewHolder(view);
                initPageMark((ViewPagerViewHolder) viewHolder);
                initInnerViewpagerView((ViewPagerViewHolder) viewHolder);
                break;

            case ITEM_NORMAL:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_cardview_home_nomal, parent, false);
                viewHolder = new NormalPagerViewHolder(view);
                break;

            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_cardview_home_nomal, parent, false);
                viewHolder = new NormalPagerViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            // A pager holder takes the bound row's position, dots and pages, so a recycled holder
            // or a refreshed list shows the row's own pages.
            case ITEM_VIEWPAGER:
                ViewPagerViewHolder viewPagerViewHolder = (ViewPagerViewHolder) holder;
                viewPagerViewHolder.viewPosition = position;
                // initPageMark only appends dots, so without removeAllViews a rebind would add a
                // second set. A listener left over from an earlier bind would keep indexing dots
                // by that row's page count.
                viewPagerViewHolder.mPageMark.removeAllViews();
                viewPagerViewHolder.mViewPager.clearOnPageChangeListeners();
                initPageMark(viewPagerViewHolder);
                initInnerViewpagerView(viewPagerViewHolder);
                break;

            case ITEM_NORMAL:
                NormalPagerViewHolder normalPagerViewHolder = (NormalPagerViewHolder) holder;
                // The Volley image loader fills the card, and the holder's default image shows
                // until a bitmap arrives.
                normalPagerViewHolder.mImageView.setImageUrl(homeItemList.get(position).getImagePath(),
                        VolleyManager.getInstance(mContext).getImageLoader());
                normalPagerViewHolder.mImageTitle.setText(homeItemList.get(position).getSubject());
                normalPagerViewHolder.mImageSummary.setText(homeItemList.get(position).getContents());
                break;

            default:
                break;
        }


    }

    @Override
    public int getItemCount() {
        return homeItemList.size();
    }

    /**
     * Adds one dot per page only when the row has more than one page, so with zero or one page the
     * strip stays empty. For 3 pages, dot 0 is on with no margin, and dots 1 and 2 are off with a
     * 6 pixel left margin.
     */
    private void initPageMark(ViewPagerViewHolder viewPagerViewHolder) {
        int viewpagerItemSize = homeItemList.get(viewPagerViewHolder.viewPosition).getAppMainList().size();
        if (viewpagerItemSize > 1) {
            for (int i = 0; i < viewpagerItemSize; i++) {
                ImageView iv = new ImageView(mContext.getApplicationContext());
                iv.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                if (i == 0) {
                    iv.setLayoutParams(layoutParams);
                    iv.setBackgroundResource(R.drawable.main_indi_on);
                } else {
                    layoutParams.setMargins(6, 0, 0, 0);
                    iv.setLayoutParams(layoutParams);
                    iv.setBackgroundResource(R.drawable.main_indi_off);
                }
                viewPagerViewHolder.mPageMark.addView(iv);
            }
        }
    }

    /**
     * Gives the ViewPager a new adapter over the row's inner list, plus a listener that moves the
     * highlighted dot. The list captured here is the one current at bind time, so a refreshData
     * reaches the pager only through a rebind.
     */
    private void initInnerViewpagerView(final ViewPagerViewHolder viewPagerViewHolder) {
        final ArrayList<HomeItem> viewpagerItemList = homeItemList.get(viewPagerViewHolder.viewPosition).getAppMainList();
        HomeViewPagerAdapter homePagerAdapter = new HomeViewPagerAdapter(mContext, viewpagerItemList) {
            @Override
            public void onPageClicked(int page) {
                // page is the index inside the pager. The row position is the one last bound.
                onHomeItemClickListener.onItemClick(viewPagerViewHolder.viewPosition, page);
            }
        };
        viewPagerViewHolder.mViewPager.setAdapter(homePagerAdapter);
        viewPagerViewHolder.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same more-than-one rule as initPageMark, since with fewer pages no dots
                // exist and getChildAt would return null. For 3 pages with page 2 selected, dots 0
                // and 1 go off and dot 2 goes on.
                if (viewpagerItemList.size() > 1) {
                    for (int i = 0; i < viewpagerItemList.size(); i++) {
                        viewPagerViewHolder.mPageMark.getChildAt(i).setBackgroundResource(R.drawable.main_indi_off);
                    }
                    viewPagerViewHolder.mPageMark.getChildAt(position).setBackgroundResource(R.drawable.main_indi_on);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Holder for a "v" row. viewPosition comes from the item view's tag and is set again on each
     * bind.
     */
    public class ViewPagerViewHolder extends RecyclerView.ViewHolder {
        int viewPosition;
        ViewPager mViewPager;
        LinearLayout mPageMark;

        public ViewPagerViewHolder(View itemView) {

            super(itemView);
            // The unboxing cast needs an Integer tag, which only views made in the pager branch of
            // onCreateViewHolder carry.
            viewPosition = (int) itemView.getTag();
            mViewPager = (ViewPager) itemView.findViewById(R.id.viewpager_home);
            mPageMark = (LinearLayout) itemView.findViewById(R.id.page_mark);
        }
    }

    /**
     * Pager adapter over one row's inner item list, where each page is an inflated network image.
     * The subclass decides what a page tap does through onPageClicked.
     */
    public abstract class HomeViewPagerAdapter extends PagerAdapter {
        private ArrayList<HomeItem> mList;
        private LayoutInflater mInflater;

        public HomeViewPagerAdapter(Context context, ArrayList<HomeItem> viewPagerItemList) {
            this.mList = viewPagerItemList;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = mInflater.inflate(R.layout.item_viewpager_home, container,
                    false);
            NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.viewpager_image);
            imageView.setDefaultImageResId(R.drawable.common_bg_noimg3);
            // Uses the outer adapter's context for the shared Volley image loader; the default
            // image shows until the bitmap arrives.
            imageView.setImageUrl(mList.get(position).getImagePath(), VolleyManager.getInstance(mContext).getImageLoader());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when this page view is made, so a tap reports the page
                    // that was tapped.
                    onPageClicked(position);
                }
            });

            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity and destroyItem casts the object back to a View.
            container.addView(view, 0);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public abstract void onPageClicked(int position);
    }

    public class NormalPagerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        NetworkImageView mImageView;
        TextView mImageTitle;
        TextView mImageSummary;

        public NormalPagerViewHolder(View itemView) {
            super(itemView);
            mImageView = (NetworkImageView) itemView.findViewById(R.id.cardview_image);
            mImageView.setDefaultImageResId(R.drawable.common_bg_noimg3);
            mImageTitle = (TextView) itemView.findViewById(R.id.cardview_image_title);
            mImageSummary = (TextView) itemView.findViewById(R.id.cardview_image_summary);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // NOT_VIEWPAGER_INDEX marks a normal card, which has no inner page.
            int position = getLayoutPosition();
            // The row is read at tap time with getLayoutPosition, so it matches the row on screen;
            // if no listener is set, the tap is ignored.
            if (onHomeItemClickListener != null) {
                onHomeItemClickListener.onItemClick(position, Home.NOT_VIEWPAGER_INDEX);
            }
        }
    }

    /**
     * page is the inner pager index for "v" rows, or NOT_VIEWPAGER_INDEX for normal cards.
     */
    public interface OnHomeItemClickListener {
        public void onItemClick(int position, int page);
    }

    /**
     * Must be set before any pager page is tapped, because the pager tap path calls it directly;
     * normal card taps skip it when it is null.
     */
    public OnHomeItemClickListener onHomeItemClickListener;

    public void setOnHomeItemClickListener(OnHomeItemClickListener onItemClickListener) {
        this.onHomeItemClickListener = onItemClickListener;
    }
}
