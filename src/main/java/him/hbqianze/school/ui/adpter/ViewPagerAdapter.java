package him.hbqianze.school.ui.adpter;

import android.view.View;

import java.util.List;

/**
 * Pager adapter over a list of ready-made page views (the pictures of the image viewer): the same
 * paging as MyPagerAdapter, under the name the image viewer uses.
 */
public class ViewPagerAdapter extends MyPagerAdapter {

    public ViewPagerAdapter(List<View> list) {
        super(list);
    }
}
