/*
 * Screen for creating or editing a task: the user fills in a title, phone, headcount, reward,
 * place and requirements, tag, start and end times, two level choices and a photo, and these are
 * kept in fields. The pop-up windows and CatListActivity return their choices through the listener
 * callbacks implemented here, and each callback writes into those fields. Submit runs
 * submitcheck(), then shows a confirm pop-up, and only its "agree" button leads to submit().
 * submit() packs the fields into json and hands them to PayActivity. The two level lists are
 * fetched on creation and arrive through result(), which tells responses apart by URL. In edit
 * mode the incoming "info" JSON pre-fills everything.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.linchaolong.android.imagepicker.ImagePicker;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.CommonAdapter;
import him.hbqianze.school.ui.adpter.RenwuBgListAdpter;
import him.hbqianze.school.ui.adpter.ViewHolder;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.myview.SpacesItemDecoration;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.DvAppUtil;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.PopConfirm;
import him.hbqianze.school.ui.views.PopRenwuAsk;
import him.hbqianze.school.ui.views.PopRenwuPrize;
import him.hbqianze.school.ui.views.SelectBirthdayPopWindow;
import him.hbqianze.school.ui.views.SelectTypePopWindow;
import him.hbqianze.school.ui.views.SquareImageView21;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.Executors;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_send_renwu)
public class SendRenwuActivity extends BaseActivity implements CommonAdapter.OnItemClickListener, RenwuBgListAdpter.SelectBgLister
        , SelectBirthdayPopWindow.SelectBirthPopLister, PopRenwuPrize.PopRWPrizeBack, PopRenwuAsk.PopRWAskBackLister, PopConfirm.ConfirmBackLister, SelectTypePopWindow.SelectTypePopLister {
    @ViewInject(R.id.start)
    private TextView start;
    @ViewInject(R.id.end)
    private TextView end;
    @ViewInject(R.id.view)
    private View view;
    @ViewInject(R.id.can_all)
    private TextView can_all;
    @ViewInject(R.id.image)
    private SquareImageView21 image;
    @ViewInject(R.id.tag)
    private TextView tag;
    @ViewInject(R.id.title)
    private EditText title;
    @ViewInject(R.id.jiangli)
    private TextView jiangli;
    @ViewInject(R.id.state)
    private TextView descView;
    @ViewInject(R.id.num)
    private EditText num;
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.take)
    private View take;
    @ViewInject(R.id.userlevel)
    private TextView userlevels;
    @ViewInject(R.id.level)
    private TextView level;
    @ViewInject(R.id.litview)
    private RecyclerView listview;
    /**
     * Task photo to upload; submitcheck() refuses to continue while this is null.
     */
    private File files;
    /**
     * Only one of these three drives the reward, chosen by prizetyep, but all three are kept and
     * all three are sent by submit().
     */
    private String task_points, task_money, rewardtext;
    private CommonAdapter commonAdapter;
    private SelectBirthdayPopWindow times;
    private SelectTypePopWindow selectTypePopWindow;
    private PopRenwuPrize prize;
    /**
     * 1 when the date picker was opened for the start time, 2 for the end time; selectBirth()
     * reads it to decide which field to fill.
     */
    private int timetag = 1;
    private PopRenwuAsk ask;
    private PopConfirm confirm;

    private String tagid;
    private String address, desc;
    /**
     * Holds the "year-month-day hour:minute" text that Common.simpleDateFormat parses; an empty
     * string means "not chosen".
     */
    private String starttime = "";
    private String endtime = "";
    /**
     * Reward kind: -1 none chosen yet, 0 free text (rewardtext), 1 cash (task_money), 2 呗币 points
     * (task_points).
     */
    private int prizetyep = -1;
    private ImagePicker imagePicker;
    private JSONObject renwubg = new JSONObject();
    private JSONArray bglist = new JSONArray();
    /**
     * Payload rebuilt from scratch by submit() and read back field by field by submitR().
     */
    private JSONObject json = new JSONObject();
    private String type;
    /**
     * 1 while the type pop-up shows task levels, 2 while it shows user levels; selectType()
     * branches on it.
     */
    private int types = 1;
    private JSONArray userlevel = new JSONArray();
    private JSONArray renwulevel = new JSONArray();
    /**
     * Ids picked from the "id" of a renwulevel entry and the "lid" of a userlevel entry; submit()
     * stops with a hint while either is empty.
     */
    private String userlevelcode, levelcode;
    /**
     * Whole renwulevel entry last chosen, sent nested under "renwu" in the payload.
     */
    private JSONObject renwulevls = new JSONObject();
    /**
     * True when opened for editing; then obj holds the parsed "info" extra and result() uses it to
     * pre-select both levels.
     */
    private boolean isFrom;
    private JSONObject obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        type = getIntent().getStringExtra("type");
        selectTypePopWindow = new SelectTypePopWindow(this, this);
        times = new SelectBirthdayPopWindow(this, this);
        prize = new PopRenwuPrize(this, this);
        ask = new PopRenwuAsk(this, this);
        confirm = new PopConfirm(this, this);
        // mutate() gives this view its own drawable state, so the alpha of 100 does not spill onto
        // other views sharing the same background resource.
        take.getBackground().mutate().setAlpha(100);
        // Start time defaults to now and is only shown as a hint, so starttime is already
        // non-empty and the start check in submitcheck() passes even if the user never opens the
        // picker.
        starttime = Common.simpleDateFormat.format(new Date());
        start.setHint("开始:" + starttime);
        // Both level lists are requested here; result() reads isFrom and obj when they come back,
        // so those must be set by the time a response is handled.
        getLevelLists();
        isFrom = getIntent().getBooleanExtra("isFrom", false);
        if (isFrom) {//编辑模式
            obj = JSONObject.parseObject(getIntent().getStringExtra("info"));
            initView(obj);
        }
        can_all.setSelected(false);
    }

    /**
     * Copies a saved task into the views and into the fields that submitcheck() and submit() read,
     * and sets prizetyep to match the stored reward.
     */
    private void initView(JSONObject obj) {
        System.out.println(">>>>>>>>" + obj);
        final String task_photo = obj.getString("task_photo");
        GlideUtil.show(this, task_photo, image);
        // Resolving Glide's cached file is done off the main thread; until it finishes files stays
        // null and submitcheck() asks for a photo.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                files = GlideUtil.getCachePath(SendRenwuActivity.this, task_photo);
            }
        });
        tag.setText(obj.getString("tarname"));
        phone.setText(obj.getString("phone"));
        String start = obj.getString("task_start_time");
        this.start.setText(start);
        starttime = start;
        String end = obj.getString("task_out_time");
        this.end.setText(end);
        endtime = end;
        num.setText(obj.getString("task_user_number"));
        title.setText(obj.getString("task_name"));
        String points = obj.getString("task_points");//奖励
        // Stored points are scaled by 10/9, undoing the 0.9 factor shown at submit: "90" becomes
        // 90/9*10 = 100.0, shown as 100.0 and kept as "100".
        if (points != null && !points.isEmpty()) {
            double task = Double.parseDouble(points);
            task = task / 9 * 10;
            jiangli.setText("呗币: " + task);
            task_points = (int) task + "";
            prizetyep = 2;
        }
        String money = obj.getString("task_money");//奖励
        // The checks run points, then money, then text, so when several are present the later one
        // sets prizetyep and the label; text wins over cash, cash over points.
        if (money != null && !money.isEmpty()) {
            jiangli.setText("现金: " + money);
            task_money = money;
            prizetyep = 1;
        }
        String rewardtext = obj.getString("rewardtext");
        if (rewardtext != null && !rewardtext.isEmpty()) {
            jiangli.setText(rewardtext);
            this.rewardtext = rewardtext;
            prizetyep = 0;
        }
        tagid = obj.getString("tarid");
        address = obj.getString("task_addresss");
        desc = obj.getString("task_desc");
        descView.setText(desc);
    }

    @Event(value = {R.id.back, R.id.tag, R.id.start, R.id.end, R.id.submit, R.id.take, R.id.jiangli, R.id.state, R.id.level, R.id.can_all, R.id.userlevel}, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tag:
                // Request code 9999 is matched in onActivityResult() together with result code 998
                // to read the chosen tag.
                startActivityForResult(new Intent(this, CatListActivity.class).putExtra("type", 1), 9999);
                break;
            case R.id.end:
                DvAppUtil.closeSoftInput(this);
                timetag = 2;
                times.showAtLocation(SendRenwuActivity.this.view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.start:
                timetag = 1;
                times.showAtLocation(SendRenwuActivity.this.view, Gravity.BOTTOM, 0, 0);
                DvAppUtil.closeSoftInput(this);
                break;
            case R.id.jiangli:
                // Pre-fills the reward pop-up with the value of the current reward kind; with
                // prizetyep -1 it opens without a preset.
                if (prizetyep == 0) {
                    prize.setMsg(prizetyep, rewardtext);
                }
                if (prizetyep == 1) {
                    prize.setMsg(prizetyep, task_money);
                }

                if (prizetyep == 2) {
                    prize.setMsg(prizetyep, task_points);
                }
                prize.showAtLocation(SendRenwuActivity.this.view, Gravity.BOTTOM, 0, 0);
                DvAppUtil.showSoftInput(this);
                break;
            case R.id.state:
                DvAppUtil.closeSoftInput(this);
                ask.setMsg(address, desc);
                ask.showAtLocation(SendRenwuActivity.this.view, Gravity.BOTTOM, 0, 0);
                DvAppUtil.showSoftInput(this);
                break;
            case R.id.submit:
                // Validation comes before the confirm pop-up; the payload is only built after the
                // user agrees, in confirm() -> submit().
                if (submitcheck()) {
                    if (prizetyep == 2) {
                        // The points reward is shown minus the 10% fee: task_points "100" gives
                        // 100*0.9 = 90.0.
                        confirm.setData(" 呗币类任务收取10%的手续费,任务奖励为 " + Double.valueOf(task_points) * 0.9 + "呗币", "发布任务");
                    }
                    if (prizetyep == 1) {
                        // task_money is shown as entered, so "9.5" reads ￥9.5.
                        confirm.setData("任务奖励：￥" + task_money, "发布任务");
                    }
                    if (prizetyep == 0) {
                        confirm.setData("任务奖励：" + rewardtext, "发布任务");
                    }
                    confirm.setButton("同意", "拒绝");
                    confirm.showAtLocation(SendRenwuActivity.this.view, Gravity.CENTER, 0, 0);
                    DvAppUtil.closeSoftInput(this);
                }
                break;
            case R.id.level:
                types = 1;
                selectTypePopWindow.setList(Common.getList(renwulevel, "name", "score", "money"));
                selectTypePopWindow.showAtLocation(SendRenwuActivity.this.view, Gravity.CENTER, 0, 0);
                break;
            case R.id.userlevel:
                types = 2;
                selectTypePopWindow.setList(Common.getList(userlevel, "level_name"));
                selectTypePopWindow.showAtLocation(SendRenwuActivity.this.view, Gravity.CENTER, 0, 0);
                break;
            case R.id.can_all:
                // Toggles the selected state, which submit() sends as the boolean "canall".
                if (can_all.isSelected()) {
                    can_all.setSelected(false);
                } else {
                    can_all.setSelected(true);
                }
                break;
            case R.id.take:
                // A new picker is made on each click, and
                // onActivityResult/onRequestPermissionsResult forward to this latest instance.
                imagePicker = new ImagePicker();
                imagePicker.setTitle("发布任务");
                // Cropping is off, so onPickImage is the callback that normally supplies the file.
                imagePicker.setCropImage(false);
                imagePicker.startChooser(this, new ImagePicker.Callback() {

                    @Override
                    public void onPickImage(Uri imageUri) {
                        files = new File(imageUri.getPath());
                        GlideUtil.show(SendRenwuActivity.this, imageUri, image);
                    }

                    @Override
                    public void onCropImage(Uri imageUri) {
                        files = new File(imageUri.getPath());
                        image.setImageURI(imageUri);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                        // When storage or camera permission is refused, the user is sent to this
                        // app's settings page.
                        Common.toSelfSetting(SendRenwuActivity.this);
                    }
                });
                break;
        }
    }

    /**
     * Checks the form in screen order and shows a hint for the first gap, returning false. The
     * level choices are not checked here, so submit() still shows its own hints for them after the
     * user agrees. Also resets json.
     */
    public boolean submitcheck() {
        String title = this.title.getText().toString();
        String num = this.num.getText().toString();
        String phone = this.phone.getText().toString();
        json = new JSONObject();

        if (Common.isNull(title)) {
            Common.showHintDialog(this, "请输入任务标题");
            return false;
        }
        // this.title is the EditText here; its text length must be at most 10 characters.
        if (this.title.length() > 10) {
            Common.showHintDialog(this, "任务标题的长度不能超过10");
            return false;
        }
        if (Common.isNull(phone)) {
            Common.showHintDialog(this, "请输入联系手机号");
            return false;
        }
        if (!Common.isMobileNO(phone)) {
            Common.showHintDialog(this, "手机号格式不正确！");
            return false;
        }
        if (Common.isNull(num)) {
            Common.showHintDialog(this, "请输入任务人数");
            return false;
        }
        if (prizetyep == -1) {
            Common.showHintDialog(this, "请选择任务奖励");
            return false;
        }
        if (Common.isNull(address)) {
            Common.showHintDialog(this, "请选择设置任务地点");
            return false;
        }
        if (Common.isNull(desc)) {
            Common.showHintDialog(this, "请选择设置任务要求");
            return false;
        }
        if (Common.isNull(tagid)) {
            Common.showHintDialog(this, "请选择选择任务标签");
            return false;
        }
        if (Common.isNull(starttime)) {
            Common.showHintDialog(this, "请选择开始和结束时间");
            return false;
        }
        if (Common.isNull(endtime)) {
            Common.showHintDialog(this, "请选择开始和结束时间");
            return false;
        }
        if (files == null) {
            Common.showHintDialog(this, "请上传任务图片");
            return false;
        }
        return true;
    }

    /**
     * Builds json from the fields, stopping at the first empty required value with a hint. It then
     * starts PayActivity with type 1 and the payload as a JSON string in "param".
     */
    public void submit() {
        String title = this.title.getText().toString();
        String num = this.num.getText().toString();
        String phone = this.phone.getText().toString();
        json = new JSONObject();

        if (Common.isNull(title)) {
            Common.showHintDialog(this, "请输入任务标题");
            return;
        } else {
            json.put("task_name", title);
        }
        if (Common.isNull(phone)) {
            Common.showHintDialog(this, "请输入联系手机号");
            return;
        } else {
            json.put("phone", phone);
        }
        if (Common.isNull(num)) {
            Common.showHintDialog(this, "请输入任务标题");
            return;
        } else {
            json.put("task_user_number", num);
        }
        if (prizetyep == -1) {
            Common.showHintDialog(this, "请选择任务奖励");
            return;
        } else {
            // task_reward carries the kind (0, 1 or 2), and the three reward values go along as
            // they stand; ones never set are null.
            json.put("task_reward", prizetyep);
            json.put("task_money", task_money);
            json.put("task_points", task_points);
            json.put("rewardtext", rewardtext);
        }
        if (Common.isNull(address)) {
            Common.showHintDialog(this, "请选择设置任务地点");
            return;
        } else {
            json.put("task_addresss", address);
            json.put("task_desc", desc);
        }
        if (Common.isNull(tagid)) {
            Common.showHintDialog(this, "请选择选择任务标签");
            return;
        } else {
            json.put("tarid", tagid);
        }
        if (Common.isNull(starttime)) {
            Common.showHintDialog(this, "请选择开始和结束时间");
            return;
        } else {
            json.put("task_start_time", starttime);
        }
        if (Common.isNull(endtime)) {
            Common.showHintDialog(this, "请选择开始和结束时间");
            return;
        } else {
            json.put("task_out_time", endtime);
        }
        if (Common.isNull(levelcode)) {
            Common.showHintDialog(this, "请选择任务级别");
            return;
        } else {
            json.put("jimidu", levelcode);
            json.put("renwu", renwulevls);
        }
        if (Common.isNull(userlevelcode)) {
            Common.showHintDialog(this, "请选择会员等级");
            return;
        } else {
            json.put("task_user_reward", userlevelcode);
        }
        json.put("canall", can_all.isSelected());
        if (files != null) {
            // Only the local file path is stored; submitR() turns it back into a File for the
            // multipart upload.
            json.put("task_photo", files.getPath());
        } else {
            Common.showHintDialog(this, "请上传任务图片");
        }

        startActivity(new Intent(SendRenwuActivity.this, PayActivity.class).putExtra("type", 1).putExtra("param", json.toJSONString()));

    }


    /**
     * Posts the task to UrlUtil.addtask using the json built by submit(), so it relies on submit()
     * having run first. The two level ids come from the fields, not from json. result() finishes
     * the activity on success.
     */
    public void submitR() {
        RequestParams params = new RequestParams(UrlUtil.addtask);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        params.addBodyParameter("task_name", json.getString("task_name"));
        params.addBodyParameter("tarid", json.getString("tarid"));
        params.addBodyParameter("chart_id", json.getString("chart_id"));
        params.addBodyParameter("phone", json.getString("phone"));
        params.addBodyParameter("task_out_time", json.getString("task_out_time"));
        params.addBodyParameter("task_start_time", json.getString("task_start_time"));
        params.addBodyParameter("task_user_number", json.getString("task_user_number"));
        params.addBodyParameter("task_addresss", json.getString("task_addresss"));
        params.addBodyParameter("task_desc", json.getString("task_desc"));
        params.addBodyParameter("task_reward", json.getString("task_reward"));
        params.addBodyParameter("task_money", json.getString("task_money"));
        params.addBodyParameter("task_points", json.getString("task_points"));
        params.addBodyParameter("rewardtext", json.getString("rewardtext"));
        params.addBodyParameter("jimidu", levelcode);
        params.addBodyParameter("task_user_reward", userlevelcode);
        // The photo is attached as a file part only when a path was recorded.
        if (!Common.isNull(json.getString("task_photo"))) {
            params.addBodyParameter("task_photo", new File(json.getString("task_photo")));
        }
        params.addBodyParameter("zftype", "");
        http.post(this, params, this, true);
    }


    /**
     * Fires both level-list requests at once; they may return in any order, and result() handles
     * each by URL.
     */
    public void getLevelLists() {
        RequestParams params = new RequestParams(UrlUtil2.jimidu);
        http.post(this, params, this, false);
        RequestParams params1 = new RequestParams(UrlUtil2.userlevel);
        http.post(this, params1, this, false);
    }

    /**
     * Shows the background pictures as one horizontal row. Each card shows its "pic", and its
     * check overlay is visible only while the item's "check" flag is true.
     */
    public void setbgList(JSONArray datas) {
        bglist = datas;
        commonAdapter = new CommonAdapter(this, R.layout.adpter_renwu_bg, bglist) {
            @Override
            public void convert(ViewHolder holder, JSONObject obj) {

                ImageView image = (ImageView) holder.getView(R.id.image);
                View check = holder.getView(R.id.check);
                // setAlpha(160) on the overlay background makes the tick layer see-through over
                // the picture.
                check.getBackground().setAlpha(160);
                GlideUtil.show(SendRenwuActivity.this, obj.getString("pic"), image);
                if (obj.get("check") != null && obj.getBooleanValue("check")) {
                    check.setVisibility(View.VISIBLE);
                } else {
                    check.setVisibility(View.GONE);
                }
            }
        };
        commonAdapter.setOnItemClickListener(this);
        commonAdapter.setHasStableIds(true);
        listview.setAdapter(commonAdapter);
        // A staggered grid with span 1 switched to HORIZONTAL gives a single scrolling row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setOrientation(StaggeredGridLayoutManager.HORIZONTAL);
        listview.setLayoutManager(layoutManager);
        listview.addItemDecoration(new SpacesItemDecoration(5));
    }


    /**
     * Shared callback for every request. "Code" 1 is success and 0 is failure, with "msg" shown as
     * a hint; each URL has its own independent branch. Any parse or data error is caught and only
     * printed.
     */
    @Override
    public void result(String result, String url) {
        try {
            JSONObject obj = JSONObject.parseObject(result);
            int code = obj.getIntValue("Code");
            String msg = obj.getString("msg");
            if (code == 1 && UrlUtil.piclist.equals(url)) {
                // An empty or missing list leaves the previous background list untouched.
                if (obj.getJSONArray("list") != null && obj.getJSONArray("list").size() > 0)
                    setbgList(obj.getJSONArray("list"));
            } else if (code == 0 && UrlUtil.piclist.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            if (code == 1 && UrlUtil.addtask.equals(url)) {
                Common.showHintDialog(this, msg);
                // On a successful add the hint is shown and the screen closes.
                finish();
            } else if (code == 0 && UrlUtil.addtask.equals(url)) {
                Common.showHintDialog(this, msg);
            }

            if (code == 1 && UrlUtil2.userlevel.equals(url)) {
                userlevel = obj.getJSONArray("list");
                // In edit mode the saved task_user_reward is matched against each entry's "lid" to
                // restore the user level label and code.
                if (isFrom) {
                    String userCode = this.obj.getString("task_user_reward");
                    for (int i = 0; i < userlevel.size(); i++) {
                        JSONObject object = userlevel.getJSONObject(i);
                        String lid = object.getString("lid");
                        if (lid.equals(userCode)) {
                            String level_name = object.getString("level_name");
                            userlevels.setText(level_name);
                            userlevelcode = lid;
                        }
                    }
                }
            } else if (code == 0 && UrlUtil2.userlevel.equals(url)) {
                Common.showHintDialog(this, msg);
            }

            if (code == 1 && UrlUtil2.jimidu.equals(url)) {
                renwulevel = obj.getJSONArray("list");
                if (isFrom) {
                    // In edit mode the saved "jimidu" is matched against each entry's "name", and
                    // the matching entry supplies the level id, the whole entry and the
                    // "score/money" label.
                    String jimidu = this.obj.getString("jimidu");
                    for (int i = 0; i < renwulevel.size(); i++) {
                        JSONObject object = renwulevel.getJSONObject(i);
                        String task_level = object.getString("name");
                        if (task_level.equals(jimidu)) {
                            String money = object.getString("money");
                            String score = object.getString("score");
                            String id = object.getString("id");
                            level.setText(score + "呗币/" + money + "现金");
                            levelcode = id;
                            renwulevls = object;
                        }
                    }
                }
            } else if (code == 0 && UrlUtil2.jimidu.equals(url)) {
                Common.showHintDialog(this, msg);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the tag picker's result is read here: the returned "json" extra carries tarid and
        // tarname.
        if (requestCode == 9999 && resultCode == 998) {
            String json = data.getStringExtra("json");
            if (!Common.isNull(json)) {
                JSONObject obj = JSONObject.parseObject(json);
                tagid = obj.getString("tarid");
                tag.setText(obj.getString("tarname"));
            }
        }
        // Every result is also passed to the image picker, which checks the request code itself.
        if (imagePicker != null) {
            imagePicker.onActivityResult(this, requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // imagePicker is only created when the take button is clicked; before that there is no
        // picker to forward to.
        if (imagePicker != null) {
            imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Date pop-up callback for both ends, told apart by timetag; values are joined as
     * "year-month-day hour:minite" and parsed with Common.simpleDateFormat.
     */
    @Override
    public void selectBirth(int tag, String year, String month, String day, String hour, String minite) {
        if (timetag == 1) {
            try {
                starttime = year + "-" + month + "-" + day + " " + hour + ":" + minite;
                Date start = Common.simpleDateFormat.parse(starttime);
                long currentTime = (new Date()).getTime();
                // A start before now is rejected and cleared, so submitcheck() will ask for the
                // times again.
                if (start.getTime() < currentTime) {
                    starttime = "";
                    Common.showHintDialog(this, "任务开始时间不能早于当前时间");
                    starttime = "";
                } else {
                    if (!Common.isNull(endtime)) {
                        Date enddate = Common.simpleDateFormat.parse(endtime);
                        // The start must be strictly before an existing end; equal times are
                        // rejected too.
                        if (start.getTime() >= enddate.getTime()) {
                            starttime = "";
                            Common.showHintDialog(this, "任务开始时间不能晚于结束时间");
                            starttime = "";
                        } else {
                            starttime = year + "-" + month + "-" + day + " " + hour + ":" + minite;
                            this.start.setText("开始:" + starttime);
                        }
                    } else {
                        starttime = year + "-" + month + "-" + day + " " + hour + ":" + minite;
                        this.start.setText("开始:" + starttime);
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {

                // The end is only compared when a start exists; since starttime defaults to now,
                // this normally runs unless a start was rejected.
                if (!Common.isNull(starttime)) {
                    endtime = year + "-" + month + "-" + day + " " + hour + ":" + minite;
                    Date start = Common.simpleDateFormat.parse(starttime);
                    Date enddate = Common.simpleDateFormat.parse(endtime);
                    // The end must be strictly after the start, so a zero-length task is refused.
                    if (start.getTime() >= enddate.getTime()) {
                        endtime = "";
                        Common.showHintDialog(this, "任务结束时间不能早于开始时间");
                    } else {
                        endtime = year + "-" + month + "-" + day + " " + hour + ":" + minite;
                        this.end.setText("结束:" + endtime);
                    }
                } else {
                    endtime = year + "-" + month + "-" + day + " " + hour + ":" + minite;
                    this.end.setText("结束:" + endtime);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reward pop-up callback: tag becomes prizetyep, and prizeinfo goes into the field for that
     * kind. The fields for other kinds keep any earlier value.
     */
    @Override
    public void prizeBac(int tag, String prizeinfo) {
        prizetyep = tag;
        if (tag == 2) {
            this.task_points = prizeinfo;
            jiangli.setText("呗币：" + task_points);
        }
        if (tag == 1) {
            task_money = prizeinfo;
            jiangli.setText("现金：" + task_money);
        }
        if (tag == 0) {
            rewardtext = prizeinfo;
            jiangli.setText(rewardtext);
        }
    }

    /**
     * The pop-up returns JSON with "address" and "ask"; if it fails to parse, the previous address
     * and desc stay.
     */
    @Override
    public void askBackParm(int tag, String msg) {
        try {
            JSONObject obj = JSONObject.parseObject(msg);
            address = obj.getString("address");
            desc = obj.getString("ask");
            descView.setText(desc);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Only tag 1 (the "同意" button) goes on to submit(); any other tag just closes.
     */
    @Override
    public void confirm(int tag) {
        if (tag == 1) {
            submit();
        }
    }

    @Override
    public void selectBg(JSONObject obj) {
        renwubg = obj;
    }


    /**
     * Marks the clicked background as the choice: every item whose "id" equals the clicked item's
     * id gets check true, all others false. Then the adapter redraws.
     */
    @Override
    public void onClick(int position) {
        for (Object item : bglist) {
            JSONObject obj = (JSONObject) item;
            // renwubg is reread inside the loop, but it is always the item at position, so the
            // result is the same on each pass.
            renwubg = bglist.getJSONObject(position);
            String id = obj.getString("id");
            String renwuid = renwubg.getString("id");
            if (id.equals(renwuid)) {
                obj.put("check", true);
            } else {
                obj.put("check", false);
            }
        }
        commonAdapter.setMdatas(bglist);
        commonAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLongClick(int position) {

    }

    /**
     * The list pop-up callback for both level lists, told apart by types.
     */
    @Override
    public void selectType(int tag, String type) {
        if (types == 1) {
            // For task levels the chosen entry is split on spaces: the part before the first space
            // is looked up by "name" for the id and the entry, and the next part becomes the
            // label.
            String[] strings = type.split(" ");
            level.setText(strings[1]);
            levelcode = Common.getNameToValue(renwulevel, "name", strings[0], "id");
            renwulevls = Common.getNameToValue(renwulevel, "name", strings[0]);
        } else if (types == 2) {
            // For user levels the whole chosen text is the level_name, and it is mapped to its
            // "lid".
            userlevelcode = Common.getNameToValue(userlevel, "level_name", type, "lid");
            userlevels.setText(type);
        }

    }

}
