/*
 * Shows one product. onInit parses the product JSON from the "info" extra and sends three posts:
 * details, a goodindex list and reviews. Each reply comes back through result, which tells them
 * apart by action. The details reply replaces infos and drives initView. The spec popup, the share
 * popup and the collect toggle all read that same infos object. Of the two confirm callbacks, one
 * adds infos to ShopCar and refreshes the car badge, and the other sends infos to the order
 * screen.
 */
package him.hbqianze.school.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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
import him.hbqianze.school.ui.adpter.SampleAdapter;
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

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_product_info)
public class ProductInfoActivity2 extends BaseActivity implements PopGuige.ConfirmGuigeListener{
    private PopShowShare mShare;
    private JSONArray speclist;
    /**
     * Holds both the goodindex array and the review array, so it keeps whichever of those replies
     * result handled last.
     */
    private JSONArray list=new JSONArray();
    /**
     * Starts empty and becomes the parsed extra in onInit. It is then replaced by the server's
     * "info" object on the details reply, and the confirm callbacks later add num, spec and guige
     * keys to it.
     */
    private JSONObject infos=new JSONObject();
    /**
     * Kept so onResume can repeat onInit's test; the badge exists only when this extra was
     * present.
     */
    String infoJson;
    @ViewInject(R.id.banner)
    private Banner banner;
    @ViewInject(R.id.infos)
    private RecyclerView info;
    @ViewInject(R.id.image)
    private SquareImageView11 imageView11;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.pronum)
    private TextView pronum;
    @ViewInject(R.id.zaixian)
    private TextView zaixian;
    @ViewInject(R.id.yuezhekou)
    private TextView yuezhekou;
    @ViewInject(R.id.icon_like)
    private ImageView icon_like;
    @ViewInject(R.id.desc)
    private TextView desc;
    @ViewInject(R.id.mygride)
    private MyGridView mygride;
    @ViewInject(R.id.mylist)
    private MyListView mylist;
    @ViewInject(R.id.praisenum)
    private TextView praisenum;
    @ViewInject(R.id.price1)
    private TextView price1;
    @ViewInject(R.id.icon_car)
    private ImageView icon_car;
    private BadgeView badge;
    private PopGuige popGuige;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        onInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this check badge would still be null here, because onInit builds it only in the
        // same branch. Refreshing on every resume picks up changes to the car made while this
        // screen was hidden.
        if (!Common.isNull(infoJson)){
            badge.setBadgeCount(""+ShopCar.getInstance().getTotalNum());
        }
    }

    protected void onInit(){
        mShare =new PopShowShare(this,this);
        infoJson=getIntent().getStringExtra("info");
        System.out.println(infoJson+"******************************");
        // When the extra is absent, the screen shows a hint and closes without sending any
        // request.
        if (!Common.isNull(infoJson)) {
            infos=JSONObject.parseObject(infoJson);
            badge = BadgeFactory.createDot(this);
            badge.setTextColor(getResources().getColor(R.color.mywhite)); //文本颜色
            badge.setWidthAndHeight(15, 15);
            badge.setBadgeBackground(getResources().getColor(R.color.main)); //背景色
            badge.setTextSize(10);
            badge.setBadgeCount(""+ShopCar.getInstance().getTotalNum()); //文本
            badge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            badge.setShape(1); //设置形状
            badge.bind(icon_car);
            // Each of these three posts is answered through result, and initView runs only once
            // the details reply is in.
            getInfo();
            getList();
            getPraise();
        }else {
            Common.showHintDialog(this,"商品信息不存在");
            finish();
        }
    }

    /**
     * Called only from result after the details reply, so every field read here comes from the
     * server record. The first "pic" entry is read at once, so pic must hold at least one item;
     * otherwise the exception lands in result's catch and the rest of the setup is skipped.
     */
    public void initView(){
        GlideUtil.show(this,infos.getJSONArray("pic").getString(0),imageView11);
        name.setText(infos.getString("goods_name"));
        price.setText("￥ "+infos.getString("price"));
        price1.setText(infos.getString("oldprice"));
        price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
        pronum.setText("库存"+infos.getString("goods_number"));
        zaixian.setText("在线"+infos.getString("pricebili")+"折");
        // Both discount ratios are also written to static ShareUtils fields, so they stay set
        // after this screen closes.
        ShareUtils.pricebili=infos.getString("pricebili");
        yuezhekou.setText("余额"+infos.getString("moneybili")+"折");
        ShareUtils.moneybili=infos.getString("moneybili");
        desc.setText(infos.getString("sort_desc"));
        // piclist is read as JSON text and parsed again into strings for the detail image list
        // below the header.
        ArrayList<String> list= (ArrayList<String>) JSONArray.parseArray(infos.getString("piclist"),String.class);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false
        );
        info.setLayoutManager(linearLayoutManager);
        // With nested scrolling off, the list moves with the outer page instead of scrolling on
        // its own.
        info.setNestedScrollingEnabled(false);
        info.setAdapter(new SampleAdapter(list,this));
        initCollect();
        initBanner();
    }

    private void initBanner() {
        // Looks the banner up again into a local variable instead of using the injected field;
        // both point at R.id.banner.
        Banner banner=this.findViewById(R.id.banner);
        banner.setImageLoader(new GlideImageLoader());
        JSONArray lunbo=infos.getJSONArray("pic");
        ArrayList<String> images=new ArrayList<>();
        // The raw double cast lets the loop treat the JSONArray's elements as strings, so a
        // non-string entry throws ClassCastException here.
        for (String l:(Iterable<String>)(Iterable)lunbo){
            images.add(l);
        }
        // Banner hands each of these strings to GlideImageLoader.displayImage, which is why that
        // loader can cast its path to String.
        banner.setImages(images);
        banner.start();
        // square banner: height equals the screen width
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        params.width =dm.widthPixels;
        params.height = dm.widthPixels;
        banner.setLayoutParams(params);
    }

    private void initCollect() {
        // The boxed iscollect value is compared with 0: 0 shows the outline icon, and any other
        // number shows the filled one.
        if (infos.getInteger("iscollect")==0){
            icon_like.setImageResource(R.drawable.shoucang);
        }else {
            icon_like.setImageResource(R.drawable.icon_like_on);
        }
    }

    /**
     * xUtils binds this one method as the click handler for all seven listed ids.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.share,R.id.submit,R.id.more,R.id.back,R.id.car,R.id.like,R.id.addcar})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.addcar://加入购物车
                // A new popup is built on every tap so it carries the current infos; setType tells
                // "add" apart from "buy". Until the goods reply has brought the specs, a tap does
                // nothing.
                if (infos.get("speclist") == null) break;
                popGuige= new PopGuige(this,this,infos);
                popGuige.setType("add");
                popGuige.setInfos(infos);
                popGuige.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.like:
                // The icon is not changed here; the collect reply carries the new state, and
                // result passes it to refreshCollectionState.
                collectgoods();
                break;
            case R.id.car:
                startActivity(new Intent(this,ShopCarActivity.class));
                break;
            case R.id.back:
                finish();
                break;
            case R.id.more:
                // Passes this product's id, which ProductPraiseListActivity reads as "id" to page
                // through all its reviews.
                startActivity(new Intent(this,ProductPraiseListActivity.class).putExtra("id",infos.getString("id")));
                break;
            case R.id.submit://立即购买
                // Same guard and popup as adding to the car, but typed "buy".
                if (infos.get("speclist") == null) break;
                popGuige= new PopGuige(this,this,infos);
                popGuige.setType("buy");
                popGuige.setInfos(infos);
                popGuige.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.share:
                // The share link is UrlUtil.base plus the goodsinfo action and this product's id,
                // and the first pic serves as the preview image.
                if (infos.get("speclist") == null) break;
                JSONObject object=new JSONObject();
                object.put("title","校呗商城");
                object.put("text","想不想成为神秘特工？想不想对你心仪的人在全城表白？校呗，大学生的专属平台，神秘特工-全城召集！发任务，接任务，送祝福，送惊喜，只有你想不到，没有咱做不到的神奇平台！校呗只为让自己的大学生活丰富多彩，充满乐趣！还有不为人知一丝神秘！");
                object.put("url",UrlUtil.base+"action=goodsinfo&id="+infos.getString("id"));
                object.put("image",infos.getJSONArray("pic").get(0));
                mShare.setobj(object);
                mShare.showAsDropDown(v, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Posts goodindex with isgroom "1" and type "2" for the user's school; result shows the reply
     * in the grid mygride.
     */
    public void getList(){
        RequestParams params= new RequestParams(UrlUtil2.goodindex);
        params.addBodyParameter("userid",ShareUtils.getUserId(this));
        params.addBodyParameter("school_id",ShareUtils.getShoolID(this,true));
        params.addBodyParameter("isgroom","1");
        params.addBodyParameter("type","2");
        http.post(this,params,this,true);
    }

    /**
     * Asks for this product's full record; result swaps it in as infos and then rebuilds the view.
     */
    public void getInfo(){
        RequestParams params= new RequestParams(UrlUtil2.goodsinfo);
        params.addBodyParameter("userid",ShareUtils.getUserId(this));
        params.addBodyParameter("id",infos.getString("id"));
        http.post(this,params,this,true);
    }

    public void collectgoods(){
        RequestParams params= new RequestParams(UrlUtil2.collectgoods);
        params.addBodyParameter("userid",ShareUtils.getUserId(this));
        params.addBodyParameter("goodsid",infos.getString("id"));
        http.post(this,params,this,false);
    }

    /**
     * Asks for page 1 only, and the full paged list lives in ProductPraiseListActivity. This runs
     * once from onInit and again after every details reply.
     */
    public void getPraise(){
        RequestParams params= new RequestParams(UrlUtil2.goodseva);
        params.addBodyParameter("goodsid",infos.getString("id"));
        params.addBodyParameter("page","1");
        http.post(this,params,this,true);
    }

    /**
     * Code 1 is success and Code 0 shows msg. fastjson's getIntValue yields 0 when Code is
     * missing, so such a reply counts as a failure, and any other code is ignored. A parse error
     * or a missing piece stops at the catch, which only prints it.
     */
    @Override
    public void result(String result, String action) {
        try {
            JSONObject object = JSONObject.parseObject(result);
            int cod = object.getIntValue("Code");
            String msg = object.getString("msg");
            if (cod == 0 && UrlUtil2.goodseva.equals(action)) {
                Common.showHintDialog(this,msg);
            }
            if (cod == 1&& UrlUtil2.goodindex.equals(action)) {
                list=object.getJSONArray("list");
                mygride.setAdapter(new Product1ListAdpter(this,list));
            }else if (cod == 0 && UrlUtil2.goodindex.equals(action)) {
                Common.showHintDialog(this,msg);
            }
            if (cod == 1&& UrlUtil2.goodsinfo.equals(action)) {
                // From here on, the speclist guards in onclick test this server record rather than
                // the intent's JSON.
                infos=object.getJSONObject("info");
                System.out.println(infos.toJSONString()+"*************************");
                initView();
                getPraise();
            }else if (cod == 0 && UrlUtil2.goodsinfo.equals(action)) {
                Common.showHintDialog(this,msg);
            }

            if (cod == 1&& UrlUtil2.goodseva.equals(action)) {
                list=object.getJSONArray("list");
                mylist.setAdapter(new PraiseListAdpter(this,list));

                // The count is the size of this single page, not a total over all reviews.
                praisenum.setText("商品评价("+list.size()+")");
            }else if (cod == 0 && UrlUtil2.goodseva.equals(action)) {
                Common.showHintDialog(this,msg);
            }
            if (cod == 1&& UrlUtil2.collectgoods.equals(action)) {
                // iscollect is read as text here, unlike the integer read in initCollect.
                String iscollect=object.getString("iscollect");
                refreshCollectionState(iscollect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String form of initCollect's rule: "0" shows the outline icon and anything else the filled
     * one. A null value throws inside result's try, and the icon stays as it was.
     */
    private void refreshCollectionState(String iscollect) {
        if (iscollect.equals("0")){
            icon_like.setImageResource(R.drawable.shoucang);
        }else {
            icon_like.setImageResource(R.drawable.icon_like_on);
        }
    }

    /**
     * position is used as the index into "speclist", so it must be inside that array. infos
     * itself is changed and handed to ShopCar.
     */
    @Override
    public void confirm(String num,int position, String spec,String specId) {
        infos.put("num",num);
        // guige stores the whole chosen spec object, while spec holds the text passed in.
        infos.put("guige",infos.getJSONArray("speclist").getJSONObject(position));
        infos.put("spec",spec);
        ShopCar.getInstance().addCar(infos);
        // The badge is refreshed from the car's total after the add, so it counts this item as
        // well.
        badge.setBadgeCount(ShopCar.getInstance().getTotalNum());
    }

    /**
     * The chosen spec is stored as "spec" and the count as "num". The whole record then goes to
     * the order screen as JSON with state "0".
     */
    @Override
    public void confirm(String num, String spec) {
        infos.put("spec",spec);
        infos.put("num",num);
        startActivity(new Intent(this,SubmitOrderActivity.class).putExtra("info",infos.toJSONString()).putExtra("state","0"));
    }

    /**
     * Banner calls this for each slide with the strings set in initBanner.
     */
    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView){
        //Glide 加载图片简单用法
            GlideUtil.show(context,(String)path,imageView);
        }
    }
}
