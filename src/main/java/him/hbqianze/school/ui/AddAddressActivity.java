/*
 * Collects a new shipping address and posts it to UrlUtil2.addressadd. The region comes from
 * SelectAddresPopWindow through the selectAddress callback, which stores the province, city and
 * area names and shows them joined together. On submit, the form is checked field by field, the
 * names are turned into codes through CityDBManager, and the default flag goes along as "state". A
 * successful reply shows the server's message and closes the screen.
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

@ContentView(R.layout.activity_editor_address)
public class AddAddressActivity extends BaseActivity implements SelectAddresPopWindow.SelectAddressPopLister{
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.switchs)
    private ImageView switchs;
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.name)
    private EditText name;
    @ViewInject(R.id.state)
    private EditText info;
    @ViewInject(R.id.view)
    private View view;
    /**
     * The default-address switch, 1 for on and 0 for off, sent as "state"; it starts at 1.
     */
    private int flag=1;
    private  SelectAddresPopWindow selectAddresPopWindow;
    private  String province,city,area;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit() {
        selectAddresPopWindow=new SelectAddresPopWindow(this,this);
    }

    @Event(value = {2131755323, 2131755319, 2131755318, 2131755274, 2131755316}, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.defaults:
                if(flag==0){
                    flag=1;
                    switchs.setImageResource(R.drawable.on);
                }else {
                    flag=0;
                    switchs.setImageResource(R.drawable.off);
                }
                break;
            // this.view is needed because the click parameter, also named view, hides the field;
            // the pop-up is anchored to the field at the bottom of the screen.
            case R.id.address:
               selectAddresPopWindow.showAtLocation(this.view, Gravity.BOTTOM,0,0);
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    @Override
    public void selectAddress(int type, String province, String city, String area) {
           this.province=province;
           this.city=city;
           this.area=area;
           address.setText(province+city+area);
    }

    public void submit() {
        String name = this.name.getText().toString();
        String phone = this.phone.getText().toString();
        String address = this.address.getText().toString();
        String info = this.info.getText().toString();
        // The checks run in the order name, phone, phone format, detail address, region, and stop
        // at the first failure, so the user sees one hint at a time and nothing is sent.
        if (Common.isNull(name)) {
            Common.showHintDialog(this, "请输入联系人姓名");
            return;
        }
        if (Common.isNull(phone)) {
            Common.showHintDialog(this, "请输入联系手机号");
            return;
        }
        if (!Common.isMobileNO(phone)) {
            Common.showHintDialog(this, "手机号格式不正确");
            return;
        }
        if (Common.isNull(info)) {
            Common.showHintDialog(this, "请输入详细地址");
            return;
        }
        if (Common.isNull(address)) {
            Common.showHintDialog(this, "请选择所在区域");
            return;
        }

        // The database is opened before the name-to-code lookups and closed after post is called;
        // each code is already read into the request parameters by then.
        CityDBManager cityDBManager=new CityDBManager(this);
        cityDBManager.openDatabase();
        RequestParams params = new RequestParams(UrlUtil2.addressadd);

        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("name",name);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("province",cityDBManager.queryIProvinceCode(this.province));
        params.addBodyParameter("city",cityDBManager.queryICityCode(this.city));
        // The area lookup is also given the city's code, so the area name is resolved within the
        // chosen city.
        params.addBodyParameter("area",cityDBManager.queryIAreaCode(this.area,cityDBManager.queryICityCode(this.city)));
        params.addBodyParameter("address",info);
        params.addBodyParameter("state",flag+"");
        http.post(this, params, this, true);
        cityDBManager.closeDatabase();

    }

    /**
     * type here is the request URL; Code 1 shows the message and closes the screen, Code 0 only
     * shows it, and parse errors are printed.
     */
    @Override
    public void result(String res, String type) {
        try {
            JSONObject result = JSONObject.parseObject(res);
            int code = result.getIntValue("Code");
            String msg = result.getString("msg");
            if (code == 1 && UrlUtil2.addressadd.equals(type)) {
                Common.showHintDialog(this, msg);
                finish();
            } else if (code == 0 && UrlUtil2.addressadd.equals(type)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
