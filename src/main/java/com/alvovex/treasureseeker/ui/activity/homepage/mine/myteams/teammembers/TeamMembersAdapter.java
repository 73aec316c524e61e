/*
 * Binds a list of TeamMemberModel to item_team_member rows showing nickname and a round avatar.
 * Recycled rows reuse a ViewHolder kept in the row's tag. Avatars load through Picasso with
 * CircleTransform, and a member without an icon gets the default picture.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.teammembers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.TeamMemberModel;
import com.alvovex.treasureseeker.ui.commons.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of a team's members: round avatar and nickname. The list is the activity's own, so its
 * changes show after notifyDataSetChanged.
 */
public class TeamMembersAdapter extends BaseAdapter {

    /**
     * Caches a row's two views so a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView ivAvatar;
        TextView tvNickname;
    }

    private List<TeamMemberModel> members;
    private LayoutInflater inflater;

    public TeamMembersAdapter(Context context, List<TeamMemberModel> members) {
        // The inflater is made once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_team_member, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TeamMemberModel member = members.get(position);
        viewHolder.tvNickname.setText(member.getNickname());
        if (TextUtils.isEmpty(member.getHeadIcon())) {
            // Cancels any load still pending for this recycled view, so an earlier member's avatar
            // cannot land on this row after the default is set.
            Picasso.get().cancelRequest(viewHolder.ivAvatar);
            viewHolder.ivAvatar.setImageResource(R.drawable.default_avatar);
        } else {
            // The default avatar shows until the picture loads; CircleTransform makes the loaded
            // picture round.
            Picasso.get()
                   .load(member.getHeadIcon())
                   .placeholder(R.drawable.default_avatar)
                   .transform(new CircleTransform())
                   .into(viewHolder.ivAvatar);
        }
        return convertView;
    }
}
