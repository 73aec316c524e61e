/*
 * Looks up GameActivity's views by id in a root view, stores them in the activity's fields, and
 * gives the clickable ones debounced listeners that call the activity's handler methods. The
 * constructor must run after the activity's layout is set, because every lookup is required and
 * fails when an id is absent or of another type. The clickable views are also kept here so that
 * unbind can remove their listeners. unbind then clears the activity's fields and those
 * references, and it may run only once.
 */
package com.alvovex.treasureseeker.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.commons.NoAnimationViewPager;
import com.amap.api.maps.TextureMapView;

/**
 * Binds GameActivity's views from its window and wires its eight click handlers: the three tabs
 * of the bottom bar, the exit button, the glass, the gesture introduction, the end button and the
 * camera of the matching panel.
 */
public class GameActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is null after unbind, which is how a second unbind is detected.
   */
  private GameActivity target;

  /**
   * Clickable views are held apart from the activity's fields. Four of them (the three tabs and
   * exit) have no field at all, and all of them are needed in unbind to remove their listeners.
   */
  private View ivGameIntroductionView;

  private View ivGlassView;

  private View ivGameEndView;

  private View ivGameCameraView;

  private View detailTabView;

  private View rankingTabView;

  private View teamRankingTabView;

  private View exitView;

  @UiThread
  public GameActivity_ViewBinding(GameActivity target) {
    // Searches the whole window from its decor view, so setContentView must already have been
    // called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameActivity_ViewBinding(final GameActivity target, View source) {
    this.target = target;

    View view;
    // The quoted string only names the field in the error thrown when the id is missing or the
    // view has another type. The activity's fields are written directly here, so they cannot be
    // private.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.ng_mapview, "field 'mapView'", TextureMapView.class);
    target.avBottomBarViewpager = Utils.findRequiredViewAsType(source, R.id.game_detail_dataandteams, "field 'avBottomBarViewpager'", NoAnimationViewPager.class);
    target.rlGameTimer = Utils.findRequiredViewAsType(source, R.id.rl_game_top_info, "field 'rlGameTimer'", RelativeLayout.class);
    target.rlBottomBar = Utils.findRequiredViewAsType(source, R.id.rl_bottom_bar, "field 'rlBottomBar'", RelativeLayout.class);
    target.rlGameTips = Utils.findRequiredViewAsType(source, R.id.rl_game_tips, "field 'rlGameTips'", RelativeLayout.class);
    target.rlGameProgress = Utils.findRequiredViewAsType(source, R.id.rl_game_progress, "field 'rlGameProgress'", RelativeLayout.class);
    target.gameActivityCompass = Utils.findRequiredViewAsType(source, R.id.game_activity_compass_img, "field 'gameActivityCompass'", ImageView.class);
    // A view bound to both a field and a handler is found once as a plain View and then cast. The
    // same object gets the listener and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_game_intro, "field 'ivGameIntroduction' and method 'introduceOnClick'");
    target.ivGameIntroduction = Utils.castView(view, R.id.iv_game_intro, "field 'ivGameIntroduction'", ImageView.class);
    ivGameIntroductionView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not call
    // introduceOnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.introduceOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_glass, "field 'ivGlass' and method 'glassOnClick'");
    target.ivGlass = Utils.castView(view, R.id.iv_glass, "field 'ivGlass'", ImageView.class);
    ivGlassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.glassOnClick();
      }
    });
    target.ivGameTarget = Utils.findRequiredViewAsType(source, R.id.iv_game_target, "field 'ivGameTarget'", ImageView.class);
    target.tvGameRanking = Utils.findRequiredViewAsType(source, R.id.tv_game_ranking, "field 'tvGameRanking'", TextView.class);
    target.tvGameScore = Utils.findRequiredViewAsType(source, R.id.tv_game_score, "field 'tvGameScore'", TextView.class);
    target.tvGameTime = Utils.findRequiredViewAsType(source, R.id.tv_game_timer, "field 'tvGameTime'", TextView.class);
    target.tvGameTips = Utils.findRequiredViewAsType(source, R.id.tv_game_tips, "field 'tvGameTips'", TextView.class);
    target.pbGameSchedule = Utils.findRequiredViewAsType(source, R.id.progress_bar_game, "field 'pbGameSchedule'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_game_end, "field 'ivGameEnd' and method 'endOnClick'");
    target.ivGameEnd = Utils.castView(view, R.id.iv_game_end, "field 'ivGameEnd'", ImageView.class);
    ivGameEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.endOnClick();
      }
    });
    target.rlImageMatching = Utils.findRequiredViewAsType(source, R.id.rl_image_matching, "field 'rlImageMatching'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_game_camera, "field 'ivGameCamera' and method 'matchTipOnClick'");
    target.ivGameCamera = Utils.castView(view, R.id.iv_game_camera, "field 'ivGameCamera'", ImageView.class);
    ivGameCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.matchTipOnClick();
      }
    });
    // The three bottom-bar tabs and the exit button bind only a handler; no activity field
    // receives them.
    view = Utils.findRequiredView(source, R.id.tv_game_detail_tab, "method 'detailOnClick'");
    detailTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.detailOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_game_ranking_tab, "method 'sortOnClick'");
    rankingTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sortOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_game_team_ranking_tab, "method 'onTeamRankingClick'");
    teamRankingTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTeamRankingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_game_exit, "method 'exitOnClick'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exitOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GameActivity target = this.target;
    // A second unbind fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so from here on this binding counts as spent.
    this.target = null;

    // Nulling the fields drops the activity's references to its views; GameActivity code that
    // reads them after unbind sees null.
    target.mapView = null;
    target.avBottomBarViewpager = null;
    target.rlGameTimer = null;
    target.rlBottomBar = null;
    target.rlGameTips = null;
    target.rlGameProgress = null;
    target.gameActivityCompass = null;
    target.ivGameIntroduction = null;
    target.ivGlass = null;
    target.ivGameTarget = null;
    target.tvGameRanking = null;
    target.tvGameScore = null;
    target.tvGameTime = null;
    target.tvGameTips = null;
    target.pbGameSchedule = null;
    target.ivGameEnd = null;
    target.rlImageMatching = null;
    target.ivGameCamera = null;

    // Each listener captures the activity, so it is removed from its view before the view
    // reference is dropped. Only views that received a listener are listed here.
    ivGameIntroductionView.setOnClickListener(null);
    ivGameIntroductionView = null;
    ivGlassView.setOnClickListener(null);
    ivGlassView = null;
    ivGameEndView.setOnClickListener(null);
    ivGameEndView = null;
    ivGameCameraView.setOnClickListener(null);
    ivGameCameraView = null;
    detailTabView.setOnClickListener(null);
    detailTabView = null;
    rankingTabView.setOnClickListener(null);
    rankingTabView = null;
    teamRankingTabView.setOnClickListener(null);
    teamRankingTabView = null;
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
