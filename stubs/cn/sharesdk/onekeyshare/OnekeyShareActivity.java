package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

/**
 * Part of the ShareSDK OnekeyShare stand-in (not served by any registry): the list of platforms
 * to share to. A pick has the share's callback fill in the content, then the share completes
 * (there is no network to send it over) and says so.
 */
public class OnekeyShareActivity extends Activity {

    private static final String[] NAMES = {"Wechat", "WechatMoments", "WechatFavorite", "QQ", "Qzone", "SinaWeibo"};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "微信收藏", "QQ", "QQ空间", "新浪微博"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final OnekeyShare share = OnekeyShare.showing;
        OnekeyShare.showing = null;
        if (share == null) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("分享到")
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform.ShareParams params = new Platform.ShareParams();
                        if (share.callback != null) {
                            share.callback.onShare(new Platform(OnekeyShareActivity.this, NAMES[which]), params);
                        }
                        Toast.makeText(getApplicationContext(), "已分享到" + LABELS[which], Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
