/*
 * Maps a race type code from GameConstants to a new instance of the matching GameRace subclass, so
 * callers get race-specific matching and drawing behind the abstract GameRace methods.
 */
package com.alvovex.treasureseeker.games_v2;

import com.alvovex.treasureseeker.games_v2.gameimpl.FreedomPointRace;
import com.alvovex.treasureseeker.games_v2.gameimpl.PersonalRace;
import com.alvovex.treasureseeker.games_v2.gameimpl.PointRace;
import com.alvovex.treasureseeker.games_v2.gameimpl.TeamRace;

/**
 * @desc: 游戏比赛工厂
 *          返回一个比赛
 *          传入比赛类型
 */
public class GameRaceFactory {
    /**
     * A fresh object is made on every call; none of the four race classes has fields, so instances
     * carry no state between calls.
     */
    public static GameRace getRace(int type){
        GameRace result=null;
        switch (type){
            case GameConstants.TYPE_FREEDOM_POINT_RACE:
                result=new FreedomPointRace();
                break;
            case GameConstants.TYPE_PERSONAL_RACE:
                result=new PersonalRace();
                break;
            case GameConstants.TYPE_POINT_RACE:
                result=new PointRace();
                break;
            case GameConstants.TYPE_TEAM_RACE:
                result=new TeamRace();
                break;
            // Unknown type codes reach here and the method returns null, so callers must check
            // before calling any GameRace method.
            default:
                break;
        }
        return result;
    }

}
