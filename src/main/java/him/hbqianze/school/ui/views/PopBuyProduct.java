/*
 * Shows a full-screen popup with a title, a message and two buttons, and reports which button was
 * tapped to the ConfirmBackLister given at construction. The constructor inflates the layout,
 * configures the window and then calls init, which looks up the views and attaches the click
 * handlers. setData and setButton write into those views, so they only work after construction has
 * finished. Callers fill the texts and pick the visible buttons before showing the popup. A tap
 * sends 1 for ok or 0 for refuse, then dismisses the popup.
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

import org.xutils.x;

public class PopBuyProduct extends PopupWindow{

	private View conentView;// 视图
	private Context context;
	
	private ConfirmBackLister listener;
	private Button cancle,ok;
	private TextView info,title;
	//构造函数
	public PopBuyProduct(Activity context,ConfirmBackLister listener) {
		
		System.gc();
		this.context = context;
		this.listener = listener;
		//得到屏幕高度、宽度
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		conentView = inflater.inflate(R.layout.pop_buy_product, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// Lets the xUtils view module process the inflated layout; this class still looks up its
		// own views by id in init.
		x.view().inject(conentView);
		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// mutate gives this popup its own copy of the layout background, so the alpha of 100 (out
		// of 255) does not leak to other views sharing that drawable; the layout root must have a
		// background or this call throws.
		conentView.getBackground().mutate().setAlpha(100);
		// A colour of 0 is fully transparent, so only the translucent layout is visible around the
		// dialog.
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
		// A title that Common.isNull reports as empty hides the title view, leaving only the
		// message.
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
		// Each button is hidden when its label is empty by Common.isNull, but its text is still
		// set either way.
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
	
	

	public interface ConfirmBackLister{
		public void confirm(int id);
	}
	
	public class Myclick implements View.OnClickListener{

		int type;
		public Myclick(int type){
			this.type = type;
		}
		
		@Override
		public void onClick(View v) {
			
			// The ok handler was built with 1 and the refuse handler with 0, so this forwards
			// exactly that code; the popup closes only after the listener returns.
			if(type==1){
				listener.confirm(1);
			}else{
				listener.confirm(0);
			}
			PopBuyProduct.this.close();
		}
		
	}
}
