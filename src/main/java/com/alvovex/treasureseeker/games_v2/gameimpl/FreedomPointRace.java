/*
 * Race behaviour for the free point race type: it offers no point to match, draws nothing on the
 * map and never reports a last point, so every GameRace call returns a constant or does nothing.
 */
package com.alvovex.treasureseeker.games_v2.gameimpl;

import com.amap.api.maps.model.LatLng;
import com.alvovex.treasureseeker.games_v2.GameRace;
import com.alvovex.treasureseeker.games_v2.models.ActivityData;
import com.alvovex.treasureseeker.games_v2.models.GamePoint;
import com.alvovex.treasureseeker.ui.activity.GameActivity;

public class FreedomPointRace extends GameRace {
    @Override
    public GamePoint getMatchPoint(ActivityData data, LatLng location) {
        //自由积分赛没有候选点
        return null;
    }

    @Override
    public void drawOnMap(GameActivity activity, ActivityData data, LatLng myLocation) {
        //自由积分赛不在地图上绘制
    }

    @Override
    public boolean isLastGamePoint(ActivityData data, GamePoint point) {
        // Returning false means no point ever counts as the final one for this race type.
        return false;
    }
}
