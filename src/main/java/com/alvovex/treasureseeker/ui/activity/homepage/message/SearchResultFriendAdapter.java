/*
 * Shows the people a search found in friend_item rows with title and avatar. The list is kept by
 * reference and read on each call, so whoever changes it must call notifyDataSetChanged. The row's
 * catalog view is hidden when the row is inflated, and recycled rows keep it hidden.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.model.item.SearchFriendItem;

import java.util.List;

/**
 * Rows of the people a nickname search found: avatar and nickname (the item's title).
 */
public class SearchResultFriendAdapter extends BaseAdapter {
    private final Context context;
    private final List<SearchFriendItem> items;

    public SearchResultFriendAdapter(Context context, List<SearchFriendItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must not be null; the list is read directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, parent, false);
            // Done once per inflated row, since a recycled row stays GONE.
            convertView.findViewById(R.id.catalog).setVisibility(View.GONE);
        }
        SearchFriendItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        // Reset first so a recycled row drops the previous person's avatar.
        avatar.setImageResource(R.drawable.default_avatar);
        if (!TextUtils.isEmpty(item.headIcon)) {
            ImageCache.getInstance(context).displayImage(avatar, item.headIcon, true);
        }
        return convertView;
    }
}
