/*
 * Feeds a ListView from an array of MeListMenu entries using two row layouts: a header layout and
 * a default layout with one title text. getItemViewType maps each entry's menu type to a layout
 * code. getView inflates that layout only when no recycled view is given, keeping the title view
 * in a ViewHolder tag.
 */
package com.dravelin.camon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravelin.camon.Camon.ViewType;
import com.dravelin.camon.R;
import com.dravelin.camon.object.MeListMenu;

/**
 * List of menu entries. Menu type TYPE_HEADER renders a header row; every other type renders a
 * default row with a title.
 */
public class MeMenuListAdapter extends BaseAdapter {

    private Context mContext;
    private MeListMenu[] meListMenu;
    private LayoutInflater mInflater;

    private final int ITEM_VIEW_HEADER = 0;
    private final int ITEM_VIEW_DEFAULT = 1;

    public MeMenuListAdapter(Context context, MeListMenu[] meMenu) {
      mContext = context;
      meListMenu = meMenu;
      mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getViewTypeCount() {
      // Must match the two codes 0 and 1 from getItemViewType, because ListView expects types from
      // zero to this count minus one and keeps a recycle pool per type.
      return 2;
    }

    @Override
    public int getItemViewType(int position) {
      int type = meListMenu[position].getMenuType();
      int item_type = ITEM_VIEW_DEFAULT;
      switch (type) {
        // header menu type
        case ViewType.TYPE_HEADER:
          item_type = ITEM_VIEW_HEADER;
          break;
        default:
          item_type = ITEM_VIEW_DEFAULT;
          break;
      }
      return item_type;
    }

    @Override
    public int getCount() {
      return meListMenu.length;
    }

    @Override
    public Object getItem(int i) {
      return meListMenu[i];
    }

    @Override
    public long getItemId(int i) {
      // Row ids are the positions themselves.
      return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
      ViewHolder holder;
      final int item_type = getItemViewType(position);
      // A recycled view comes only from the pool of the same type, so its tag holds a ViewHolder
      // for that layout. Header holders leave name null and are never asked for it.
      if (view == null) {
        holder = new ViewHolder();
        switch (item_type) {
          case ITEM_VIEW_HEADER:
            view = mInflater.inflate(R.layout.item_listview_me_header, viewGroup, false);
            view.setTag(holder);
            break;
          default:
            view = mInflater.inflate(R.layout.item_listview_me_default, viewGroup, false);
            view.setTag(holder);
            holder.name = (TextView) view.findViewById(R.id.me_menu_name);
            break;
        }
      } else {
        holder = (ViewHolder) view.getTag();
      }

      // Header rows bind nothing, and default rows take the entry's title.
      if (meListMenu != null) {
        MeListMenu item = meListMenu[position];
        switch (item_type) {
          case ITEM_VIEW_HEADER:

            break;
          default:
            holder.name.setText(item.getTitle());
            break;
        }
      }

      return view;
    }

    public class ViewHolder {
      public TextView name;
    }

}
