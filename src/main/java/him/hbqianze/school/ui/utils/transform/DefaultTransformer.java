package him.hbqianze.school.ui.utils.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Plain sliding pages: each page is shown at full size while it is on screen and hidden once it
 * is a whole page or more away.
 */
public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        view.setTranslationX(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    }
}
