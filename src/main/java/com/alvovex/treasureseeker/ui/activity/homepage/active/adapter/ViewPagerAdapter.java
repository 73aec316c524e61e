/*
 * Shows activity banners in a ViewPager that seems to scroll without end: getCount reports
 * Integer.MAX_VALUE, and each pager position maps onto one of a fixed set of rounded image views
 * by position modulo the item count. The constructor builds one view per ActiveItem up front, plus
 * a Volley ImageLoader backed by an LruImageCache. instantiateItem reattaches the reused view,
 * binds a click that leads either to login or to the game screen, and starts the picture load.
 * destroyItem detaches views only when there are more items than pages the pager keeps alive.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.model.LruImageCache;
import com.alvovex.treasureseeker.model.item.ActiveItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.account.LoginActivity;
import com.alvovex.treasureseeker.ui.widget.RoundNetWorkImageView;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    /**
     * One view per ActiveItem, reused for every position with the same remainder; activeItems must
     * be non-empty because positions are taken modulo this list's size.
     */
    private ArrayList<RoundNetWorkImageView> imageViews;
    private Context context;
    private List<ActiveItem> activeItems;
    private ImageLoader imageLoader;
    public ViewPagerAdapter(Context context, List<ActiveItem> activeItem){
        this.context = context;
        this.activeItems = activeItem;
        this.imageViews = new ArrayList<RoundNetWorkImageView>();
        for (int i=0;i<activeItem.size();i++){
            RoundNetWorkImageView imageView = new RoundNetWorkImageView(context);
      imageView.setBackgroundResource(R.drawable.bg_rounded_rectangle_img);
       imageView.setBorderRadius(5);
         imageView.setType(1);
           imageViews.add(imageView);
        }
       // Requests go through the application-wide request queue, while each adapter gets its own
       // LruImageCache.
       imageLoader = new ImageLoader(MyApplication.getInstance().getRequestQueue(), new LruImageCache());

    }
    @Override
    public void destroyItem(View container, int position, Object object) {

            // The pager keeps the current page plus offscreenPageLimit pages on each side alive,
            // so limit 1 gives 3 pages; with 3 or fewer items views stay attached here and
            // instantiateItem only moves them.
            if(((ViewPager)container).getOffscreenPageLimit()*2+1< imageViews.size()){
                ((ViewPager) container).removeView(imageViews.get(position % imageViews.size()));
            }

    }



    @Override
    public int getCount() {
        // A huge count lets the user keep swiping in both directions while only activeItems.size()
        // views exist.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Keys returned by instantiateItem are the views themselves, so identity is enough.
        return arg0==arg1;
    }


    @Override
    public Object instantiateItem(View container, final int position) {
        // A view can have only one parent, so the reused view is removed before being added again;
        // adding a still-attached child would throw.
        final int index = position % imageViews.size();
      ((ViewPager) container).removeView(imageViews.get(index) );
        ((ViewPager)container).addView(imageViews.get(index),0);
        NetworkImageView imageView = imageViews.get(index);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read at click time, so a login made after binding is honoured; an
                // empty token sends the user to LoginActivity instead.
                String token = SPreference.getInstance().getValue("token", "");
                if (TextUtils.isEmpty(token)){
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, GameActivity.class);
                    intent.putExtra("activityId", activeItems.get(index).activityId);
                    intent.putExtra("activityType", activeItems.get(index).type);
                    context.startActivity(intent);
                }
            }
        });
        // An empty picture shows the bundled default, a full http or https URL is loaded as given,
        // and anything else is treated as a file name under the fixed picture host.
        String pic = activeItems.get(index).pic;
        if (TextUtils.isEmpty(pic)){
            imageView.setImageResource(R.drawable.active_default);
        } else {
            String imgUrl = activeItems.get(index).pic;
            if (TextUtils.isEmpty(imgUrl)) {
                imageView.setErrorImageResId(R.drawable.active_default);
                imageView.setDefaultImageResId(R.drawable.active_default);
            } else {
                if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
                    imageView.setImageUrl(imgUrl, imageLoader);
                } else {
                    imageView.setImageUrl("http://activitypic.example/" + pic, imageLoader);
                }
            }
        }
        // The same view object serves as both the page and its key.
        return imageViews.get(index);
    }

}
