/*
 * Shows a full-screen popup with a title, a message and two buttons, and reports the tapped button
 * to a ConfirmBackLister. The constructor inflates the layout, sets up the window and calls init.
 * init binds the views and click handlers, so setData and setButton must only be called after
 * construction. A tap on ok sends 1 and a tap on refuse sends 0, after which the popup dismisses
 * itself.
 */
package him.hbqianze.school.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Common;

public class PopConfirm extends PopupWindow{

	private View conentView;// 视图
	private Context context;
	
	private ConfirmBackLister listener;
	private Button cancle,ok;
	private TextView info,title;
	//构造函数
	public PopConfirm(Activity context,ConfirmBackLister listener) {
		
		System.gc();
		this.context = context;
		this.listener = listener;
		//得到屏幕高度、宽度
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		conentView = inflater.inflate(R.layout.pop_renwu_comfirm, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// The background is mutated before its alpha drops to 100 of 255, so other users of the
		// same drawable keep full opacity; the root view must have a background.
		conentView.getBackground().mutate().setAlpha(100);
		// The window background is fully transparent, so the translucent layout forms the whole
		// visible backdrop.
		setBackgroundDrawable(new ColorDrawable(0));
		this.setAnimationStyle(R.style.AnimBottom);
		this.update();
		init();
		
	}
	
	public void init(){
		info = (TextView) conentView.findViewById(R.id.state);
		title = (TextView) conentView.findViewById(R.id.title);
		ok = (Button) conentView.findViewById(R.id.ok);
		cancle = (Button) conentView.findViewById(R.id.refuse);
		ok.setOnClickListener(new Myclick(1));
		cancle.setOnClickListener(new Myclick(0));
	}
	/**
	 * 设置文本
	 * @param info
	 * @param title
	 */
	public void setData(String info , String title){
		// An empty title by Common.isNull hides the title row; otherwise the title row is shown
		// with the given text.
		if(Common.isNull(title)){
			this.title.setText(title);
			this.title.setVisibility(View.GONE);
		}else{
			this.title.setText(title);
			this.title.setVisibility(View.VISIBLE);
		}
		this.info.setText(info);
	}
	
	/**
	 * 设置按钮文本
	 * @param ok
	 * @param cancle
	 */
	public void setButton(String ok ,String cancle){
		// Passing an empty label hides that button, which gives a single-button dialog, for
		// example setButton("OK", null).
		if(Common.isNull(ok)){
			this.ok.setVisibility(View.GONE);
		}else{
			this.ok.setVisibility(View.VISIBLE);
		}
		if(Common.isNull(cancle)){
			this.cancle.setVisibility(View.GONE);
		}else{
			this.cancle.setVisibility(View.VISIBLE);
		}
		this.ok.setText(ok);
		this.cancle.setText(cancle);
	}
	

	
	
	//关闭
	public void close(){
		this.dismiss();
	}
	
	

	/**
	 * Receives 1 for the ok button and 0 for the refuse button.
	 */
	public interface ConfirmBackLister{
		public void confirm(int id);
	}
	
	public class Myclick implements View.OnClickListener{

		int type ;
		public Myclick(int type){
			this.type = type;
		}
		
		@Override
		public void onClick(View v) {
			
			// The listener runs first and the dismiss follows, so the callback can still read the
			// popup's views.
			if(type==1){
				listener.confirm(1);
			}else{
				listener.confirm(0);
			}
			PopConfirm.this.close();
		}
		
	}
}
