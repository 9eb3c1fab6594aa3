/*
 * Collects a wish to publish: its text, one picked image, a school, a set of machines and a set of
 * time slots. It hands them to WhishPayActivity as one JSON string. The school, machines and time
 * slots come back from other screens through onActivityResult, matched by request code. The image
 * comes from ImagePicker, which needs its permission and activity results passed on. submit checks
 * the fields in a fixed order and stops at the first missing one. The screen closes when a
 * PUBLIC_WISH event arrives.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.linchaolong.android.imagepicker.ImagePicker;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.EventBus.ActivityMessage;
import him.hbqianze.school.ui.adpter.ZhuFuJiZiList2Adpter;
import him.hbqianze.school.ui.adpter.ZhuFuTimeList2Adpter;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.MyListView;
import him.hbqianze.school.ui.views.SquareImageView32;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_send_zhu_fu)
public class SendZhuFuActivity extends BaseActivity {
    @ViewInject(R.id.image)
    private SquareImageView32 image;
    @ViewInject(R.id.schoolname)
    private TextView schoolname;
    @ViewInject(R.id.input)
    private EditText input;
    @ViewInject(R.id.mylistJ)
    private MyListView listJ;
    @ViewInject(R.id.mylistT)
    private MyListView listT;
    @ViewInject(R.id.lines)
    private View lines;
    @ViewInject(R.id.upload)
    private View upload;
    @ViewInject(R.id.takeimage)
    private View takeimage;

    private File files;
    private ImagePicker imagePicker;
    private JSONArray jizis = new JSONArray();
    private JSONArray times = new JSONArray();
    private String schoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // The school starts as the one stored by ShareUtils; the choose screen can replace it
        // later.
        schoolname.setText(ShareUtils.getShool(this, true));
        schoolId = ShareUtils.getShoolID(this, true);
        //背景透明度
        lines.getBackground().mutate().setAlpha(100);
        upload.getBackground().mutate().setAlpha(100);
    }

    @Event(value = {R.id.back, R.id.choose, R.id.upload, R.id.jizi, R.id.time, R.id.submit}, type = View.OnClickListener.class)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.choose:
                // Request 9999 is matched in onActivityResult only with result code 999.
                startActivityForResult(new Intent(SendZhuFuActivity.this, ChooseSchoolActivity.class), 9999);
                break;
            case R.id.upload:
                imagePicker = new ImagePicker();
                imagePicker.setTitle("发布祝福");//设置标题
                imagePicker.setCropImage(false);//不裁剪
                imagePicker.startChooser(SendZhuFuActivity.this, new ImagePicker.Callback() {
                    //选择图片回调
                    @Override
                    public void onPickImage(Uri imageUri) {
                        String path = imageUri.getPath();
                        // Only the local path of the picked Uri is kept; submit puts that path in
                        // the JSON, not the image itself.
                        files = new File(path);
                        GlideUtil.show(SendZhuFuActivity.this, files, image, null, null, null);
                        // The take-image placeholder is hidden once a picture is shown in its
                        // place.
                        takeimage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] permissions,
                                                   int[] grantResults) {
                        Common.toSelfSetting(SendZhuFuActivity.this);
                    }
                });
                break;
            case R.id.jizi:
                // The machine and time-slot choices depend on the school, so both are refused
                // until schoolId is set. The choice screen gets the school as "id", with flag "1"
                // for machines and "2" for time slots.
                if (Common.isNull(schoolId)) {
                    Common.showHintDialog(SendZhuFuActivity.this, "请选择学校");
                    return;
                }
                startActivityForResult(new Intent(this, ZhuFuChooseActivity.class).putExtra("flag", "1").putExtra("id", schoolId), 999);
                break;
            case R.id.time:
                if (Common.isNull(schoolId)) {
                    Common.showHintDialog(SendZhuFuActivity.this, "请选择学校");
                    return;
                }
                startActivityForResult(new Intent(this, ZhuFuChooseActivity.class).putExtra("flag", "2").putExtra("id", schoolId), 888);
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    /**
     * 获取参数
     */
    public void submit() {
        JSONObject json = new JSONObject();
        String content = input.getText().toString();
        // The checks run in the order text, image, school, machines, time slots. The first missing
        // one shows its hint and returns, so only one hint shows per tap.
        if (Common.isNull(content)) {
            Common.showHintDialog(SendZhuFuActivity.this, "请输入祝福内容");
            return;
        }

        json.put("info", content);
        if (files != null) {
            json.put("image", files.getPath());
        } else {
            Common.showHintDialog(SendZhuFuActivity.this, "请上传祝福图片");
            return;
        }
        if (Common.isNull(schoolId)) {
            Common.showHintDialog(SendZhuFuActivity.this, "请选择学校");
            return;
        } else {
            // The school name is taken from the label, which the choose screen updates along with
            // schoolId.
            json.put("schoolname", schoolname.getText().toString());
            json.put("schoolid", schoolId);
        }

        if (jizis == null || jizis.isEmpty()) {
            Common.showHintDialog(SendZhuFuActivity.this, "请选择发布的机子");
            return;
        } else {
            json.put("jizis", jizis);
        }


        if (times == null || times.isEmpty()) {
            Common.showHintDialog(SendZhuFuActivity.this, "请选择发布时间段");
            return;
        } else {
            json.put("times", times);
        }

        // The pay screen gets type as the int 2 and all fields as one JSON string in "param".
        startActivity(new Intent(this, WhishPayActivity.class).putExtra("type", 2).putExtra("param", json.toJSONString()));
    }


    /**
     * 权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagePicker != null) {
            // Permission results are handed to the picker that asked for them; before any upload
            // tap imagePicker is null and nothing is forwarded.
            imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    //返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择学校的回调
        if (requestCode == 9999 && resultCode == 999) {
            String json = data.getStringExtra("json");
            if (!Common.isNull(json)) {
                JSONObject obj = JSONObject.parseObject(json);
                if (obj != null) {
                    schoolId = obj.getString("id");
                    schoolname.setText(obj.getString("name"));
                }
            }
        }

        //选择时间段的回调
        if (requestCode == 888 && resultCode == 888) {
            String json = data.getStringExtra("json");
            if (!Common.isNull(json)) {
                // A new time-slot answer replaces the whole previous selection and its list
                // adapter.
                times = JSONArray.parseArray(json);
                listT.setAdapter(new ZhuFuTimeList2Adpter(this, times));
            }
        }

        //选择机子的回调
        if (requestCode == 999 && resultCode == 999) {
            String json = data.getStringExtra("json");
            if (!Common.isNull(json)) {
                jizis = JSONArray.parseArray(json);
                listJ.setAdapter(new ZhuFuJiZiList2Adpter(this, jizis));
            }
        }
        // Every result is also passed to the picker once it exists, after the three checks above.
        if (imagePicker != null) {
            imagePicker.onActivityResult(this, requestCode, resultCode, data);//必须调用，处理选择图片结果
        }
    }

    /**
     * 收到PUBLIC_WISH消息时关闭页面
     * @param event
     */
    @Override
    public void dealEvent(ActivityMessage event) {
        super.dealEvent(event);
        // PUBLIC_WISH closes this form; any other message only gets the base handling.
        if (event.getMessage().equals("PUBLIC_WISH")) {
            finish();
        }

    }
}
