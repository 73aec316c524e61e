/*
 * Binds activity items to rows of the active_item layout, reusing inflated rows through a
 * ViewHolder kept in each row's tag. For each row it picks a type icon, decides from the start and
 * end times whether the activity is pending, running or over, and shows a countdown built by
 * formatTimeSpan. It then formats the total distance and, in nearby mode, the item's distance in
 * meters or kilometers. The nearby flag is set from outside through setIsNearby and applies to
 * every row bound afterwards.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.games_v2.GameConstants;
import com.alvovex.treasureseeker.model.item.ActiveItem;
import com.alvovex.treasureseeker.system.ImageLoaderManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ActiveAdapter extends BaseAdapter {
    protected static final String TAG = ActiveAdapter.class.getSimpleName();
    private ArrayList<ActiveItem> items;
    private LayoutInflater inflater;
    /**
     * The pattern ".#" keeps at most one fraction digit and drops it when it is zero: 1.5 stays
     * "1.5" and 2.0 becomes "2"; only values of at least 1 are passed in here.
     */
    private DecimalFormat df;
    /**
     * When true, getView shows and fills each row's distance block; changed only through
     * setIsNearby.
     */
    private boolean nearby = false;
    private Context context = null;

    public ActiveAdapter(Context context, ArrayList<ActiveItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        df = new DecimalFormat(".#");
    }

    /**
     * Returns the absolute gap between a millisecond timestamp and now, in whole seconds, as the
     * two largest units, so past and future times format alike. A span of 90061 s gives day 1 and
     * h = (90061 - 86400) / 3600 = 1; 125 s gives 2 minutes and 5 seconds.
     */
    private String formatTimeSpan(long time) {
        long currentTime = System.currentTimeMillis();

        int end = (int) (time / 1000);
        int current = (int) (currentTime / 1000);

        int span = Math.abs(end - current);

        String result = "";
        if (span >= 24 * 3600) {
            int day = span / (24 * 3600);
            int h = (span - day * 24 * 3600) / 3600;
            result = day + context.getString(R.string.day) + h + context.getString(R.string.hour);
        } else if (span >= 3600) {
            int h = span / 3600;
            int m = (span - h * 3600) / 60; // 剩余分钟数
            result = h + context.getString(R.string.hour) + m + context.getString(R.string.minute);
        } else if (span >= 60) {
            int m = span / 60; // 剩余分钟数
            int s = span % 60;
            result = m + context.getString(R.string.minute) + s + context.getString(R.string.second);
        } else {
            result = span + context.getString(R.string.second);
        }
        return result;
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
        ViewHolder holder = null;
        ActiveItem item = items.get(position);
        // One clock reading per row is used for all comparisons, so the status badge and the
        // countdown agree.
        Long current = System.currentTimeMillis();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.active_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.totalDistance = (TextView) convertView.findViewById(R.id.total_distance);
            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.type = (ImageView) convertView.findViewById(R.id.type);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.mapName = (TextView) convertView.findViewById(R.id.subtitle);
            holder.entries = (TextView) convertView.findViewById(R.id.entries);
            holder.status = (ImageView) convertView.findViewById(R.id.status);
            holder.distanceLayout = convertView.findViewById(R.id.distance_layout);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(item.name);
        // Only the personal and point race types set an icon; any other value leaves the view
        // untouched.
        switch (item.type) {
            case GameConstants.TYPE_PERSONAL_RACE:
                holder.type.setImageResource(R.drawable.type_personal);
                break;
            case GameConstants.TYPE_POINT_RACE:
                holder.type.setImageResource(R.drawable.type_score);
                break;
            default:
                break;
        }
        holder.mapName.setText(item.mapName);
        holder.entries.setText(item.entries + "");
        // Timestamps below 100000000000 are taken as seconds and scaled to milliseconds; larger
        // ones are already milliseconds. A start of 2000000000 becomes 2000000000000, while
        // 2000000000000 is kept as is.
        long s1 = (item.start < 100000000000L) ? (item.start * 1000L) : item.start;
        long s2 = (item.end < 100000000000L) ? (item.end * 1000L) : item.end;
        // Before the start the countdown runs to the start time; while running it runs to the end
        // time; after the end the time text is cleared.
        if (current < s1) { // 活动未开始
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setImageResource(R.drawable.activity_not_begin);
            holder.time.setText(formatTimeSpan(s1));
        } else if (current >= s1 && current < s2) { // 活动进行中
            holder.status.setVisibility(View.INVISIBLE);
            holder.time.setText(formatTimeSpan(s2));
        } else if (current >= s2) { // 活动已结束
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setImageResource(R.drawable.activity_is_over);
            holder.time.setText("");
        }
        ImageLoaderManager.getInstance().displayRoundImage(context, holder.image, R.drawable.create, R.drawable.active_default,
                item.pic);
        // 复用的视图可能之前被隐藏
        holder.totalDistance.setVisibility(View.VISIBLE);
        // Zero hides the total, values under 1000 show whole meters, and larger ones show
        // kilometers through df, so 1500 shows as "1.5" followed by the kilometer string.
        if (item.totalDistance == 0) // 总里程
        {
            holder.totalDistance.setVisibility(View.GONE);
        } else if (item.totalDistance < 1000) {
            holder.totalDistance.setText(context.getString(R.string.all_have) + item.totalDistance + context.getString(R.string.meter));
        } else {
            String tmpDistance = df.format(item.totalDistance / 1000.0);
            holder.totalDistance.setText(context.getString(R.string.all_have) + tmpDistance + context.getString(R.string.kilometer));
        }

        // The distance block is made visible and filled only when nearby is true, using the same
        // meter and kilometer split as the total.
        if (nearby) {
            holder.distanceLayout.setVisibility(View.VISIBLE);
            if (item.distance < 1000) {
                holder.distance.setText(item.distance + context.getString(R.string.meter));
            } else {
                String tmpDistance = df.format(item.distance / 1000.0);
                holder.distance.setText(tmpDistance + context.getString(R.string.kilometer));
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        private ImageView image;
        private TextView name;
        private ImageView type;
        private TextView time;
        private TextView mapName;
        private TextView entries;
        private ImageView status;
        private TextView totalDistance;
        private View distanceLayout;
        private TextView distance;
    }

    /**
     * Does not notify the list, so rows already on screen change only when they are next bound.
     */
    public void setIsNearby(boolean nearby) {
        this.nearby = nearby;
    }
}
