/*
 * Shows comments in rows of the friend_nearby_item layout: the commenter's avatar and nickname,
 * the comment text, and the creation time as a local date-time string. Rows are recycled through a
 * ViewHolder kept in each view's tag.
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
import com.alvovex.treasureseeker.model.item.CommentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 评论适配器
 */
public class CommentAdapter extends BaseAdapter {

    private ArrayList<CommentItem> comments;
    private Context context;

    public CommentAdapter(Context context, ArrayList<CommentItem> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        CommentItem comment = comments.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_nearby_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.title);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // In this layout the view with id distance holds the comment text.
        holder.distance.setText(comment.comment);
        // TextUtils.isEmpty covers both null and "", so either shows the default avatar; otherwise
        // ImageCache loads the URL into the view.
        if (TextUtils.isEmpty(comment.headIcon)) {
            holder.avatar.setTag(null);
            holder.avatar.setImageResource(R.drawable.default_avatar);
        } else {
            ImageCache.getInstance(context).displayImage(holder.avatar, comment.headIcon, true);
        }
        holder.nickname.setText(comment.nickname);
        holder.date.setVisibility(View.VISIBLE);
        // Dates are formatted in the device's default locale and time zone, with a new formatter
        // built for each row bound.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // ctime is in seconds.
        long time = comment.ctime * 1000;
        // For example, a ctime of 60 becomes 60000 ms and is shown as that instant in local time.
        String timeValue = dateFormat.format(new Date(time));
        holder.date.setText(timeValue);
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row can be rebound without lookups.
     */
    static final class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView distance;
        TextView date;

    }
}
