/*
 * Binds discover feed posts to RecyclerView rows. Subclasses call updateItem with a
 * BaseViewHolder, and it fills in the text, avatar, relative time and praise state, then loads the
 * pictures into four fixed slots or into a grid, depending on the count. Tapping the praise label
 * posts a toggle request through HTTPClient; on success the item's local praise state flips and
 * the label is redrawn if the row still shows that item. Row and comment taps go to the listener
 * set with setOnItemClickListener.
 */
package com.alvovex.treasureseeker.information.discover.discoversupport;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.information.discover.DiscoverItem;
import com.alvovex.treasureseeker.ui.commons.CircleTransform;
import com.squareup.picasso.Picasso;

public abstract class BaseDiscoverAdapter extends RecyclerView.Adapter {

    /**
     * Null until setOnItemClickListener is called; while it is null, onItemClick does nothing.
     */
    protected OnItemClickListener mItemClickListener = null;

    /**
     * The selected state follows the praise status and picks the text color: amber when praised,
     * gray otherwise. The count is prefixed with one space.
     */
    private void bindPraiseView(TextView praise, DiscoverItem item) {
        praise.setSelected(item.isPraise_status());
        praise.setText(" " + String.valueOf(item.getPraise_number()));
        int color = Color.rgb(247, 186, 62);
        int textColor = praise.isSelected() ? color : Color.GRAY;
        praise.setTextColor(textColor);
    }

    private void bindPraiseClick(final BaseViewHolder viewHolder, final DiscoverItem item) {
        // The tag records which item this recycled label currently shows, so the asynchronous
        // success callback can tell whether the row was rebound to another item in the meantime.
        viewHolder.praise.setTag(item);
        viewHolder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PraiseParams params = new PraiseParams();
                params.dynamicId = item.getDynamicId();
                HTTPClient.builder().params(params).parse(PraiseStatus.class).success(new ISuccess<PraiseStatus>() {
                    @Override
                    public void onSuccess(@NonNull PraiseStatus response) {
                        // The response body is not read here. The local flag is flipped and the
                        // count moves by one: 4 unpraised becomes 5 praised, and 5 praised becomes
                        // 4 unpraised.
                        item.setPraise_status(!item.isPraise_status());
                        int result = item.getPraise_number() + (item.isPraise_status() ? 1 : -1);
                        item.setPraise_number(result);
                        // The label is redrawn only while it still belongs to this item. The item
                        // data is updated either way, so a later rebind shows the new state.
                        if (viewHolder.praise.getTag() == item) {
                            bindPraiseView(viewHolder.praise, item);
                        }
                    }
                }).error(new IError() {
                    @Override
                    public void onError(int code, @NonNull String msg) {
                        Toast.makeText(viewHolder.itemView.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }).build().post();
            }
        });
    }

    /**
     * addTime is in seconds since the epoch. The elapsed time falls into a minute, hour, day,
     * 30-day month or 360-day year bucket and is truncated; for example, 3,700 seconds gives 3700
     * / 3600 = 1 hour.
     */
    protected String convertTimeToFormat(long addTime) {
        long thisTime = (System.currentTimeMillis() / 1000 - addTime);
        if (thisTime < 60 && thisTime >= 0)
            return "刚刚";
        else if (thisTime >= 60 && thisTime < 60 * 60)
            return thisTime / 60 + "分钟前";
        else if (thisTime >= 60 * 60 && thisTime < 60 * 60 * 24)
            return thisTime / 60 / 60 + "小时前";
        else if (thisTime >= 60 * 60 * 24 && thisTime < 60 * 60 * 24 * 30)
            return thisTime / 60 / 60 / 24 + "天前";
        else if (thisTime >= 60 * 60 * 24 * 30 && thisTime < 60 * 60 * 24 * 30 * 12)
            return thisTime / 60 / 60 / 24 / 30 + "个月前";
        else if (thisTime >= 60 * 60 * 24 * 30 * 12)
            return thisTime / 60 / 60 / 24 / 30 / 12 + "年前";
        // Reached only for a negative elapsed time, meaning a timestamp in the future, which is
        // shown like a fresh post.
        return "刚刚";
    }

    /**
     * The position is read from the item view's tag, which must hold an Integer; a missing tag
     * throws when it is unboxed.
     */
    protected void onItemClick(View view, BaseViewHolder holder) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(view, (Integer) holder.itemView.getTag());
        }
    }

    /**
     * 设置RecyclerView的点击监听器
     *
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    protected void updateItem(final BaseViewHolder viewHolder, final DiscoverItem item) {
        // With an empty icon URL the avatar view shows the default avatar.
        if (!TextUtils.isEmpty(item.getHeadIcon())) {
            Picasso.get()
                    .load(item.getHeadIcon())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.default_avatar)
                    .into(viewHolder.avatar);
        } else {
            // Cancelling first stops a load started for an earlier item in this recycled view from
            // later replacing the default avatar.
            Picasso.get().cancelRequest(viewHolder.avatar);
            viewHolder.avatar.setImageResource(R.drawable.default_avatar);
        }
        viewHolder.nickname.setText(item.getNickname());
        viewHolder.contents.setText(item.getContents());
        viewHolder.time.setText("  " + convertTimeToFormat(item.getAddtime()));
        viewHolder.comment.setText(String.valueOf(item.getCommentsNumber()));
        bindPraiseView(viewHolder.praise, item);
        if (item.getPic() != null) {
            int picSize = item.getPic().size();
            // One to four pictures require the holder to be a CustomPicturesViewHolder, and five
            // or more require a GridViewHolder. The subclass's view type choice must match these
            // ranges, or the casts fail.
            if (picSize > 0 && picSize < 5) {
                CustomPicturesViewHolder customViewHolder = (CustomPicturesViewHolder) viewHolder;
                int size = item.getPic().size();
                for (int i = 0; i < size; i++) {
                    String picUrl = item.getPic().get(i).getPicMini();
                    if (!TextUtils.isEmpty(picUrl)) {
                        // The index stays below 4, matching the four slots the holder collects. A
                        // picture with an empty thumbnail URL leaves its slot untouched.
                        ImageView imageView = customViewHolder.getPictureViews().get(i);
                        if (imageView != null) {
                            Picasso.get().load(picUrl).into(imageView);
                        }
                    }
                }
            } else if (picSize >= 5) {
                GridViewHolder gridViewHolder = (GridViewHolder) viewHolder;
                // A new grid adapter is built on every bind, and it shares the item's picture
                // list.
                GridPicturesAdapter adapter = new GridPicturesAdapter(viewHolder.itemView.getContext(), item.getPic());
                gridViewHolder.gridPictures.setAdapter(adapter);
            }
        }

        viewHolder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, viewHolder);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, viewHolder);
            }
        });

        bindPraiseClick(viewHolder, item);
    }

}
