/*
 * Binds a list of InviteItem records to rows of the shared active_item layout, one row per item in
 * list order. getView reuses rows through a ViewHolder kept in the view tag and hides the layout
 * parts this list does not use. It then fills in the title, inviter, type badge, status badge,
 * countdown text and a network picture. Start and end times may arrive in seconds or milliseconds,
 * so they are normalised before being compared with the clock. formatTime turns the gap to the
 * chosen moment into days, hours, minutes or seconds, and pictures go through the adapter's own
 * Volley ImageLoader.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.alvovex.treasureseeker.model.item.InviteItem;
import com.alvovex.treasureseeker.ui.activity.homepage.active.CircularNetworkImageView;

import java.util.ArrayList;

public class InviteAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up once the
     * adapter is refreshed. getCount and getView both index into it.
     */
    private ArrayList<InviteItem> items;

    private LayoutInflater inflater;

    public InviteAdapter(Context mContext, ArrayList<InviteItem> items) {
        this.items = items;

        inflater = LayoutInflater.from(mContext);
        // One image loader per adapter instance, with its own LRU cache, serves every row's
        // picture. All adapters share the application's Volley request queue.
        imageLoader = new ImageLoader(MyApplication.getInstance().getRequestQueue(), new LruImageCache());
    }

    // 计算给定时间与当前时间相差的绝对值，格式化为可读文本
    private String formatTime(long t) {
        // Both times are cut to whole seconds before subtracting, and the absolute value makes
        // past and future moments read the same. Each branch shows only the two largest units,
        // truncated: 90061 seconds gives 1 day with a rest of 3661, shown as 1天1时. 3725 gives
        // 1时2分, 125 gives 2分5秒 and 42 gives 42秒.
        int time = Math.abs((int) (t / 1000) - (int) (System.currentTimeMillis() / 1000));
        String str;
        if (time >= 24 * 3600) {
            int days = time / (24 * 3600);
            int rest = time - days * 24 * 3600;
            str = days + "天" + rest / 3600 + "时";
        } else if (time >= 3600) {
            int hour = time / 3600;
            int rest = time - hour * 3600;
            str = hour + "时" + rest / 60 + "分";
        } else if (time >= 60) {
            int min = time / 60;
            int rest = time % 60;
            str = min + "分" + rest + "秒";
        } else {
            str = time + "秒";
        }

        return str;
    }

    @Override
    public int getCount() {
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
        ViewHolder viewHolder = null;
        InviteItem item = items.get(position);

        if (convertView == null) {
            // Inflated without a parent. The holder caches every child view lookup, so later calls
            // for a recycled row skip findViewById.
            convertView = inflater.inflate(R.layout.active_item, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (CircularNetworkImageView) convertView
                    .findViewById(R.id.image);
            viewHolder.totalDistance = (TextView) convertView.findViewById(R.id.total_distance);
            viewHolder.name = (TextView) convertView.findViewById(R.id.title);
            viewHolder.type = (ImageView) convertView.findViewById(R.id.type);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.mapName = (TextView) convertView.findViewById(R.id.subtitle);
            viewHolder.invite = (TextView) convertView.findViewById(R.id.attend);
            viewHolder.status = (ImageView) convertView.findViewById(R.id.status);
            viewHolder.distanceLayout = convertView.findViewById(R.id.distance_layout);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);

            // These parts are hidden only when the row is first built, and nothing below shows
            // them again, so recycled rows keep them hidden too.
            viewHolder.mapName.setVisibility(View.GONE);
            convertView.findViewById(R.id.entries).setVisibility(View.GONE);
            viewHolder.totalDistance.setVisibility(View.GONE);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(item.title);

        // Visibility is set on both paths because a recycled row may still carry the previous
        // item's badge state.
        if (TextUtils.isEmpty(item.type)) {
            viewHolder.type.setVisibility(View.GONE);
        } else {
            viewHolder.type.setVisibility(View.VISIBLE);
            if (TextUtils.equals("1", item.type)) {
                viewHolder.type.setImageResource(R.drawable.type_personal);
            } else if (TextUtils.equals("2", item.type)) {
                viewHolder.type.setImageResource(R.drawable.type_score);
            }
        }

        viewHolder.invite.setText("邀请人：" + item.nickname);
        Long now = System.currentTimeMillis();
        long start = item.start;
        // Values below 100000000000 are taken as seconds and scaled to milliseconds, so both units
        // compare correctly against currentTimeMillis. For example, a start of 2000000000 becomes
        // 2000000000000.
        if (start < 100000000000l) {
            start = start * 1000;
        }

        long end = item.end;
        if (end < 100000000000l) {
            end = end * 1000;
        }

        // The three states are not begun, running and ended. Not begun shows the time left until
        // start, and running shows the time left until end. INVISIBLE keeps the badge's space
        // while running. The ended branch clears the time text.
        if (now < start) {
            viewHolder.status.setVisibility(View.VISIBLE);
            viewHolder.status.setImageResource(R.drawable.activity_not_begin);
            viewHolder.time.setText(formatTime(start));
        } else if (now >= start && now < end) {
            viewHolder.status.setVisibility(View.INVISIBLE);
            viewHolder.time.setText(formatTime(end));
        } else if (now >= end) {
            viewHolder.status.setVisibility(View.VISIBLE);
            viewHolder.status.setImageResource(R.drawable.activity_is_over);
            viewHolder.time.setText("");
        }

        // A non-empty picture URL is loaded; an empty one clears the previous image.
        if (!TextUtils.isEmpty(item.pic)) {
            viewHolder.image.setImageUrl(item.pic, imageLoader);
        } else {
            viewHolder.image.setImageUrl(null, imageLoader);
            viewHolder.image.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Holds the row's child views; they are filled once when the row is inflated and stored as its
     * tag.
     */
    class ViewHolder {
        CircularNetworkImageView image;
        ImageView defaultImg;
        TextView name;
        ImageView type;
        TextView time;
        TextView mapName;
        TextView totalDistance;
        View distanceLayout;
        TextView distance;
        ImageView status;
        TextView invite;
    }
}
