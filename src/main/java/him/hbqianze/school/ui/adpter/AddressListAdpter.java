/*
 * Lists saved addresses from a fastjson array, turning the province, city and area values of each
 * entry into readable names through a CityDBManager that the constructor opens. Each row shows the
 * joined address, the name and the phone, and flags the entry whose state is 1. Tapping the row
 * body reports the entry to the selectAddressListener given through setListener. Tapping the
 * editor icon starts EditorAddressActivity with the entry as JSON under "info".
 */
package him.hbqianze.school.ui.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.R;
import him.hbqianze.school.ui.EditorAddressActivity;
import him.hbqianze.school.ui.utils.CityDBManager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddressListAdpter extends BaseAdapter {
    private JSONArray list = null;
    private Context mContext;
    private Shareback share;
    public selectAddressListener listener;
    private CityDBManager db;

    public AddressListAdpter(Context c, JSONArray list) {
        this.mContext = c;
        this.list = list;
        // The database is opened here, before any getView call can query it for the row names.
        db = new CityDBManager(mContext);
        db.openDatabase();
    }

    @Override
    public int getCount() {
        // An empty or missing array gives zero rows, so the binding code in getView is not reached
        // with it.
        if (list == null || list.isEmpty()) {
            return 0;
        } else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return list.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.adpter_address_list, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        try {
            if (list != null && list.size() > 0) {
                final JSONObject bean = list.getJSONObject(position);
                String pname = db.queryIProvince(bean.getString("province"));
                String cname = db.queryICity(bean.getString("city"));
                String aname = db.queryIArea(bean.getString("area"));
                String address = bean.getString("address");
                // The parts are joined with no separator: province P, city C, area A and street S
                // show as PCAS.
                holder.address.setText(pname + cname + aname + address);
                holder.name.setText(bean.getString("name"));
                holder.phone.setText(bean.getString("phone"));
                // getInteger returns a boxed value, and comparing it to 1 unboxes it. An entry
                // with no "state" therefore throws, and the catch leaves the row with its text set
                // but its tag and colour as the recycled view had them.
                if (bean.getInteger("state") == 1) {
                    holder.tag.setVisibility(View.VISIBLE);
                    holder.address.setTextColor(mContext.getResources().getColor(R.color.main));
                } else {
                    holder.tag.setVisibility(View.GONE);
                    holder.address.setTextColor(mContext.getResources().getColor(R.color.hint));
                }

                holder.editor.setOnClickListener(new MyClick(bean));

                // The listener field is read only when a row is tapped, so setListener must have
                // been called by then; this click runs outside the try block.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddressSelected(bean);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void setListener(selectAddressListener listener) {
        this.listener = listener;
    }

    public class MyClick implements View.OnClickListener {
        private JSONObject current;

        public MyClick(JSONObject current) {
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            mContext.startActivity(new Intent(mContext, EditorAddressActivity.class).putExtra("info", current.toJSONString()));
        }

    }

    class ViewHolder {
        @ViewInject(R.id.name)
        private TextView name;
        @ViewInject(R.id.phone)
        private TextView phone;
        @ViewInject(R.id.address)
        private TextView address;
        @ViewInject(R.id.editor)
        private ImageView editor;
        @ViewInject(R.id.tag)
        private TextView tag;
    }

    public interface Shareback {
        void share(JSONObject jsonObject);
    }

    public interface selectAddressListener {
        void onAddressSelected(JSONObject jsonObject);
    }
}
