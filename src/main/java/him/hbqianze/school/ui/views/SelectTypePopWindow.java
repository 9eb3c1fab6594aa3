/*
 * A full-screen popup with one PickerView of strings supplied by the caller, plus a title and OK
 * and Cancel labels. The constructor inflates the layout and calls init to find the views and wire
 * the listeners, and the caller then fills the picker with setList and may set the title. Either
 * button reports the picker's current selection to the SelectTypePopLister, with 1 for OK and 2
 * for Cancel, and then dismisses the popup.
 */
package him.hbqianze.school.ui.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import him.hbqianze.school.R;

import java.util.ArrayList;
import java.util.List;

public class SelectTypePopWindow extends PopupWindow {

	private PickerView type;
	private Activity context;
	private SelectTypePopLister lister;
	private View conentView;
	private List<String> list = new ArrayList<String>();
	private TextView cancle;
	private TextView ok;
	private String selectedValue;
	private TextView title;

	public SelectTypePopWindow(Activity context, SelectTypePopLister lister) {
		System.gc();
		this.context = context;
		this.lister = lister;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_select_type, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		conentView.getBackground().mutate().setAlpha(100);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimBottom);

		this.update();
		init();
	}

	/**
	 * Replaces the list; only a non-empty one becomes selectedValue's source and is passed to the
	 * picker, so a null or empty list leaves the picker showing its previous data.
	 */
	public void setList(List<String> lists) {
		this.list = lists;
		if (list != null && list.size() > 0) {
			this.selectedValue = list.get(0);
			type.setData(this.list);
		}

	}

	public void init() {
		ok = (TextView) conentView.findViewById(R.id.ok);

		cancle = (TextView) conentView.findViewById(R.id.cancle);
		title=(TextView) conentView.findViewById(R.id.week);
		type = (PickerView) conentView.findViewById(R.id.type1);

		// This runs before any data exists; the picker's contents come only from setList.
		type.setSelected(1);

		type.setOnSelectListener(new MySelect(1));

		ok.setOnClickListener(new Myclick(1));
		cancle.setOnClickListener(new Myclick(2));

	}
	public void setTitle(String t){
		title.setText(t);
	}

	/*
	 * 关闭
	 */
	public void close() {
		this.dismiss();
	}

	public interface SelectTypePopLister {
		public void selectType(int type, String typevalu);
	}

	/*
	 * 监听
	 */
	class MySelect implements PickerView.onSelectListener {
		private int type;

		public MySelect(int type) {
			this.type = type;
		}

		@Override
		public void onSelect(String text) {

			selectedValue = text;

		}

	}

	public class Myclick implements View.OnClickListener {
		int position;

		public Myclick(int position) {
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			// Cancel also passes the picker's selection, so the listener must check position to
			// tell the two buttons apart.
			lister.selectType(position, type.getSelect());
			close();
		}

	}

}
