/*
 * Displays the text passed in the info extra, unchanged, in tv_xinxi. The injected back layout is
 * the only view wired to onClick, so any click it delivers closes the screen.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import him.hbqianze.school.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shi_wu_details)
public class ShiWuDetailsActivity extends BaseActivity implements View.OnClickListener {
    String info;
    @ViewInject(R.id.back)
    LinearLayout back;
    TextView tv_xinxi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        tv_xinxi = (TextView) findViewById(R.id.tv_xinxi);
        info = getIntent().getStringExtra("info");
        tv_xinxi.setText(info);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
