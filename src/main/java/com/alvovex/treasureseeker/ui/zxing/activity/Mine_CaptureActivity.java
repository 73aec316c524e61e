/*
 * Opens the camera while the screen is visible, shows its preview on a SurfaceView and runs
 * ZXing's QR reader on preview frames until one decodes. The text is parsed as JSON and routed. An
 * activity or person code opens another screen and closes this one. A team code posts a join
 * request and closes on the reply. Anything else shows a toast and scanning goes on. The preview
 * starts only when both the camera (onResume) and the sized surface (surfaceChanged) are ready,
 * whichever comes last.
 */
package com.alvovex.treasureseeker.ui.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alvovex.http.base.BaseModel;
import com.alvovex.http.base.PrivateParams;
import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.GameActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.message.FriendDetailActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫: reads QR codes from the camera's preview frames and opens what a code names: a person
 * ({"type":1,"userId":..}) in FriendDetailActivity, a team ({"type":3,"data":{"share","teamId"}})
 * joined on the server, or an activity ({"activity":{"activityType","activityId"},..}) in
 * GameActivity.
 */
public class Mine_CaptureActivity extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Values of the code's type field. An activity code is known by its activity key instead,
     * which is checked first.
     */
    private static final int TYPE_USER = 1;
    private static final int TYPE_TEAM = 3;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /** Set once a code is read, so the frames that follow are not decoded again. */
    private boolean decoded;
    /** The last code read, so an unrecognised code still in view is not reported again. */
    private String lastCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TextView) findViewById(R.id.title)).setText(R.string.scan_qrcode);
        findViewById(R.id.tittle_back).setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws RuntimeException when the camera cannot be reached, and the
            // screen then closes, since it cannot scan.
            camera = Camera.open();
        } catch (RuntimeException e) {
            showToast(R.string.camera_unavailable);
            finish();
            return;
        }
        // Each resume gets a new Camera, so the frame callback is attached again here.
        camera.setPreviewCallback(this);
        // When the surface is not ready yet, surfaceChanged starts the preview later.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before release so no frames come from a released camera.
            // camera is set to null so surfaceChanged skips it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            // Stopped first because surfaceChanged can call this again when the surface changes
            // while a preview runs.
            camera.stopPreview();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            showToast(R.string.camera_unavailable);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder is taken only here, once the surface has its size, and it is dropped in
        // surfaceDestroyed.
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep coming while a result is handled, and they are ignored until unknownCode
        // clears the flag.
        if (decoded) {
            return;
        }
        // The preview frames are NV21: their first width * height bytes are the luminance.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the whole frame rather than a cropped window, and false keeps the image
        // unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
                size.height, 0, 0, size.width, size.height, false);
        try {
            // Preview callbacks arrive on the thread that called Camera.open, here the main
            // thread, so each frame is decoded there.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)))
                    .getText();
            // A code left in view decodes again on every frame, and matching lastCode stops a
            // rejected code from repeating its toast.
            if (text.equals(lastCode)) {
                return;
            }
            lastCode = text;
            // Set before routing so frames that arrive during a join request are skipped.
            decoded = true;
            open(text);
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        }
    }

    private void open(String text) {
        JSONObject code;
        try {
            code = JSON.parseObject(text);
        } catch (JSONException e) {
            code = null;
        }
        // A null result counts as unknown, the same as text that is not JSON.
        if (code == null) {
            unknownCode();
        } else if (code.containsKey("activity")) {
            JSONObject activity = code.getJSONObject("activity");
            Intent intent = new Intent(this, GameActivity.class);
            // getIntValue gives 0 for a missing key, so an activity object without activityId
            // still opens GameActivity with id 0.
            intent.putExtra(GameActivity.ACTIVITY_ID, activity.getIntValue("activityId"));
            intent.putExtra(GameActivity.ACTIVITY_TYPE, activity.getIntValue("activityType"));
            startActivity(intent);
            finish();
        } else if (code.getIntValue("type") == TYPE_USER) {
            Intent intent = new Intent(this, FriendDetailActivity.class);
            intent.putExtra(FriendDetailActivity.USERID, code.getIntValue("userId"));
            startActivity(intent);
            finish();
        } else if (code.getIntValue("type") == TYPE_TEAM && code.getJSONObject("data") != null) {
            JSONObject data = code.getJSONObject("data");
            joinTeam(data.getIntValue("teamId"), data.getString("share"));
        } else {
            unknownCode();
        }
    }

    private void unknownCode() {
        showToast(R.string.qrcode_unknown);
        // Clearing the flag lets decoding resume, while lastCode keeps the same code from being
        // reported again.
        decoded = false;
    }

    private void joinTeam(int teamId, String share) {
        JoinTeamParams params = new JoinTeamParams();
        params.teamId = teamId;
        params.share = share;
        HTTPClient.builder()
                .params(params)
                .parse(BaseModel.class)
                .success(new ISuccess<BaseModel>() {
                    @Override
                    public void onSuccess(@NonNull BaseModel model) {
                        showToast(R.string.join_team_success);
                        // RESULT_OK tells a caller that started this screen for a result that the
                        // team was joined.
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int errcode, @NonNull String errmsg) {
                        // Shows the server's message and closes the screen either way, so a failed
                        // join is not retried by scanning again.
                        showToast(errmsg);
                        finish();
                    }
                })
                .build()
                .post();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tittle_back) {
            finish();
        }
    }

    /**
     * service names the server call, and joinTeam copies teamId and share from the code's data
     * object.
     */
    static class JoinTeamParams extends PrivateParams {
        public String service = "com.alvovex.Team.join";
        public int teamId;
        public String share;
    }
}
