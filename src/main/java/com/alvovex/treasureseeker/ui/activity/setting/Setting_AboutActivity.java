/*
 * Shows the about screen, with its title set from a string resource and the installed package's
 * version name filled into a formatted line, and closes when the back control is tapped.
 */
package com.alvovex.treasureseeker.ui.activity.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

/**
 * 关于: 应用的图标、名称和版本
 */
public class Setting_AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.title)).setText(R.string.about);
        // Starts empty so that, if the package lookup throws, the version line still shows with an
        // empty version instead of failing.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.about_version, versionName));
        findViewById(R.id.tittle_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tittle_back) {
            finish();
        }
    }
}
