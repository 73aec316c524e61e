/*
 * Models a sign-up response: the inherited base result fields plus a nested data object carrying
 * an entry fee and a list of GamePoint points for a line. Both classes print themselves in
 * toString by handing themselves to fastjson, so the text shown is their JSON form, built from
 * their getters.
 */
package com.alvovex.treasureseeker.games_v2.models;

import com.alibaba.fastjson.JSON;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;

import java.util.List;

public class GameSignUpModel extends BaseResultParams {

    private DataBean data;



    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public static class DataBean extends BaseResultParams{

        private float entryFee;
        private List<GamePoint> line;

        public float getEntryFee() {
            return entryFee;
        }

        public List<GamePoint> getLine() {
            return line;
        }

        public void setEntryFee(float entryFee) {
            this.entryFee = entryFee;
        }

        public void setLine(List<GamePoint> line) {
            this.line = line;
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }


}
