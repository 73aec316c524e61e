/*
 * Adapter that renders Friend rows with a letter header, a nickname and an avatar, and maps sort
 * letters to list positions for the side bar. It reads each friend's sortLetters, which must
 * already be set, and expects the list to be sorted so that each letter's rows are contiguous.
 * getView uses the two SectionIndexer methods to decide which rows show a header. updateListView
 * swaps in a filtered list.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.image.ImageCache;
import com.alvovex.treasureseeker.model.LruImageCache;
import com.alvovex.treasureseeker.model.item.Friend;

import java.util.List;
import java.util.Locale;

@SuppressLint("WrongViewCast")
public class FriendAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Whatever list the caller passes is used directly. ForwardMessageActivity passes either its
     * friends field or a filtered list.
     */
    private List<Friend> friends = null;
    private Context context;
    private ImageLoader imageLoader;

    public FriendAdapter(Context context, List<Friend> friends) {
        this.context = context;
        this.friends = friends;
        imageLoader = new ImageLoader(MyApplication.getInstance().getRequestQueue(), new LruImageCache());
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Linear scan for the first row whose uppercased sort letter equals the given character. It
     * returns -1 when no row matches.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = friends.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the row's sort letter as a char value. The activity stores the letter uppercase, so
     * this equals the value that getPositionForSection compares against.
     */
    @Override
    public int getSectionForPosition(int position) {
        return friends.get(position).sortLetters.charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Friend friend = friends.get(position);
        ViewHolder viewHolder;
        // Inflates only when no recycled row exists; the ViewHolder stored in the tag saves the
        // findViewById lookups on reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);

        // A header shows only on the first row of each letter. With sorted letters A, A, B, rows 0
        // and 2 get headers and row 1 does not.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(friend.sortLetters);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(friend.nickname);

        // Without an icon URL, a positive userId shows the default avatar. Any other userId shows
        // the invite icon, and its letter header is hidden.
        if (TextUtils.isEmpty(friend.headIcon)) {
            if (friend.userId > 0) {
                viewHolder.avatar.setImageResource(R.drawable.default_avatar);
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
                viewHolder.avatar.setImageResource(R.drawable.icon_invite);
            }
        } else {
            // Resets to the default first so that a recycled row does not keep the previous
            // friend's picture until displayImage sets the new one.
            viewHolder.avatar.setImageResource(R.drawable.default_avatar);
            ImageCache.getInstance(context).displayImage(viewHolder.avatar, friend.headIcon, true);
        }

        return convertView;
    }

    @Override
    public String toString() {
        return "FriendAdapter [list=" + friends + ", mContext=" + context + ", mImageLoader=" + imageLoader + "]";
    }

    /**
     * Replaces the backing list and redraws; this is the path the filter box uses.
     */
    public void updateListView(List<Friend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so that getView looks them up once per inflated row.
     */
    final static class ViewHolder {
        TextView tvTitle, tvLetter;
        ImageView avatar;
    }
}
