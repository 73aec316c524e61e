/*
 * Lists friends for picking, each row showing a nickname, an avatar and a selected or unselected
 * mark. Selection state lives in a map shared with the caller and keyed by user id as a string;
 * the adapter only reads it. Rows reflect changes to the map when they are rebound, such as after
 * notifyDataSetChanged. getPositionForSection finds where a letter group starts, and
 * updateListView swaps in a new list and redraws.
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
import com.alvovex.treasureseeker.model.item.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SelectFriendAdapter extends BaseAdapter {
    private Context context;
    private List<Friend> friends = null;
    /**
     * Only containsKey is used, so the map's values play no part here.
     */
    private HashMap<String, String> selectedUsers;

    public SelectFriendAdapter(Context context, List<Friend> friends,
                               HashMap<String, String> selectedUsers) {
        this.context = context;
        this.friends = friends;
        this.selectedUsers = selectedUsers;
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

    /**
     * 返回首字母（大写）等于 section 的第一项的位置，没有则返回 -1
     */
    public int getPositionForSection(int section) {
        // A linear scan in list order that returns the first match, so on a list sorted by letter
        // it gives the top of that group. section is compared to a char, so pass a character code:
        // for 'B' (66), an entry whose sortLetters begin with b or B matches after uppercasing in
        // the default locale.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = friends.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final Friend item = friends.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.select_friend_item, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvTitle.setText(item.nickname);
        if (TextUtils.isEmpty(item.headIcon)) {
            viewHolder.avatar.setTag(null);
            viewHolder.avatar.setImageResource(R.drawable.default_avatar);
        } else {
            ImageCache.getInstance(context).displayImage(viewHolder.avatar,
                    item.headIcon, true);
        }
        // userId is turned into a string to match the map's keys, so id 42 is looked up as "42".
        if (selectedUsers.containsKey(item.userId + "")) {
            viewHolder.selectImg.setImageResource(R.drawable.selected);
        } else {
            viewHolder.selectImg.setImageResource(R.drawable.unselect);
        }


        return convertView;
    }

    public void updateListView(List<Friend> list) {
        // The new list replaces the reference outright. The selection map is untouched, so picks
        // keyed by id remain marked.
        this.friends = list;
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        TextView tvTitle;
        ImageView avatar;
        ImageView selectImg;
    }

}
