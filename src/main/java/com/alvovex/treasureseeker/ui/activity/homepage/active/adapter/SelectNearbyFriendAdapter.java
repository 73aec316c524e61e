/*
 * Lists nearby friends for picking, each row showing a nickname, a distance, an avatar and a
 * selected or unselected mark. Rows are reused through a ViewHolder kept in the view tag.
 * Distances under 1000 are shown in metres and larger ones in kilometres with one decimal, through
 * string resources. Selection is read from a map shared with the caller and keyed by user id as a
 * string, so rows change only when they are rebound.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active.adapter;

import android.annotation.SuppressLint;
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
import com.alvovex.treasureseeker.model.item.NearbyFriend;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("WrongViewCast")
public class SelectNearbyFriendAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NearbyFriend> friends = null;
    private HashMap<String, String> selectedUsers;
    /**
     * The pattern .# allows one fraction digit, so 2560 metres becomes 2.56 and is shown as 2.6.
     */
    private DecimalFormat distanceFormat;

    public SelectNearbyFriendAdapter(Context context,
                                     ArrayList<NearbyFriend> friends, HashMap<String, String> selectedUsers) {
        this.context = context;
        this.friends = friends;
        this.selectedUsers = selectedUsers;

        distanceFormat = new DecimalFormat(".#");
    }

    @Override
    public int getCount() {
        return this.friends.size();
    }

    @Override
    public Object getItem(int position) {
        return this.friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final NearbyFriend item = friends.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.select_friend_nearby_item, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tvDistance = (TextView) convertView
                    .findViewById(R.id.distance);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvTitle.setText(item.nickname);

        // The metre case passes the raw value as text to distance_m. The kilometre case divides by
        // 1000.0 in floating point before formatting.
        if (item.distance < 1000) {
            viewHolder.tvDistance.setText(context.getResources().getString(
                    R.string.distance_m, "" + item.distance));
        } else {
            String dis = distanceFormat.format(item.distance / 1000.0);
            viewHolder.tvDistance.setText(context.getResources().getString(
                    R.string.distance_km, dis));
        }

        // An empty icon resets the avatar to the bundled default, so a recycled row does not keep
        // another friend's picture.
        if(TextUtils.isEmpty(item.headIcon)){
            viewHolder.avatar.setTag(null);
            viewHolder.avatar.setImageResource(R.drawable.default_avatar);
        } else {
            ImageCache.getInstance(context).displayImage(viewHolder.avatar,
                    item.headIcon, true);
        }

        // Keys are user ids as strings, so id 7 is looked up as "7"; only presence in the map
        // matters.
        if (selectedUsers.containsKey(item.userId + "")) {
            viewHolder.selectImg.setImageResource(R.drawable.selected);
        } else {
            viewHolder.selectImg.setImageResource(R.drawable.unselect);
        }

        return convertView;
    }

    static final class ViewHolder {
        TextView tvTitle;
        TextView tvDistance;
        ImageView avatar;
        ImageView selectImg;
    }
}
