package com.alvovex.treasureseeker.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.games_v2.util.MatchConstant;
import com.alvovex.treasureseeker.model.item.Point;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.system.ImageLoaderManager;
import com.alvovex.treasureseeker.ui.dialog.UseDialogControl;
import com.alvovex.treasureseeker.ui.dialog.listener.OnBtnClickL;
import com.alvovex.treasureseeker.ui.widget.ActiveMatchView;
import com.alvovex.treasureseeker.util.LogUtil;

/**
 * The photo match at a point, which GameActivity starts for request 10 with the point's picture
 * ("imageUrl", downloaded to "imageLocal"), its clue picture ("pleaceUrl") and the game's type.
 * It shows the clue and opens the camera panel, which matches the camera with the point's
 * picture; the answer is MATCH_IMAGE_SUCCESS once the camera shows the place, or
 * MATCH_IMAGE_TIMEOUT when the panel's time runs out. The first time, a guide comes first.
 */
public class MatchingActivity extends BaseActivity implements ActiveMatchView.OnMatchListener {

    private ActiveMatchView matchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching);
        matchView = (ActiveMatchView) findViewById(R.id.matching_view);
        matchView.setOnMatchListener(this);

        Intent intent = getIntent();
        String cluePic = intent.getStringExtra(MatchConstant.STR_PLEACE_URL);
        if (!TextUtils.isEmpty(cluePic)) {
            ImageLoaderManager.getInstance().displayRoundImage(this, (ImageView) findViewById(R.id.matching_clue),
                    R.drawable.img_pleaceholder, R.drawable.img_pleaceholder, MatchConstant.PIC_URI + cluePic);
        }
        // the panel shows the point's picture and makes it the matcher's reference
        Point point = new Point();
        point.pic = Uri.parse(intent.getStringExtra(MatchConstant.STR_IMAGE_URI)).getPath().substring(1);
        matchView.setPointPhoto(point, 1, 1);

        if (SPreference.getInstance().getValue("match_guide", false)) {
            matchView.postShowDragView();
        } else {
            UseDialogControl.getInstance().showMatchGuideDialog(this, new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    matchView.postShowDragView();
                }
            });
        }
    }

    @Override
    public boolean onMatchResult(boolean result, boolean timeout) {
        if (result || timeout) {
            setResult(result ? MatchConstant.MATCH_IMAGE_SUCCESS : MatchConstant.MATCH_IMAGE_TIMEOUT);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onMatchError() {
        LogUtil.e("MatchingActivity: the camera can't be opened");
    }

    @Override
    protected void onStop() {
        matchView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        matchView.onDestroy();
        super.onDestroy();
    }
}
