/*
 * Looks up the avatar, nickname, content, time, praise and comment views once per row view, so the
 * adapter's updateItem can fill them on each bind without searching again. Subclasses add the
 * picture views.
 */
package com.alvovex.treasureseeker.information.discover.discoversupport;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    ImageView avatar;
    TextView nickname;
    TextView contents;
    TextView time;
    TextView praise;
    TextView comment;

    public BaseViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.iv_avatar);
        nickname = itemView.findViewById(R.id.tv_nickname);
        contents = itemView.findViewById(R.id.tv_contents);
        time = itemView.findViewById(R.id.tv_clock);
        praise = itemView.findViewById(R.id.tv_thumb_up);
        comment = itemView.findViewById(R.id.tv_comment);
    }

}
