/*
 * Shows team rankings by reusing the whole ranking fragment and changing only the service name
 * that its requests use.
 */
package com.alvovex.treasureseeker.ui.fragments;

import com.alvovex.http.ranklist.RankingParams;

/***
 * 参赛队伍排行榜
 */
public class GameTeamRankingsFragment extends GameRankingFragment {

    @Override
    protected RankingParams rankingsParams() {
        RankingParams params = new RankingParams();
        params.service = "com.alvovex.Activity.getTeamRanking";
        return params;
    }


}
