/*
 * Lets the user pick up to three of nine fixed interest labels and saves the choice to the account
 * server. Each label click goes through onClick to toggleInterest, which records or drops the
 * label in selectedInterests keyed by its position 1 to 9, recolors the view, and rebuilds the
 * comma-joined interestText. On start, restoreSelection replays the same toggles for the names
 * passed in the INTEREST extra. Submitting sends interestText with the stored token. The network
 * callback posts 205 or 206 to the main-thread handler, and on success the activity returns
 * interestText to its caller under the same INTEREST key and closes.
 */
package com.alvovex.treasureseeker.ui.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.SetUerInfoParams;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * 我的兴趣设置界面
 */
public class Mine_InterestActivity extends BaseActivity implements View.OnClickListener {
    /** 兴趣标签参数常量 */
    public static final String INTEREST = "interest";
    /** 用来存储文本标签按钮被选中的标签相对位置 */
    private HashMap<Integer, String> selectedInterests = new HashMap<Integer, String>();
    /** 标题 */
    private TextView titleView;
    /** 被选择的标签数目 */
    private int selectedCount;
    /**
     * Created in onCreate on the main thread, so the 205 and 206 codes posted from the submit
     * callback are handled on the main thread whatever thread the callback runs on.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /** 提交的标签文本 */
    private String interestText = "";
    /** 编号为1到9的兴趣标签控件 */
    private TextView interest1, interest2, interest3, interest4, interest5,
            interest6, interest7, interest8, interest9;

    /**
     * Must run before any submit can happen, since the submit callback posts to this handler;
     * onCreate calls it before bindListeners.
     */
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // 提交标签成功
                case 205:
                    // On success the joined labels go back in the result Intent under INTEREST,
                    // the same key restoreSelection reads on the way in.
                    cancelProgress();
                    Intent intent = new Intent();
                    intent.putExtra(INTEREST, interestText);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                // 提交标签失败
                case 206:
                    cancelProgress();
                    showToast(R.string.modify_fail);
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * 改变兴趣标签控件的背景和字体颜色,选中状态与非选中状态在颜色的显示上进行对照
     * 
     * @param view
     *            标签控件
     * @param pos
     *            位置
     */
    private void toggleInterest(TextView view, int pos) {
        // 获取map容器中指定位置的值(该值可能为null)
        if (selectedInterests.get(pos) == null) {
            // A new selection is refused once three are held, but deselecting is always allowed,
            // so the count only moves between 0 and 3.
            if (selectedCount >= 3) {
                showToast("最多选三个");
                return;
            }
            // 在map容器中插入指定位置和文本内容
            selectedInterests.put(pos, view.getText().toString());
            // Selected labels get an orange background with white text; the else branch restores
            // the white background and the normal item color.
            view.setBackgroundColor(getResources().getColor(
                    R.color.bg_common_orange));
            view.setTextColor(getResources().getColor(R.color.white));
            // selectedCount is kept equal to selectedInterests.size(), since both change together
            // in each branch.
            selectedCount++;
        } else {
            // 删除map容器中指定位置的映射
            selectedInterests.remove(pos);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            view.setTextColor(getResources()
                    .getColor(R.color.my_item_color));
            selectedCount--;
        }
        // The text is rebuilt after every toggle, so interestText always matches the current
        // selection when submit is pressed.
        updateInterestText();
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.interest_title);

        interest1 = (TextView) findViewById(R.id.interest1);
        interest2 = (TextView) findViewById(R.id.interest2);
        interest3 = (TextView) findViewById(R.id.interest3);
        interest4 = (TextView) findViewById(R.id.interest4);
        interest5 = (TextView) findViewById(R.id.interest5);
        interest6 = (TextView) findViewById(R.id.interest6);
        interest7 = (TextView) findViewById(R.id.interest7);
        interest8 = (TextView) findViewById(R.id.interest8);
        interest9 = (TextView) findViewById(R.id.interest9);
    }

    /**
     * 为控件添加监听事件
     */
    private void bindListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);

        interest1.setOnClickListener(this);
        interest2.setOnClickListener(this);
        interest3.setOnClickListener(this);
        interest4.setOnClickListener(this);
        interest5.setOnClickListener(this);
        interest6.setOnClickListener(this);
        interest7.setOnClickListener(this);
        interest8.setOnClickListener(this);
        interest9.setOnClickListener(this);

        findViewById(R.id.submit).setOnClickListener(this);
    }

    /**
     * 用来恢复控件的选中状态
     */
    private void restoreSelection() {
        // 取出传进来的兴趣标签
        String interestStr = getIntent().getStringExtra(INTEREST);
        // An empty or missing extra leaves every label unselected.
        if (!TextUtils.isEmpty(interestStr)) {
            // 将控件id与标签对应起来
            HashMap<String, Integer> idMap = new HashMap<String, Integer>();
            // Only these nine names are recognized. Any other token in the extra, including one
            // with spaces around it, finds no id and is skipped.
            idMap.put("足球", R.id.interest1);
            idMap.put("篮球", R.id.interest2);
            idMap.put("羽毛球", R.id.interest3);
            idMap.put("旅游", R.id.interest4);
            idMap.put("登山", R.id.interest5);
            idMap.put("钓鱼", R.id.interest6);
            idMap.put("滑雪", R.id.interest7);
            idMap.put("橄榄球", R.id.interest8);
            idMap.put("台球", R.id.interest9);
            // 根据逗号分割字符串，获取一个字符串数组
            String[] interests = interestStr.split(",");
            // Each match goes through toggleInterest, so the three-label cap and its toast apply
            // here too, and a name listed twice is toggled twice and ends unselected. For example
            // "足球,台球" selects positions 1 and 9.
            for (String i : interests) {
                // 取出控件的id
                Integer id = idMap.get(i);
                // 当控件的id存在时
                if (id != null) {
                    // 恢复被选中控件的选中状态
                    switch (id) {
                    case R.id.interest1:
                        toggleInterest(interest1, 1);
                        break;
                    case R.id.interest2:
                        toggleInterest(interest2, 2);
                        break;
                    case R.id.interest3:
                        toggleInterest(interest3, 3);
                        break;
                    case R.id.interest4:
                        toggleInterest(interest4, 4);
                        break;
                    case R.id.interest5:
                        toggleInterest(interest5, 5);
                        break;
                    case R.id.interest6:
                        toggleInterest(interest6, 6);
                        break;
                    case R.id.interest7:
                        toggleInterest(interest7, 7);
                        break;
                    case R.id.interest8:
                        toggleInterest(interest8, 8);
                        break;
                    case R.id.interest9:
                        toggleInterest(interest9, 9);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 更新兴趣标签
     */
    private void updateInterestText() {
        // The text is cleared and rebuilt from scratch on each call rather than appended to, so
        // deselected labels drop out.
        interestText = "";
        int index = 1;
        // 遍历map容器
        Iterator<Entry<Integer, String>> it = selectedInterests.entrySet()
                .iterator();
        // Labels are joined in HashMap iteration order over the position keys, not in the order
        // they were clicked.
        while (it.hasNext()) {
            // 取出映射关系
            Entry<Integer, String> entry = it.next();
            // 取出键(位置)值
            int pos = entry.getKey();
            // 取出文本内容
            String str = entry.getValue();
            // The first label is written bare and the second and third get a leading comma. A
            // fourth entry would be dropped, though toggleInterest never lets the map hold more
            // than three.
            switch (index) {
            case 1:
                interestText += str;
                break;
            case 2:
                interestText += "," + str;
                break;
            case 3:
                interestText += "," + str;
                break;
            default:
                break;
            }
            index++;
        }
    }

    /**
     * 提交文本中的标签内容
     */
    private void submitInterest() {
        // The progress dialog stays up until the handler receives 205 or 206.
        showProgress(R.string.loading);
        // The current user supplies the gender, which is sent unchanged alongside the new
        // interests.
        final UserInfo userInfo = UserInfoManager.getInstance().getUser();
        SetUerInfoParams params = new SetUerInfoParams();
        // Reads the token stored under "token", the key Mine_RegisterActivity writes after
        // registering; the empty default is sent if none is stored.
        params.token = SPreference.getInstance().getValue(
                "token", "");
        // With nothing selected this is the empty string, and that is what gets sent.
        params.interest = interestText;
        params.gender = userInfo.gender;
        // 调用账号类中设置手机客户端服务器相关的服务
        AccountBizManager.getInstance().setUserInfo(params,
                new IResultCallBack() {
                    // Only code 0 counts as success. The cached user record is updated only after
                    // the server accepts, so a null result or any other code leaves it as it was
                    // and keeps the screen open.
                    @Override
                    public void onResultBack(BaseResultParams params) {
                        // 若未成功访问服务器，数据为null
                        if (params != null && params.code == 0) {
                            // 保存兴趣标签
                            userInfo.interest = interestText;
                            // 将非空用户账号的内容添加到用户信息类中
                            UserInfoManager.getInstance().addOrUpdate(userInfo);
                            // 访问handler线程进程标签提交成功文本的显示
                            handler.sendEmptyMessage(205);
                        } else {
                            // 访问handler线程进程标签提交失败文本的显示
                            handler.sendEmptyMessage(206);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Back closes without setting a result, so the caller gets RESULT_CANCELED and no INTEREST
        // extra.
        switch (v.getId()) {
        case R.id.tittle_back:
            finish();
            break;
        case R.id.submit:
            submitInterest();
            break;
        case R.id.interest1:
            toggleInterest(interest1, 1);
            break;
        case R.id.interest2:
            toggleInterest(interest2, 2);
            break;
        case R.id.interest3:
            toggleInterest(interest3, 3);
            break;
        case R.id.interest4:
            toggleInterest(interest4, 4);
            break;
        case R.id.interest5:
            toggleInterest(interest5, 5);
            break;
        case R.id.interest6:
            toggleInterest(interest6, 6);
            break;
        case R.id.interest7:
            toggleInterest(interest7, 7);
            break;
        case R.id.interest8:
            toggleInterest(interest8, 8);
            break;
        case R.id.interest9:
            toggleInterest(interest9, 9);
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        // bindViews must come before restoreSelection, since toggleInterest recolors the label
        // views it looks up.
        bindViews();
        createHandler();
        bindListeners();

        // Restoring last means the passed-in labels are toggled exactly as if the user had clicked
        // them, with the handler and listeners already in place.
        restoreSelection();
    }

}
