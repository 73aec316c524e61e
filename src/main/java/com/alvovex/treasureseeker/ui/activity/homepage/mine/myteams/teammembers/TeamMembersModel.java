/*
 * Holds the parsed team detail response as a single nested result with the captain, the member
 * list and team attributes such as the name, logo and id. TeamMembersActivity reads only the
 * captain and the members; the other fields are carried along with getters and setters.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.teammembers;

import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.TeamMemberModel;

import java.util.List;

public class TeamMembersModel {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * An inner, non-static class reached only through getResult; its fields mirror the detail
     * payload.
     */
    class Result {
        private TeamMemberModel captain;
        private String caption;
        private String logo;
        private String name;
        private Integer teamId;
        /**
         * Stays null when the response carries no member list; getMembers then returns null.
         */
        private List<TeamMemberModel> members = null;

        public TeamMemberModel getCaptain() {
            return captain;
        }

        public String getCaption() {
            return caption;
        }

        public String getLogo() {
            return logo;
        }

        public List<TeamMemberModel> getMembers() {
            return members;
        }

        public String getName() {
            return name;
        }

        public Integer getTeamId() {
            return teamId;
        }

        public void setCaptain(TeamMemberModel captain) {
            this.captain = captain;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setMembers(List<TeamMemberModel> members) {
            this.members = members;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTeamId(Integer teamId) {
            this.teamId = teamId;
        }

    }
}
