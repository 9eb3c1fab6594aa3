/*
 * Shows a bottom popup with three linked PickerViews for province, city and area, filled from a
 * CityDBManager. init opens the database, loads the provinces and cascades down: the selected
 * province's code gives the cities, and the selected city's code gives the areas. Each later
 * selection repeats the cascade from that level through MySelect, keeping the province, city and
 * area fields in step with the pickers. OK and cancel both dismiss the popup and report 1 or 2
 * together with the current three values.
 */
package him.hbqianze.school.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.CityDBManager;

import java.util.ArrayList;
import java.util.List;

public class SelectAddresPopWindow extends PopupWindow {
	private Activity context;
	private View conentView;
	private TextView cancle;
	private PickerView provincePicker;
	private PickerView cityPicker;
	private PickerView areaPicker;
	private List<String> list = new ArrayList<String>();
	private List<String> list1 = new ArrayList<String>();
	private List<String> list2 = new ArrayList<String>();
	private SelectAddressPopLister lister;
	/**
	 * Holds the current selection, which is reported on OK or cancel and updated by the setList
	 * methods and by MySelect.
	 */
	private String province,city,area;
	private int x=5;
	private int y=3;
	private TextView ok;
	private TextView clear;
	/**
	 * The database is kept open after init because MySelect queries it on every selection.
	 */
	private CityDBManager db;

	// type 1: province picker, 0: city picker, 2: area picker
	class MySelect implements PickerView.onSelectListener{
		private int type;
		public MySelect(int type) {
			this.type = type;
		}
		@Override
		public void onSelect(String text) {
			// Changing the province reloads the cities and, when there are any, reloads the areas
			// for whichever city the picker now selects. With no cities, the city picker is
			// emptied and city and area keep their previous values.
			if(type==1){
				province=text;
				List<String> plist = db.queryCities(db.queryIProvinceCode(text));
				setList1(plist);
				if(plist!=null&&plist.size()>0){
					city=cityPicker.getSelect();
					List<String> plist2 = db.queryAreas(db.queryICityCode(cityPicker.getSelect()));
					setList2(plist2);
					area=areaPicker.getSelect();
				}					
			}		
			if(type==0){
				city=text;
				// The marker string means there is no city level, so area takes the same marker
				// and no area query runs.
				if(!city.equals("\u65e0")){
					List<String> plist = db.queryAreas(db.queryICityCode(text));
					setList2(plist);
					area=areaPicker.getSelect();
				}else{
					area="\u65e0";
				}
			}
			if(type==2){
				area=text;
			}
		}		
	}
	
	public SelectAddresPopWindow(Activity activity, SelectAddressPopLister lister) {
		super();
		System.gc();
		this.context = activity;
		this.lister = lister;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_select_address, null);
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
		conentView.getBackground().mutate().setAlpha(100);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimBottom);
		this.update();
		init();
	}
	public void setXY(int x,int y){
		this.x=x;
		this.y=y;
	}
	/**
	 * Copies the list so the picker keeps its own copy. With an empty list, the picker and
	 * province stay as they were.
	 */
	public void setList(List<String> list){
		this.list = new ArrayList<String>();
		this.list.addAll(list);
		if(list!=null&&list.size()>0){
		provincePicker.setData(this.list);
		province=provincePicker.getSelect();
		}
	}
	/**
	 * Unlike setList, an empty list clears the city picker, but city keeps its old value.
	 */
	public void setList1(List<String> list){
		list1 = new ArrayList<String>();
		list1.addAll(list);
        if(list!=null&&list.size()>0){
		cityPicker.setData(list1);
		city=cityPicker.getSelect();
        }else{
        	list1 = new ArrayList<String>();
    		cityPicker.setData(list1);
        }
	}
	/**
	 * Works the same as setList1, but for the area picker and the area field.
	 */
	public void setList2(List<String> list){
		list2 = new ArrayList<String>();
		list2.addAll(list);
		if(list!=null&&list.size()>0){
		areaPicker.setData(list2);
		area=areaPicker.getSelect();
		}else{
			list2 = new ArrayList<String>();
			areaPicker.setData(list2);
		
		}
	}
	public void init(){
		ok=(TextView)conentView.findViewById(R.id.ok);
		clear=(TextView)conentView.findViewById(R.id.clear);
		cancle=(TextView)conentView.findViewById(R.id.cancle);
		provincePicker=(PickerView)conentView.findViewById(R.id.type1);
		cityPicker=(PickerView)conentView.findViewById(R.id.type2);
		areaPicker=(PickerView)conentView.findViewById(R.id.type3);
		provincePicker.setOnSelectListener(new MySelect(1));
		cityPicker.setOnSelectListener(new MySelect(0));
		areaPicker.setOnSelectListener(new MySelect(2));
		ok.setOnClickListener(new Myclick(1));
		cancle.setOnClickListener(new Myclick(2));
		// Any failure while opening or querying is printed, and the pickers keep whatever data was
		// set before it.
		try {
			db=new CityDBManager(context);
			db.openDatabase();
			List<String> plist = db.queryProvince();
			setList(plist);
			if(plist!=null&&plist.size()>0){
				List<String> plist1 = db.queryCities(db.queryIProvinceCode(provincePicker.getSelect()));
				setList1(plist1);
				if(plist1!=null&&plist1.size()>0){
					List<String> plist2 = db.queryAreas(db.queryICityCode(cityPicker.getSelect()));
					setList2(plist2);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// These are read from the pickers after the try, so the fields match what is shown even
		// when loading stopped part way.
		province=provincePicker.getSelect();
		city=cityPicker.getSelect();
		area=areaPicker.getSelect();
	}
	public void setClearVisible(boolean flag){
		if(!flag){
			clear.setVisibility(View.GONE);
		}else{
			clear.setVisibility(View.VISIBLE);
		}
	}
	public void close(){
		this.dismiss();
	}
	public interface SelectAddressPopLister{
		public void selectAddress(int type,String province,String city,String area);
	}
	public class Myclick implements View.OnClickListener{
		int type;
		public Myclick(int type){this.type = type;}
		@Override
		public void onClick(View v) {
			// Dismisses first, then reports the type (1 for OK, 2 for cancel) with the current
			// selection.
			close();
			lister.selectAddress(type,province,city,area);
		}
	}
}
