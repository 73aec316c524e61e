/*
 * Shows the detail page of one game activity: host avatar and nickname, title, type, time span,
 * entry and comment counts, and a single start button whose label reflects sign-up and game state.
 * The hosting GameActivity provides a presenter in onActivityCreated and calls displayGameRaceInfo
 * and setGameStatusButton to fill the page. The button's click handler then picks an action by
 * reading back the label it was given. When a signed-up game has not started yet, a background
 * countdown sleeps until the start time and then switches the label on the main thread.
 */
package com.alvovex.treasureseeker.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.games_v2.GameConstants;
import com.alvovex.treasureseeker.games_v2.models.ActivityData;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.CommentActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.active.creatActivity.Create_ChooseJoinSeekerActivity;
import com.alvovex.treasureseeker.util.DateUtil;
import com.squareup.picasso.Picasso;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class GameDetailFragment extends BaseFragment {

    @BindView(R.id.startBtn)
    Button startBtn;

    @BindView(R.id.participant)
    RelativeLayout participantRl;

    @BindView(R.id.participantTv)
    TextView participantTv;

    @BindView(R.id.commentsTv)
    TextView commentsTv;

    @BindView(R.id.comments)
    RelativeLayout commentsRl;

    @BindView(R.id.race_title)
    TextView titleTv;

    @BindView(R.id.nicknameTv)
    TextView nicknameTv;

    @BindView(R.id.timeTv)
    TextView timeTv;
    @BindView(R.id.avatarCiv)
    CircleImageView avatarCiv;
    @BindView(R.id.typeTv)
    TextView typeTv;
    @BindView(R.id.qrcode_btn)
    ImageButton qrcodeBtn;
    @BindView(R.id.share_btn)
    ImageButton shareBtn;
    /**
     * Both are set in onActivityCreated, so the click handlers that use them depend on the host
     * having attached as a GameActivity.
     */
    private GameActivity.GamePresenter gamePresenter;
    private GameActivity gameActivity;
    private int activityType;
    /**
     * Holds the data last passed to displayGameRaceInfo; the not-started branch of
     * setGameStatusButton and the start click read its start time, so that call has to come first.
     */
    private ActivityData activity;
    private int activityId;
    private Unbinder unbinder;

    /**
     * One Runnable is reused for every countdown; its running flag stops a second thread from
     * being started while one is still active.
     */
    private SetStartButtonThread startButtonThread = new SetStartButtonThread();
    private Thread countdownThread;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting second to 0 makes the countdown loop end at its next check, and the interrupt
        // cuts the current one-second sleep short.
        startButtonThread.second = 0;
        if (countdownThread != null) {
            countdownThread.interrupt();
        }

    }




    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    public void displayGameRaceInfo(ActivityData activity) {
        this.activity = activity;

        try {
            // Only an icon value starting with "http" is loaded from the network; an empty or
            // other value falls back to the bundled default head image, and default_avatar is
            // shown while loading.
            if (!TextUtils.isEmpty(activity.getOwner().getHeadIcon())&&activity.getOwner().getHeadIcon().startsWith("http")) {
                Picasso.get().load(activity.getOwner().getHeadIcon()).placeholder(R.drawable.default_avatar).into(avatarCiv);
            }else {
                Picasso.get().load(R.drawable.icon_default_head).placeholder(R.drawable.default_avatar).into(avatarCiv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try block, so a failure in the avatar step does not stop the text fields and
        // the button from being filled.
        try {
            //主办方
            nicknameTv.setText(activity.getOwner().getNickname());
            //游戏名称
            titleTv.setText(activity.getName());
            //游戏类型
            typeTv.setText(activity.getTypeString());
            //游戏时间
            String timeString = DateUtil.timeStamp2Date(String.valueOf(activity.getStart()), null) + " 至 " + DateUtil.timeStamp2Date(String.valueOf(activity.getEnd()), null);
            timeTv.setText(timeString);
            //人数
            String entries = "寻宝人 " + activity.getEntries();
            participantTv.setText(entries);
            //评论数
            String comments = "评论 " + activity.getComments();
            commentsTv.setText(comments);
            // Passes the real sign-up flag, unlike the one-argument overload, so a user who has
            // not signed up sees the sign-up label.
            setGameStatusButton(activity.getAttend(), activity.getStatus());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_game_detail_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        gameActivity = (GameActivity) getActivity();
        gamePresenter = gameActivity.getGamePresenter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both values stay 0, and that 0 is then sent by the participant,
        // comment, QR code and share actions.
        if (getArguments() != null) {
            activityId = getArguments().getInt("activityId");
            activityType = getArguments().getInt("activityType");
        }
    }

    /*供外界设置游戏按钮状态*/
    public void setGameStatusButton(int status) {
        // Treats the user as signed up (attend 1), so only the status decides the label.
        setGameStatusButton(1, status);
    }

    /**
     * @param attend 是否报名
     * @param status 游戏状态
     */
    public void setGameStatusButton(int attend, int status) {
        // isOke is false here, so a running game shows the continue label rather than the upload
        // label.
        setGameStatusButton(attend, status, false);
    }

    public void setGameStatusButton(int attend, int status, boolean isOke) {
        // startBtn is null before onCreateView binds the views and after onDestroyView unbinds
        // them, so calls from the host at those times do nothing.
        if (startBtn == null) {
            return;
        }
        //未报名则显示点击报名
        if (attend == 0) {
            startBtn.setText("点击报名");
        } else {
            //如果已报名则根据游戏状态显示内容
            switch (status) {
                case GameConstants.STATUS_START:
                    // Start times are in seconds, so the current time in milliseconds is divided
                    // by 1000 before comparing.
                    if (System.currentTimeMillis() / 1000 < activity.getStart()) {
                        startBtn.setText("寻宝未开始");
                        // The single Runnable instance is reused. second is only overwritten while
                        // no countdown runs (or when the fragment is destroyed), so at most one
                        // countdown is active.
                        if (startButtonThread.running == false) {
                            startButtonThread.running = true;
                            // Example: start 1000 and now 940 give second 60, so the thread waits
                            // about 60 one-second steps before switching the label to the start
                            // text.
                            startButtonThread.second = activity.getStart() - (System.currentTimeMillis() / 1000);
                            countdownThread = new Thread(startButtonThread);
                            countdownThread.start();
                        }
                    } else {
                        startBtn.setText("开始寻宝");
                    }
                    break;
                case GameConstants.STATUS_RUNNING:
                    // isOke can only be true through the three-argument call; it switches a
                    // running game's button to the upload action.
                    if (isOke) {
                        startBtn.setText("上传成绩");
                    } else {
                        startBtn.setText("继续寻宝");
                    }
                    break;
                case GameConstants.STATUS_FINISH:
                    startBtn.setText("查看成绩");
                    break;
                case GameConstants.STATUS_FAIL:
                    startBtn.setText("挑战失败");
                    break;
                default:
                    startBtn.setText("状态错误");
                    break;
            }
        }
    }

    /**
     * Counts second down once per second on its own thread, then posts the label change to the
     * button's UI thread. running goes back to false only after the post, so a new countdown can
     * begin only once the old one has finished.
     */
    private class SetStartButtonThread implements Runnable {
        volatile boolean running = false;
        volatile long second;

        @Override
        public void run() {
            running = true;
            // If second is 0 or less on entry, the loop is skipped and the label is posted at
            // once.
            while (second > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt still falls through to the decrement, so after onDestroy sets
                    // second to 0 the loop exits instead of sleeping again.
                    e.printStackTrace();
                }
                second--;
            }
            try {
                // 视图只能在主线程中修改
                startBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted Runnable may run after the view was unbound, so the button is
                        // checked again on the UI thread.
                        if (startBtn != null) {
                            startBtn.setText("开始寻宝");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            running = false;
        }
    }


    @OnClick(R.id.participant)
    void enteredOnClick() {
        // Tapping the participant row starts Create_ChooseJoinSeekerActivity with this fragment's
        // activityId as the extra.
        Intent intent = new Intent(getActivity(), Create_ChooseJoinSeekerActivity.class);
        int activityId = this.activityId;
        intent.putExtra("activityId", activityId);
        startActivity(intent);
    }

    @OnClick(R.id.comments)
    void gameCommentsClick() {
        // Tapping the comment row opens CommentActivity for the same activityId.
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        int activityId = this.activityId;
        intent.putExtra("activityId", activityId);
        startActivity(intent);
    }

    @OnClick(R.id.qrcode_btn)
    void qrcodeOnClick() {
        int activityId = this.activityId;
        int activityType = this.activityType;
        // Builds a map that is encoded as JSON: a nested activity map with type and id, plus a
        // top-level type. For example, type 2 and id 15 give activity {activityType 2, activityId
        // 15} and type 2.
        Map<Object, Object> params = new HashMap<>();
        Map<String, Integer> activityCommon = new HashMap<>();
        activityCommon.put("activityType", activityType);
        activityCommon.put("activityId", activityId);
        params.put("activity", activityCommon);
        params.put("type", activityType);

        // The JSON text is drawn as a 1200 by 1200 code image, with the img_pleaceholder bitmap
        // passed as the logo argument, and then shown in a dialog.
        Bitmap bitmap = CodeUtils.createImage(JSON.toJSONString(params), 1200, 1200, BitmapFactory.decodeResource(getResources(), R.drawable.img_pleaceholder));
        displayShareQrcode(bitmap);
    }

    @OnClick(R.id.share_btn)
    void shareOnClick() {
        // The stored UID, or 0 when none is stored, becomes a string that goes into the shared
        // link next to activityId.
        String session = String.valueOf(SPreference.getInstance().getValue("UID", 0));

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // The callback runs once the user picks a platform. Each branch fills only the fields that
        // platform reads, and a platform name matching no branch gets nothing set here.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                String url = "http://www.app-share.example/share/share.php?activityID=" + activityId + "&uid=" + session;
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.about_logo);
                if ("Wechat".equals(platform.getName())) {
                    paramsToShare.setTitle("我正在用乐寻公园寻宝跑哦！\n");
                    paramsToShare.setImageData(bmp);
                    paramsToShare.setText("快来跟我一起一起寻宝吧\n");
                    paramsToShare.setShareType(4);
                    paramsToShare.setUrl(url);

                } else if ("SinaWeibo".equals(platform.getName())) {
                    // The link is set as a separate URL only when the platform's client app is not
                    // valid; the text carries the link in both cases.
                    if (!platform.isClientValid()) {
                        paramsToShare.setUrl(url);
                    }

                    paramsToShare.setText("快来跟我一起一起寻宝吧" + url);
                } else if ("Qzone".equals(platform.getName())) {
                    paramsToShare.setTitle("我正在用乐寻公园寻宝跑哦！");
                    paramsToShare.setTitleUrl(url);
                    paramsToShare.setText("快来跟我一起一起寻宝吧");
                    paramsToShare.setSite(getString(R.string.app_name));
                    paramsToShare.setSiteUrl(url);
                } else if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle("我正在用乐寻公园寻宝跑哦！");
                    paramsToShare.setImageData(bmp);
                    paramsToShare.setText("快来跟我一起一起寻宝吧" + url);
                    paramsToShare.setShareType(4);
                    paramsToShare.setUrl(url);
                } else if ("QQ".equals(platform.getName())) {
                    paramsToShare.setTitle("我正在用乐寻公园寻宝跑哦！");
                    paramsToShare.setTitleUrl(url);
                    paramsToShare.setText("快来跟我一起一起寻宝吧");
                    paramsToShare.setImageUrl("http://www.app-share.example/images/app/subtitle.png");
                } else if ("WechatFavorite".equals(platform.getName())) {

                    paramsToShare.setTitle("我正在用乐寻公园寻宝跑哦！");
                    paramsToShare.setImageData(bmp);
                    paramsToShare.setText("快来跟我一起一起寻宝吧" + url);
                    paramsToShare.setShareType(4);
                    paramsToShare.setUrl(url);
                }

            }
        });

        // getView is null once the view is destroyed, and then no share panel is shown.
        if (getView() != null) {
            oks.show(getView().getContext());
        }
    }


    @OnClick(R.id.startBtn)
    void troubleOnClick() {
        //是否点击报名
        if ("点击报名".equals(startBtn.getText().toString())) {
            gamePresenter.signUp();
        }
        //是否点击开始寻宝或继续寻宝
        if ("开始寻宝".equals(startBtn.getText().toString()) || "继续寻宝".equals(startBtn.getText().toString())) {
            // The start time is checked again so that a tap before it shows a toast instead of
            // asking the presenter to start.
            if (System.currentTimeMillis() / 1000 < activity.getStart()) {
                gameActivity.showToast("寻宝尚未开始，请耐心等待");
            } else {
                gamePresenter.checkStart();
            }
        }
        //是否点击查看成绩
        if ("查看成绩".equals(startBtn.getText().toString())) {
            gameActivity.showScore();
        }
        if ("上传成绩".equals(startBtn.getText().toString())) {
            gamePresenter.uploadGameLines();
        }
    }


    public void displayShareQrcode(Bitmap bitmap) {
        // Inflated without a parent because the view belongs to the dialog. No reference to the
        // dialog is kept, so it closes only through its own dismissal.
        View displayqrcode = LayoutInflater.from(getContext()).inflate(R.layout.displayqrcode, null);
        ImageView qrcodeIv = (ImageView) displayqrcode.findViewById(R.id.displayqrcode_qrcode);
        qrcodeIv.setImageBitmap(bitmap);

        new AlertDialog.Builder(getContext(), R.style.MyTranslationDialog).setView(displayqrcode).show();
    }

}
