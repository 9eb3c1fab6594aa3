/*
 * Collects a text reason on a bottom popup and passes it to a PopRWRefuseBack listener. init binds
 * the input and an indicator view and attaches one click listener, of type 4, to the root content
 * view. A tap on the root shows a hint dialog when the input is empty, or otherwise sends type 4
 * with the text to the listener. In both cases the popup is then dismissed.
 */
package him.hbqianze.school.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Common;

public class PopRenwuRefuse extends PopupWindow{
	private Activity context;
	private View conentView;
	private View tab1L;
	private TextView tab1_view;
	private EditText input;
	@SuppressWarnings("unused")
	private String rewardtext;
	@SuppressWarnings("unused")
	private String task_money;
	@SuppressWarnings("unused")
	private String task_points;
	private PopRWRefuseBack listener;
	public PopRenwuRefuse(Activity activity, PopRWRefuseBack listener) {
		super();
		System.gc();
		this.context = activity;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_renwu_refuse, null);
		@SuppressWarnings("unused")
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		@SuppressWarnings("unused")
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// Applies a lighter background tint, alpha 100 of 255, to this view's own mutated
		// drawable.
		conentView.getBackground().mutate().setAlpha(100);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimBottom);
		this.update();
		init();
	}
	public void init(){
		tab1L=conentView.findViewById(R.id.tab1L);
		tab1_view=(TextView)conentView.findViewById(R.id.tab1_view);
		input=(EditText)conentView.findViewById(R.id.title);
		conentView.setOnClickListener(new Myclick(4));
	}
	/**
	 * Code 0 shows the indicator, 1 and 2 hide it, and any other code leaves it unchanged; the
	 * message text is set in every case.
	 */
	public void setMsg(int types,String msg){
		if(types==0){
			tab1_view.setVisibility(View.VISIBLE);
		}else if(types==1){
			tab1_view.setVisibility(View.GONE);
		}else if(types==2){
			tab1_view.setVisibility(View.GONE);
		}
		input.setText(msg);
	}
	public void close(){
		this.dismiss();
	}
	public class Myclick implements View.OnClickListener{
		int type;
		public Myclick(int type){this.type = type;}
		@Override
		public void onClick(View v) {
			if(type==4){
				if (TextUtils.isEmpty(input.getText().toString())) {
					Common.showHintDialog(context,"请输入");
				} else {
					listener.renwuRefuseBac(type,input.getText().toString());
				}
			}
			// This runs for every type, so the popup closes even after the empty-input hint is
			// shown.
			close();
		}
	}
	public interface PopRWRefuseBack{
		public void renwuRefuseBac(int type,String val);
	}	
}
