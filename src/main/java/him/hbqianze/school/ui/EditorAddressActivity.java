/*
 * Edits or deletes a saved delivery address that arrives as JSON in the "info" extra. initView
 * fills the form and turns the stored region codes into names through the city database. The
 * picker can replace those names, and a switch toggles the default flag. submit checks the fields
 * and posts the address with region codes to the edit endpoint, and del posts the address id to
 * the delete endpoint. result shows the server message for either call and closes the screen on
 * success.
 */
package him.hbqianze.school.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.CityDBManager;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.SelectAddresPopWindow;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 编辑收货地址
 */
@ContentView(R.layout.activity_editor_address)
public class EditorAddressActivity extends BaseActivity implements SelectAddresPopWindow.SelectAddressPopLister {
    @ViewInject(R.id.name)
    private EditText name;
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.state)
    private EditText info;
    @ViewInject(R.id.switchs)
    private ImageView switchs;

    @ViewInject(R.id.del)
    private TextView del;

    @ViewInject(R.id.title)
    private TextView title;

    private SelectAddresPopWindow selectAddresPopWindow;
    /**
     * Region names as shown to the user. From initView they come from database lookups on the
     * stored codes; from the picker they are the picked names.
     */
    private String province, city, area;

    /**
     * Default-address flag, 1 for on and 0 for off, mirrored by the switch icon and sent as
     * "state".
     */
    private int flag = 0;

    /**
     * The address being edited; its "id" identifies it to both the edit call and the delete call.
     */
    private JSONObject infos = new JSONObject();
    @ViewInject(R.id.view)
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        title.setText("编辑地址");
        del.setVisibility(View.VISIBLE);
        selectAddresPopWindow = new SelectAddresPopWindow(this, this);
        onInit();
    }

    protected void onInit() {
        String prama = getIntent().getStringExtra("info");
        // Without an info extra the screen shows a hint and closes, so initView and both calls
        // only ever run with infos taken from the caller.
        if (!Common.isNull(prama)) {
            infos = JSONObject.parseObject(prama);
            initView();
        } else {
            Common.showHintDialog(this, "地址信息不存在");
            finish();
        }
    }

    /**
     * 写入数据
     */
    public void initView() {
        CityDBManager manager = new CityDBManager(this);
        manager.openDatabase();
        name.setText(infos.getString("name"));
        phone.setText(infos.getString("phone"));
        info.setText(infos.getString("name"));
        // The stored fields hold codes, and each one is looked up to its name. The area lookup
        // here uses only the area code.
        province = manager.queryIProvince(infos.getString("province"));
        city = manager.queryICity(infos.getString("city"));
        area = manager.queryIArea(infos.getString("area"));
        String a = manager.queryIProvince(infos.getString("province"));
        String b = manager.queryICity(infos.getString("city"));
        String c = manager.queryIArea(infos.getString("area"));
        // The three names are joined with no separator between them into one display string.
        address.setText(a + b + c);
        info.setText(infos.getString("address"));
        // A state of 1 turns the switch on; any other value turns it off.
        if (infos.getInteger("state") == 1) {
            flag = 1;
            switchs.setImageResource(R.drawable.on);
        } else {
            flag = 0;
            switchs.setImageResource(R.drawable.off);
        }
        // The database is closed once all lookups are done.
        manager.closeDatabase();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.defaults, R.id.address, R.id.submit, R.id.del})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.del:
                del();
                break;
            case R.id.address:
                selectAddresPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.defaults:
                // Toggles between 0 and 1 and swaps the icon to match.
                if (flag == 0) {
                    flag = 1;
                    switchs.setImageResource(R.drawable.on);
                } else {
                    flag = 0;
                    switchs.setImageResource(R.drawable.off);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 选择地址信息
     */
    @Override
    public void selectAddress(int tag, String provice, String city, String area) {
        // Replaces the region names with the picked ones, whatever the tag.
        this.province = provice;
        this.city = city;
        this.area = area;
        address.setText(provice + city + area);
    }


    /**
     * 保存修改后的地址
     */
    public void submit() {
        String namess = name.getText().toString();
        String phones = phone.getText().toString();
        String address1 = address.getText().toString();
        String infoss = info.getText().toString();
        // The checks run in this order and stop at the first failure: name, phone present, phone
        // format per Common.isMobileNO, detail address, and then region text.
        if (Common.isNull(namess)) {
            Common.showHintDialog(this, "请输入联系人姓名");
            return;
        }
        if (Common.isNull(phones)) {
            Common.showHintDialog(this, "请输入联系手机号");
            return;

        } else if (!Common.isMobileNO(phones)) {
            Common.showHintDialog(this, "手机号格式不正确");
            return;
        }
        if (Common.isNull(infoss)) {
            Common.showHintDialog(this, "请输入详细地址");
            return;
        }
        if (Common.isNull(address1)) {
            Common.showHintDialog(this, "请选择所在区域");
            return;
        }
        CityDBManager manager = new CityDBManager(this);
        manager.openDatabase();

        RequestParams rp = new RequestParams(UrlUtil2.addressedit);
        rp.addBodyParameter("userid", ShareUtils.getUserId(this));
        rp.addBodyParameter("addressid", infos.getString("id"));
        rp.addBodyParameter("name", namess);
        rp.addBodyParameter("phone", phones);
        // Each region value is sent as it is when Common.isEN accepts it; otherwise it is
        // converted from a name to a code. The area lookup is scoped by the city code.
        rp.addBodyParameter("province", Common.isEN(province)?province:manager.queryIProvinceCode(province));
        rp.addBodyParameter("city", Common.isEN(city)?city:manager.queryICityCode(city));
        rp.addBodyParameter("area", Common.isEN(area)?area:manager.queryIAreaCode(area, manager.queryICityCode(city)));
        rp.addBodyParameter("address", infoss);
        rp.addBodyParameter("state", flag + "");
        http.post(this, rp, this, true);
        manager.closeDatabase();
    }


    public void del() {
        RequestParams rp = new RequestParams(UrlUtil2.addressdel);
        rp.addBodyParameter("userid", ShareUtils.getUserId(this));
        rp.addBodyParameter("addressid", infos.getString("id"));
        // Posts at once on tap, with no confirmation step.
        http.post(this, rp, this, true);
    }

    @Override
    public void result(String json, String api) {
        try {
            JSONObject object = JSONObject.parseObject(json);
            int code = object.getIntValue("Code");
            String msg = object.getString("msg");
            // Both endpoints share this callback and are told apart by api. On code 1 the message
            // is shown and the screen closes; on code 0 only the message is shown and the form
            // stays open. Any other code does nothing.
            if (code == 1 && UrlUtil2.addressedit.equals(api)) {
                Common.showHintDialog(this, msg);
                finish();
            } else if (code == 0 && UrlUtil2.addressedit.equals(api)) {
                Common.showHintDialog(this, msg);
            }
            if (code == 1 && UrlUtil2.addressdel.equals(api)) {
                Common.showHintDialog(this, msg);
                finish();
            } else if (code == 0 && UrlUtil2.addressdel.equals(api)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
