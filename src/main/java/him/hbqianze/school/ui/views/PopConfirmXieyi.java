/*
 * Shows a full-screen popup with one scrollable block of text and two buttons, and reports the
 * choice through ConfirmXiyiBackLister. The constructor inflates the layout and sets up the
 * window, then calls init to bind the views. Because setData and setButton write into the views
 * that init binds, they only work after construction. Tapping ok sends 1 and tapping refuse sends
 * 0 to confirmXiyi, and then the popup closes.
 */
package him.hbqianze.school.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Common;

public class PopConfirmXieyi extends PopupWindow{

	private View conentView;// 视图
	private Context context;
	
	private ConfirmXiyiBackLister listener;
	private Button cancle,ok;
	private TextView info;
	//构造函数
	public PopConfirmXieyi(Activity context,ConfirmXiyiBackLister listener) {
		
		System.gc();
		this.context = context;
		this.listener = listener;
		//得到屏幕高度、宽度
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		conentView = inflater.inflate(R.layout.pop_tips_xieyi, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// The copy made by mutate keeps the alpha of 100 (of 255) local to this popup; a layout
		// root without a background would throw here.
		conentView.getBackground().mutate().setAlpha(100);
		setBackgroundDrawable(new ColorDrawable(0));
		this.setAnimationStyle(R.style.AnimBottom);
		this.update();
		init();
		
	}
	
	public void init(){
		info = (TextView) conentView.findViewById(R.id.state);
		ok = (Button) conentView.findViewById(R.id.ok);
		cancle = (Button) conentView.findViewById(R.id.refuse);
		ok.setOnClickListener(new Myclick(1));
		cancle.setOnClickListener(new Myclick(0));
		// Scrolling is enabled inside the TextView itself, so long text can be read without the
		// layout needing a ScrollView.
		info.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	/**
	 * 设置文本
	 * @param info
	 */
	public void setData(String info ){

		this.info.setText(info);
	}
	
	/**
	 * 设置按钮文本
	 * @param ok
	 * @param cancle
	 */
	public void setButton(String ok ,String cancle){
		// A label that Common.isNull reports as empty hides its button, while a non-empty label
		// shows it; both texts are set afterwards.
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
	 * Kept separate from the other popups' listener types, so a single screen can implement both
	 * callbacks.
	 */
	public interface ConfirmXiyiBackLister{
		public void confirmXiyi(int id);
	}
	
	public class Myclick implements View.OnClickListener{

		int type ;
		public Myclick(int type){
			this.type = type;
		}
		
		@Override
		public void onClick(View v) {
			
			// 1 comes from the ok handler and 0 from the refuse handler; close runs after the
			// callback.
			if(type==1){
				listener.confirmXiyi(1);
			}else{
				listener.confirmXiyi(0);
			}
			PopConfirmXieyi.this.close();
		}
		
	}
}
