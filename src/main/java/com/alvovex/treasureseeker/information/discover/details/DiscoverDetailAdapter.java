/*
 * Lays out a post's detail screen as rows: row 0 is the post itself, row 1 the praise names, and
 * every later row one comment. getItemViewType picks the post row's layout from its picture count
 * and shape, and inflateViewHolder builds the matching holder. onBindViewHolder tags each row with
 * its position and binds the post through the base adapter's updateItem. Comment rows report taps
 * to the item click listener with that position.
 */
package com.alvovex.treasureseeker.information.discover.details;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.information.discover.DiscoverItem;
import com.alvovex.treasureseeker.information.discover.Pictures;
import com.alvovex.treasureseeker.information.discover.discoversupport.BaseDiscoverAdapter;
import com.alvovex.treasureseeker.information.discover.discoversupport.BaseViewHolder;
import com.alvovex.treasureseeker.information.discover.discoversupport.CustomPicturesViewHolder;
import com.alvovex.treasureseeker.information.discover.discoversupport.GridViewHolder;
import com.alvovex.treasureseeker.ui.commons.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DiscoverDetailAdapter extends BaseDiscoverAdapter {

    /**
     * The same object the activity holds, so comments the activity inserts appear here after
     * notifyDataSetChanged.
     */
    private DiscoverDetail detail = null;

    DiscoverDetailAdapter(DiscoverDetail data) {
        detail = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    // view types: 0 text only, 1/2 one wide/tall picture, 3-5 two to four pictures,
    // 6 picture grid, 7 praise names, 8 comment
    private RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case 0:
                view = View.inflate(parent.getContext(), R.layout.item_discover_only_text, null);
                viewHolder = new BaseViewHolder(view);
                break;
            case 1:
                view = View.inflate(parent.getContext(), R.layout.item_discover_one_picture_horizontal, null);
                viewHolder = new CustomPicturesViewHolder(view);
                break;
            case 2:
                view = View.inflate(parent.getContext(), R.layout.item_discover_one_picture_vertical, null);
                viewHolder = new CustomPicturesViewHolder(view);
                break;
            case 3:
                view = View.inflate(parent.getContext(), R.layout.item_discover_two_pictures, null);
                viewHolder = new CustomPicturesViewHolder(view);
                break;
            case 4:
                view = View.inflate(parent.getContext(), R.layout.item_discover_three_pictures, null);
                viewHolder = new CustomPicturesViewHolder(view);
                break;
            case 5:
                view = View.inflate(parent.getContext(), R.layout.item_discover_four_pictures, null);
                viewHolder = new CustomPicturesViewHolder(view);
                break;
            case 6:
                view = View.inflate(parent.getContext(), R.layout.item_discover_multi_pictures, null);
                viewHolder = new GridViewHolder(view);
                break;
            case 7:
                view = View.inflate(parent.getContext(), R.layout.item_discover_detail_praise_names, null);
                viewHolder = new ViewHolderPraises(view);
                break;
            case 8:
                view = View.inflate(parent.getContext(), R.layout.item_discover_detail_comments, null);
                viewHolder = new ViewHolderComment(view);

                ((ViewHolderComment) viewHolder).rlCommentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(v, (Integer)v.getTag());
                        }
                    }
                });
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = 0;
        // Only row 0 varies. Null pictures give 0. A single 800x600 picture gives 1, because width
        // >= height, so a square one also gives 1. Three pictures give 3 + 1 = 4, five or more
        // give 6, and an empty non-null list gives 0 + 1 = 1.
        if (position == 0) {
            List<Pictures> pictures = detail.getPic();
            if (pictures == null) {
                itemType = 0;
            } else {
                if (pictures.size() == 1) {
                    if (pictures.get(0).getWidth() >= pictures.get(0).getHeight()) {
                        itemType = 1;
                    } else {
                        itemType = 2;
                    }
                } else if (pictures.size() > 4) {
                    itemType = 6;
                } else {
                    itemType = pictures.size() + 1;
                }
            }
        } else {
            if (position == 1) {
                itemType = 7;
            } else {
                itemType = 8;
            }
        }
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Stored before binding so the comment click handler can recover the row position.
        holder.itemView.setTag(position);
        if (position == 0) {
            BaseViewHolder vh = (BaseViewHolder) holder;
            // Copies the detail fields into a DiscoverItem, because the base adapter's updateItem
            // binds that type.
            DiscoverItem item = new DiscoverItem();
            item.setDynamicId(detail.getDynamicId());
            item.setHeadIcon(detail.getHeadIcon());
            item.setNickname(detail.getNickname());
            item.setAddtime(detail.getAddtime());
            item.setCommentsNumber(detail.getCommentsNumber());
            item.setPic(detail.getPic());
            item.setContents(detail.getContents());
            item.setPraise_number(detail.getPraise_number());
            // Any positive status counts as praised; 0 or a negative value does not.
            item.setPraise_status((detail.getPraise_status() > 0) ? true : false);

            updateItem(vh, item);
        } else if (position == 1) {
            ViewHolderPraises vh = (ViewHolderPraises) holder;

            bindPraisesItem(vh);
        } else {
            final ViewHolderComment vh = (ViewHolderComment) holder;

            bindCommentItem(vh, position);
        }
    }

    private void bindCommentItem(ViewHolderComment holder, int position) {
        // Rows 0 and 1 are not comments, so row 2 maps to the first comment.
        Comment comment = detail.getComments().get(position - 2);

        // isEmpty covers both null and "".
        if (!TextUtils.isEmpty(comment.getCommentsUser_headIcon())) {
                Picasso.get().load(comment.getCommentsUser_headIcon()).transform(new
                CircleTransform()).placeholder(R.drawable.default_avatar).into(holder.ivAvatar);
        } else {
            // Cancelling first keeps an earlier load for this recycled row from later replacing
            // the default avatar.
            Picasso.get().cancelRequest(holder.ivAvatar);
            holder.ivAvatar.setImageResource(R.drawable.default_avatar);
        }

        holder.tvNickname.setText(comment.getCommentsUser_nickname());
        holder.tvTime.setText(convertTimeToFormat(comment.getComment_time()));
        holder.tvComment.setText(comment.getContents());
    }

    /**
     * Joins nicknames with commas and appends the praise suffix. Example: users A and B build
     * "A,B,", the last comma is dropped, and the suffix follows "A,B". A null nickname is appended
     * as the text "null".
     */
    private  void bindPraisesItem(ViewHolderPraises holder) {
        StringBuilder builder = new StringBuilder();

        if (detail.getPraiseUser() != null) {
            for (PraiseUser praiseUser : detail.getPraiseUser()) {
                builder.append(praiseUser.getNickname()).append(",");
            }

            // With a non-null but empty list, the no-praise prompt is shown.
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.deleteCharAt(builder.length() - 1);
                builder.append("等人觉得很赞！");
            } else {
                builder.append("还没人点赞，快来抢赞吧！");
            }
        } else {
            builder.append("还没人点赞，快来抢赞吧！");
        }

        holder.tvPraises.setText(builder.toString());
    }

    @Override
    public int getItemCount() {
        // Zero until the detail arrives. After that there is always a post row and a praise row,
        // even with no comments, plus one row per comment; the comments list must be non-null.
        return detail == null ? 0 : detail.getComments().size() + 2;
    }


    class ViewHolderPraises extends RecyclerView.ViewHolder {
        private TextView tvPraises;

        ViewHolderPraises(View itemView) {
            super(itemView);

            tvPraises = (TextView)itemView.findViewById(R.id.tv_praise_nicknames);
        }
    }

    class ViewHolderComment extends RecyclerView.ViewHolder {
        private ImageView ivAvatar;
        private TextView tvNickname;
        private TextView tvTime;
        private TextView tvComment;
        /**
         * The tap target that inflateViewHolder wires to the item click listener.
         */
        private RelativeLayout rlCommentLayout;

        ViewHolderComment(View itemView) {
            super(itemView);

            ivAvatar = (ImageView)itemView.findViewById(R.id.iv_avatar);
            tvNickname = (TextView)itemView.findViewById(R.id.tv_nickname);
            tvTime = (TextView)itemView.findViewById(R.id.tv_time);
            tvComment = (TextView)itemView.findViewById(R.id.tv_comment);
            rlCommentLayout = (RelativeLayout)itemView.findViewById(R.id.rl_comment);
        }
    }
}
