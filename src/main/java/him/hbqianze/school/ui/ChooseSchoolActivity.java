/*
 * Lets the user narrow a school list by region and name, then hands the tapped school back to the
 * caller. The pop-up region picker and the search box each store criteria in fields and then call
 * getList. getList turns region names into codes through the city database and posts them to the
 * school-list endpoint, and result fills the list from the reply. A tapped row arrives through
 * backParm, which sets result code 999 with the school as a JSON string and finishes. The list
 * also reloads on every resume, using whatever criteria are held at that moment.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.CityListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.utils.CityDBManager;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.DvAppUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.SelectAddresPopWindow;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_school)
public class ChooseSchoolActivity extends BaseActivity implements SelectAddresPopWindow.SelectAddressPopLister, CityListAdpter.Commonback {
    @ViewInject(R.id.search)
    private EditText search;
    @ViewInject(R.id.provice)
    private TextView proviceV;
    @ViewInject(R.id.city)
    private TextView cityV;
    @ViewInject(R.id.area)
    private TextView areaV;
    @ViewInject(R.id.school)
    private TextView schoolV;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.view)
    private View view;
    /**
     * Built during field initialisation with this activity as its context; getList opens its
     * database before each set of code lookups.
     */
    CityDBManager manager = new CityDBManager(this);
    private CityListAdpter schoolAdapter;
    private SelectAddresPopWindow chooseCity;
    /**
     * Search criteria, null until the picker or the search box sets them. getList sends a region
     * parameter only when its name passes Common.isNull, while keyword is added on every request
     * whatever its value.
     */
    private String provice, city, area, keyword, schoolId;
    private JSONObject school = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        // The stored school id and name are read with false as the second argument; only the name
        // is shown, and the id is kept in schoolId.
        schoolId = ShareUtils.getShoolID(ChooseSchoolActivity.this, false);
        schoolV.setText(ShareUtils.getShool(ChooseSchoolActivity.this, false));
        chooseCity = new SelectAddresPopWindow(this, this);
        // The placeholder is added to the list's parent so that setEmptyView can show it while the
        // adapter has no rows; an empty view must be part of the layout to be displayed.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_none_list, null);
        ((ViewGroup) listView.getParent()).addView(view);
        listView.setEmptyView(view);
        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so one Enter press runs one search rather than one for
                // key down and one for key up. Returning true consumes the release in both
                // branches.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    // An empty box only shows a hint and leaves keyword unchanged.
                    if (TextUtils.isEmpty(search.getText().toString()))
                        Common.showHintDialog(ChooseSchoolActivity.this, "搜索内容不能为空");
                    else {
                        keyword = search.getText().toString();
                        getList();
                    }
                    return true;
                }
                return false;
            }
        });

        DvAppUtil.closeSoftInput(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first display and again each time the activity comes back to the
        // front, so the list is requested at least once without any criteria set.
        getList();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.choose})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.choose:
                // The picker is anchored to the view bound to R.id.view and shown at the bottom of
                // the screen.
                chooseCity.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Each chosen region name is converted to its code. The area lookup also takes the city code,
     * so an area is resolved within the selected city. With a province, city and area picked,
     * three codes plus name are posted; with nothing picked, only name is posted.
     */
    public void getList() {
        manager.openDatabase();
        RequestParams rp = new RequestParams(UrlUtil.schoollist);
        if (!Common.isNull(provice)) rp.addBodyParameter("province", manager.queryIProvinceCode(provice));
        if (!Common.isNull(city)) rp.addBodyParameter("city", manager.queryICityCode(city));
        if (!Common.isNull(area))
            rp.addBodyParameter("area", manager.queryIAreaCode(area, manager.queryICityCode(city)));
        rp.addBodyParameter("name", keyword);
        // The reply comes back through result, with this endpoint passed as api.
        http.post(this, rp, this, true);
    }

    @Override
    public void result(String json, String api) {
        try {
            JSONObject object = JSONObject.parseObject(json);
            int code = object.getIntValue("Code");
            String msg = object.getString("msg");
            // Code 1 replaces the adapter with a new one over the "list" array, so each search
            // shows only its own rows. Code 0 shows the server's msg. A parse error is printed and
            // leaves the list as it was.
            if (code == 1 && UrlUtil.schoollist.equals(api)) {
                schoolAdapter = new CityListAdpter(this, object.getJSONArray("list"), this);
                listView.setAdapter(schoolAdapter);
            } else if (code == 0 && UrlUtil.schoollist.equals(api)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectAddress(int type, String provice, String city, String area) {
        // Only type 1 from the picker updates the criteria and reloads; other types are ignored.
        if (type == 1) {
            this.provice = provice;
            this.city = city;
            this.area = area;
            proviceV.setText(this.provice);
            cityV.setText(this.city);
            areaV.setText(this.area);
            getList();
        }

    }

    @Override
    public void backParm(JSONObject obj) {
        try {
            // The chosen row replaces school, and the "json" extra carries its serialized form
            // back to the activity that started this one for a result.
            school = obj;
            schoolV.setText(school.getString("name"));
            setResult(999, new Intent().putExtra("json", school.toJSONString()));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
