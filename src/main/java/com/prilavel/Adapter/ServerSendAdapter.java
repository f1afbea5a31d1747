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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.R;
import com.prilavel.Utils.ToastUtils;

/**
 * Adapter over a JSON array of server-side forwarding links; switching one sends the new enabled
 * state to the server rather than a local database.
 */
public class ServerSendAdapter extends BaseAdapter {
    private JSONArray mList;
    private LayoutInflater inflater;
    private Context context;

    private class ViewHolder {
        public TextView tv_num, tv_url;
        public SwitchCompat switch_url;
    }

    public ServerSendAdapter(Context context, final JSONArray mList) {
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
            v = inflater.inflate(R.layout.item_server_send, null);
            holder.tv_url = v.findViewById(R.id.tv_url);
            holder.switch_url = v.findViewById(R.id.switch_url);
            holder.tv_num = v.findViewById(R.id.tv_num);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        // Missing numeric or boolean keys read as 0 or false through the Value getters, while
        // missing strings read as null.
        JSONObject item = mList.getJSONObject(position);
        holder.tv_num.setText((position + 1) + ".");
        String name = item.getString("name");
        boolean enable = item.getBooleanValue("enable");
        String pageName = item.getString("pageName");
        String id = item.getString("id");
        String notice = item.getString("notice");
        int titleFilterMode = item.getIntValue("titleFilterMode");
        String titleReg = item.getString("titleReg");
        int contentFilterMode = item.getIntValue("contentFilterMode");
        String contentReg = item.getString("contentReg");
        int count = item.getIntValue("count");
        // A count or minute of 0, also what an absent key gives, is shown as the defaults 100 and
        // 15, so "最近15分钟100条" appears for an entry lacking both.
        if (count == 0) count = 100;
        int minute = item.getIntValue("minute");
        if (minute == 0) minute = 15;

        // Unlike the other adapters, a null name is printed as it is rather than replaced with
        // "--".
        String url = "链接名称：" + name;

        if (!TextUtils.isEmpty(pageName)) {
            url = String.format("%s\n页面名称：%s", url, pageName);
        }
        if (!TextUtils.isEmpty(notice)) {
            url = String.format("%s\n页面公告：%s", url, notice);
        }

        // Mode 2 is allow; any other value is labelled block, but the line is only added when the
        // mode is nonzero and a pattern is present.
        String filterModeTitle = titleFilterMode == 2 ? "允许模式" : "禁止模式";
        if (titleFilterMode != 0 && !TextUtils.isEmpty(titleReg)) {
            url = String.format("%s\n标题过滤[%s]：%s", url, filterModeTitle, titleReg);
        }
        if (contentFilterMode != 0 && !TextUtils.isEmpty(contentReg)) {
            String filterModeContent = contentFilterMode == 2 ? "允许模式" : "禁止模式";
            url = String.format("%s\n内容过滤[%s]：%s", url, filterModeContent, contentReg);
        }
        url = String.format("%s\n获取规则：最近%s分钟%s条", url, minute, count);
        // The id is shown as the authentication parameter and is also the key the toggle sends to
        // the server.
        url = String.format("%s\n认证参数：%s", url, id);
        holder.tv_url.setText(url);
        // detach the recycled view's listener so showing the state does not toggle another entry
        holder.switch_url.setOnCheckedChangeListener(null);
        holder.switch_url.setChecked(enable);
        holder.switch_url.setTag(position);
        holder.switch_url.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the enable field is sent, so the server receives a partial update for this
                // id.
                JSONObject json = new JSONObject();
                json.put("enable", isChecked);
                toogleStatus(item, id, json, isChecked ? "启用" : "停用");
            }
        });
        return v;
    }

    /**
     * Sends the change asynchronously and reports the result with a toast; the operate text is
     * "启用" or "停用" and gets "成功" appended on success. On success the local item takes the new
     * flag, so a rebind keeps the switch; on failure the rows are rebound, so the switch goes back.
     */
    private void toogleStatus(JSONObject item, String id, JSONObject json, String operate) {
        Api.editWebFilter(id, json, new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, org.json.JSONObject res) {
                if (success) {
                    item.put("enable", json.getBooleanValue("enable"));
                    ToastUtils.show(operate + "成功");
                } else {
                    notifyDataSetChanged();
                    ToastUtils.show("操作失败");
                }
            }
        });
    }
}
