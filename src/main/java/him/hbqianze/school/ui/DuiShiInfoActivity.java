/*
 * Displays one item passed as a JSON string in the "info" extra, showing its title, its content
 * text and its image. Views are looked up by hand in onCreate, and the back bar finishes the
 * activity.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_dui_shi_info)
public class DuiShiInfoActivity extends BaseActivity{
    TextView title;
    LinearLayout back;
    TextView tv_xinxi;
    String  info,stitle,scontent,simage;
    ImageView image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        title= (TextView) findViewById(R.id.title);
        back= (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_xinxi= (TextView) findViewById(R.id.tv_xinxi);
        image= (ImageView) findViewById(R.id.image);
        // Sets the image to wrap its content, so the loaded picture decides the displayed size
        // rather than the size the layout gave the view.
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        image.setLayoutParams(layoutParams);
        info=getIntent().getStringExtra("info");
        // A parse failure is printed and leaves the three strings null, and the views below are
        // still filled from them.
        try {
            JSONObject jsonObject=JSONObject.parseObject(info);
            stitle=jsonObject.getString("title");
            scontent=jsonObject.getString("content");
            simage=jsonObject.getString("image");
        } catch (Exception e) {
            e.printStackTrace();
        }
        title.setText(stitle);
        tv_xinxi.setText(scontent);
        // GlideUtil loads the image address from the item into the image view.
        GlideUtil.show(this,simage,image);

    }
}
