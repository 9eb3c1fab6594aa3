/*
 * Shows one product's detail page. It parses the product JSON passed in the "info" extra, then
 * posts requests for product details, a recommended-goods grid and reviews, and every reply comes
 * back through result, which dispatches on the request URL. The infos object is the state shared
 * by all handlers: it starts as the passed JSON, is replaced by the details reply, and is then
 * written by the spec popup's confirm callbacks before going into the cart or to the order screen.
 * A badge on the cart icon mirrors ShopCar's total count.
 */
package him.hbqianze.school.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenliu.badgeview.BadgeFactory;
import com.allenliu.badgeview.BadgeView;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.PraiseListAdpter;
import him.hbqianze.school.ui.adpter.Product1ListAdpter;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.myview.PopShowShare;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.ShopCar;
import him.hbqianze.school.ui.views.MyGridView;
import him.hbqianze.school.ui.views.MyListView;
import him.hbqianze.school.ui.views.PopGuige;
import him.hbqianze.school.ui.views.SquareImageView11;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_product_info)
public class ProductInfoActivity extends BaseActivity implements PopGuige.ConfirmGuigeListener{
    /**
     * Both the recommended-goods reply and the reviews reply assign this field, so it holds
     * whichever array arrived last; each adapter is given the array at the moment its reply lands.
     */
    private JSONArray list = new JSONArray();

    @ViewInject(R.id.pronum)
    private TextView pronum;
    @ViewInject(R.id.mygride)
    private MyGridView mygride;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.price1)
    private TextView price1;
    @ViewInject(R.id.zaixian)
    private TextView zaixian;
    @ViewInject(R.id.yuezhekou)
    private TextView yuezhekou;
    @ViewInject(R.id.mylist)
    private MyListView mylist;
    @ViewInject(R.id.praisenum)
    private TextView praisenum;
    @ViewInject(R.id.desc)
    private TextView desc;
    @ViewInject(R.id.icon_car)
    private ImageView icon_car;
    @ViewInject(R.id.icon_like)
    private ImageView icon_like;
    @ViewInject(R.id.image)
    private SquareImageView11 imageView11;
    /**
     * Starts as an empty object. onInit replaces it with the parsed extra, and a successful
     * details reply replaces it again, so keys added to the earlier object (such as id copied from
     * goodsid) remain only if the server returns them too.
     */
    private JSONObject infos = new JSONObject();
    @ViewInject(R.id.infos)
    private LinearLayout info;
    @ViewInject(R.id.infos2)
    private RecyclerView info2;
    /**
     * Also acts as the flag that onInit passed its null check and created the badge.
     */
    String infoJson;
    private BadgeView badge;
    private PopGuige popGuige;
    private PopShowShare mShare;
    @ViewInject(R.id.banner)
    private Banner banner;
    private JSONArray speclist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // badge is created only when infoJson is present, so this guard keeps onResume from
        // touching a null badge after onInit has finished the activity. Refreshing here picks up
        // cart changes made while another screen was in front.
        if (!Common.isNull(infoJson))
            badge.setBadgeCount(ShopCar.getInstance().getTotalNum() + "");
    }

    protected void onInit() {
        mShare = new PopShowShare(this, this);
        infoJson = getIntent().getStringExtra("info");
        System.out.println(infoJson + "******************************");
        if (!Common.isNull(infoJson)) {
            infos = JSONObject.parseObject(infoJson);
            // getInfo, getPraise, sharing and collecting all read id, so a goodsid value is copied
            // under that key first.
            if (infos.get("goodsid") != null)
                infos.put("id", infos.getString("goodsid"));
            // A small dot badge bound to the cart icon that shows the cart count. It is refreshed
            // here, in onResume and after each add-to-cart confirm.
            badge = BadgeFactory.createDot(this);
            badge.setTextColor(getResources().getColor(R.color.mywhite));
            badge.setWidthAndHeight(15, 15);
            badge.setBadgeBackground(getResources().getColor(R.color.main));
            badge.setTextSize(10);
            badge.setBadgeCount(ShopCar.getInstance().getTotalNum() + "");
            badge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            badge.setShape(1);
            badge.bind(icon_car);
            // Replies arrive through result. A successful details reply calls getPraise again, so
            // reviews are requested twice when details load.
            getInfo();
            getList();
            getPraise();
        } else {
            // Without the extra there is nothing to load, so the screen closes after the hint.
            Common.showHintDialog(this, "商品信息不存在");
            finish();
        }
    }

    /**
     * Called from result only after a Code 1 goodsinfo reply, and expects pic and piclist arrays
     * plus the text fields. An exception here propagates into result's catch, which leaves the
     * later steps, such as the banner, undone.
     */
    public void initView() {
        GlideUtil.show(this, infos.getJSONArray("pic").getString(0), imageView11);
        name.setText(infos.getString("goods_name"));
        price.setText("￥ " + infos.getString("price"));
        price1.setText(infos.getString("oldprice"));
        // setFlags replaces every paint flag, so anti-aliasing is set again alongside the
        // strike-through that marks the old price.
        price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        pronum.setText("库存" + infos.getString("goods_number") + "");
        zaixian.setText("在线" + infos.getString("pricebili") + "折");
        // The two discount ratios go into ShareUtils static fields, where code outside this
        // activity can read them.
        ShareUtils.pricebili = infos.getString("pricebili");
        yuezhekou.setText("余额" + infos.getString("moneybili") + "折");
        ShareUtils.moneybili = infos.getString("moneybili");
        desc.setText(infos.getString("sort_desc"));
        // piclist arrives as a JSON string of URLs. Each URL becomes a full-width image appended
        // to the infos layout with 10px side margins and loaded at its original size.
        List<String> infoli = JSONArray.parseArray(infos.getString("piclist"), String.class);
        for (String s : infoli) {
            ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.image_only, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(layoutParams);
            info.addView(imageView);
            GlideUtil.originalShow(this, s, imageView);
        }
        initCollect();
        initBanner();

    }

    private void initBanner() {
        // Looks the view up again instead of using the injected field; both refer to R.id.banner.
        Banner banner = findViewById(R.id.banner);
        //set loader
        banner.setImageLoader(new GlideImageLoader());
        //init data
        JSONArray jsonArray = infos.getJSONArray("pic");
        List<String> list = new ArrayList<>();
        for (Object s : jsonArray) {
            list.add((String) s);
        }
        banner.setImages(list);
        banner.start();
        ViewGroup.LayoutParams linearParams = banner.getLayoutParams();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The banner is forced square at full screen width: on a display 1080 pixels wide it
        // becomes 1080x1080.
        linearParams.width = outMetrics.widthPixels;
        linearParams.height = outMetrics.widthPixels;
        banner.setLayoutParams(linearParams);
    }

    private void initCollect() {
        // An iscollect of 0 shows shoucang; any other value shows icon_like_on.
        if (0 == infos.getInteger("iscollect")) {
            icon_like.setImageResource(R.drawable.shoucang);
        } else {
            icon_like.setImageResource(R.drawable.icon_like_on);
        }
    }

    /**
     * xUtils wires these seven view ids to this single handler.
     */
    @Event(value = {R.id.car, R.id.share, R.id.more, R.id.submit, R.id.addcar, R.id.like, R.id.back}, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                // Sharing waits until infos holds speclist, the same gate the cart and buy buttons
                // use.
                if (infos.get("speclist") == null)
                    break;
                JSONObject results = new JSONObject();
                results.put("title", "校呗商城");
                results.put("text", "想不想成为神秘特工？想不想对你心仪的人在全城表白？校呗，大学生的专属平台，神秘特工-全城召集！发任务，接任务，送祝福，送惊喜，只有你想不到，没有咱做不到的神奇平台！校呗只为让自己的大学生活丰富多彩，充满乐趣！还有不为人知一丝神秘！");
                // The share link points at this product's goods page under UrlUtil.base, and the
                // share image is the first entry of pic.
                results.put("url", UrlUtil.base + "action=goodsinfo" + "&id=" + infos.getString("id"));
                results.put("image", infos.getJSONArray("pic").get(0));
                mShare.setobj(results);
                mShare.showAsDropDown(view, 0, 0);
                break;

            case R.id.more:
                // Opens ProductPraiseListActivity for this product id.
                startActivity(new Intent(this, ProductPraiseListActivity.class).putExtra("id", infos.getString("id")));
                break;
            case R.id.addcar:
                // Adding to the cart builds a fresh popup each time, while buying reuses the
                // existing one. Type and infos are set on every open because one popup can serve
                // both modes. Until the goods reply has brought the specs, a tap does nothing.
                infos.getIntValue("goods_number");
                if (infos.get("speclist") == null)
                    break;
                popGuige = new PopGuige(this, this, infos);
                popGuige.setType("add");
                popGuige.setInfos(infos);
                popGuige.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.submit:
                if (infos.get("speclist") == null)
                    break;
                if (popGuige == null)
                    popGuige = new PopGuige(this, this, infos);
                // Buying reuses any popup left by an earlier add or buy, so the type and infos are
                // set again before it is shown.
                popGuige.setType("buy");
                popGuige.setInfos(infos);
                popGuige.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.car:
                startActivity(new Intent(this, ShopCarActivity.class));
                break;
            case R.id.like:
                collectgoods();
                break;
        }
    }

    public void getList() {
        // Requests the recommended-goods grid for the user's school; isgroom and type are sent as
        // fixed strings.
        RequestParams params = new RequestParams(UrlUtil2.goodindex);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("school_id", ShareUtils.getShoolID(this, true));
        params.addBodyParameter("isgroom", "1");
        params.addBodyParameter("type", "2");
        http.post(this, params, this, true);
    }

    public void getInfo() {
        RequestParams params = new RequestParams(UrlUtil2.goodsinfo);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("id", infos.getString("id"));
        http.post(this, params, this, true);
    }

    public void collectgoods() {
        RequestParams params = new RequestParams(UrlUtil2.collectgoods);
        params.addBodyParameter("userid", ShareUtils.getUserId(this));
        params.addBodyParameter("goodsid", infos.getString("id"));

        // The icon changes only when the reply arrives, through refreshCollectionState, not at the
        // tap.
        http.post(this, params, this, false);
    }

    public void getPraise() {
        RequestParams params = new RequestParams(UrlUtil2.goodseva);
        params.addBodyParameter("goodsid", infos.getString("id"));
        // Only the first page of reviews is fetched, so the header count is the size of that page.
        params.addBodyParameter("page", "1");
        http.post(this, params, this, true);
    }

    @Override
    public void result(String resultJson, String url) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(resultJson);
            int Code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("msg");
            if (Code == 0 && UrlUtil2.goodseva.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            if (Code == 1 && UrlUtil2.goodindex.equals(url)) {
                list = jsonObject.getJSONArray("list");
                mygride.setAdapter(new Product1ListAdpter(this, list));
            } else if (Code == 0 && UrlUtil2.goodindex.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            if (Code == 1 && UrlUtil2.goodsinfo.equals(url)) {
                // infos is replaced by the server copy, and this is what gives the action buttons
                // their speclist.
                infos = jsonObject.getJSONObject("info");
                System.out.println(infos.toJSONString() + "*************************");
                initView();
                getPraise();
            } else if (Code == 0 && UrlUtil2.goodsinfo.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            if (Code == 1 && UrlUtil2.goodseva.equals(url)) {
                list = jsonObject.getJSONArray("list");
                mylist.setAdapter(new PraiseListAdpter(this, list));
                praisenum.setText("商品评价(" + list.size() + ")");
            } else if (Code == 0 && UrlUtil2.goodseva.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            if (Code == 1 && UrlUtil2.collectgoods.equals(url)) {
               // The server sends the new state as a string, which is compared with "0" rather
               // than parsed.
               refreshCollectionState(jsonObject.getString("iscollect"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshCollectionState(String iscollect) {
        if (iscollect.equals("0")) {
            icon_like.setImageResource(R.drawable.shoucang);
        } else {
            icon_like.setImageResource(R.drawable.icon_like_on);
        }
    }

    @Override
    public void confirm(String num,int position,String spec,String specId) {
        infos.put("num",num);
        infos.put("guige",infos.getJSONArray("speclist").getJSONObject(position));
        infos.put("spec",spec);
        ShopCar.getInstance().addCar(infos);
        badge.setBadgeCount(ShopCar.getInstance().getTotalNum());
    }

    @Override
    public void confirm(String num,String spec) {
        infos.put("spec",spec);
        infos.put("num", num);
        startActivity(new Intent(this, SubmitOrderActivity.class).putExtra("info", infos.toJSONString()).putExtra("state", "0"));
    }

    /**
     * Image loader for the Banner library. Each path is a URL string from the pic array, cast and
     * loaded with GlideUtil.show.
     */
    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            GlideUtil.show(context, (String) path, imageView);

        }
    }
}
