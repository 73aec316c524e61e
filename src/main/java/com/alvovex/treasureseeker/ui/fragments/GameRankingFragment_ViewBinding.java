/*
 * Binds GameRankingFragment's list, empty-state image and refresh layout by id, throwing at bind
 * time if any of them is missing or has another type, and sets them back to null in unbind.
 */
package com.alvovex.treasureseeker.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;

public class GameRankingFragment_ViewBinding implements Unbinder {
  private GameRankingFragment target;

  @UiThread
  public GameRankingFragment_ViewBinding(GameRankingFragment target, View source) {
    this.target = target;

    target.rvRankingList = Utils.findRequiredViewAsType(source, R.id.rv_ranking_list, "field 'rvRankingList'", RecyclerView.class);
    target.ivContentEmpty = Utils.findRequiredViewAsType(source, R.id.iv_content_empty, "field 'ivContentEmpty'", ImageView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sr_refresh, "field 'mRefreshLayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind can run only once: clearing target first makes a second call throw. The nulled fields
    // are what the fragment's callbacks check before touching views.
    GameRankingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvRankingList = null;
    target.ivContentEmpty = null;
    target.mRefreshLayout = null;
  }
}
