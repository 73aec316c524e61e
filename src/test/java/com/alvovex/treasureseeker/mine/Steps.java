package com.alvovex.treasureseeker.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.Waiting;
import com.alvovex.treasureseeker.logic.http.account.AccountBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.account.GetSmsCodeParams;
import com.alvovex.treasureseeker.model.http.account.LoginParams;
import com.alvovex.treasureseeker.model.http.account.RegistParams;
import com.alvovex.treasureseeker.ui.zxing.activity.Mine_CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.GameServer;

/** What the tests of the personal centre, teams, scanning and the map share. */
final class Steps {

    private static int mobiles;

    private Steps() {
    }

    /** A screen created from its intent. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The activity the given one started, created from the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent).get();
    }

    /** Logs out whoever was logged in (as the settings' 退出登录 does), then logs in through the app's own request. */
    static void login(String mobile, String password) throws Exception {
        UserInfoManager.getInstance().logoutAccount(true);
        LoginParams params = new LoginParams();
        params.mobile = mobile;
        params.password = password;
        assertEquals(0, call(params).code);
    }

    /** Registers a new user through the app's own requests, which keeps it logged in; its mobile. */
    static String register() throws Exception {
        UserInfoManager.getInstance().logoutAccount(true);
        String mobile = String.format("1391010%04d", ++mobiles);
        GetSmsCodeParams sms = new GetSmsCodeParams();
        sms.mobile = mobile;
        assertEquals(0, call(sms).code);
        RegistParams params = new RegistParams();
        params.mobile = mobile;
        params.password = "seeker10";
        params.smscode = GameServer.smsCode(mobile);
        assertEquals(0, call(params).code);
        return mobile;
    }

    private static BaseResultParams call(Object params) throws Exception {
        final AtomicReference<BaseResultParams> reply = new AtomicReference<>();
        IResultCallBack callBack = new IResultCallBack() {
            @Override
            public void onResultBack(BaseResultParams result) {
                reply.set(result);
            }
        };
        if (params instanceof LoginParams) {
            AccountBizManager.getInstance().loginAccount((LoginParams) params, callBack);
        } else if (params instanceof GetSmsCodeParams) {
            AccountBizManager.getInstance().getSmsCode((GetSmsCodeParams) params, callBack);
        } else {
            AccountBizManager.getInstance().regist((RegistParams) params, callBack);
        }
        Waiting.until("the server's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.get() != null;
            }
        });
        return reply.get();
    }

    /**
     * Holds a QR code in front of the scanner as a hand does: the screen's surface appears (its
     * preview starts), and the camera hands over preview frames (NV21, their first bytes the
     * luminance) of the code on white, turned a little more each time, until the scanner reads
     * one (zxing misses some codes held dead straight in a clean frame).
     */
    static void scan(Mine_CaptureActivity scanner, Bitmap code) {
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int toasts = ShadowToast.shownToastCount();
        for (int degrees : new int[]{0, 3, -5, 8, -10, 12}) {
            shadowOf(camera).invokePreviewCallback(frame(code, size, degrees));
            if (ReflectionHelpers.<Boolean>getField(scanner, "decoded") || ShadowToast.shownToastCount() > toasts) {
                return;
            }
        }
    }

    /** A preview frame with the code 360 pixels wide in its middle, turned by the degrees. */
    private static byte[] frame(Bitmap code, Camera.Size size, int degrees) {
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        double cos = Math.cos(Math.toRadians(degrees));
        double sin = Math.sin(Math.toRadians(degrees));
        double scale = code.getWidth() / 360.0;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                double dx = x - size.width / 2.0;
                double dy = y - size.height / 2.0;
                int u = (int) Math.floor((cos * dx + sin * dy) * scale + code.getWidth() / 2.0);
                int v = (int) Math.floor((-sin * dx + cos * dy) * scale + code.getHeight() / 2.0);
                boolean dark = u >= 0 && v >= 0 && u < code.getWidth() && v < code.getHeight()
                        && Color.red(code.getPixel(u, v)) < 128;
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
