/*
 * Pairs the caller's own rank with the RankItem rows; rank stays null and myRank 0 until set.
 */
package com.alvovex.http.ranklist;

import java.util.List;

/**
 * @description: 排行榜
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class Ranking {

    private int myRank;
    private List<RankItem> rank;

    public int getMyRank() {
        return myRank;
    }

    public List<RankItem> getRank() {
        return rank;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }

    public void setRank(List<RankItem> rank) {
        this.rank = rank;
    }
}
