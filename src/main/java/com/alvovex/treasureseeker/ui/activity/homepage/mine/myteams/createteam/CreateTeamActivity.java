/*
 * Collects a team logo, name and description, then creates the team in three chained steps. The
 * logo comes from the camera or the gallery, and both sources pass through ClipPictureActivity,
 * whose returned path becomes imagePath. Submit checks that a logo and a name are set, then asks
 * "com.alvovex.Store.getUploadInfo" for an upload key and token. It uploads the file with Qiniu's
 * UploadManager and, only after the upload succeeds, posts "com.alvovex.Team.create" with the
 * returned key as the logo. Each callback sends a message code to the Handler, which shows or
 * cancels progress, shows a failure toast, or sets the result and finishes.
 */
package com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.createteam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovex.http.base.BaseModel;
import com.alvovex.http.base.PrivateParams;
import com.alvovex.http.common.HTTPClient;
import com.alvovex.http.common.callback.IError;
import com.alvovex.http.common.callback.IInitially;
import com.alvovex.http.common.callback.ISuccess;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.ui.activity.BaseActivity;
import com.alvovex.treasureseeker.ui.activity.account.ClipPictureActivity;
import com.alvovex.treasureseeker.ui.activity.homepage.mine.myteams.MyTeamsActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CreateTeamActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Camera photos are written under the external storage DCIM/Camera folder. The path is built
     * once, when the class loads.
     */
    private static final String CAMERA_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/DCIM/Camera";

    /**
     * Created with the no-argument constructor in initHandler, so it is bound to the looper of the
     * thread that runs onCreate. The request and upload callbacks only send codes here, and the UI
     * changes happen in handleMessage.
     */
    private Handler handler;
    private ImageView pickImageView;
    /**
     * Path of the clipped logo. It stays empty until ClipPictureActivity returns, and submit stops
     * while it is empty.
     */
    private String imagePath;
    private EditText teamNameEdit;
    private EditText descriptionEdit;
    /**
     * Camera output target, fixed once in onCreate, so repeated photos in one session reuse the
     * same file name.
     */
    private Uri imageUri;

    /**
     * The yyyyMMddHHmmss stamp gives names of the form osc_ followed by 14 digits and .jpg.
     */
    private void createImageUri() {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new
                Date());
        String cameraFileName = "osc_" + timeStamp + ".jpg";
        imageUri = Uri.fromFile(new File(CAMERA_DIR, cameraFileName));
    }

    /**
     * The key and the upload token both come from the token response. The key handed back to the
     * completion handler is what createTeam sends as the logo.
     */
    private void uploadImage(final QiniuTokenModel model) {
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(imagePath,
                model.getResult().getKey(),
                model.getResult().getUptoken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // Only a successful upload continues to team creation. A failed upload
                        // reports through code 33, which shows a toast and cancels progress.
                        if (info.isOK()) {
                            createTeam(key);
                        } else {
                            handler.sendEmptyMessage(33);
                        }
                    }
                }, null);
    }

    /**
     * The name and description are read when the params object is built, which happens after the
     * upload has finished. Edits made during the upload are therefore included.
     */
    private void createTeam(final String key) {
        HTTPClient.builder()
                .params(new PrivateParams() {
                    public String service = "com.alvovex.Team.create";
                    public String logo = key;
                    public String name = teamNameEdit.getText().toString();
                    // The description text is sent under the "caption" parameter.
                    public String caption = descriptionEdit.getText().toString();
                })
                .parse(BaseModel.class)
                .success(new ISuccess<BaseModel>() {
                    @Override
                    public void onSuccess(@NonNull BaseModel model) {
                        // Success is routed through the handler, so cancelling progress, setting
                        // the result and finishing all happen in handleMessage.
                        handler.sendEmptyMessage(35);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int errcode, @NonNull String errmsg) {
                        handler.sendEmptyMessage(34);
                    }
                })
                .build()
                .post();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.create_my_team);
        pickImageView = (ImageView) findViewById(R.id.btn_pick_image);
        teamNameEdit = (EditText) findViewById(R.id.et_team_name);
        descriptionEdit = (EditText) findViewById(R.id.et_team_description);
    }

    private void initHandler() {
        // Codes used: 25 shows progress when the token request starts. 32, 33 and 34 are failures
        // of the token request, the upload and the create call, each with the same toast. 35 is
        // success.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 25:
                        showProgress();
                        break;
                    case 33:
                        showToast("创建失败");
                        cancelProgress();
                        break;
                    case 34:
                        showToast("创建失败");
                        cancelProgress();
                        break;
                    case 35:
                        cancelProgress();
                        // MyTeamsActivity reloads on the request code alone.
                        setResult(MyTeamsActivity.REFRESH_DATA);
                        finish();
                        break;
                    case 32:
                        showToast("创建失败");
                        cancelProgress();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void bindListeners() {
        findViewById(R.id.tittle_back).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        pickImageView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, including a cancelled picker, camera or clip
        // screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Gallery pick, request 17: the picked Uri is resolved to a file path before
                // clipping.
                case 17:
                    Uri uri = data.getData();
                    if (uri != null) {
                        String photoPath = null;
                        // A Uri with an authority is treated as a content Uri and resolved through
                        // the media DATA column. A Uri without one is treated as a file Uri, and
                        // its path is used directly.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            /** 通过ContentProvider查询*/
                            Cursor cursor = getContentResolver().query(uri,
                                    new String[]{MediaStore.Images.Media.DATA},
                                    null, null, null);
                            // A null cursor stops here with a toast, so no clip screen opens.
                            if (cursor == null) {
                                Toast.makeText(getApplicationContext(), "图片没找到", Toast
                                        .LENGTH_SHORT)
                                        .show();
                                return;
                            } else {
                                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media
                                        .DATA);
                                // columnIndex is -1 when the provider lacks the DATA column, and
                                // this check avoids reading with that index.
                                if (cursor.moveToFirst() && columnIndex >= 0) {
                                    photoPath = cursor.getString(columnIndex);
                                }
                                // The cursor is closed before the null check, so both outcomes
                                // release it.
                                cursor.close();
                                if (photoPath == null) {
                                    Toast.makeText(getApplicationContext(), "图片没找到", Toast
                                            .LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                            }
                            Intent intent = new Intent(CreateTeamActivity.this,
                                    ClipPictureActivity.class);
                            intent.putExtra("path", photoPath);
                            // Both branches send the path to ClipPictureActivity under "path" with
                            // request 24.
                            startActivityForResult(intent, 24);
                        } else {
                            Intent intent = new Intent(CreateTeamActivity.this,
                                    ClipPictureActivity.class);
                            intent.putExtra("path", uri.getPath());
                            startActivityForResult(intent, 24);
                        }
                    }
                    break;
                // Camera, request 23: the photo was written to imageUri, so that file's path goes
                // to clipping and data is not read.
                case 23:
                    Intent intent = new Intent(CreateTeamActivity.this, ClipPictureActivity
                            .class);
                    intent.putExtra("path", imageUri.getPath());
                    startActivityForResult(intent, 24);
                    break;
                case 24:
                    // ClipPictureActivity returns the clipped file's path under "path". It becomes
                    // both the preview image and the upload source.
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        // The uri variable declared in the gallery case is in scope for the whole
                        // switch and is reassigned here.
                        uri = Uri.fromFile(new File(path));
                        pickImageView.setImageURI(uri);
                        imagePath = path;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tittle_back:
                CreateTeamActivity.this.finish();
                break;
            case R.id.btn_pick_image:
                showImageSourceDialog();
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);

        createImageUri();
        initViews();
        initHandler();
        bindListeners();
    }

    /**
     * Item 0 opens the camera, writing to imageUri with request 23. Item 1 opens an image picker
     * with request 17. Both results return to onActivityResult.
     */
    private void showImageSourceDialog() {
        final String[] items = {"拍照", "相册"};
        new AlertDialog.Builder(this)
                .setTitle("图片来源")
                .setNegativeButton("取消", null)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        switch (which) {
                            case 0:
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(intent, 23);
                                break;
                            case 1:
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, 17);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * The logo is checked before the name, so when both are missing only the logo toast appears.
     * Nothing is sent until both checks pass.
     */
    private void submit() {
        String name = teamNameEdit.getText().toString();
        if (TextUtils.isEmpty(imagePath)) {
            showToast("请先设置您团队的头像");
            return;
        }

        if (TextUtils.isEmpty(name)) {
            showToast("请先设置团队名称");
            return;
        }

        requestUploadToken();
    }

    /**
     * The initially callback sends code 25, so progress shows from the start of the token request.
     * Progress is cancelled by whichever later step fails, or by the final success.
     */
    private void requestUploadToken() {
        HTTPClient.builder()
                .params(new PrivateParams() {
                    public String service = "com.alvovex.Store.getUploadInfo";
                    // Requests upload info for the "team" type.
                    public String type = "team";
                })
                .parse(QiniuTokenModel.class)
                .initially(new IInitially() {
                    @Override
                    public void onRequestStart() {
                        handler.sendEmptyMessage(25);
                    }
                })
                .success(new ISuccess<QiniuTokenModel>() {
                    @Override
                    public void onSuccess(@NonNull QiniuTokenModel model) {
                        uploadImage(model);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int errcode, @NonNull String errmsg) {
                        handler.sendEmptyMessage(32);
                    }
                })
                .build()
                .post();
    }
}
