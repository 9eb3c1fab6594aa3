/*
 * Lets the user post a lost-and-found notice with a title, a description and one square-cropped
 * image, and posts it to the server. Tapping the image view starts an ImagePicker whose crop
 * callback stores the file in files and previews it; onActivityResult must forward activity
 * results to that picker for the callback to fire. Tapping submit runs submitcheck, then submit
 * fills json with the title and image path, and submitR posts the user id, school id, state,
 * title, content and image file. result closes the screen on success or toasts the server message.
 * The remaining helpers turn image URIs into file-system paths through MediaStore queries.
 */
package him.hbqianze.school.ui;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_zhao_ling_info)
public class ZhaoLingInfoActivity extends BaseActivity {
    /**
     * Filled by submit; submitR reads its image entry to decide whether to attach the image as a
     * file.
     */
    private JSONObject json=new JSONObject();
    ImageView imageView;
    /**
     * Cropped image file. It is null until a crop completes, and submitcheck refuses to submit
     * while it is null.
     */
    private File files;
    TextView inputCount;
    RelativeLayout view;
    EditText ed,title;
    private ImagePicker imagePicker;
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        imageView=(ImageView)findViewById(R.id.im_shangchuan);
        inputCount=(TextView)findViewById(R.id.tv_zishu);
        view=(RelativeLayout) findViewById(R.id.view);
        title=(EditText) findViewById(R.id.title);
        ed=(EditText) findViewById(R.id.et_xinxi);
        //监听内容输入,显示已输入字数
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the description's current character count after every edit, e.g. five
                // typed characters display 5.
                inputCount.setText(editable.length()+"");
            }
        });
        String ret=getIntent().getStringExtra("info");
        if (ret!=null){
            JSONObject response=JSONObject.parseObject(ret);

        }


    }

    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.submit,R.id.im_shangchuan})
    private void onclick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                if (submitcheck()){
                    submit();
                }
                break;
            case R.id.im_shangchuan:
                // A new picker is made on each tap and kept in the field so that onActivityResult
                // can route the chooser's and cropper's results back to it.
                imagePicker = new ImagePicker();
                imagePicker.setTitle("发布失物招领");
                imagePicker.setCropImage(true);
                imagePicker.startChooser(this, new ImagePicker.Callback() {
                    @Override
                    public void onPickImage(Uri imageUri) {
                    }

                    @Override
                    public void onCropImage(Uri imageUri) {
                        // Only the cropped URI is kept; its path is treated as a local file path
                        // and the same URI is previewed in the image view.
                        files=new File(imageUri.getPath());
                        imageView.setImageURI(imageUri);
                    }

                    @Override
                    public void cropConfig(CropImage.ActivityBuilder builder) {
                        // Crops to a 1:1 rectangle with guidelines off and multi-touch disabled.
                        builder
                                .setMultiTouchEnabled(false)
                                .setGuidelines(CropImageView.Guidelines.OFF)
                                .setCropShape(CropImageView.CropShape.RECTANGLE)
                                .setAspectRatio(1, 1);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                        Common.toSelfSetting(ZhaoLingInfoActivity.this);
                    }

                });
                break;
        }
    }

    /**
     * Checks the inputs in order and stops at the first failure with a dialog: empty title, title
     * longer than 10 characters, empty description, no image. It returns true only when all four
     * pass, e.g. an 11-character title fails at the second check.
     */
    public boolean submitcheck(){
        String titles=title.getText().toString();
        String content=ed.getText().toString();
        json=new JSONObject();
        if (Common.isNull(titles)){
            Common.showHintDialog(this,"请输入信息标题");
            return false;
        }
        if (title.length()>10){
            Common.showHintDialog(this,"信息标题的长度不能超过10");
            return false;
        }
        if (Common.isNull(content)){
            Common.showHintDialog(this,"内容描述不能为空");
            return false;
        }
        if (files==null){
            Common.showHintDialog(this,"请上传信息图片");
            return false;
        }
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is null until the image view has been tapped once, so results arriving before
        // then are not forwarded.
        if(imagePicker != null){
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        }

    }
    /**
     * Rebuilds json from the current title and image path, then hands off to submitR, which builds
     * the request.
     */
    public void submit(){
        String titles=title.getText().toString();
        json=new JSONObject();
        if (Common.isNull(titles)){
            Common.showHintDialog(this,"请输入招领标题");
        }else {
            json.put("title",titles);
        }
        if (files!=null){
            json.put("image",files.getPath());
        }else {
            Common.showHintDialog(this,"请上传招领图片");
        }
        submitR();
    }
    public void submitR() {
        RequestParams requestParams = new RequestParams(UrlUtil.addrecruit);
        requestParams.addBodyParameter("userid", ShareUtils.getUserId(this));
        // The image is first added as its path string; when json holds an image path, the same key
        // is added again as a File so that xUtils uploads the file's content.
        requestParams.addBodyParameter("image", files.getPath());
        requestParams.addBodyParameter("school_id", ShareUtils.getShoolID(this,true));
        requestParams.addBodyParameter("state", "1");
        requestParams.addBodyParameter("title", title.getText().toString());
        requestParams.addBodyParameter("content", ed.getText().toString());
        if (!Common.isNull(json.getString("image"))){
            requestParams.addBodyParameter("image",new File(json.getString("image")));
        }
        http.post(this,requestParams,this,true);
    }

    @Override
    public void result (String ret,String url){
        JSONObject response=JSONObject.parseObject(ret);
        int c=response.getIntValue("Code");
        String hint=response.getString("msg");
        // Success needs Code 1 from the add URL: a toast says the notice was submitted for review
        // and the screen closes. Any other reply only toasts the server's msg and keeps the form
        // open.
        if (c==1&&url.equals(UrlUtil.addrecruit)){
            Toast.makeText(this, "提交审核成功，2小时之内完成审核", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Resolves a URI to a path. With no scheme or the file scheme, it returns the URI's own path.
     * With the content scheme, it reads the DATA column of the first row. A null URI, any other
     * scheme, no row or no such column gives null.
     */
    public static String getFilePath(Context context, Uri imageUri) {
        if (null == imageUri) return null;
        final String scheme = imageUri.getScheme();
        String data = null;
        if (scheme == null)
            data = imageUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = imageUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(imageUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }
    /**
     * Reads the DATA column of the first row through the activity-managed query. It expects a
     * non-null cursor that has at least one row; getColumnIndexOrThrow throws if the column is
     * absent.
     */
    protected String getAbsoluteImagePath(Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        @SuppressWarnings("deprecation")
        Cursor cursor = managedQuery( uri,
                proj,                 // Which columns to return
                null,       // WHERE clause; which rows to return (all rows)
                null,       // WHERE clause selection arguments (none)
                null);                 // Order-by clause (ascending by name)
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }
/**
 *  4.4及以上通过文档ID查询图片的绝对路径
 */
@TargetApi(19)
    private static String getRealPathFromUri_AboveApi19(Context context, Uri uri) {
        String filePath = null;
        // Document IDs have the form type:id, e.g. image:42 yields 42, which is matched against
        // _ID in external image storage. An ID with no colon makes the split index throw.
        String wholeID = DocumentsContract.getDocumentId(uri);
        // 使用':'分割
        String id = wholeID.split(":")[1];
        String[] projection = { MediaStore.Images.Media.DATA };
        String selection = MediaStore.Images.Media._ID + "=?";
        String[] selectionArgs = { id };
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        int columnIndex = cursor.getColumnIndex(projection[0]);
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }cursor.close();
        return filePath;}

}
