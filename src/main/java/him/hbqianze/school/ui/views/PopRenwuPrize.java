/*
 * Lets the user pick one of three reward kinds on a bottom popup and enter a value for it, then
 * reports the kind code and the text to a PopRWPrizeBack listener. init binds three tab rows,
 * their indicator views and labels, the single input and the submit view. The field types holds
 * the current kind code. The tab rows map to codes 2, 1 and 0, while setMsg takes a code directly
 * and applies the same highlighting. Codes 2 and 1 switch the input to numbers and code 0 to free
 * text, and submitting passes types and the input text, hides the keyboard and dismisses the
 * popup.
 */
package him.hbqianze.school.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.DvAppUtil;

public class PopRenwuPrize extends PopupWindow {
	private Activity context;
	private View conentView;
	/**
	 * This is the current reward kind code reported on submit. It starts at 2, the code of the
	 * first tab row.
	 */
	private int types=2;
	private PopRWPrizeBack listener;
	private View tab1L;
	private View tab2L;
	private View tab3L;
	private TextView tab1_view;
	private TextView tab2_view;
	private TextView tab3_view;
	private EditText input;
	private TextView tab1_text;
	private TextView tab2_text;
	private TextView tab3_text;
	private View submit;
	private String rewardtext;
	private String task_money;
	private String task_points;
	/**
	 * The value -1 means no preset reward kind; any other value is applied through setMsg when the
	 * four-argument constructor runs.
	 */
	private int reward =-1;
	private String mMsg;
	@SuppressLint("WrongConstant")
	public PopRenwuPrize(Activity activity, PopRWPrizeBack listener) {
		super();
		System.gc();
		this.context = activity;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_renwu_prize, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.update();
		conentView.getBackground().mutate().setAlpha(150);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setAnimationStyle(R.style.AnimBottom);
		this.update();
		init();
	}
	@SuppressLint("WrongConstant")
	public PopRenwuPrize(Activity activity, PopRWPrizeBack back, int reward, String mMsg) {
		this(activity,back);
		this.reward=reward;
		this.mMsg=mMsg;
		// init checked reward while it still held -1 from its initializer, so the preset is
		// applied here, after the fields are assigned. For example, reward 1 with "5" highlights
		// the second tab and puts 5 into a numeric input.
		if (this.reward!=-1) {
			setMsg(this.reward, this.mMsg);
		}
	}
	public void init(){
		tab1L=conentView.findViewById(R.id.tab1L);
		tab2L=conentView.findViewById(R.id.tab2L);
		submit=conentView.findViewById(R.id.submit);
		tab3L=conentView.findViewById(R.id.tab3L);
		tab1_view=(TextView)conentView.findViewById(R.id.tab1_view);
		tab2_view=(TextView)conentView.findViewById(R.id.tab2_view);
		tab3_view=(TextView)conentView.findViewById(R.id.tab3_view);
		tab1_text=(TextView)conentView.findViewById(R.id.tab1);
		tab2_text=(TextView)conentView.findViewById(R.id.tab2);
		tab3_text=(TextView)conentView.findViewById(R.id.tab3);
		input=(EditText)conentView.findViewById(R.id.title);
		tab1L.setOnClickListener(new Myclick(0));
		tab2L.setOnClickListener(new Myclick(1));
		tab3L.setOnClickListener(new Myclick(2));
		// The submit listener gets -1, which matches none of the tab branches, so onClick falls
		// through to the id check.
		submit.setOnClickListener(new Myclick(-1));
		if (reward!=-1) {
			setMsg(reward, mMsg);
		}
	}
	/**
	 * Code 2 highlights the first tab, 1 the second and 0 the third. Any other code is stored and
	 * the text is set, but the tabs and the input type stay as they were.
	 */
	public void setMsg(int types,String msg){
		this.types=types;
		if(types==2){
			tab1_view.setVisibility(View.VISIBLE);
			tab2_view.setVisibility(View.GONE);
			tab3_view.setVisibility(View.GONE);
			// Codes 2 and 1 get a numeric keyboard; code 0 below uses plain text.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			tab1_text.setTextColor(context.getResources().getColor(R.color.main));
			tab2_text.setTextColor(context.getResources().getColor(R.color.hint));
			tab3_text.setTextColor(context.getResources().getColor(R.color.hint));
		}else if(types==1){
			tab1_view.setVisibility(View.GONE);
			tab2_view.setVisibility(View.VISIBLE);
			tab3_view.setVisibility(View.GONE);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			tab1_text.setTextColor(context.getResources().getColor(R.color.hint));
			tab2_text.setTextColor(context.getResources().getColor(R.color.main));
			tab3_text.setTextColor(context.getResources().getColor(R.color.hint));
		}else if(types==0){
			tab1_view.setVisibility(View.GONE);
			tab2_view.setVisibility(View.GONE);
			tab3_view.setVisibility(View.VISIBLE);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			tab1_text.setTextColor(context.getResources().getColor(R.color.hint));
			tab2_text.setTextColor(context.getResources().getColor(R.color.hint));
			tab3_text.setTextColor(context.getResources().getColor(R.color.main));
		}
		input.setText(msg);
	}
	public void close(){
		this.dismiss();
	}
	// tab 0, 1, 2 selects reward type 2, 1, 0; any other type submits
	public class Myclick implements View.OnClickListener{
		int type;
		public Myclick(int type){this.type = type;}
		@Override
		public void onClick(View view) {
			// Tab index maps to code in reverse order: index 0 gives 2, index 1 gives 1, and index
			// 2 gives 0.
			if(type==0){
				types=2;
				tab1_view.setVisibility(View.VISIBLE);
				tab2_view.setVisibility(View.GONE);
				tab3_view.setVisibility(View.GONE);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				tab1_text.setTextColor(context.getResources().getColor(R.color.main));
				tab2_text.setTextColor(context.getResources().getColor(R.color.hint));
				tab3_text.setTextColor(context.getResources().getColor(R.color.hint));
			}
			else if(type==1){
				types=1;
				tab1_view.setVisibility(View.GONE);
				tab2_view.setVisibility(View.VISIBLE);
				tab3_view.setVisibility(View.GONE);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				tab1_text.setTextColor(context.getResources().getColor(R.color.hint));
				tab2_text.setTextColor(context.getResources().getColor(R.color.main));
				tab3_text.setTextColor(context.getResources().getColor(R.color.hint));
			}
			else if(type==2){
				types=0;
				tab1_view.setVisibility(View.GONE);
				tab2_view.setVisibility(View.GONE);
				tab3_view.setVisibility(View.VISIBLE);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				tab1_text.setTextColor(context.getResources().getColor(R.color.hint));
				tab2_text.setTextColor(context.getResources().getColor(R.color.hint));
				tab3_text.setTextColor(context.getResources().getColor(R.color.main));
			}
			else if(view.getId()==R.id.submit){
				// Reports the last chosen code and the raw input text, which may be empty.
				listener.prizeBac(types,input.getText().toString());
				DvAppUtil.closeSoftInput(context);
				close();
			}
		}
	}
	public interface PopRWPrizeBack{
		public void prizeBac(int type,String val);
	}	
}
