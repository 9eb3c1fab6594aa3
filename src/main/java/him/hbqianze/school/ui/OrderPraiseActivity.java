/*
 * Lets a user write a review for one ordered item, attach cropped square photos and post them to
 * the review endpoint. The item arrives as a JSON string in the "info" extra; onInit shows its
 * picture and name and seeds the photo grid with a single "add" placeholder. The grid adapter
 * calls back upload to open the image picker and del to drop a photo. updateList and del rebuild
 * the shared list so photos come first and a trailing "add" entry remains only while there are
 * fewer than three. submit attaches the first three entries as pic1 to pic3, and result closes the
 * screen when the server's Code is 1.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import fj.edittextcount.lib.FJEditTextCount;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.OrderPraiseImageListAdpter;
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

@ContentView(R.layout.activity_order_praise)
public class OrderPraiseActivity extends BaseActivity implements OrderPraiseImageListAdpter.UploadBack {


    @ViewInject(R.id.fjEdit)
    private FJEditTextCount fjEdit;
    @ViewInject(R.id.image)
    private SquareImageView11 imageView11;
    @ViewInject(R.id.proname)
    private TextView proname;

    @ViewInject(R.id.mygride)
    private MyGridView myGridView;

    /**
     * Stays an empty object when the extra is missing, so the getString reads in onInit return
     * null instead of throwing.
     */
    private JSONObject info = new JSONObject();
    /**
     * Grid model: each entry is either the {"name":"add"} placeholder or a photo with a "name" and
     * a local file "url"; the placeholder is kept last.
     */
    private JSONArray list = new JSONArray();
    private OrderPraiseImageListAdpter orderPraiseImageListAdpter;
    private ImagePicker imagePicker;
    private File file1,file2,file3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit() {
        // The dialog does not stop setup, so the rest of onInit still runs against an empty info.
        String infoJson = getIntent().getStringExtra("info");
        if(!Common.isNull(infoJson)){
            info = JSONObject.parseObject(infoJson);
        }else{
            Common.showHintDialog(this, "评价商品不存在");
        }
        // mutate() gives this view its own drawable state, so the alpha change does not also fade
        // other views sharing that background.
        fjEdit.getBackground().mutate().setAlpha(100);
        GlideUtil.show(this,info.getString("pic"),imageView11);
        proname.setText(info.getString("goods_name"));
        // Without this placeholder the grid would start empty and offer no tile for adding a
        // photo.
        JSONObject object  = new JSONObject();
        object.put("name","add");
        list.add(object);
        orderPraiseImageListAdpter = new OrderPraiseImageListAdpter(this,list,this);
        myGridView.setAdapter(orderPraiseImageListAdpter);
    }
    @Event(value = {R.id.back,R.id.submit,R.id.product},type = View.OnClickListener.class)
    private void onclick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.product:
                startActivity(new Intent(this, ProductInfoActivity.class).putExtra("info",info.toJSONString()));
                break;
        }
    }

    public void submit(){
        String text = fjEdit.getText().toString();
        if (Common.isNull(text)){
            Common.showHintDialog(this, "请输入评价内容");
            return;
        }
        RequestParams params = new RequestParams(UrlUtil2.evagoods);
        params.addBodyParameter("goodsinfoid",info.getString("goodsinfoid"));
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("orderid",info.getString("orderid"));
        params.addBodyParameter("text",text);
        // Position i is sent as pic(i+1), and entries past index 2 are ignored; e.g. [photoA, add]
        // sends only pic1, because the name check skips the placeholder.
        for (int i = 0; i < list.size(); i++) {
            JSONObject object = list.getJSONObject(i);
            if (i == 0 && !object.getString("name").equals("add")) {
                file1 = new File(object.getString("url"));
                params.addBodyParameter("pic1", file1);
            }
            if (i == 1 && !object.getString("name").equals("add")) {
                file2 = new File(object.getString("url"));
                params.addBodyParameter("pic2", file2);
            }
            if (i == 2 && !object.getString("name").equals("add")) {
                file3 = new File(object.getString("url"));
                params.addBodyParameter("pic3", file3);
            }
        }

        // The server reply comes back through result together with this request's url.
        http.post(OrderPraiseActivity.this, params, this, true);

    }

    @Override
    public void result(String result, String url) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            // getIntValue yields 0 when "Code" is absent, so a reply without it takes the failure
            // branch and only shows msg.
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            // url names the request that produced this reply, so only review-submission
            // responses are handled here.
            if (code == 1 && UrlUtil2.evagoods.equals(url)){
                Common.showHintDialog(OrderPraiseActivity.this,msg);
                finish();
            }else if (code == 0 && UrlUtil2.evagoods.equals(url)){
                Common.showHintDialog(OrderPraiseActivity.this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void upload(JSONArray data) {
        // Adopts the adapter's array as the current list before the picker runs, so updateList
        // builds on it.
        list = data;
        imagePicker = new ImagePicker();
        imagePicker.setTitle("评价商品");// 设置标题
        imagePicker.setCropImage(true);// 设置是否裁剪图片
        imagePicker.startChooser(this, new ImagePicker.Callback() {
            // 选择图片回调
            @Override
            public void onPickImage(Uri imageUri) {

            }

            // 裁剪图片回调
            @Override
            public void onCropImage(Uri imageUri) {
                // Only the cropped image is added; onPickImage does nothing, so a pick without a
                // finished crop leaves the list unchanged.
                updateList(imageUri.getPath());
            }

            // 自定义裁剪配置
            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                // The 1:1 ratio keeps every attached photo square, like the item image shown
                // above.
                builder
                        .setMultiTouchEnabled(false)// 是否允许多指缩放
                        .setGuidelines(CropImageView.Guidelines.OFF)// 调整裁剪框的网格
                        .setCropShape(CropImageView.CropShape.RECTANGLE)// 图片的形状（椭圆、矩形）
                        .setAspectRatio(1, 1);// 宽高比
            }

            // 用户拒绝授权回调
            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                // Sends the user to the app's settings page, where the denied permission can be
                // granted.
                Common.toSelfSetting(OrderPraiseActivity.this);
            }

        });


    }

    @Override
    public void del(JSONObject object) {
        // Removes the first entry equal to object; the loop then drops the placeholder so it can
        // be re-added at the end.
        list.remove(object);
        JSONArray newlist = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject olobject = list.getJSONObject(i);
            if (!olobject.getString("name").equals("add")){
                newlist.add(olobject);
            }

        }
        // Removing one of three photos leaves two, so the "add" tile comes back.
        if (newlist.size() < 3) {
            JSONObject add = new JSONObject();
            add.put("name", "add");
            newlist.add(add);
        }
        list = newlist;
        // A new adapter is built because list now points at a new array the old adapter does not
        // hold.
        orderPraiseImageListAdpter = new OrderPraiseImageListAdpter(this, list, this);
        myGridView.setAdapter(orderPraiseImageListAdpter);
    }
    public void updateList(String path) {
        JSONArray newlist = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject olobject = list.getJSONObject(i);
            if (!olobject.getString("name").equals("add")){
                newlist.add(olobject);
            }

        }
        JSONObject object = new JSONObject();
        // Computed before the append: with no photos yet it is -1, with one photo it is 0; it only
        // has to differ from "add".
        object.put("name", newlist.size() - 1);
        object.put("url", path);
        newlist.add(object);
        // Once a third photo is added no placeholder is appended, so the grid shows no add tile.
        if (newlist.size() < 3) {
            JSONObject add = new JSONObject();
            add.put("name", "add");
            newlist.add(add);
        }
        list = newlist;
        orderPraiseImageListAdpter = new OrderPraiseImageListAdpter(this, list, this);
        myGridView.setAdapter(orderPraiseImageListAdpter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imagePicker exists only after upload has run, so results arriving before that are not
        // forwarded.
        if (imagePicker != null) {
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission answer so the picker can carry on or call onPermissionDenied.
        if (imagePicker != null) {
            imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }
}
