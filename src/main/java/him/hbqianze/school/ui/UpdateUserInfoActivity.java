/*
 * Profile editing screen. onCreate asks for the user's info, and every onResume fetches the list
 * of majors again. Those replies and the save reply all arrive in the single result method, which
 * tells them apart by URL. Edits collect in fields: the cropped avatar file, the major id picked
 * in the popup (through selectType), and the school id from ChooseSchoolActivity (through
 * onActivityResult). submit sends only the values that are set, and a successful save reloads the
 * info and closes the screen; back, from the button or the key, goes through out.
 */
package him.hbqianze.school.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.DvAppUtil;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.views.CircleImageView;
import him.hbqianze.school.ui.views.SelectTypePopWindow;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_update_user_info)
public class UpdateUserInfoActivity extends BaseActivity implements SelectTypePopWindow.SelectTypePopLister {

    @ViewInject(R.id.avater)
    private CircleImageView avater;
    @ViewInject(R.id.nick)
    private EditText nick;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.name)
    private EditText name;
    @ViewInject(R.id.school)
    private TextView school;
    @ViewInject(R.id.classes)
    private EditText classes;
    @ViewInject(R.id.zhuanye)
    private TextView zhuanye;
    @ViewInject(R.id.view)
    private View view;

    /**
     * A new picker is created on each avatar tap; onActivityResult and onRequestPermissionsResult
     * forward to it only once it exists.
     */
    private ImagePicker imagePicker;
    /**
     * Set from the crop result; while it is null, no image is uploaded.
     */
    private File avatarFile;
    private String nickValue;
    private String nameValue;
    private String classValue;
    /**
     * Majors as returned by the server, each with cat_name and cat_id; used to turn a picked name
     * back into its id.
     */
    private JSONArray zhuanyelist = new JSONArray();
    private SelectTypePopWindow popZhuanye;
    /**
     * Both stay null until the user picks a value, so a major or school that was never touched is
     * not sent.
     */
    private String zhuanyeId;
    private String schoolId;
    /**
     * Latest user info from the server; initView reads every displayed field from it.
     */
    private JSONObject userinfo = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(UpdateUserInfoActivity.this);
        popZhuanye = new SelectTypePopWindow(this, this);
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the school picker or the image chooser,
        // so the majors list is requested again each time.
        getZhuanye();
    }

    public void initView(){
        // Called only after a successful userinfo reply has replaced userinfo.
        phone.setText(userinfo.getString("mobile_phone"));
        name.setText(userinfo.getString("name"));
        nick.setText(userinfo.getString("nickname"));
        school.setText(userinfo.getString("school_name"));
        classes.setText(userinfo.getString("grade"));
        zhuanye.setText(userinfo.getString("zhuanye"));
        GlideUtil.show(this,userinfo.getString("headimgurl"),avater);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.save,R.id.avater,R.id.zhuanyeV,R.id.schoolV,R.id.back})
    private void onclick(View view){
        switch (view.getId()){
            case R.id.back:
                out();
                break;
            case R.id.save:
                submit();
                break;
            case R.id.avater:
                imagePicker = new ImagePicker();
                imagePicker.setTitle("设置头像");
                imagePicker.setCropImage(true);
                imagePicker.startChooser(UpdateUserInfoActivity.this, new ImagePicker.Callback() {
                    @Override
                    public void onPickImage(Uri imageUri) {
                    }

                    @Override
                    public void onCropImage(Uri imageUri) {
                        // Only the cropped image is used; the plain pick callback does nothing
                        // because cropping is turned on.
                        avatarFile = new File(imageUri.getPath());
                        GlideUtil.show(UpdateUserInfoActivity.this, imageUri.getPath(), avater);
                    }

                    @Override
                    public void cropConfig(CropImage.ActivityBuilder builder) {
                        // Cropping uses a fixed 1:1 rectangle without multi-touch.
                        builder.setMultiTouchEnabled(false)
                                .setGuidelines(CropImageView.Guidelines.OFF)
                                .setCropShape(CropImageView.CropShape.RECTANGLE)
                                .setAspectRatio(1, 1);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                        // When permission is denied, Common.toSelfSetting is called to open this
                        // app's settings.
                        Common.toSelfSetting(UpdateUserInfoActivity.this);
                    }
                });
                break;
            case R.id.zhuanyeV:
                // The keyboard is closed before the major popup opens at the bottom of the root
                // view.
                DvAppUtil.closeSoftInput(this);
                popZhuanye.showAtLocation(this.view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.schoolV:
                // The chosen school comes back in onActivityResult under request code 9999.
                startActivityForResult(new Intent(this,ChooseSchoolActivity.class),9999);
                break;
        }
    }

    public void submit() {
        nickValue = nick.getText().toString();
        nameValue = name.getText().toString();
        classValue = classes.getText().toString();
        RequestParams params = new RequestParams(UrlUtil.useredit);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        // Each optional part is added only when it is set, so an empty text field is left out of
        // the request.
        if (avatarFile != null) {
            params.addBodyParameter("headimgurl", avatarFile);
        }
        if(!Common.isNull(nickValue)) {
            params.addBodyParameter("nickname", nickValue);
        }
        if(!Common.isNull(nameValue)) {
            params.addBodyParameter("name", nameValue);
        }
        if(!Common.isNull(classValue)) {
            params.addBodyParameter("grade", classValue);
        }
        if(!Common.isNull(zhuanyeId)) {
            params.addBodyParameter("zhuanye", zhuanyeId);
        }
        if(!Common.isNull(schoolId)) {
            params.addBodyParameter("school_id", schoolId);
        }
        http.post(this, params, this, true);
    }

    public void getUserInfo(){
        RequestParams params = new RequestParams(UrlUtil.userinfo);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        http.post(this, params, this, true);
    }

    public void getZhuanye() {
        RequestParams params = new RequestParams(UrlUtil.zhuanye);
        http.post(this, params, this, true);
    }

    @Override
    public void result(String result, String url) {
        JSONObject object;
        try {
            object = JSONObject.parseObject(result);
            int code = object.getIntValue("Code");
            String msg = object.getString("msg");
            // Each branch tests the URL as well as the code, because three requests share this
            // callback; a code other than 0, 1 or 2 does nothing.
            if(code == 1 && UrlUtil.userinfo.equals(url)){
                userinfo = object.getJSONObject("userInfo");
                // The info is cached as a JSON string under "userinfo" before the views are
                // filled.
                SharedPreferencesUtils.setParam(this,"userinfo",userinfo.toJSONString());
                initView();
            }else if (code == 0 && UrlUtil.userinfo.equals(url)) {
                Common.showHintDialog(this, msg);
            }else if (code == 2 && UrlUtil.userinfo.equals(url)) {
                Toast.makeText(UpdateUserInfoActivity.this, "您已被禁止登录,如有问题,请与管客服联系", Toast.LENGTH_SHORT).show();
                // The process is killed 2000 ms after the toast, which gives the message time to
                // appear.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //退出程序
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 2000);
            }
            if(code == 1 && UrlUtil.zhuanye.equals(url)){
                zhuanyelist = object.getJSONArray("list");
                // The popup shows only the names; getZhuanyeCode maps the chosen name back to its
                // id.
                popZhuanye.setList(Common.getList(zhuanyelist, "cat_name"));
            }else if (code == 0 && UrlUtil.zhuanye.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            if(code == 1 && UrlUtil.useredit.equals(url)){
                // Asks for the updated info, which result caches when it arrives, and then closes
                // the screen.
                getUserInfo();
                finish();
            }else if (code == 0 && UrlUtil.useredit.equals(url)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans zhuanyelist for an exact name match. If several entries match, the last one's cat_id
     * wins, and "0" is returned when none matches or the list has not loaded yet.
     */
    public String getZhuanyeCode(String str) {
        String s = "0";
        for (JSONObject o : (Iterable<JSONObject>) (Iterable) zhuanyelist) {
            if (o.getString("cat_name").equals(str)) {
                s = o.getString("cat_id");
            }
        }
        return s;
    }

    @Override
    public void selectType(int type, String value) {
        // Only type 1, the major popup, is handled; any other type is ignored.
        switch (type) {
            case 1:
                zhuanye.setText(value);
                zhuanyeId = getZhuanyeCode(value);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode){
            case 9999:
                // The school is taken only with result code 999 and a "json" extra that holds id
                // and name; any other result leaves the school unchanged.
                if(resultCode == 999){
                    String json = intent.getStringExtra("json");
                    if(!Common.isNull(json)) {
                        JSONObject object = JSONObject.parseObject(json);
                        if (object != null) {
                            schoolId = object.getString("id");
                            school.setText(object.getString("name"));
                        }
                    }
                }
                break;
        }
        // Every result, 9999 included, is also passed to the image picker once one exists, so it
        // can finish its chooser and crop steps.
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

    /*
    退出app
     */
    public void out() {
        // When the stored school id is "0", the user must confirm. Confirming closes every
        // activity tracked by ExitManager and ends the process; otherwise only this screen closes.
        String ss = ShareUtils.getShoolID(this, true);
        if (ss.equals("0")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(R.string.friendship_tips));
            alertDialog.setMessage(getResources().getString(R.string.confirm_loginout));
            alertDialog.setPositiveButton(getResources().getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ExitManager.getInstance().exit();
                    finish();
                    System.exit(0);
                }
            });
            alertDialog.setNegativeButton(getResources().getString(R.string.confirm_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }else{
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // A repeat count of 0 makes a held back key call out() once. The back key does not go on
        // to super: out() closes the screen itself or asks first.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            out();
        }
        // Every back key event, down or up, returns true, so the framework's own back handling
        // never runs for this screen.
        return keyCode == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }
}
