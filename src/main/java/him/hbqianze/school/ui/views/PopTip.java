/*
 * Shows a bottom tip popup with a title, a message and a single OK button. init binds those views
 * and forces the title visible, and callers then fill them through setTitle, setData and setButton
 * after construction. Tapping OK reports 1 to the ConfirmBackLister and dismisses the popup.
 */
package him.hbqianze.school.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Common;

public class PopTip extends PopupWindow {
	private Context context;
	private View conentView;
	private Button ok;
	private ConfirmBackLister listener;
	private TextView info;
	private TextView title;
	public PopTip(Activity activity, ConfirmBackLister listener) {
		super();
		System.gc();
		this.context = activity;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_tips1, null);
		@SuppressWarnings("unused")
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		@SuppressWarnings("unused")
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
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
	public void init(){
		info = (TextView) conentView.findViewById(R.id.state);
		title = (TextView) conentView.findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);

		ok = (Button) conentView.findViewById(R.id.ok);
		// OK is the only view given a listener, and it uses type 1.
		ok.setOnClickListener(new Myclick(1));
	}
	public void setTitle(String str){
		title.setText(str);
	}
	public void setData(String msg){
		info.setText(msg);
	}
	/**
	 * Hides the button when Common.isNull returns true for msg1 and shows it otherwise; the label
	 * is set to msg1 either way.
	 */
	public void setButton(String msg1,String msg2){

		if (Common.isNull(msg1)) {
			ok.setVisibility(View.GONE);
		}else{
			ok.setVisibility(View.VISIBLE);
		}
		ok.setText(msg1);
	}
	public void close(){
		this.dismiss();
	}
	public interface ConfirmBackLister{
		public void confirm(int type);
	}	
	// type 1 confirms, anything else reports 0
	public class Myclick implements View.OnClickListener{
		int type;
		public Myclick(int type){this.type = type;}
		@Override
		public void onClick(View v) {
			// Type 1 reports 1 and any other type reports 0. The listener runs before close, so it
			// sees the popup still showing.
			if(type == 1){
				listener.confirm(1);
			}else{
				listener.confirm(0);
			}
			close();
		}
	}
}
