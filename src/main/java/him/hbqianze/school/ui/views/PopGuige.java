/*
 * Presents a bottom popup for picking one product specification from a four-column grid and a
 * quantity, then hands the choice to a ConfirmGuigeListener. The constructor takes the product
 * data and builds everything at once: the image, the price, and the grid from the "speclist"
 * array, with the first entry preselected. The adapter reports picks through onSelect, which
 * updates the shown label and the selectName and mSelectId fields. The minus and plus views step
 * the quantity. Submit sends either the full selection or just the quantity and name, depending on
 * setType, and then dismisses.
 */
package him.hbqianze.school.ui.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.adpter.mGuigeAdapter;
import him.hbqianze.school.ui.myview.MyRadioGroup;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

public class PopGuige extends PopupWindow implements View.OnClickListener,mGuigeAdapter.onSelectListener{

    private ImageView mClose;
    private SquareImageView11 mIcon;
    private TextView mPrice, mGuige;
    private TextView mCountDel;
    private TextView mCount;
    private TextView mCountAdd;

    private Button mSubmit;
    private RecyclerView mRecycle;
    
    private Context context;
    private ConfirmGuigeListener listener;

    /**
     * The quantity being edited; minus stops at 0 and plus has no upper bound.
     */
    private int count = 1;
    /**
     * The first entry's id once the list is built, as selectName is; onSelect replaces both.
     */
    private String mSelectId = "0";
    /**
     * Only the value "add" makes submit use the four-argument callback; any other value, including
     * the default empty string, uses the two-argument callback.
     */
    private String type = "";

    /**
     * Only replaces the stored object; the views were filled from the constructor's data and are
     * not refreshed by this call.
     */
    public void setInfos(JSONObject infos) {
        this.infos = infos;
    }

    private JSONObject infos;
    private MyRadioGroup mMRGroup;
    private JSONArray ggList;


    /**
     * infos must hold a non-empty "speclist" array of objects with "name" and "id", a "pic" array
     * with at least one entry, and "price"; all of them are read during initView.
     */
    public PopGuige(Context context, ConfirmGuigeListener listener, JSONObject infos) {
        this.context = context;
        this.listener = listener;
        this.infos = infos;
        initView();
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.AnimBottom);
        update();

        Log.d(">>>>", "PopGuige: ");
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_guige_product, null, true);
        setContentView(contentView);
        mIcon = (SquareImageView11) contentView.findViewById(R.id.icon);
        mPrice = (TextView) contentView.findViewById(R.id.price);
        mGuige = (TextView) contentView.findViewById(R.id.guige);
        mClose = (ImageView) contentView.findViewById(R.id.close);
        mClose.setOnClickListener(this);
        mRecycle = (RecyclerView) contentView.findViewById(R.id.mRecycle);
        mCountDel = (TextView) contentView.findViewById(R.id.del_count);
        mCountDel.setOnClickListener(this);
        mCount = (TextView) contentView.findViewById(R.id.count);
        mCountAdd = (TextView) contentView.findViewById(R.id.add_count);
        mCountAdd.setOnClickListener(this);
        mSubmit = (Button) contentView.findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        mMRGroup = (MyRadioGroup) contentView.findViewById(R.id.mRGroup);


        initRecycle();
        // The first "pic" entry becomes the image, and the price is shown after a fixed prefix.
        GlideUtil.show(context, infos.getJSONArray("pic").getString(0), mIcon);
        mPrice.setText("\uffe5 " + infos.getString("price"));

    }

    private void initRGroup() {
         ggList = infos.getJSONArray("speclist");
        for (int i = 0; i < ggList.size(); i++) {

            RadioButton mRB = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radio_button, null);
            mRB.setClickable(true);
            mRB.setText(ggList.getJSONObject(i).getString("name"));
            mMRGroup.addView(mRB);

        }
    }

    private mGuigeAdapter adapter;

    private void initRecycle() {

        // Four specification cells per row, so for example seven entries fill two rows.
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        mRecycle.setLayoutManager(manager);
         ggList = infos.getJSONArray("speclist");
        // The first entry is the default, so submitting without a pick still sends a name and an
        // id.
        selectName = ggList.getJSONObject(0).getString("name");
        mSelectId = ggList.getJSONObject(0).getString("id");
        mGuige.setText("\u5df2\u9009\u89c4\u683c:" + selectName);
        adapter = new mGuigeAdapter(context, ggList);
        mRecycle.setAdapter(adapter);
        // Only a single-entry list is also marked selected inside the adapter; with several
        // entries the adapter keeps its own default until the user taps one.
        if (adapter.getItemCount()==1){
            adapter.setSelectItem(0);
            adapter.notifyDataSetChanged();
        }

        // The listener is attached after the defaults are set, so onSelect only overwrites them on
        // a user pick.
        adapter.setOnSelectListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.submit:
                // The position comes from the adapter, while the name and id come from the fields
                // that onSelect keeps; the quantity is sent as the text currently in mCount.
                int selectItem = adapter.getSelectItem();
                if (type.equals("add")){
                    listener.confirm(mCount.getText().toString(), selectItem, selectName, mSelectId);
                }else {
                    listener.confirm(mCount.getText().toString(),selectName);
                }
                this.dismiss();
                break;
            case R.id.close:
                this.dismiss();
                break;

            case R.id.del_count:

                // Example: with count at 1, a tap gives 0, and further taps change nothing because
                // the check stops at 0.
                if (count>0) {
                    count--;
                    mCount.setText("" + count);
                }

                break;

            case R.id.add_count:

                count++;
                mCount.setText("" + count);


                break;
        }


    }

    private String selectName;

    @Override
    public void onSelect(String name, String id) {
        // Called by the adapter when a cell is picked; the label, the name and the id stay in step
        // for the next submit.
        selectName = name;
        mGuige.setText("\u5df2\u9009\u89c4\u683c: " + name);
        mSelectId = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The four-argument form carries the adapter position and the specification id, and is used
     * only when the type is "add".
     */
    public interface ConfirmGuigeListener {
        void confirm(String count, int adapterPosition, String name, String id);

        void confirm(String count,String selectName);
    }


}
