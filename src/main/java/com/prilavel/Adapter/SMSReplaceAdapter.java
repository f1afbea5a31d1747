package com.prilavel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.prilavel.R;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.ReplaceItem;

import java.util.List;

import org.xutils.DbManager;

/**
 * List adapter for text-replacement rules; each row shows the rule's name, match text and
 * replacement, plus a switch that saves the rule's enabled flag to the database at once.
 */
public class SMSReplaceAdapter extends BaseAdapter {
    private List<ReplaceItem> mList;
    private LayoutInflater inflater;
    private Context context;
    DbManager db;

    private class ViewHolder {
        public TextView tv_num, tv_url;
        public SwitchCompat switch_url;
    }

    public SMSReplaceAdapter(Context context, final List<ReplaceItem> mList) {
        db = DbUtils.getDbManager();
        this.inflater = LayoutInflater.from(context);
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list is reordered or an
        // item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout parameters from the root of the row layout
            // are not applied.
            v = inflater.inflate(R.layout.item_sms_replace, null);
            holder.tv_url = v.findViewById(R.id.tv_url);
            holder.switch_url = v.findViewById(R.id.switch_url);
            holder.tv_num = v.findViewById(R.id.tv_num);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        ReplaceItem item = mList.get(position);
        holder.tv_num.setText((position + 1) + ".");
        String name = item.getName();
        // An empty name shows as "--"; a null name would throw here, so names must be non-null.
        String url = "备注名称：" + (name.isEmpty() ? "--" : name) + "\n";
        url = url + "匹配内容：" + item.getFrom() + "\n";
        url = url + "替换内容：" + item.getTo();
        holder.tv_url.setText(url);
        // detach the recycled view's listener so showing the state does not update another row
        holder.switch_url.setOnCheckedChangeListener(null);
        holder.switch_url.setChecked(item.getEnable());
        // The switch carries its current position as a tag so the listener reads the row it is
        // bound to now, not the one it was first created for.
        holder.switch_url.setTag(position);
        holder.switch_url.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is always an Integer set in getView; parsing its string form turns it
                // back into the index.
                int position = Integer.parseInt(buttonView.getTag() + "");
                ReplaceItem sendItem = mList.get(position);
                sendItem.setEnable(isChecked);
                try {
                    // The item in the list is changed before the write, so on failure the
                    // in-memory flag and the switch keep the new value while the database keeps
                    // the old one.
                    db.update(sendItem);
                    if (isChecked) {
                        ToastUtils.showToast(context, "成功开启规则");
                    } else {
                        ToastUtils.showToast(context, "成功关闭规则");
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, "修改失败");
                    ToastUtils.show(e.getMessage());
                }
            }
        });
        return v;
    }
}
