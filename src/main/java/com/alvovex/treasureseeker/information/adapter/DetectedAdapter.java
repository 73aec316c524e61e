/*
 * Shows a list of posts, one row each, with the author's name, text, avatar, like state and count,
 * a relative publish time and a grid of pictures. getView reuses rows through a ViewHolder kept in
 * the row's tag and fills it from the DiscoveryItem at that position. formatTimeAgo turns the add
 * time into the time text. The comma-separated picture URLs are fetched through the Volley
 * ImageLoader. Once every bitmap has arrived, a GridViewAdapter is set on the row's grid and the
 * grid's height is set to fit. setmList replaces the whole list and redraws.
 */
package com.alvovex.treasureseeker.information.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.detection.discovery.adapater.GridViewAdapter;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.model.LruImageCache;
import com.alvovex.treasureseeker.model.item.DiscoveryItem;
import com.alvovex.treasureseeker.ui.activity.homepage.active.CircularNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 动态
 */
public class DetectedAdapter extends BaseAdapter {
    protected static final String TAG = DetectedAdapter.class.getSimpleName();
    private Context context = null;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ArrayList<DiscoveryItem> items;

    public DetectedAdapter(Context context, ArrayList<DiscoveryItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        // All adapters share the application's Volley request queue; each builds its own cache. They are used
        // only for the picture loads in getView.
        imageLoader = new ImageLoader(MyApplication.getInstance().getRequestQueue(),new LruImageCache());
    }

    /**
     * Values below 100000000000 are read as seconds and larger ones as milliseconds. The gap to
     * now is absolute, so a future time also gets "ago" text. Under a minute shows seconds, under
     * an hour minutes, under a day hours, under seven days days, and anything older a full date.
     * For example, a gap of 7200 gives 2 hours and a gap of 90000 gives 1 day.
     */
    private String formatTimeAgo(long aDataLong) {
        String returnTime = "";
        int now = (int) (System.currentTimeMillis() / 1000);
        // For example, a millisecond value 1500000000000 becomes 1500000000 seconds before `now`
        // is subtracted.
        int time = (int) Math.abs((aDataLong < 100000000000L ? aDataLong : aDataLong / 1000L) - now);

        if (time >= 86400) {
            if (time / 86400 < 7) {
                returnTime = time / 86400 + context.getString(R.string.day_ago);
            }else {
                SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                //毫秒值
                long longTime = aDataLong < 100000000000L ? aDataLong * 1000L :
                        aDataLong;
                // Date needs milliseconds, so a seconds value is multiplied by 1000 first.
                Date longToDate = new Date(longTime);
                returnTime = dataFormat.format(longToDate);
            }
        } else {
            if (time >= 3600) {
                returnTime = time/3600 + context.getString(R.string.little_hour_ago);
            } else if (time >= 60) {
                returnTime = time/60 + context.getString(R.string.minute_ago);
            } else {
                returnTime = time + context.getString(R.string.second_ago);
            }
        }
        return returnTime;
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
        // The id is just the position, so it changes when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscoveryItem item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached; the list view
            // attaches the row itself.
            convertView = inflater.inflate(R.layout.item_listview_detect,
                    parent,
                    false);
            holder = new ViewHolder();
            holder.item_detect_avatar = (CircularNetworkImageView)
                    convertView.findViewById(R.id.item_detect_avatar);
            holder.detect_name = (TextView) convertView.findViewById(R.id.detect_name);
            holder.publish_time = (TextView) convertView.findViewById(R.id.publish_time);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.mGridView = (GridView)convertView.findViewById(R.id.item_listview_detect_gridview);
            holder.praise = (ImageView)convertView.findViewById(R.id.praise);
            holder.praise_num = (TextView) convertView.findViewById(R.id.praise_num);
            holder.comment = (ImageView)convertView.findViewById(R.id.comment);
            holder.share = (ImageView)convertView.findViewById(R.id.share);
            // Stored so a recycled convertView gives back its holder at the else branch.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.detect_name.setText(item.getNickname());
        // An empty text still sets "" so that a recycled row drops the previous post's text.
        if (!TextUtils.isEmpty(item.getContents())) {
            holder.description.setText(item.getContents());
        } else {
            holder.description.setText("");
        }
        if (!TextUtils.isEmpty(item.getHeadIcon())) {
            ImageCache.getInstance(context).displayImage(holder.item_detect_avatar,item.getHeadIcon(), true);
        }
        // Only 0 and 1 change the selected state; any other value leaves the state the recycled
        // row already had.
        switch (item.getPraise_status()) {
            case 0:
                holder.praise.setSelected(false);
                break;
            case 1:
                holder.praise.setSelected(true);
                break;
        }
        // The "" turns the count into a String; setText(int) would treat the number as a resource
        // id.
        holder.praise_num.setText(item.getPraise_number()+"");
        long longValue = item.getAddtime();
        holder.publish_time.setText(formatTimeAgo(longValue));
        String pic = item.getPic();
        if (!TextUtils.isEmpty(pic)) {
            // Each comma-separated piece is loaded as its own image URL.
            final String[] strs = pic.split(",");
            // Bitmaps are added in the order they arrive, which may not be the URL order.
            final ArrayList lists = new ArrayList<>();
            for (int m = 0; m < strs.length;m++) {
                final ViewHolder viewHolder = holder;
                // Volley's ImageLoader may answer at once with no bitmap and later with the loaded
                // one, so the null check below skips the empty call.
                imageLoader.get(strs[m], new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() == null) {
                            return;
                        }
                        lists.add(response.getBitmap());
                        // The grid is built only when the bitmap count equals the URL count. If a
                        // load errors, onErrorResponse does nothing and this row's grid is not set
                        // here.
                        if (lists.size() == strs.length) {
                            viewHolder.mAdapter = new GridViewAdapter(context,
                                    lists,true);
                            viewHolder.mGridView.setAdapter(viewHolder.mAdapter);
                            // The column width also serves as the row height, so cells are treated
                            // as square.
                            int gridviewWidth = viewHolder.mGridView.getRequestedColumnWidth();
                            int vs = viewHolder.mGridView.getVerticalSpacing();
                            int totalHeight;
                            // three pictures per row: rows * column width plus spacing between rows
                            if (lists.size() % 3 == 0) {
                                // For example, 6 pictures with width 100 and spacing 10 give 2
                                // rows: 2*100 + 1*10 = 210.
                                totalHeight = (lists.size() / 3 * gridviewWidth) + ((lists
                                        .size() / 3 - 1) * vs);
                            } else {
                                // For example, 4 pictures give 4/3+1 = 2 rows: 2*100 + 1*10 = 210
                                // with the numbers above.
                                totalHeight = ((lists.size() / 3 + 1) * gridviewWidth) +
                                        ((lists.size() / 3) * vs);
                            }
                            ViewGroup.LayoutParams params = viewHolder.mGridView.getLayoutParams();
                            params.height = totalHeight;
                            viewHolder.mGridView.setLayoutParams(params);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * The new list reference replaces the old one; both change and invalidate are signalled to the
     * list view.
     */
    public void setmList(ArrayList<DiscoveryItem> mList) {
        this.items = mList;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    /**
     * Caches a row's child views and the adapter of its picture grid.
     */
    private class ViewHolder {
        private CircularNetworkImageView item_detect_avatar;
        private TextView detect_name, publish_time, description;
        private GridView mGridView;
        private GridViewAdapter mAdapter;
        private TextView praise_num;
        private ImageView praise,comment,share;

    }
}
