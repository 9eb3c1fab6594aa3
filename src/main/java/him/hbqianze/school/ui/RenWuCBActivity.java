/*
 * Shows one task's details and drives the actions the current user can take on it. onCreate reads
 * the task id, an optional receive id and the edit flag from the Intent, then calls getInfo, which
 * posts a task-info request and a content request. result() handles every response by its URL: the
 * task JSON goes into infos, and initview sets texts and visibility and picks the submits code
 * from category, ownership, receive flag and task state. The action button routes on submits to
 * the questionnaire dialog, to submit() directly, or to the agreement popup whose acceptance calls
 * submit(). submit() and the PopConfirm callback confirm() share submits and submittype, and
 * picked proof images collect in list, capped at three.
 */
package him.hbqianze.school.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.EventBus.ActivityMessage;
import him.hbqianze.school.ui.adpter.CommonAdapter;
import him.hbqianze.school.ui.adpter.UpImageAdapter;
import him.hbqianze.school.ui.adpter.ViewHolder;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.myview.PopShowShare;
import him.hbqianze.school.ui.myview.SpacesItemDecoration;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.views.CircleImageView;
import him.hbqianze.school.ui.views.PopConfirm;
import him.hbqianze.school.ui.views.PopConfirmXieyi;
import him.hbqianze.school.ui.views.SquareImageView21;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ren_wu_cb)
public class RenWuCBActivity extends BaseActivity implements PopConfirmXieyi.ConfirmXiyiBackLister, PopConfirm.ConfirmBackLister,PullToRefreshBase.OnRefreshListener2<ScrollView>, UpImageAdapter.onImgDeletListener {
    /**
     * Share popup; its content object is built from infos on each share click.
     */
    private PopShowShare share;
    @ViewInject(R.id.main)
    private PullToRefreshScrollView scrollView;
    @ViewInject(R.id.view)
    private View view;
    @ViewInject(R.id.share)
    private ImageView mShare;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.level)
    private TextView level;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.code)
    private TextView code;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.tag)
    private TextView tag;
    @ViewInject(R.id.num)
    private TextView num;
    @ViewInject(R.id.start)
    private TextView start;
    @ViewInject(R.id.end)
    private TextView end;
    @ViewInject(R.id.cat)
    private TextView cat;

    @ViewInject(R.id.state)
    private TextView descView;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.gets)
    private TextView submit;
    @ViewInject(R.id.image)
    private SquareImageView21 image;
    @ViewInject(R.id.prize)
    private ImageView prize;
    @ViewInject(R.id.status)
    private TextView status;
    @ViewInject(R.id.userinfo)
    private View userinfo;
    @ViewInject(R.id.userview)
    private ImageView fabu;
    @ViewInject(R.id.avater)
    private CircleImageView avater;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.jiangli)
    private TextView jiangli;
    @ViewInject(R.id.jiangli1)
    private TextView jiangli1;
    @ViewInject(R.id.edit)
    private TextView edit;
    @ViewInject(R.id.avaterlist)
    private RecyclerView avaterList;
    @ViewInject(R.id.sureinfo)
    private EditText sureinfo;
    @ViewInject(R.id.sure)
    private View sure;
    @ViewInject(R.id.upImage)
    private ImageView upImage;
    @ViewInject(R.id.reason)
    private TextView reason;
    @ViewInject(R.id.upLayout)
    private LinearLayout upLayout;
    @ViewInject(R.id.renwuprize)
    private ImageView renwuprize;
    @ViewInject(R.id.chengyuan)
    private View chengyuan;
    @ViewInject(R.id.chengbaoren)
    private View chengbaoren;
    /**
     * Backs mRecycle with the same list instance that onCropImage, onImgDelet and the piclist
     * merge change, so each change only needs a notify call.
     */
    private UpImageAdapter adapter;
    /**
     * Created in initUp; onActivityResult passes results to it, which is how the crop callback in
     * onclick gets its image.
     */
    private ImagePicker imagePicker;
    @ViewInject(R.id.mRecycle)
    private RecyclerView mRecycle;
    //上传证明材料
    private ArrayList<String> list;
    /**
     * Agreement popup shown before receiving, buying out or claiming a contract; accepting it
     * (index 1) reaches confirmXiyi, which calls submit().
     */
    private PopConfirmXieyi confirmXieyi;
    //submittype：1买断，2承包确认后进入问卷；submits：1领取，2买断，3提交结果，4承包领取，5问卷
    private int submittype = -1;
    /**
     * Stays -1 until initview assigns 1, 2, 3, 4 or 5; submit() has no case for -1 or 5, so it
     * does nothing with those values.
     */
    private int submits = -1;
    /**
     * Hides the edit button at start; initview shows it again only when the task carries a
     * rejection reason.
     */
    private boolean canEdit;
    @ViewInject(R.id.yajin)
    private TextView yajin;
    @ViewInject(R.id.yajinimg)
    ImageView yajinimg;
    /**
     * The popups, list and adapter are created before the first load because the first result()
     * reads confirm and initview reads adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        scrollView.setOnRefreshListener(this);
        // Only pull-down is enabled, which is why onPullUpToRefresh is empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        task_id = getIntent().getStringExtra("id");
        // When sid is present, getInfo queries by receive_id instead of task_id; task_id is still
        // sent by submit, submitMd and the questionnaire URL.
        sid = getIntent().getStringExtra("sid");
        canEdit = getIntent().getBooleanExtra("canEdit", false);
        if (!canEdit) edit.setVisibility(View.GONE);
        confirmXieyi = new PopConfirmXieyi(this, this);
        share = new PopShowShare(this, this);
        confirm = new PopConfirm(this, this);
        list = new ArrayList<>();
        initUp();
        // The first load reuses the pull-down handler, so a manual refresh and the initial load
        // send the same requests.
        onPullDownToRefresh(scrollView);
    }

    /**
     * Sets up the proof-image grid with three columns, matching the three-image cap used
     * elsewhere. editable is still true here because field initializers run before onCreate.
     */
    private void initUp() {
        imagePicker = new ImagePicker();
        imagePicker.setCropImage(true);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        mRecycle.setLayoutManager(manager);
        adapter = new UpImageAdapter(this, list, editable);
        adapter.setListener(this);
        mRecycle.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Read only in initUp; afterwards the adapter's own flag is switched through setEditable.
     */
    boolean editable = true;

    /**
     * Fills every view from infos and decides which action the button performs. An exception
     * inside the try is printed and stops the remaining view setup, so views keep whatever state
     * they had. The piclist merge sits after the catch, so it runs even when a field above fails
     * to parse.
     */
    public void initview() {
        try {
            title.setText(infos.getString("task_name"));
            level.setText("任务级别：" + infos.getString("jimidu"));
            time.setText("发布时间：" + infos.getString("task_add_time"));
            code.setText("任务编号：" + infos.getString("task_num"));
            phone.setText("联系方式：" + infos.getString("phone"));
            tag.setText(infos.getString("tarname"));
            num.setText(infos.getString("shengcount") + "/" + infos.getString("task_user_number"));
            start.setText("开始：" + infos.getString("task_start_time"));
            end.setText("结束：" + infos.getString("task_out_time"));
            address.setText(infos.getString("task_addresss"));
            descView.setText(infos.getString("task_desc"));
            // The deposit row starts hidden and is only ever shown here. A later refresh with a
            // different isyajin does not hide it again.
            if (infos.getIntValue("isyajin") == 0) {
                yajinimg.setVisibility(View.VISIBLE);
                yajin.setVisibility(View.VISIBLE);
                yajin.setText("任务押金: ￥" + infos.getString("yajin"));
            }
            sureinfo.setText(infos.getString("text"));
            GlideUtil.show(this, infos.getString("task_photo"), image, R.drawable.renwuxiangiqng);
            // cat_id and isreceive are unboxed directly, so a response without them throws into
            // the catch. The four values below fall back to 0 when Common.isNull reports their
            // string empty.
            int catId = infos.getInteger("cat_id");
            int isreceive = infos.getInteger("isreceive");
            int taskstate = Common.isNull(infos.getString("task_state")) ? 0 : infos.getInteger("task_state");
            // isme is true when the current user published the task. isprin below is true when the
            // current user is task_prin, the person marked as in charge.
            boolean isme = infos.getString("uid").equals(ShareUtils.getUserId(this));
            int isBuyout = Common.isNull(infos.getString("isbuyout")) ? 0 : infos.getInteger("isbuyout");
            int iswen = Common.isNull(infos.getString("iswen")) ? 0 : infos.getInteger("iswen");
            int iswenda = Common.isNull(infos.getString("iswenda")) ? 0 : infos.getInteger("iswenda");
            boolean isprin = infos.getString("task_prin").equals(ShareUtils.getUserId(this));
            if (isprin) {//判断如果是负责人
                setAvater(infos.getJSONArray("imglist"));
                chengyuan.setVisibility(View.VISIBLE);
                avaterList.setVisibility(View.VISIBLE);
            }
            // Chooses the header card. Others see the publisher on category 1 or the contractor on
            // category 2; the publisher sees the member avatars instead. A uid of "0" hides the
            // card: for example, not me, catId 1 and uid "0" fail the first three tests and reach
            // the last branch.
            if (!isme && catId == 1 && !infos.getString("uid").equals("0")) {
                userinfo.setVisibility(View.VISIBLE);
                GlideUtil.show(this, infos.getString("sendheadpic"), avater);
                name.setText(infos.getString("sendnickname"));
                fabu.setBackgroundResource(R.drawable.faburen);
            } else if (!isme && catId == 2) {
                if (!infos.getString("uid").equals("0")) {
                    userinfo.setVisibility(View.VISIBLE);
                    GlideUtil.show(this, infos.getString("chengbaoheadpic"), avater);
                    name.setText(infos.getString("chengbaonickname"));
                    fabu.setBackgroundResource(R.drawable.chengbaoren);
                } else userinfo.setVisibility(View.GONE);
            } else if (isme && !infos.getString("uid").equals("0")) {
                userinfo.setVisibility(View.GONE);
                setAvater(infos.getJSONArray("imglist"));
                chengyuan.setVisibility(View.VISIBLE);
                avaterList.setVisibility(View.VISIBLE);
            } else if (infos.getString("uid").equals("0")) userinfo.setVisibility(View.GONE);
            // Category 1 is the ordinary task. Reward type 0 shows free text, 1 cash and 2 points;
            // any other value leaves jiangli unchanged.
            if (catId == 1) {
                switch (infos.getInteger("task_reward")) {
                    case 0:
                        jiangli.setText(infos.getString("rewardtext"));
                        break;
                    case 1:
                        jiangli.setText("现金:" + infos.getString("task_money"));
                        break;
                    case 2:
                        jiangli.setText("呗币:" + infos.getString("task_points"));
                        break;
                }
                prize.setVisibility(View.GONE);
                chengbaoren.setVisibility(View.GONE);
                renwuprize.setVisibility(View.VISIBLE);
                cat.setText("普通\n任务");
                // Hides the member header even if the isprin or isme branch above showed it, while
                // avaterList stays as that branch left it.
                chengyuan.setVisibility(View.GONE);
                // Participant path. A received task in progress sets submits 3 to upload proof, or
                // 5 for an unanswered questionnaire. A task not yet received sets submits 1.
                if (!isme) {
                    if (isreceive == 1) {
                        phone.setVisibility(View.VISIBLE);
                        if (taskstate == 2) {
                            status.setText("进行中");
                            submit.setVisibility(View.VISIBLE);
                            if (iswen == 0) {
                                submit.setText("提交");
                                // The upload button appears only below the cap: with 2 images it
                                // shows, with 3 it stays hidden.
                                if (adapter.getItemCount() < 3)upImage.setVisibility(View.VISIBLE);
                                upLayout.setVisibility(View.VISIBLE);
                                sure.setVisibility(View.VISIBLE);
                                submits = 3;
                            } else if (iswen == 1 && iswenda != 1) {
                                submit.setText("问卷");
                                submits = 5;
                                sure.setVisibility(View.GONE);
                            } else submit.setVisibility(View.GONE);
                        } else if (taskstate == 3) {
                            status.setText("审核中");
                            submit.setVisibility(View.GONE);
                            if (iswen == 1)sure.setVisibility(View.GONE);
                        } else if (taskstate == 4) {
                            status.setText("已完成");
                            submit.setVisibility(View.GONE);
                        }else if (taskstate == 7) {
                            status.setText("未通过");
                            submit.setVisibility(View.GONE);
                        } else if (taskstate == 10) {
                            status.setText("已过期");
                            submit.setVisibility(View.GONE);
                            sure.setVisibility(View.GONE);
                        } else submit.setVisibility(View.GONE);
                    } else {
                        phone.setVisibility(View.GONE);
                        status.setText("未领取");
                        submit.setVisibility(View.VISIBLE);
                        submit.setText("领取");
                        submits = 1;
                        sure.setVisibility(View.GONE);
                    }
                } else {
                    // Publisher path. The parsed end time sets state to 0 while now is before it
                    // and 1 after. A parse failure throws into the outer catch. state_id 0
                    // (pending) and 2 (rejected) are checked first, so a pending task past its end
                    // still reads as pending.
                    Date now = new Date();
                    Date out = Common.simpleDateFormat.parse(infos.getString("task_out_time"));
                    int state = now.getTime() < out.getTime() ? 0 : 1;
                    int state_id = infos.getInteger("state_id");
                    sure.setVisibility(View.GONE);
                    if (state_id == 0) {
                        status.setText("待审核");
                        submit.setVisibility(View.GONE);
                    } else if (state_id == 2) {
                        status.setText("已拒绝");
                        submit.setVisibility(View.GONE);
                    } else if (state == 1) {
                        status.setText("已过期");
                        submit.setVisibility(View.GONE);
                    } else {
                        status.setText("进行中");
                        submit.setVisibility(View.GONE);
                    }
                }
            } else {
                // Category 2 is the contract task: it shows the contract prize and contractor
                // header and hides member avatars.
                prize.setVisibility(View.VISIBLE);
                renwuprize.setVisibility(View.GONE);
                chengbaoren.setVisibility(View.VISIBLE);
                chengyuan.setVisibility(View.GONE);
                avaterList.setVisibility(View.GONE);
                cat.setText("承包\n任务");
                // Builds the buyout reward text, skipping empty or "0" parts. For example,
                // buyout_money "50" and buyout_points "0" give "现金:50," with the trailing comma.
                StringBuilder builder = new StringBuilder();
                if (!Common.isNull(infos.getString("buyout_money")) && !"0".equals(infos.getString("buyout_money"))) {
                    builder.append("现金:" + infos.getString("buyout_money") + ",");
                }
                if (!Common.isNull(infos.getString("buyout_points")) && !"0".equals(infos.getString("buyout_points"))) {
                    builder.append("呗币:" + infos.getString("buyout_points"));
                }

                jiangli.setText(builder.toString());
                jiangli1.setText("呗币:" + infos.getString("buyout_team_points"));
                // isbuyout 0 means nobody has bought the task out yet. Users who have not applied
                // get submits 2; applicants see only state 1 (applying) or 8 (buyout rejected),
                // and other states leave status and button as they were.
                if (isBuyout == 0) {
                    if (isreceive == 1) {
                        phone.setVisibility(View.GONE);
                        if (taskstate == 1) {
                            status.setText("申请中");
                            submit.setVisibility(View.GONE);
                            sure.setVisibility(View.GONE);
                        } else if (taskstate == 8) {
                            status.setText("买断未通过");
                            submit.setVisibility(View.GONE);
                            sure.setVisibility(View.GONE);
                        }
                    } else {
                        status.setText("未买断");
                        submit.setVisibility(View.VISIBLE);
                        sure.setVisibility(View.GONE);
                        phone.setVisibility(View.GONE);
                        submits = 2;
                        submit.setText("买断");
                    }
                } else {
                    // After buyout, members who are not the one in charge can receive the task
                    // (submits 4), and in progress they only answer a pending questionnaire
                    // (submits 5).
                    if (!isprin) {
                        if (isreceive == 1) {
                            phone.setVisibility(View.VISIBLE);
                            sure.setVisibility(View.GONE);
                            if (taskstate == 2) {
                                status.setText("进行中");
                                if (iswen == 0) {
                                    submit.setVisibility(View.GONE);
                                } else if (iswen == 1 && iswenda != 1) {
                                    submit.setText("问卷");
                                    submits = 5;
                                    submit.setVisibility(View.VISIBLE);
                                    sure.setVisibility(View.GONE);
                                } else submit.setVisibility(View.GONE);
                            } else if (taskstate == 4) {
                                status.setText("已完成");
                                submit.setVisibility(View.GONE);
                            }else if (taskstate == 7) {
                                status.setText("任务被拒");
                                submit.setVisibility(View.GONE);
                            } else {
                                status.setText("未领取");
                                submit.setVisibility(View.VISIBLE);
                                sure.setVisibility(View.GONE);
                            }
                        } else {
                            phone.setVisibility(View.GONE);
                            status.setText("未领取");
                            submit.setText("领取");
                            submit.setVisibility(View.VISIBLE);
                            sure.setVisibility(View.GONE);
                            submits = 4;
                        }
                    } else {
                        userinfo.setVisibility(View.GONE);
                        chengyuan.setVisibility(View.VISIBLE);
                        avaterList.setVisibility(View.VISIBLE);
                        phone.setVisibility(View.VISIBLE);
                        if (taskstate == 2) {
                            status.setText("进行中");
                            submit.setText("提交");
                            if (adapter.getItemCount() < 3)upImage.setVisibility(View.VISIBLE);
                            upLayout.setVisibility(View.VISIBLE);
                            submit.setVisibility(View.VISIBLE);
                            sure.setVisibility(View.VISIBLE);
                            submits = 3;
                        } else if (taskstate == 3) {
                            status.setText("审核中");
                            submit.setVisibility(View.GONE);
                        } else if (taskstate == 4) {
                            status.setText("已完成");
                            submit.setVisibility(View.GONE);
                        }else if (taskstate == 7) {
                            status.setText("未通过");
                            submit.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // A rejection reason hides sharing and offers editing, but only if the caller allowed
            // editing through canEdit.
            if (!Common.isNull(infos.getString("noshenhe"))) {
                reason.setText("拒绝原因: " + infos.getString("noshenhe"));
                reason.setVisibility(View.VISIBLE);
                mShare.setVisibility(View.GONE);
                if(canEdit)edit.setVisibility(View.VISIBLE);
            } else reason.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds server pictures not already in list, so repeated refreshes do not duplicate them.
        // As soon as the list holds any picture, the grid becomes read-only. For example, two URLs
        // from the server give size 2 and setEditable(false).
        for (Object s : infos.getJSONArray("piclist")) {
            if (!list.contains(String.valueOf(s))) list.add(String.valueOf(s));
        }
        adapter.setData(list);
        if (list.size() != 0) adapter.setEditable(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows member avatars and nicknames in one horizontal row, using a one-span staggered grid
     * laid out horizontally. A new adapter is built on every call, so each refresh replaces the
     * previous one.
     */
    public void setAvater(JSONArray array) {
        CommonAdapter adapter = new CommonAdapter<JSONObject>(this, R.layout.adpter_chengyuan_list, array) {
            @Override
            public void convert(ViewHolder holder, JSONObject s) {
                TextView name = holder.getView(R.id.name);
                CircleImageView v = holder.getView(R.id.avater);
                GlideUtil.show(RenWuCBActivity.this, s.getString("headpic"), v);
                name.setText(s.getString("nickname"));
            }
        };
        adapter.setHasStableIds(true);
        avaterList.setAdapter(adapter);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, LinearLayoutManager.HORIZONTAL);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        avaterList.setLayoutManager(manager);
        avaterList.addItemDecoration(new SpacesItemDecoration(5));
    }

    /**
     * xUtils binds this handler to the five listed view ids.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.share, R.id.back,  R.id.gets,R.id.edit,  R.id.upImage})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share: {
                JSONObject obj = new JSONObject();
                obj.put("title", infos.getString("task_name"));
                obj.put("text", "快来参加校呗任务");
                // The shared link is UrlUtil.base plus the task id query, so opening it needs only
                // the task id.
                obj.put("url", UrlUtil.base + "action=task&id=" + infos.getString("task_id"));
                obj.put("image", "http://www.campus.example/logo320.png");
                share.setobj(obj);
                share.showAtLocation(this.view, Gravity.BOTTOM, 0, 0);


            }
            break;
            case R.id.upImage: {
                // The chooser's result comes back through onActivityResult. Because cropping is
                // enabled, onCropImage is where the picked file's local path is added.
                imagePicker.startChooser(this, new ImagePicker.Callback() {
                    @Override
                    public void onPickImage(Uri imageUri) {

                    }

                    @Override
                    public void onCropImage(Uri imageUri) {
                        list.add(imageUri.getPath());
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                        // Hides the button exactly at the cap; onImgDelet shows it again when an
                        // image is removed.
                        if (list.size() == 3) upImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                        super.onPermissionDenied(requestCode, permissions, grantResults);
                    }

                    @Override
                    public void cropConfig(CropImage.ActivityBuilder builder) {
                        super.cropConfig(builder);

                    }
                });
            }
            break;
            // submits 5 asks before opening the questionnaire, and 3 submits proof without the
            // agreement. Every other value shows the agreement first, and accepting it calls
            // submit().
            case R.id.gets:
                if(submits==5){
                    confirm.setData("是否进入答题问卷页面","答题问卷");
                    confirm.setButton("同意","拒绝");
                    confirm.showAtLocation(this.view,Gravity.CENTER,0,0);
                }else{
                    if (submits == 3) submit();
                    else {
                        confirmXieyi.setData(ShareUtils.getXieYi(this));
                        confirmXieyi.showAtLocation(this.view, Gravity.CENTER, 0, 0);
                    }
                }
                break;
            case R.id.edit:
                // Passes the whole task JSON to the editor and closes this screen, so the user
                // does not come back to the old details.
                startActivity(new Intent(this, SendRenwuActivity.class).putExtra("isFrom", true).putExtra("info", infos.toJSONString()));
                finish();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, ImagePicker never delivers the pick and crop callbacks.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Sends the request that submits selects. Case 2 sends nothing: it sets submittype 1 and opens
     * the payment prompt, and confirm() later decides between paying and calling submitMd.
     */
    public void submit() {
        RequestParams param = new RequestParams("");
        switch (submits) {
            case 1:{//领取
                param = new RequestParams(UrlUtil.Task_receive);
                param.addBodyParameter("user_id", ShareUtils.getUserId(this));
                param.addBodyParameter("task_id", task_id);
                http.post(this, param, this, true);
            }
            break;
            case 2:{//买断任务
                submittype = 1;
                StringBuilder builder = new StringBuilder();
                builder.append("买断任务需要支付");
                if (!Common.isNull(infos.getString("task_buyout_money"))&&infos.getInteger("task_buyout_money")>0) {
                    builder.append("现金：￥" + infos.getString("task_buyout_money") + " ");
                }
                if (!Common.isNull(infos.getString("task_buyout_points"))&&infos.getInteger("task_buyout_points")>0) {
                    builder.append("呗币：" + infos.getString("task_buyout_points") + "个 ");
                }
                if(infos.getInteger("isyajin")==0){
                    // The deposit shown is half of buyout_money as a double: buyout_money 30
                    // appends "押金：￥15.0".
                    builder.append("押金：￥"+infos.getDoubleValue("buyout_money") / 2);
                }
                confirm.setData(builder.toString(), "买断任务");
                confirm.setButton("去支付", "取消买断");
                confirm.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
            break;
            case 3: {//结果确认
                String text = sureinfo.getText().toString();
                // An empty completion description stops the upload with a hint dialog.
                if (Common.isNull(text)) {
                    Common.showHintDialog(this, "请描述完成情况");
                    return;
                }
                param = new RequestParams(UrlUtil.Confirm_receive);
                param.addBodyParameter("user_id", ShareUtils.getUserId(this));
                param.addBodyParameter("text", text);
                param.addBodyParameter("id", infos.getString("receive_id"));
                if (list.size() != 0) {
                    // Attaches the images as pic1, pic2, pic3 in list order, so three images fill
                    // the three numbered fields.
                    for (int i = 0; i < list.size(); i++) {
                        String path = list.get(i);
                        File file = new File(path);
                        int index = i + 1;
                        param.addBodyParameter("pic" + index, file);
                    }
                }
                http.post(this, param, this, true);
            }
            break;
            case 4: {//承包任务
                param = new RequestParams(UrlUtil.confirm_prin);
                param.addBodyParameter("user_id", ShareUtils.getUserId(this));
                param.addBodyParameter("task_id", task_id);
                param.addBodyParameter("rec_id", infos.getString("receive_id"));
                http.post(this, param, this, true);
            }
            break;
        }
    }

    private String task_id;
    private String sid;

    /**
     * Sends two requests: the task info, keyed by receive_id when sid is set and by task_id
     * otherwise, and a content request that result() caches as the agreement text.
     */
    public void getInfo() {
        RequestParams param = new RequestParams(UrlUtil.taskinfo);
        param.addBodyParameter("user_id", ShareUtils.getUserId(this));
        if (Common.isNull(sid)) param.addBodyParameter("task_id", task_id);
        else {
            param.addBodyParameter("receive_id", sid);
        }
        http.post(this, param, this, true);
        RequestParams param1 = new RequestParams(UrlUtil.content);
        http.post(this, param1, this, false);
    }

    /**
     * Null until the first successful task-info response. The share click, submit, confirm and the
     * confirm_prin handler all read it.
     */
    private JSONObject infos;

    /**
     * The shared callback for every post in this screen. Each URL block is checked on its own;
     * Code 1 means success, 0 shows msg, and any other code is ignored. The refresh indicator is
     * stopped first, so any response, including content, ends the pull-down.
     */
    @Override
    public void result(String s, String url) {
        try {
            scrollView.onRefreshComplete();
            JSONObject data = JSONObject.parseObject(s);
            int code = data.getIntValue("Code");
            String msg = data.getString("msg");
            if (code == 1 && UrlUtil.taskinfo.equals(url)) {
                infos = data.getJSONObject("info");
                initview();
            } else if (code == 0 && UrlUtil.taskinfo.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            // After claiming the contract, iswen 2 sets submittype 2 and offers the questionnaire.
            // confirm() then opens it on agree or refreshes on refuse, while getInfo here
            // refreshes anyway.
            if (code == 1 && UrlUtil.confirm_prin.equals(url)) {
                Common.showHintDialog(this, msg);
                int iswen = infos.getInteger("iswen");
                if(iswen==2){
                    submittype = 2;
                    confirm.setData("是否进入答题问卷页面","答题问卷");
                    confirm.setButton("同意","拒绝");
                    confirm.showAtLocation(view,Gravity.CENTER,0,0);
                }
                getInfo();
            } else if (code == 0 && UrlUtil.confirm_prin.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            // A successful receive shows the upload button right away, and the refresh that
            // follows re-evaluates it in initview against the image count.
            if (code == 1 && UrlUtil.Task_receive.equals(url)) {
                Common.showHintDialog(this, msg);
                upImage.setVisibility(View.VISIBLE);
                getInfo();
            } else if (code == 0 && UrlUtil.Task_receive.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            // A successful proof upload locks the description field and closes the screen.
            if (code == 1 && UrlUtil.Confirm_receive.equals(url)) {
                Common.showHintDialog(this, msg);
                upImage.setVisibility(View.GONE);
                sureinfo.setFocusable(false);
                finish();
            } else if (code == 0 && UrlUtil.Confirm_receive.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            // After a free buyout, the screen requests fresh info and finishes in the same step,
            // so the refresh response arrives while the screen is closing.
            if (code == 1 && UrlUtil.BuyoutApp.equals(url)) {
                Common.showHintDialog(this, msg);
                getInfo();
                finish();
            } else if (code == 0 && UrlUtil.BuyoutApp.equals(url)) {
                Common.showHintDialog(this, msg);
            }
            // Caches the content in ShareUtils.xieyi and in preferences under "xieyi"; the
            // agreement popup reads it back through ShareUtils.getXieYi.
            if (code == 1 && UrlUtil.content.equals(url)) {
                ShareUtils.xieyi=data.getJSONObject("info");
                SharedPreferencesUtils.setParam(this, "xieyi", data.getJSONObject("info").toJSONString());
            } else if (code == 0 && UrlUtil.content.equals(url)) {
                Common.showHintDialog(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void confirmXiyi(int index) {
        if (index == 1) {
            submit();
        }
    }
    /**
     * Posts the buyout directly; confirm() calls it only when neither cash nor points are due.
     */
    public void submitMd(){
        RequestParams params=new RequestParams(UrlUtil.BuyoutApp);
        params.addBodyParameter("user_id", ShareUtils.getUserId(this));
        params.addBodyParameter("task_id", task_id);
        http.post(this, params, this, true);
    }
    @Override
    public void dealEvent(ActivityMessage message) {
        super.dealEvent(message);
        if(message.getMessage().equals("RWDetail"))finish();
    }

    private PopConfirm confirm;

    /**
     * Handles both PopConfirm prompts, told apart by submittype and submits. For example,
     * task_buyout_money 20, no points, isyajin 0 and buyout_money 30 give price 35, which opens
     * MixPayActivity with type 4. If every amount is 0, the buyout posts at once.
     */
    @Override
    public void confirm(int index) {
        if(index==1&&submittype==1){
            double price=0;//现金（含押金）
            double price1=0;//呗币
            if (!Common.isNull(infos.getString("task_buyout_money"))&&infos.getInteger("task_buyout_money")>0) {
                price+=0+infos.getDouble("task_buyout_money");
            }
            if (!Common.isNull(infos.getString("task_buyout_points"))&&infos.getInteger("task_buyout_points")>0) {
                price1 += infos.getDouble("task_buyout_points");
            }
            if(infos.getInteger("isyajin")==0){
                price += infos.getDoubleValue("buyout_money") / 2;
            }
            if(price1==0&&price==0)submitMd();
            else{
                startActivity(new Intent(this, MixPayActivity.class).putExtra("type",4).putExtra("param",infos.toJSONString()));
            }
        }
        // The questionnaire opens as a web page built from user, task and receive ids. Refusing
        // the questionnaire that follows a contract claim (index 0, submittype 2) only refreshes.
        if(index==1&&(submits==5||submittype==2)){
            String url="action=wenjuan&user_id=" + ShareUtils.getUserId(this)+"&id="+task_id+"&receive_id="+infos.getString("receive_id");
            startActivity(new Intent(this,CommonWebviewActivity.class).putExtra("type","0").putExtra("id",url));
        }else if(index==0&&submittype==2){
            getInfo();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        this.getInfo();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    /**
     * Removes the picture at the tapped index and shows the upload button again whenever the count
     * drops below three.
     */
    @Override
    public void onImgDelet(int index) {
        list.remove(index);
        adapter.notifyItemRemoved(index);
        if (list.size() < 3)upImage.setVisibility(View.VISIBLE);
    }
}
