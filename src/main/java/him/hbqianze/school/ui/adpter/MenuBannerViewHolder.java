/*
 * Supplies banner pages for a list of strings. createView inflates one page and keeps its title
 * view, and onBind then writes the string for that position into the kept view, so createView must
 * run first on each holder.
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zhouwei.mzbanner.holder.MZViewHolder;

import him.hbqianze.school.R;

public class MenuBannerViewHolder implements MZViewHolder<String> {
    private TextView mTextView;

    @Override
    public View createView(Context context) {
        // 返回页面布局文件
        View view = LayoutInflater.from
                (context).inflate(R.layout.adpter_index_menu, null);
        mTextView = (TextView) view.findViewById(R.id.titie);
        return view;
    }

    @Override
    public void onBind(Context context, int position, String data) {
        // 数据绑定
        mTextView.setText(data);
    }
}
