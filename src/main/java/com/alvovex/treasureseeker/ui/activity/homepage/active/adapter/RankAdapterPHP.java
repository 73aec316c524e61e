/*
 * Binds ranking rows from RankItemPHP records, whose fields are reached through getters, with user
 * data nested under getUserinfo. Rows come from the rank_item layout and are reused through a
 * ViewHolder in the view tag. The list position sets the place: medal drawables for the top three
 * and a number after that. Elapsed time arrives as a string of milliseconds and is parsed before
 * being split into hours, minutes and seconds. The score is shown only when showScore was set at
 * construction.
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
import com.alvovex.treasureseeker.model.item.RankItemPHP;

import java.util.ArrayList;

public class RankAdapterPHP extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<RankItemPHP> items;
    //是否显示积分
    private boolean showScore = false;


    public RankAdapterPHP(Context context, ArrayList<RankItemPHP> items, boolean showScore) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.showScore = showScore;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        RankItemPHP item = items.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rank_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rankImg = (ImageView) convertView.findViewById(R.id.rank_img);
            viewHolder.rankTxt = (TextView) convertView.findViewById(R.id.rank_txt);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.rank_item_right = (TextView) convertView.findViewById(R.id.rank_item_right);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Resetting both rank views first keeps a recycled row from showing a medal and a number
        // at once. Position 1 shows rank_2, and position 9 shows the text 10.
        viewHolder.rankImg.setVisibility(View.GONE);
        viewHolder.rankTxt.setVisibility(View.GONE);
        int index = position + 1;
        switch (index) {
            case 1:
                viewHolder.rankImg.setVisibility(View.VISIBLE);
                viewHolder.rankImg.setImageResource(R.drawable.rank_1);
                break;
            case 2:
                viewHolder.rankImg.setVisibility(View.VISIBLE);
                viewHolder.rankImg.setImageResource(R.drawable.rank_2);
                break;
            case 3:
                viewHolder.rankImg.setVisibility(View.VISIBLE);
                viewHolder.rankImg.setImageResource(R.drawable.rank_3);
                break;
            default:
                viewHolder.rankTxt.setVisibility(View.VISIBLE);
                viewHolder.rankTxt.setText(index + "");
                break;
        }

        // getUserinfo is read three times per row and must be non-null. An empty head icon falls
        // back to the default avatar, so recycled rows drop the prior picture.
        if (TextUtils.isEmpty(item.getUserinfo().getHeadIcon())) {
            viewHolder.avatar.setTag(null);
            viewHolder.avatar.setImageResource(R.drawable.default_avatar);
        } else {
            ImageCache.getInstance(context).displayImage(viewHolder.avatar,
                    item.getUserinfo().getHeadIcon(), true);
        }

        viewHolder.nick.setText(item.getUserinfo().getNickname());

        // Integer.parseInt throws NumberFormatException for a non-numeric string or one beyond int
        // range, so elapsed must be an integer count of milliseconds. For example, "65000" gives
        // 65 seconds, which is minute 1 and second 5, shown as 用时: 1分5秒. "7384000" gives 7384
        // seconds, shown as 2小时3分4秒.
        int sec = Integer.parseInt(item.getElapsed()) / 1000;
        if (sec < 60) {
            viewHolder.time.setText("用时: " + sec + "秒");
        } else if (sec < 3600) {
            int min = sec / 60;
            int s = sec % 60;
            viewHolder.time.setText("用时: " + min + "分" + s + "秒");
        } else {
            int hour = sec / 3600;
            int tmp = sec - hour * 3600;
            int min = tmp / 60;
            int s = sec % 60;
            viewHolder.time.setText("用时: " + hour + "小时" + min + "分" + s + "秒");
        }

        // The score text is the rank_item_score string with getScore appended by string
        // concatenation.
        if (showScore) {
            viewHolder.rank_item_right.setVisibility(View.VISIBLE);
            viewHolder.rank_item_right.setText(context.getString(R.string.rank_item_score) + item.getScore());
        }

        return convertView;
    }

    /**
     * Caches the child views found once at inflation, so recycled rows are rebound without new
     * lookups.
     */
    private class ViewHolder {
        private ImageView rankImg;
        private TextView rankTxt;
        private ImageView avatar;
        private TextView nick;
        private TextView time;
        private TextView rank_item_right;
    }
}
