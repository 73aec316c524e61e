/*
 * Shows gifts with a name, a price and a network-loaded image, and in select mode marks the one
 * row whose position equals mSelectIndex. Callers change the selection by writing the public
 * fields mSelectIndex and mIsSelectGift and then refreshing the list; the adapter itself never
 * changes them.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.model.LruImageCache;
import com.alvovex.treasureseeker.model.item.Gift;
import com.alvovex.treasureseeker.ui.activity.homepage.active.CircularNetworkImageView;

import java.util.ArrayList;

public class GiftAdapter extends BaseAdapter {
    private ArrayList<Gift> gifts;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 marks no row as selected, since no position equals it.
     */
    public int mSelectIndex = -1;
    /**
     * When false, the selection marker is hidden on every row bound.
     */
    public boolean mIsSelectGift;
    private ImageLoader imageLoader;

    public GiftAdapter(Context context, ArrayList<Gift> gifts, boolean selectGift) {
        this.context = context;
        this.gifts = gifts;
        this.mIsSelectGift = selectGift;
        inflater = LayoutInflater.from(context);
        // Adapter instances share the application's Volley request queue. Each builds its own LRU cache, which all
        // its rows share.
        imageLoader = new ImageLoader(MyApplication.getInstance().getRequestQueue(), new LruImageCache());
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Gift gift = gifts.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gift_item, null);
            holder = new ViewHolder();
            holder.image = (CircularNetworkImageView) convertView.findViewById(R.id.image);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(gift.name);

        // R.string.price is a format string filled with gift.price.
        holder.price.setText(context.getResources().getString(R.string.price, gift.price));
        if (mIsSelectGift) {
            // Only the row at the matching position gets the selected drawable and all others get
            // unselect, so at most one row looks selected.
            if (mSelectIndex == position) {
                holder.selectImg.setImageResource(R.drawable.selected);
            } else {
                holder.selectImg.setImageResource(R.drawable.unselect);
            }
        } else {
            holder.selectImg.setVisibility(View.GONE);
        }
        // The image view fetches gift.pic through this adapter's loader, so all rows share one
        // cache.
        holder.image.setImageUrl(gift.pic, imageLoader);
        return convertView;
    }

    /**
     * Holds the row's child views, stored in the tag by getView for reuse.
     */
    class ViewHolder {
        CircularNetworkImageView image;
        TextView name;
        TextView price;
        ImageView selectImg;
    }
}
