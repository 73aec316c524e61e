/*
 * A Volley NetworkImageView that passes each loaded bitmap through CommonUtil's scale and fillet
 * helpers before showing it; a null bitmap is ignored, so the current image stays.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.active;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.alvovex.treasureseeker.util.CommonUtil;

/**
 * CircularNetworkImageView
 * 圆角网络图片
 *
 */
public class CircularNetworkImageView extends NetworkImageView {

	/**
	 * Kept to reach resources when wrapping the reshaped bitmap.
	 */
	private Context context;

	public CircularNetworkImageView(Context context) {
		super(context);
		this.context = context;
	}

	public CircularNetworkImageView(Context context, AttributeSet attrs) {
		// Delegates with defStyle 0, so all three constructors store the context.
		this(context, attrs, 0);
		this.context = context;
	}

	public CircularNetworkImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			// The bitmap is rescaled first and the fillet is applied to the rescaled copy.
			Bitmap tempBitmap = CommonUtil.toFilletBitmap(CommonUtil
					.changeBitmapScale(bitmap));
			Drawable drawable = new BitmapDrawable(context.getResources(),
					tempBitmap);
			setImageDrawable(drawable);
		}
	}
}
