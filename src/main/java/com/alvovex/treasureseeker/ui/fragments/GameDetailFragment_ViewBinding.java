/*
 * Binds GameDetailFragment's view fields to views found by id in an inflated root view, and routes
 * clicks on five of those views to fragment methods. unbind undoes both steps and may run only
 * once. After it runs, the fragment's view fields are null again. The constructor must run on the
 * UI thread, after the layout exists.
 */
package com.alvovex.treasureseeker.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvovex.treasureseeker.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class GameDetailFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, and a second unbind call checks for exactly that null.
   */
  private GameDetailFragment target;

  /**
   * Kept only so unbind can detach the listener set on this view; the four View fields below serve
   * the same purpose.
   */
  private View shareBtnView;

  private View qrcodeBtnView;

  private View participantRlView;

  private View commentsRlView;

  private View startBtnView;

  @UiThread
  public GameDetailFragment_ViewBinding(final GameDetailFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view has another type. The quoted
    // text names the field in that error, so a layout lacking one of these views fails at bind
    // time rather than later.
    target.avatarCiv = Utils.findRequiredViewAsType(source, R.id.civ_avatar, "field 'avatarCiv'", CircleImageView.class);
    target.nicknameTv = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'nicknameTv'", TextView.class);
    // A clickable view is fetched untyped first so the same reference can serve both the typed
    // field and the listener.
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'shareBtn' and method 'shareOnClick'");
    target.shareBtn = Utils.castView(view, R.id.btn_share, "field 'shareBtn'", ImageButton.class);
    shareBtnView = view;
    // The debouncing listener drops a click that arrives before clicks are re-enabled on the next
    // main-thread pass. A quick double tap therefore calls shareOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_qrcode, "field 'qrcodeBtn' and method 'qrcodeOnClick'");
    target.qrcodeBtn = Utils.castView(view, R.id.btn_qrcode, "field 'qrcodeBtn'", ImageButton.class);
    qrcodeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.qrcodeOnClick();
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_game_title, "field 'titleTv'", TextView.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.tv_game_type, "field 'typeTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.tv_game_time, "field 'timeTv'", TextView.class);
    target.participantTv = Utils.findRequiredViewAsType(source, R.id.tv_game_participant, "field 'participantTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_game_participant, "field 'participantRl' and method 'enteredOnClick'");
    target.participantRl = Utils.castView(view, R.id.rl_game_participant, "field 'participantRl'", RelativeLayout.class);
    participantRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enteredOnClick();
      }
    });
    target.commentsTv = Utils.findRequiredViewAsType(source, R.id.tv_game_comments, "field 'commentsTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_game_comments, "field 'commentsRl' and method 'gameCommentsClick'");
    target.commentsRl = Utils.castView(view, R.id.rl_game_comments, "field 'commentsRl'", RelativeLayout.class);
    commentsRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gameCommentsClick();
      }
    });
    // Clicks on the start button call troubleOnClick.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'startBtn' and method 'troubleOnClick'");
    target.startBtn = Utils.castView(view, R.id.btn_start, "field 'startBtn'", Button.class);
    startBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.troubleOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GameDetailFragment target = this.target;
    // A second call fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields lets the old view hierarchy be collected while the fragment
    // itself stays alive.
    target.avatarCiv = null;
    target.nicknameTv = null;
    target.shareBtn = null;
    target.qrcodeBtn = null;
    target.titleTv = null;
    target.typeTv = null;
    target.timeTv = null;
    target.participantTv = null;
    target.participantRl = null;
    target.commentsTv = null;
    target.commentsRl = null;
    target.startBtn = null;

    // Each listener holds the fragment, so it is removed before the stored view reference is
    // dropped.
    shareBtnView.setOnClickListener(null);
    shareBtnView = null;
    qrcodeBtnView.setOnClickListener(null);
    qrcodeBtnView = null;
    participantRlView.setOnClickListener(null);
    participantRlView = null;
    commentsRlView.setOnClickListener(null);
    commentsRlView = null;
    startBtnView.setOnClickListener(null);
    startBtnView = null;
  }
}
