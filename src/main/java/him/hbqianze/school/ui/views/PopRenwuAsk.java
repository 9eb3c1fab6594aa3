/*
 * Shows a full-screen bottom popup with two text inputs, one for an address and one for a
 * question, and hands both back as one JSON string. The constructor inflates the layout, sets up
 * the window and calls init to bind the views. The four-argument constructor then prefills the
 * inputs through setMsg. Pressing submit builds a JSONObject with the keys address and ask, calls
 * the listener, hides the soft keyboard and dismisses the popup.
 */
package him.hbqianze.school.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.DvAppUtil;

public class PopRenwuAsk extends PopupWindow {
	private Activity context;
	private View conentView;
	private int type=1;
	private PopRWAskBackLister listener;
	private View submit;
	private TextView tab1_view;
	private TextView tab2_view;
	private EditText input;
	private EditText input2;
	/**
	 * These are prefill values that init reads. When init is reached through this(activity,
	 * lister), it runs before the four-argument constructor assigns them, so at that point mDesc
	 * is still empty and mLocation is null.
	 */
	private String mDesc="";
	private String mLocation;
	@SuppressLint("WrongConstant")
	public PopRenwuAsk(Activity activity,PopRWAskBackLister listener) {
		super();
		System.gc();
		this.context = activity;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_renwu_ask, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// Each setSoftInputMode call replaces the previous mode, so the window ends up resizing
		// with the keyboard.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.update();
		// mutate gives this view its own background drawable, so the alpha of 150 out of 255 does
		// not carry over to other users of the same resource.
		conentView.getBackground().mutate().setAlpha(150);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimBottom);
		this.update();
		init();
	}
	
	public PopRenwuAsk(Activity activity, PopRWAskBackLister lister, String mLocation,String mDesc) {
		this(activity,lister);
		this.mDesc=mDesc;
		this.mLocation=mLocation;
		// This is needed because init already ran with the default field values; it copies the
		// caller's text into the inputs.
		setMsg(this.mLocation,this.mDesc);
	}
	
	public void init(){
		submit=conentView.findViewById(R.id.submit);
		tab1_view=(TextView)conentView.findViewById(R.id.tab1_view);
		tab2_view=(TextView)conentView.findViewById(R.id.tab2_view);
		input=(EditText)conentView.findViewById(R.id.tab1L_input);
		input2=(EditText)conentView.findViewById(R.id.tab2L_input);
		// Only the submit view gets a listener here, and it uses type 3.
		submit.setOnClickListener(new Myclick(3));
		input.setText(this.mLocation);
		input2.setText(mDesc);
	}
	
	public void setMsg(String msg,String msg2){
		input.setText(msg);
		input2.setText(msg2);
	}
	
	public void close(){
		this.dismiss();
	}
	// type: 1 shows the address input, 2 the question input, 3 submits both
	public class Myclick implements View.OnClickListener{
		int type;
		public Myclick(int type){this.type = type;}
		@Override
		public void onClick(View view) {
			if(type==1){
				tab1_view.setVisibility(View.VISIBLE);
				tab2_view.setVisibility(View.GONE);
				input.setVisibility(View.VISIBLE);
				input.setFocusable(true);
				input2.setVisibility(View.GONE);
			}
			else if(type==2){
				tab1_view.setVisibility(View.GONE);
				tab2_view.setVisibility(View.VISIBLE);
				input.setVisibility(View.GONE);
				input2.setVisibility(View.VISIBLE);
				input2.setFocusable(true);
			}
			else if(type==3){
				JSONObject obj=new JSONObject();
				obj.put("address",input.getText().toString());
				obj.put("ask",input2.getText().toString());
				// The listener receives type 3 and the serialized object holding both texts; empty
				// inputs are sent as empty strings.
				listener.askBackParm(type,obj.toJSONString());
				DvAppUtil.closeSoftInput(context);
				close();
			}
		}
	}
	public interface PopRWAskBackLister{
		public void askBackParm(int type,String val);
	}	
}
