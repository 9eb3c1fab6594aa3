/*
 * A full-screen popup that lets the user pick a year, month, day, hour and minute on five
 * PickerViews, then hands the chosen values as digit strings to a SelectBirthPopLister. The
 * constructor inflates the layout and calls init, which wires listeners and fills each picker from
 * a label list built by its initX method. When the fields above match today, those lists start at
 * today's month or day, or at Common.getTime(4) for hours, so earlier choices are not offered.
 * MySelect rebuilds the lower lists when a higher picker changes, sharing currentYear,
 * currentMonth, currentDay, maxMonth and daysInMonth through fields.
 */
package him.hbqianze.school.ui.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.utils.Common;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectBirthdayPopWindow extends PopupWindow {

	private PickerView yearPicker;
	private PickerView monthPicker;
	private PickerView dayPicker;
	private PickerView hourPicker;
	private PickerView minutePicker;
	/**
	 * Label lists fed to the pickers; each entry is a number followed by a unit character, so
	 * month 3 becomes "3月".
	 */
	private ArrayList<String> arry_years = new ArrayList<String>();
	private ArrayList<String> arry_months = new ArrayList<String>();
	private ArrayList<String> arry_days = new ArrayList<String>();
	private ArrayList<String> arry_Hour = new ArrayList<String>();
	private ArrayList<String> arry_mint = new ArrayList<String>();
	/**
	 * These start as today's date in unpadded strings; setDate and MySelect overwrite them, and
	 * initMonths, initDays and initHours compare them with today to pick where each list starts.
	 */
	private String currentYear = getYear();
	private String currentMonth = getMonth();
	private String currentDay = getDay();
	private int maxTextSize = 24;
	private int minTextSize = 14;
	private boolean issetdata = false;
	private String year;
	/**
	 * Upper bound passed to initMonths after a year change, set by setDate.
	 */
	private String maxMonth;
	/**
	 * Length of the month last given to calDays, as a string such as "30"; callers parse it for
	 * initDays.
	 */
	private String daysInMonth;
	private String selectHour;
	private String selectMonth;
	private String selectDay;
	private String selectMinst;
	private Activity context;
	private SelectBirthPopLister lister;
	private View conentView;
	private TextView clear;
	private TextView title;
	private String selectedMonth;
	private String selectedDay;
	private String selectedHour;
	private String selectedMinute;
	private TextView cancle;
	private TextView ok;

	/**
	 * The popup covers the display's full width and height and can be dismissed by touching
	 * outside. The inflated layout's background is set to alpha 100 of 255, while the window's own
	 * background is fully transparent. Exceptions from init are printed and swallowed, so the
	 * constructor still returns.
	 */
	public SelectBirthdayPopWindow(Activity context, SelectBirthPopLister lister) {
		System.gc();
		this.context = context;
		this.lister = lister;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_select_birthday, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		this.setWidth(w);
		this.setHeight(h);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		conentView.getBackground().mutate().setAlpha(100);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimBottom);

		this.update();
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取年数
	 */
	public void initYears() {
		// Fifteen consecutive years are listed from the integer parsed from Common.getTime(1), so
		// a start of 2024 gives 2024年 through 2038年.
		int start = Integer.parseInt(Common.getTime(1).toString());
		for (int i = start; i < start + 15; i++) {
			arry_years.add(i + "年");
		}
	}

	/*
	 * 获取月数
	 */
	public void initMonths(int max) {
		// Clearing is needed because this runs again on every year change; without it labels would
		// pile up.
		arry_months.clear();
		int i = 1;
		// In the current year the list begins at this month, so month 5 with max 12 gives 5月 to
		// 12月; other years get 1月 to max.
		if (getYear().equals(currentYear)) {
			i = Integer.parseInt(getMonth());
		}
		for (i = i; i <= max; i++) {
			arry_months.add(i + "月");
		}
	}

	/*
	 * 获取天数
	 */
	public void initDays(int max) {
		arry_days.clear();
		int i = 1;
		// Only when both year and month match today does the list begin at today's day; day 20 of
		// a 31-day month gives 20日 to 31日, twelve entries.
		if (getYear().equals(currentYear) && getMonth().equals(currentMonth)) {

			i = Integer.parseInt(getDay());
		}
		for (i = i; i <= max; i++) {
			arry_days.add(i + "日");
		}
	}

	public void initHours() {
		arry_Hour.clear();
		int i = 0;
		// When the selected date is today, hours start at the integer parsed from
		// Common.getTime(4); otherwise all 24 hours, 0时 to 23时, are listed.
		if (getYear().equals(currentYear) && getMonth().equals(currentMonth) && getDay().equals(currentDay)) {

			i = Integer.parseInt(Common.getTime(4).toString());
		}
		for (i = i; i < 24; i++) {
			arry_Hour.add(i + "时");
		}
	}

	public void initMint() {
		// Every date gets all sixty minutes, 0分 to 59分.
		arry_mint.clear();
		int i = 0;
		for (i = i; i < 60; i++) {
			arry_mint.add(i + "分");
		}
	}

	/**
	 * Today's year, month and day as unpadded strings; Calendar months count from zero, hence the
	 * +1 in getMonth, so May is "5".
	 */
	public String getYear() {
		return Calendar.getInstance().get(Calendar.YEAR) + "";
	}

	public String getMonth() {
		return (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";
	}

	public String getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "";
	}

	/*
	 * 初始化数据
	 */
	public void initData() {
		setDate(getYear(), getMonth(), getDay());
	}

	/**
	 * Records month and day as the current selection and leaves that month's length in
	 * daysInMonth.
	 */
	public void setDate(String year, String month, String day) {
		this.currentMonth = month;
		this.currentDay = day;
		if (year == getYear()) {
			this.maxMonth = getMonth();
		} else {
			this.maxMonth = "12";
		}
		calDays(year, month);
	}

	public void calDays(String cyear, String cmonth) {
		// February gets 29 days when the year is divisible by 4 but not by 100, otherwise 28, so
		// 2024 gives 29 and 2023 gives 28. Months 1, 3, 5, 7, 8, 10 and 12 get 31 and months 4, 6,
		// 9 and 11 get 30. A number outside 1 to 12 leaves daysInMonth unchanged, and a
		// non-numeric string throws NumberFormatException.
		boolean leapYear = (Integer.parseInt(cyear) % 4 == 0 && Integer.parseInt(cyear) % 100 != 0);

		for (int i = 1; i <= 12; i++) {
			switch (Integer.parseInt(cmonth)) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				this.daysInMonth = "31";
				break;
			case 2:
				if (leapYear) {
					this.daysInMonth = "29";
				} else {
					this.daysInMonth = "28";
				}
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				this.daysInMonth = "30";
				break;
			}
		}

	}

	/**
	 * Order matters: the years are set and selected first, and currentYear is reset so that
	 * initMonths compares against today. Then months are filled, and daysInMonth is computed
	 * before days and hours are built.
	 */
	public void init() {
		ok = (TextView) conentView.findViewById(R.id.ok);
		clear = (TextView) conentView.findViewById(R.id.clear);
		title = (TextView) conentView.findViewById(R.id.title);
		title.setText("请选择时间");
		cancle = (TextView) conentView.findViewById(R.id.cancle);
		monthPicker = (PickerView) conentView.findViewById(R.id.type1);
		yearPicker = (PickerView) conentView.findViewById(R.id.type);
		dayPicker = (PickerView) conentView.findViewById(R.id.type2);
		hourPicker = (PickerView) conentView.findViewById(R.id.type3);
		minutePicker = (PickerView) conentView.findViewById(R.id.type4);
		yearPicker.setOnSelectListener(new MySelect(-1));
		monthPicker.setOnSelectListener(new MySelect(0));
		dayPicker.setOnSelectListener(new MySelect(1));
		hourPicker.setOnSelectListener(new MySelect(2));
		minutePicker.setOnSelectListener(new MySelect(3));
		ok.setOnClickListener(new Myclick(1));
		cancle.setOnClickListener(new Myclick(2));
		// Sets currentMonth and currentDay to today and computes daysInMonth for today's month
		// before any list is built.
		initData();
		initYears();
		yearPicker.setData(arry_years);
		yearPicker.setSelected(getYear()+"年");
		currentYear = getYear();
		initMonths(12);
		monthPicker.setData(arry_months);
		// Uses the month picker's own selection, so the day list matches the month shown.
		calDays(currentYear, Common.getNumber(monthPicker.getSelect()));

		initDays(Integer.parseInt(daysInMonth));
		initHours();
		initMint();
		dayPicker.setData(arry_days);
		hourPicker.setData(arry_Hour);
		minutePicker.setData(arry_mint);
		// Seeds the selection fields with each picker's initial value, so they hold something even
		// if the user never scrolls.
		year = yearPicker.getSelect();
		selectedMonth = monthPicker.getSelect();
		selectedDay = dayPicker.getSelect();
		selectedHour = hourPicker.getSelect();
		selectedMinute = minutePicker.getSelect();
	}

	/**
	 * clear is assigned in init, so this works only after the constructor has run.
	 */
	public void setClearVisible(boolean flag) {
		if (!flag) {
			clear.setVisibility(View.GONE);

		} else {
			clear.setVisibility(View.VISIBLE);

		}
	}

	/*
	 * 关闭
	 */
	public void close() {
		this.dismiss();
	}

	public interface SelectBirthPopLister {
		/**
		 * Only the OK button calls this, with type 1; month, day, hour and minute arrive padded to
		 * two digits.
		 */
		public void selectBirth(int type, String year, String month, String day, String hour, String mint);
	}

	/*
	 * 监听年月日变化
	 */
	class MySelect implements PickerView.onSelectListener {
		// type=0月 type=-1年 type=1 日
		private int types;

		public MySelect(int types) {
			this.types = types;
		}

		@Override
		public void onSelect(String text) {
			// A year change rebuilds the months up to maxMonth and the days for the first listed
			// month, then sends both lists to their pickers.
			if (types == -1) {

				year = text;
				currentYear = Common.getNumber(text);
				initMonths(Integer.parseInt(Common.getNumber(maxMonth)));
				// The month picker shows the first of the rebuilt months, so the days follow it.
				currentMonth = Common.getNumber(arry_months.get(0));
				calDays(currentYear, currentMonth);
				initDays(Integer.parseInt(daysInMonth));
				monthPicker.setData(arry_months);

				dayPicker.setData(arry_days);
			}
			// A month change recomputes daysInMonth for currentYear and refreshes only the day
			// picker; hours are not rebuilt here.
			if (types == 0) {

				selectedMonth = text;
				currentMonth = Common.getNumber(text);
				calDays(currentYear, Common.getNumber(selectedMonth));
				initDays(Integer.parseInt(daysInMonth));
				dayPicker.setData(arry_days);
			}
			// Storing currentDay lets initHours test whether the chosen date is today before
			// rebuilding the hour list.
			if (types == 1) {

				selectedDay = text;
				currentDay = Common.getNumber(text);
				initHours();
				hourPicker.setData(arry_Hour);
			}
			// Hour and minute changes only record the label; nothing below them depends on it.
			if (types == 2) {

				selectedHour = text;

			}
			if (types == 3) {

				selectedMinute = text;

			}
		}

	}

	public class Myclick implements View.OnClickListener {
		int types;

		public Myclick(int types) {
			this.types = types;
		}

		@Override
		public void onClick(View v) {
			// Both buttons dismiss first; only type 1 reads the pickers and notifies the listener,
			// so Cancel reports nothing.
			close();
			if (types == 1) {
				// Rereads every picker so the reported values match what is shown at the click,
				// then converts each label with Common.getNumber.
				year = yearPicker.getSelect();
				selectedMonth = monthPicker.getSelect();
				selectedDay = dayPicker.getSelect();
				selectedHour = hourPicker.getSelect();
				selectedMinute = minutePicker.getSelect();
				selectedMonth = Common.getNumber(selectedMonth);
				selectedDay = Common.getNumber(selectedDay);
				selectedHour = Common.getNumber(selectedHour);
				selectedMinute = Common.getNumber(selectedMinute);
				year = Common.getNumber(year);
				// Pads a single digit, so "7" becomes "07" and an hour or minute "0" becomes "00".
				// The indexOf check on day and month keeps an already padded "07" from turning
				// into "007".
				if (Integer.parseInt(selectedDay) < 10 && selectedDay.indexOf("0") == -1) {
					selectedDay = "0" + selectedDay;

				}
				if (selectedHour.length() == 1) {
					selectedHour = "0" + selectedHour;

				}

				if (Integer.parseInt(selectedMonth) < 10 && selectedMonth.indexOf("0") == -1) {
					selectedMonth = "0" + selectedMonth;

				}

				if (selectedMinute.length() == 1) {
					selectedMinute = "0" + selectedMinute;

				}
				lister.selectBirth(types, year, selectedMonth, selectedDay, selectedHour, selectedMinute);
			}

		}

	}

}
