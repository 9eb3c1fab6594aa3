/*
 * Shows a single image full-screen, loading it with Glide from the "url" string passed in the
 * intent.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

/**
 * 图片查看器
 */

public class ViewImageActivity extends AppCompatActivity {


    private ImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        initView();
    }

    private void initView() {
        mImage = findViewById(R.id.image);
        // The extra is passed to GlideUtil as it is, so a missing extra passes null.
        String image = getIntent().getStringExtra("url");
        GlideUtil.show(this, image, mImage);
    }
}
