/*
 * Request parameters that ask the team detail service for one team by id.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.teammembers;

import com.alvovex.http.base.PrivateParams;

public class TeamMembersParams extends PrivateParams {
    public int teamId;
    public String service = "com.alvovex.Team.detail";
}
