/*
 * Race behaviour for the team race type: it returns no match point, draws nothing and never
 * reports a last point, so a team race made by GameRaceFactory has no matching or map drawing of
 * its own here.
 */
package com.alvovex.treasureseeker.games_v2.gameimpl;

import com.amap.api.maps.model.LatLng;
import com.alvovex.treasureseeker.games_v2.GameRace;
import com.alvovex.treasureseeker.games_v2.models.ActivityData;
import com.alvovex.treasureseeker.games_v2.models.GamePoint;
import com.alvovex.treasureseeker.ui.activity.GameActivity;

public class TeamRace extends GameRace {
    @Override
    public GamePoint getMatchPoint(ActivityData data, LatLng location) {
        //暂缓处理
        return null;
    }

    @Override
    public void drawOnMap(GameActivity activity, ActivityData data, LatLng myLocation) {
        //暂缓处理
    }

    @Override
    public boolean isLastGamePoint(ActivityData data, GamePoint point) {
        return false;
    }
}
