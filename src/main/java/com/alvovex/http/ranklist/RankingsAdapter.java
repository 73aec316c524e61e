/*
 * Feeds a list widget from RankItem rows, inflating item_ranking only for new rows and caching
 * their child views in a ViewHolder kept as the view tag. getView picks a medal background for
 * ranks 1 to 3 or prints the position, loads the avatar through Picasso with a circular crop, and
 * turns elapsed milliseconds into day, hour, minute and second text. The list is stored as passed,
 * not copied.
 */
package com.alvovex.http.ranklist;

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
import com.alvovex.treasureseeker.ui.commons.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RankingsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Must be non-null: getCount calls size() on it directly.
     */
    private List<RankItem> items;

    public RankingsAdapter(Context context, List<RankItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * 格式化计时
     *
     * @param ms ms
     * @return String
     */
    private String formatElapsed(int ms) {
        // Example: 90061000 ms is 90061 s, which prints 1天1时1分1秒. Days appear only from 86400 s
        // and hours only from 3600 s. 3725 s prints 1时2分5秒.
        int second = ms / 1000;
        int day = second / 60 / 60 / 24;
        int hour = second / 60 / 60 % 24;
        int minute = second / 60 % 60 % 60;
        int ss = second % 60;

        String days = String.valueOf(day) + "天";
        String hours = String.valueOf(hour) + "时";
        String minutes = String.valueOf(minute) + "分";
        String seconds = String.valueOf(ss) + "秒";

        // Minutes and seconds are always printed, even when zero: 59 s prints 0分59秒, and 3600 s
        // prints 1时0分0秒.
        if (second >= 24 * 60 * 60)
            return days + hours + minutes + seconds;
        else if (second >= 60 * 60)
            return hours + minutes + seconds;
        else
            return minutes + seconds;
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
        // The row id is just the position, so an id follows the slot, not the item, when the list
        // changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the row root's layout_* attributes from XML are not applied; the
            // lint warning for this is suppressed above.
            convertView = inflater.inflate(R.layout.item_ranking, null);
            holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.costTime = (TextView) convertView.findViewById(R.id.tv_cost_time);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RankItem item = items.get(position);
        final int ranking = item.getMyRank();
        // A recycled row must have both its text and its background reset. Ranks 1 to 3 clear the
        // text and show a medal drawable. Other rows clear the background with 0 and show position
        // + 1, so the tenth row reads 10 whatever myRank holds.
        if (ranking == 1) {
            holder.rank.setText("");
            holder.rank.setBackgroundResource(R.drawable.rank_1);
        } else if (ranking == 2) {
            holder.rank.setText("");
            holder.rank.setBackgroundResource(R.drawable.rank_2);
        } else if (ranking == 3) {
            holder.rank.setText("");
            holder.rank.setBackgroundResource(R.drawable.rank_3);
        } else {
            holder.rank.setBackgroundResource(0);
            holder.rank.setText(String.valueOf(position + 1));
        }

        final String url;
        // Picasso rejects an empty path string but accepts null and then draws only the
        // placeholder, so an empty headIcon is mapped to null.
        if (!TextUtils.isEmpty(item.getHeadIcon())) {
            url = item.getHeadIcon();
        } else {
            url = null;
        }
        Picasso.get().load(url).transform(new CircleTransform()).placeholder(R.drawable.default_avatar).into(holder.avatar);
        holder.nickname.setText(item.getNickname());
        holder.costTime.setText(formatElapsed(item.getElapsed()));
        // The score text is written only for type 2, as 积分 followed by the score, e.g. 积分120.
        if (item.getType() == 2) {
            holder.score.setText("积分" + item.getScore());
        }

        return convertView;
    }

    /**
     * Holds the five child views looked up once per inflated row, so findViewById runs only when a
     * row is first created.
     */
    private class ViewHolder {
        private TextView rank;
        private ImageView avatar;
        private TextView nickname;
        private TextView costTime;
        private TextView score;
    }
}
