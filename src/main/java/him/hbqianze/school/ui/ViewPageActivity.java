/*
 * Shows a swipeable guide made of three full-size drawable pages, with a page indicator container
 * and an enter button. onCreate builds one ImageView per drawable. onResume attaches the adapter,
 * the page transformer and a listener that shows the enter button only on the last page. The enter
 * button sends the user to login when no "userinfo" is stored, and to the main screen otherwise,
 * closing the other activities and then this one.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.CrashHandler;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.utils.transform.DefaultTransformer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.view_page)
public class ViewPageActivity extends BaseActivity {
    @ViewInject(R.id.page)
    private ViewPager viewpager;

    private List<View> pageViews = new ArrayList<>();
    /**
     * Drawable ids, one per guide page. Its length also sets which page counts as the last one.
     */
    private int[] list = new int[]{R.drawable.wx1, R.drawable.wx2, R.drawable.wx3};
    @ViewInject(R.id.viewGroup)
    LinearLayout layout;
    @ViewInject(R.id.come_in)
    Button in;
    /**
     * Never filled in the code shown.
     */
    private ImageView[] img = null;
    // 当前显示页索引
    int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the crash handler with this activity as its context.
        CrashHandler.getInstance().init(this);
        ExitManager.getInstance().addActivity(this);
        // Running out of memory while decoding the page backgrounds is caught and printed, so the
        // guide can open with fewer pages than drawables.
        try {
            for (int i = 0; i < list.length; i++) {
                ImageView imgview = new ImageView(this);
                imgview.setBackgroundResource(list[i]);
                imgview.setAdjustViewBounds(true);
                imgview.setScaleType(ImageView.ScaleType.CENTER);
                pageViews.add(imgview);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener, adapter and page-change listener are set again on every resume. Each time
        // the pager gets a new adapter over the same view list.
        in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An empty stored "userinfo", which is the default when the key is unset,
                    // means no user is logged in, so login is opened.
                    if ("".equals(SharedPreferencesUtils.getParam(ViewPageActivity.this, "userinfo", ""))) {
                        startActivity(new Intent(ViewPageActivity.this, LoginActivity.class));
                        ExitManager.getInstance().exitOther(LoginActivity.class);
                    } else {
                        startActivity(new Intent(ViewPageActivity.this, MainActivity.class));
                        ExitManager.getInstance().exitOther(MainActivity.class);
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 给ViewPager设置适配器
        ViewPagerAdapter viewpageradapter = new ViewPagerAdapter(pageViews);
        viewpager.setAdapter(viewpageradapter);
        viewpager.setPageTransformer(true, new DefaultTransformer());
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                current = arg0;
                // With three drawables the button shows only when index 2 is selected, and it is
                // hidden on every other page.
                if (arg0 == list.length - 1) {
                    in.setVisibility(View.VISIBLE);
                } else {
                    in.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    // 指引页面数据适配器
    class ViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the page views, not the drawable ids, because this name hides the outer int array
         * inside the adapter.
         */
        private List<View> list = null;

        public ViewPagerAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position's view is added to the container and returned as its own key, and
            // destroyItem removes that same view.
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }

        // 判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works by identity because instantiateItem returns the page view itself as the key.
            return arg0 == arg1;
        }
    }
}
