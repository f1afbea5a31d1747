package com.prilavel.Adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.prilavel.common.SMSSendItem;

import java.util.List;

import org.xutils.DbManager;

/**
 * List adapter for SMS forwarding rules: name, target phone number and any title or content
 * filters, with a switch that saves the enabled flag to the database.
 */
public class SMSSendAdapter extends BaseAdapter {
    private List<SMSSendItem> mList;
    private LayoutInflater inflater;
    private Context context;
    DbManager db;

    private class ViewHolder {
        public TextView tv_num, tv_url;
        public SwitchCompat switch_url;
    }

    public SMSSendAdapter(Context context, final List<SMSSendItem> mList) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_web_send, null);
            holder.tv_url = v.findViewById(R.id.tv_url);
            holder.switch_url = v.findViewById(R.id.switch_url);
            holder.tv_num = v.findViewById(R.id.tv_num);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        SMSSendItem item = mList.get(position);
        holder.tv_num.setText((position + 1) + ".");
        String name = item.getName();
        // Filter mode 0 means no filter, 2 means allow, and any other nonzero value is shown as
        // block.
        int titleFilterMode = item.getTitleFilterMode();
        String titleReg = item.getTitleReg();
        int contentFilterMode = item.getContentFilterMode();
        String contentReg = item.getContentReg();
        // An empty name shows as "--"; a null name would throw on isEmpty.
        String url = "名称：" + (name.isEmpty() ? "--" : name) + "\n";
        url = url + "转发到号码：" + item.getPhone();
        // A filter line appears only when a mode is set and the pattern is non-empty, so a mode
        // with a blank pattern shows nothing. Example: mode 2 with pattern "abc" adds a title line
        // in allow mode showing "abc".
        if (titleFilterMode != 0 && !TextUtils.isEmpty(titleReg)) {
            String filterModeTitle = titleFilterMode == 2 ? "允许模式" : "禁止模式";
            url = String.format("%s\n标题过滤[%s]：%s", url, filterModeTitle, titleReg);
        }
        if (contentFilterMode != 0 && !TextUtils.isEmpty(contentReg)) {
            String filterModeTitle = contentFilterMode == 2 ? "允许模式" : "禁止模式";
            url = String.format("%s\n内容过滤[%s]：%s", url, filterModeTitle, contentReg);
        }
        holder.tv_url.setText(url);
        // detach the recycled view's listener so showing the state does not update another row
        holder.switch_url.setOnCheckedChangeListener(null);
        holder.switch_url.setChecked(item.getEnable());
        // The position tag lets a recycled switch update the row it currently shows.
        holder.switch_url.setTag(position);
        holder.switch_url.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = Integer.parseInt(buttonView.getTag() + "");
                SMSSendItem sendItem = mList.get(position);
                sendItem.setEnable(isChecked);
                try {
                    // The enabled flag on the list item is set before the write, so a failed
                    // update leaves memory and database out of step until the list is reloaded.
                    db.update(sendItem);
                    if (isChecked) {
                        ToastUtils.showToast(context, "成功开启转发");
                    } else {
                        ToastUtils.showToast(context, "成功关闭转发");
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
