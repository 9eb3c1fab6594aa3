/*
 * Lets the user pick a photo of their student card and upload it for identity checking. Tapping
 * upload first asks for storage permission, and only a grant opens the image chooser. The chosen
 * file is kept in photo and shown as a preview. Submit posts that file with the user id to the
 * authen endpoint. result then reads the reply and, on success, marks the user state and closes
 * the screen. The picker object is kept in a field because its activity-result and permission
 * callbacks must be passed back to it from this activity.
 */
package him.hbqianze.school.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;

import java.io.File;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_identify)
public class UserIdentifyActivity extends BaseActivity {
    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.defalt)
    private ImageView defalt;
    /**
     * Stays null until a picture is chosen, and submit refuses to send while it is null.
     */
    private File photo;
    /**
     * Created on each pick and kept so that onActivityResult and onRequestPermissionsResult can
     * pass their results to the picker that is running.
     */
    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.upload, R.id.submit})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.upload:
                RequestPhotoPermission();
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.back:
                finish();
                break;

        }
    }


    /**
     * Asks at runtime for write access to external storage. On a grant it goes on to pickPhoto,
     * and on a denial it only shows a toast, so no chooser opens.
     */
    private void RequestPhotoPermission() {
        AndPermission.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)//存储权限
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //权限被拒绝
                        Toast.makeText(UserIdentifyActivity.this, "权限被拒绝,无法晚场上传功能", Toast.LENGTH_SHORT).show();
                    }
                }).onGranted(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                pickPhoto();
            }
        }).start();
    }

    private void pickPhoto() {
        // A new picker is built on every tap, which replaces the one the forwarding callbacks use.
        imagePicker = new ImagePicker();
        imagePicker.setTitle("设置头像");
        // 设置是否裁剪图片
        imagePicker.setCropImage(false);
        imagePicker.startChooser(this, new ImagePicker.Callback() {
            // 选择图片回调
            @Override
            public void onPickImage(Uri imageUri) {
                // The file is built from the Uri path, so it points at the local file that submit
                // will upload as "pic".
                photo = new File(imageUri.getPath());
                GlideUtil.show(UserIdentifyActivity.this, imageUri.getPath(), image);
                // Shows the preview and hides the default placeholder in its place, keeping its
                // space in the layout because INVISIBLE, unlike GONE, still takes up room.
                image.setVisibility(View.VISIBLE);
                defalt.setVisibility(View.INVISIBLE);
            }

            // 裁剪图片回调
            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                // Sets up a square, rectangular crop frame with multi-touch on and no guidelines.
                builder
                        // 是否启动多点触摸
                        .setMultiTouchEnabled(true)
                        //设置网格显示模式
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        // 圆形/矩形
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        // 宽高比
                        .setAspectRatio(1, 1);
            }

            // 请求权限回调
            @Override
            public void onPermissionDenied(int requestCode, String[] permissions,
                                           int[] grantResults) {
            }
        });
    }

    public void submit() {
        if (photo == null) {
            Common.showHintDialog(UserIdentifyActivity.this, "请上传清晰的学生证照片");
            return;
        }
        // The request carries two body fields: the stored user id and the photo file as a
        // multipart part.
        RequestParams params = new RequestParams(UrlUtil.authen);

        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        params.addBodyParameter("pic", photo);
        http.post(this, params, this, true);

    }

    @Override
    public void result(String result, String url) {
        try {
            JSONObject json = JSONObject.parseObject(result);
            int Code = json.getIntValue("Code");
            String msg = json.getString("msg");
            // The reply is acted on only when it belongs to the authen URL. Code 1 shows the
            // server message, stores user state "1" and closes the screen. Code 0 only shows the
            // message. Any other code is ignored, and a parse failure is printed and swallowed.
            if ((Code == 1) && UrlUtil.authen.equals(url)) {//验证信息上传成功
                Common.showHintDialog(this, msg);
                ShareUtils.setUserState(this, "1");
                finish();
            } else if (Code == 0 && UrlUtil.authen.equals(url)) {
                Common.showHintDialog(this, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在Activity/Fragment中调用 {@link ImagePicker} 的对应方法.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The null check covers results that arrive before any pick has created a picker.
        if (imagePicker != null) {
            imagePicker.onActivityResult(this, requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagePicker != null) {
            imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }
}
