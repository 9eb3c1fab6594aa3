/*
 * Shows one flash-sale product and lets the user start an order for it. The JSON passed in the
 * "info" extra is used only for its id in a goodsinfo request. The reply replaces infos, and
 * initView then fills the texts, the countdown, the banner and the spec popup from it. Later steps
 * all read that same infos object, which the popup also receives on every submit tap. Choosing a
 * spec in the popup calls back confirm, which adds the spec to infos and hands it on to
 * SubmitOrderActivity.
 */
package him.hbqianze.school.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.PopGuige;
import him.hbqianze.school.ui.views.SquareImageView11;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements PopGuige.ConfirmGuigeListener so the popup built in initView can report the chosen
 * spec back to this screen.
 */
@ContentView(R.layout.activity_miao_sha_info)
public class MiaoShaInfoActivity extends BaseActivity implements PopGuige.ConfirmGuigeListener {

    @ViewInject(R.id.image)
    private SquareImageView11 imageView11;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.price1)
    private TextView price1;
    @ViewInject(R.id.pronum)
    private TextView pronum;
    @ViewInject(R.id.zaixian)
    private TextView zaixian;
    @ViewInject(R.id.yuezhekou)
    private TextView yuezhekou;
    @ViewInject(R.id.desc)
    private TextView desc;
    @ViewInject(R.id.time)
    private CountdownView countdownView;
    @ViewInject(R.id.submit)
    private TextView submit;
    @ViewInject(R.id.timedesc)
    private TextView timedesc;
    private PopGuige popGuige;
    /**
     * Starts empty and is then replaced twice: first by the parsed extra, then by the server's
     * info object; confirm later writes spec and num into it.
     */
    private JSONObject infos = new JSONObject();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    protected void onInit(){
        String stringExtra = getIntent().getStringExtra("info");
        // When Common.isNull rejects the extra, the screen shows a hint and closes without sending
        // any request.
        if (!Common.isNull(stringExtra)){
            infos = JSONObject.parseObject(stringExtra);
            getInfo();
        }else {
            Common.showHintDialog(this,"商品信息不存在");
            finish();
        }
    }

    /**
     * Runs only from result, after a successful goodsinfo reply. A ParseException on the start or
     * end time, or any other exception, is caught there, so the screen stops partway, before
     * initBanner and the popup are built.
     */
    public void initView() throws ParseException {
        GlideUtil.show(this,infos.getString("pic"),imageView11);
        name.setText(infos.getString("goods_name"));
        price.setText("￥ "+infos.getString("price"));
        price1.setText(infos.getString("oldprice"));
        // setFlags replaces all the paint flags with these two, so the old price is drawn struck
        // through and anti-aliased.
        price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        pronum.setText("库存"+infos.getString("goods_number"));
        zaixian.setText("在线支付"+infos.getString("pricebili")+"折");
        // Both discount rates are also stored in static ShareUtils fields, so they outlive this
        // screen and can be read by other code.
        ShareUtils.pricebili = infos.getString("pricebili");
        yuezhekou.setText("余额支付"+infos.getString("moneybili")+"折");
        ShareUtils.moneybili = infos.getString("moneybili");
        desc.setText(infos.getString("sort_desc"));
        // state picks the sale phase: 0 not started, 1 running, 2 ended. Any other value leaves
        // timedesc and submit as the layout set them, and a missing state fails when the null
        // Integer is unboxed.
        if (infos.getInteger("state")==0){
            timedesc.setText("距开始还剩:");
            Date parse = Common.simpleDateFormats.parse(infos.getString("starttime"));
            Date date1 = new Date();
            // The countdown runs for the gap in milliseconds between the parsed time and now; for
            // example, a start 10 minutes away gives 600000.
            countdownView.start(parse.getTime()-date1.getTime());
            submit.setText("未开始");
            submit.setBackgroundColor(getResources().getColor(R.color.hint));
            submit.setClickable(false);
        }else if (infos.getInteger("state")==1){
            timedesc.setText("距结束还剩:");
            Date parse = Common.simpleDateFormats.parse(infos.getString("endtime"));
            Date date1 = new Date();
            countdownView.start(parse.getTime()-date1.getTime());
            submit.setText("立即购买");
            submit.setBackgroundColor(getResources().getColor(R.color.main));
            submit.setClickable(true);
        }else if (infos.getInteger("state")==2){
            timedesc.setText("已结束");
            submit.setText("已结束");
            submit.setBackgroundColor(getResources().getColor(R.color.hint));
            submit.setClickable(false);
        }
        initBanner();
        // Built last, so the popup only exists once everything above has run without an exception.
        popGuige = new PopGuige(this,this,infos);
    }

    private void initBanner() {
        Banner banner = findViewById(R.id.banner);
        banner.setImageLoader(new GlideImageLoader());
        // Here pic must be a JSON array; each element is cast to String, so an element of any
        // other type throws.
        JSONArray jsonArray = infos.getJSONArray("pic");
        List<String> obj = new ArrayList<>();
        for (Object o : jsonArray) {
            obj.add((String) o);
        }
        banner.setImages(obj);
        banner.start();
        // make the banner square, as wide as the screen
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // Example: on a screen 1080 px wide, the banner becomes 1080 x 1080.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        layoutParams.width = dm.widthPixels;
        layoutParams.height = dm.widthPixels;
        banner.setLayoutParams(layoutParams);
    }
    @Event(
            value = {R.id.back,R.id.submit},
            type = View.OnClickListener.class
    )
    private void onclick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Type and infos are set again on every click, so the popup always carries the
                // latest reply. Until a reply has built the popup, a tap does nothing.
                if (popGuige == null) break;
                popGuige.setType("buy");
                popGuige.setInfos(infos);
                popGuige.showAtLocation(view, Gravity.BOTTOM,0,0);
                break;
        }
    }

    @Override
    public void confirm(String num, int position,String spec,String specId) {

    }

    @Override
    public void confirm(String num,String spec) {
        infos.put("spec",spec);
        infos.put("num","1");
        startActivity(new Intent(this,SubmitOrderActivity.class).putExtra("info",infos.toJSONString()).putExtra("state","1"));
    }


    public JSONObject getDefaltGG(){
        JSONObject object = new JSONObject();
        object.put("id",0);
        object.put("name","defalt");
        return object;
    }

    public void getInfo(){
        // Sends userid and the product id. The reply comes back through result together with this
        // URL, which result uses to tell it apart.
        RequestParams params = new RequestParams(UrlUtil2.goodsinfo);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("id", infos.getString("id"));
        http.post(this,params,this,true);
    }
    @Override
    public void result(String result,String url) {
        try {
            JSONObject json = JSONObject.parseObject(result);
            int code = json.getIntValue("Code");
            String msg = json.getString("msg");
            if (code==1&&UrlUtil2.goodsinfo.equals(url)){
                infos = json.getJSONObject("info");
                initView();
            }else if (code==0&&UrlUtil2.goodsinfo.equals(url)){
                Common.showHintDialog(this,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Image loader for the banner; each path is an element of the list built in initBanner, drawn
     * through GlideUtil like the main image.
     */
    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            GlideUtil.show(context, (String) path, imageView);
        }
    }
}
