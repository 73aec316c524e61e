/*
 * Shows the people who joined an activity as rows of nickname, avatar and total distance, one row
 * per JoinItem in list order. getView reuses rows through a ViewHolder stored in the view tag.
 * Distance is shown through string resources, in metres below 1000 and in kilometres with one
 * decimal from 1000 up. Avatars come from the app-wide ImageCache.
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

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.model.item.JoinItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class JoinSeekerListAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<JoinItem> items;
    private DecimalFormat distanceFormat;

    public JoinSeekerListAdapter(Context context, ArrayList<JoinItem> items) {
        this.context = context;
        this.items = items;

        // The pattern .# keeps at most one fraction digit, so 1234 metres becomes 1.234 and is
        // shown as 1.2.
        distanceFormat = new DecimalFormat(".#");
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
        final JoinItem item = items.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.friend_nearby_item, null);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.title);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Values under 1000 are passed as plain text to distance_total_m. From 1000 on they are
        // divided by 1000.0, so the division is done in floating point and the fraction survives.
        if (item.totalDistance < 1000) {
            viewHolder.distance.setText(context.getResources().getString(
                    R.string.distance_total_m, "" + item.totalDistance));
        } else {
            String dis = distanceFormat.format(item.totalDistance / 1000.0);
            viewHolder.distance.setText(context.getResources().getString(
                    R.string.distance_total_km, dis));
        }

        // An empty icon resets the avatar to the bundled default, so a recycled row does not keep
        // another person's picture.
        if (TextUtils.isEmpty(item.headIcon)) {
            viewHolder.avatar.setTag(null);
            viewHolder.avatar.setImageResource(R.drawable.default_avatar);
        } else {
            ImageCache.getInstance(context).displayImage(viewHolder.avatar,
                    item.headIcon, true);
        }

        viewHolder.nickname.setText(item.nickname);

        return convertView;
    }

    static final class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView distance;
    }
}
