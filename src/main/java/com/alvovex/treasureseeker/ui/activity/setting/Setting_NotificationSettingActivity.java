/*
 * Shows the notification settings screen and keeps two stored preferences in step with check
 * images. The first is a show-detail flag under notification_show_detail, and the second is a
 * three-way choice under notification_trouble_type. onCreate inflates the layout, looks up the
 * views, makes this activity the click listener for all five tappable views, and then restores the
 * images from storage. Each tap in onClick writes the new value through SPreference and updates
 * the images at once, so the screen and storage agree without a reload.
 */
package com.alvovex.treasureseeker.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

public class Setting_NotificationSettingActivity extends BaseActivity implements View
        .OnClickListener {

    /**
     * Visible when notification_show_detail holds 1 and hidden otherwise; the other three images
     * mark whether trouble type 0, 1 or 2 is chosen.
     */
    private ImageView detailImage;
    private ImageView enableImage;
    private ImageView intervalImage;
    private ImageView disableImage;

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.notification_setting);
        detailImage = (ImageView) findViewById(R.id.detail_img);
        enableImage = (ImageView) findViewById(R.id.enable_image);
        intervalImage = (ImageView) findViewById(R.id.interval_image);
        disableImage = (ImageView) findViewById(R.id.disable_image);
    }

    private void initListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        findViewById(R.id.message_detail_layout).setOnClickListener(this);
        findViewById(R.id.enable_layout).setOnClickListener(this);
        findViewById(R.id.interval_layout).setOnClickListener(this);
        findViewById(R.id.disable_layout).setOnClickListener(this);
    }

    /**
     * Reads both keys with the same defaults that onClick uses, so a fresh install shows detail on
     * (1) and the disable option (2). Any other stored type, for example 5, falls to the default
     * branch and marks the disable image.
     */
    private void restoreState() {
        int showDetail = SPreference.getInstance().getValue("notification_show_detail", 1);
        if (showDetail == 1) {
            detailImage.setVisibility(View.VISIBLE);
        } else {
            detailImage.setVisibility(View.GONE);
        }

        int notificationType = SPreference.getInstance().getValue("notification_trouble_type", 2);
        switch (notificationType) {
            case 0:
                enableImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                intervalImage.setVisibility(View.VISIBLE);
                break;
            default:
                disableImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_back:
                finish();
                break;
            case R.id.message_detail_layout:
                // Flips the stored flag rather than the image's visibility, so repeated taps store
                // 0, 1, 0 in turn.
                int showDetail = SPreference.getInstance().getValue("notification_show_detail", 1);
                if (showDetail == 1) { // hide detail
                    SPreference.getInstance().setValue("notification_show_detail", 0);
                    detailImage.setVisibility(View.GONE);
                } else { // show detail
                    SPreference.getInstance().setValue("notification_show_detail", 1);
                    detailImage.setVisibility(View.VISIBLE);
                }
                break;
            // Each of the three type branches shows its own image and hides the other two, so one
            // option stays marked. It then stores 0, 1 or 2 to match the cases in restoreState.
            case R.id.enable_layout:
                enableImage.setVisibility(View.VISIBLE);
                intervalImage.setVisibility(View.GONE);
                disableImage.setVisibility(View.GONE);
                SPreference.getInstance().setValue("notification_trouble_type", 0);
                break;
            case R.id.interval_layout:
                enableImage.setVisibility(View.GONE);
                intervalImage.setVisibility(View.VISIBLE);
                disableImage.setVisibility(View.GONE);
                SPreference.getInstance().setValue("notification_trouble_type", 1);
                break;
            case R.id.disable_layout:
                enableImage.setVisibility(View.GONE);
                intervalImage.setVisibility(View.GONE);
                disableImage.setVisibility(View.VISIBLE);
                SPreference.getInstance().setValue("notification_trouble_type", 2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since findViewById searches it, and
        // restoreState must come after initViews because it uses the image fields.
        setContentView(R.layout.activity_notification);
        initViews();
        initListeners();
        restoreState();
    }
}
