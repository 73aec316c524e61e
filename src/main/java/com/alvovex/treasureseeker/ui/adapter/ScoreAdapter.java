/*
 * Binds a list of RankItem entries to ranking rows, one row per entry in list order. Each row
 * shows a rank, an avatar loaded by Picasso with a circle transform, a nickname, a score for some
 * entries, and the elapsed time. The constructor keeps the caller's list reference rather than a
 * copy.
 */
package com.alvovex.treasureseeker.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.http.ranklist.RankItem;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.commons.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.ViewHolder> {

    private List<RankItem> rankItems;

    public ScoreAdapter(List<RankItem> rankItems) {
        this.rankItems = rankItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_game_ranking, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The rank is the position plus one, so the list must already be in rank order; position 0
        // shows 1.
        RankItem rankItem = rankItems.get(position);

        /* set ranking */
        holder.mRanking.setText(String.valueOf(position + 1));

        /* set avatar */
        String headIcon = null;
        // Falls back to the logo only when the head icon is null; an empty head icon is kept here
        // and cleared below.
        if (rankItem.getHeadIcon() != null) {
            headIcon = rankItem.getHeadIcon();
        } else {
            headIcon = rankItem.getLogo();
        }

        // An empty path becomes null because Picasso rejects an empty string, while a null path
        // just shows the placeholder avatar.
        headIcon = TextUtils.isEmpty(headIcon) ? null : headIcon;
        Picasso.get()
                .load(headIcon)
                .transform(new CircleTransform())
                .placeholder(R.drawable.default_avatar)
                .into(holder.mAvatar);

        /* set nickname, falling back to name */
        String nickname = rankItem.getNickname() != null ? rankItem.getNickname() : rankItem.getName();
        holder.mNickname.setText(nickname);

        /* set score */
        if (rankItem.getType() == 2 || rankItem.getTeamId() != null) {
            // The score is filled in only for type 2 or when a team id is present; otherwise the
            // score view is not touched.
            String score = rankItem.getScore() + "分";
            holder.mScore.setText(score);
        }

        /* set cost times */
        holder.mCostTime.setText(formatElapsed(rankItem.getElapsed()));
    }

    @Override
    public int getItemCount() {
        return rankItems.size();
    }

    /**
     * Divides elapsed by 1000 into whole seconds, then splits these into days, hours, minutes and
     * seconds, each followed by its unit character. Days appear only from one day up and hours
     * only from one hour up. For example, 3,725,000 gives 3725 seconds, shown as 1 hour, 2 minutes
     * and 5 seconds, while 45,000 gives 0 minutes and 45 seconds.
     */
    private String formatElapsed(int elapsed) {
        int costTimes = elapsed / 1000;
        int day = costTimes / (24 * 3600);
        int hour = costTimes % (24 * 3600) / 3600;
        int minute = costTimes % (24 * 3600) % 3600 / 60;
        int second = costTimes % (24 * 3600) % 3600 % 60;
        String dayStr = String.valueOf(day) + "天";
        String hourStr = String.valueOf(hour) + "时";
        String minuteStr = String.valueOf(minute) + "分";
        String secondStr = String.valueOf(second) + "秒";
        String duration = "";
        if (costTimes >= 24 * 3600) {
            duration = dayStr + hourStr + minuteStr + secondStr;
        } else if (costTimes >= 3600) {
            duration = hourStr + minuteStr + secondStr;
        } else {
            duration = minuteStr + secondStr;
        }

        return duration;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mRanking;
        private ImageView mAvatar;
        private TextView mNickname;
        private TextView mScore;
        private TextView mCostTime;

        ViewHolder(View itemView) {
            super(itemView);
            mRanking = (TextView) itemView.findViewById(R.id.tv_ranking);
            mAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            mNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            mScore = (TextView) itemView.findViewById(R.id.tv_score);
            mCostTime = (TextView) itemView.findViewById(R.id.tv_elapsed);
        }
    }

}
