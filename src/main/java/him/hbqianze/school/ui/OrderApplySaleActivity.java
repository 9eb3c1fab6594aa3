/*
 * Builds and sends an after-sale request for one ordered item: a written description plus up to
 * five photos, cropped square. The item arrives as JSON in the intent and supplies the picture,
 * the name and the ids posted with the request. Photos live in list, which a grid adapter shows.
 * The adapter calls upload to pick a photo and del to remove one, and both paths rebuild list and
 * set a new adapter. The picker started in upload gets its results through the forwards at the
 * end, and its crop callback feeds updateList. submit posts the description and photo files, and
 * result closes the screen on success.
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
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.OrderPraiseImageListAdpter2;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.MyGridView;
import him.hbqianze.school.ui.views.SquareImageView11;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_apply_sale)
public class OrderApplySaleActivity extends BaseActivity implements OrderPraiseImageListAdpter2.UploadBack {
    @ViewInject(R.id.image)
    private SquareImageView11 imageView11;
    @ViewInject(R.id.proname)
    private TextView proname;
    @ViewInject(R.id.fjEdit)
    private EditText fjEdit;
    @ViewInject(R.id.mygride)
    private MyGridView myGridView;

    /**
     * Starts empty, so a missing intent extra leaves the getString calls in onInit returning null
     * instead of failing.
     */
    private JSONObject info = new JSONObject();
    /**
     * Grid entries: photo entries first, each with a name and a file path in url, then at most one
     * placeholder named "add". The placeholder is kept only while there are fewer than five
     * photos, so five photos give exactly five entries.
     */
    private JSONArray list = new JSONArray();
    private OrderPraiseImageListAdpter2 orderPraiseImageListAdpter;
    /**
     * Hold only the files built by the latest submit, each a File over a photo's cropped path.
     */
    private File file1;
    private File file2;
    private File file3;
    private File file4;
    private File file5;
    /**
     * Kept in a field because onActivityResult and onRequestPermissionsResult must forward to the
     * same picker upload started; it stays null until the first upload.
     */
    private ImagePicker imagePicker;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit() {
        String str = getIntent().getStringExtra("info");
        if (!Common.isNull(str)) {
            info = JSONObject.parseObject(str);
        } else {
            // The hint does not stop setup; the screen carries on with the empty info.
            Common.showHintDialog(this, "评价商品不存在");
        }
        // mutate gives this view its own drawable, so setting alpha to 100 of 255 does not change
        // other views that share the same background.
        fjEdit.getBackground().mutate().setAlpha(100);
        GlideUtil.show(this, info.getString("pic"), imageView11);
        proname.setText(info.getString("goods_name"));
        // The grid starts with just the placeholder entry and no photos.
        JSONObject add = new JSONObject();
        add.put("name", "add");
        list.add(add);
        orderPraiseImageListAdpter = new OrderPraiseImageListAdpter2(this, list, this);
        myGridView.setAdapter(orderPraiseImageListAdpter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.submit,R.id.product})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.product:
                startActivity(new Intent(this,ProductInfoActivity.class).putExtra("info",info.toJSONString()));
                break;
            default:
                break;
        }
    }

    public void submit() {
        String content = fjEdit.getText().toString();
        // Only the description is required; photos are optional.
        if (Common.isNull(content)) {
            Common.showHintDialog(this, "请描述您遇到的问题");
            return;
        }
        RequestParams params = new RequestParams(UrlUtil2.aftersale);
        params.addBodyParameter("goodsinfoid", info.getString("goodsinfoid"));
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("orderid", info.getString("orderid"));
        params.addBodyParameter("content",content);
        // Position i maps to field pic(i+1), and the placeholder is skipped; because the
        // placeholder is always last, the fields stay contiguous. With two photos plus the
        // placeholder, entries 0 and 1 go out as pic1 and pic2, and entry 2 adds nothing.
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = list.getJSONObject(i);
            if (i == 0) {
                if (!jsonObject.getString("name").equals("add")) {
                    file1 = new File(jsonObject.getString("url"));
                    params.addBodyParameter("pic1", file1);
                }
            }
            if (i == 1) {
                if (!jsonObject.getString("name").equals("add")) {
                    file2 = new File(jsonObject.getString("url"));
                    params.addBodyParameter("pic2", file2);
                }
            }
            if (i == 2) {
                if (!jsonObject.getString("name").equals("add")) {
                    file3 = new File(jsonObject.getString("url"));

                    params.addBodyParameter("pic3", file3);
                }

            }
            if (i == 3) {
                if (!jsonObject.getString("name").equals("add")) {
                    file4 = new File(jsonObject.getString("url"));
                    params.addBodyParameter("pic4", file4);
                }

            }
            if (i == 4) {
                if (!jsonObject.getString("name").equals("add")) {
                    file5 = new File(jsonObject.getString("url"));
                    params.addBodyParameter("pic5", file5);
                }
            }
        }
        http.post(this, params, this, true);
    }

    public void result(String result, String method) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            // On success the server message is shown and the screen closes straight away.
            if (code == 1 && UrlUtil2.aftersale.equals(method)) {
               Common.showHintDialog(this,msg);
               finish();
            } else if (code == 0 && UrlUtil2.aftersale.equals(method)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void upload(JSONArray jsonarray) {
        // Takes the adapter's current array as list, so updateList builds on what the grid shows.
        list = jsonarray;
        imagePicker= new ImagePicker();
        imagePicker.setTitle("申请售后");//设置标题
        // With cropping on, the chosen photo reaches this activity through onCropImage;
        // onPickImage is left empty.
        imagePicker.setCropImage(true);   //选图后进行裁剪
        imagePicker.startChooser(this, new ImagePicker.Callback() {
            //裁剪完成回调，uri为裁剪后图片的Uri
            @Override
            public void onCropImage(Uri uri) {
                updateList(uri.getPath());
            }

            @Override
            public void onPickImage(Uri uri) {
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder
                        .setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setAspectRatio(1, 1);   //设置裁剪框的形状  和 裁剪框比例
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                // A denied permission hands the user to Common.toSelfSetting instead of retrying
                // the picker.
                Common.toSelfSetting(OrderApplySaleActivity.this);
            }
        });
    }




    @Override
    public void del(JSONObject jsonObject) {
        // Removes the first entry equal to the one tapped, then collects the remaining photos
        // without the placeholder.
        list.remove(jsonObject);
        JSONArray pics = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject1 = list.getJSONObject(i);
            if (!jsonObject1.getString("name").equals("add")) {
                pics.add(jsonObject1);
            }
        }
        // After a removal at most four photos remain, so the placeholder always comes back at the
        // end.
        if (pics.size() < 5) {
            JSONObject add = new JSONObject();
            add.put("name", "add");
            pics.add(add);
        }
        list = pics;
        // A fresh adapter is set rather than notifying the old one, because list is now a new
        // array.
        orderPraiseImageListAdpter = new OrderPraiseImageListAdpter2(this, list, this);
        myGridView.setAdapter(orderPraiseImageListAdpter);
    }


    public void updateList(String path) {
        JSONArray pics = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject1 = list.getJSONObject(i);
            if (!jsonObject1.getString("name").equals("add")) {
                pics.add(jsonObject1);
            }
        }
        JSONObject image = new JSONObject();
        // name is the photo count before this pick minus one, so the first photo gets -1 and the
        // second 0. It is never "add", so submit and del treat the entry as a photo.
        image.put("name",pics.size()-1);
        image.put("url",path);
        pics.add(image);
        // A photo count under five adds the placeholder back. For example, four photos before the
        // pick become five, and the grid gets no add entry.
        if(pics.size()<5){
            JSONObject add = new JSONObject();
            add.put("name", "add");
            pics.add(add);
        }
        list = pics;
        orderPraiseImageListAdpter = new OrderPraiseImageListAdpter2(this, list, this);
        myGridView.setAdapter(orderPraiseImageListAdpter);
    }


    /**
     * Forwarded so the picker receives the results of the choose and crop screens it started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded for the same reason, so the picker sees the answer to its permission request
        // and can call onPermissionDenied.
        if (imagePicker != null) {
            imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }
}
