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
import com.prilavel.common.UrlItem;

import java.util.List;

import org.xutils.DbManager;

/**
 * List adapter for web request forwarding rules; each row shows the method, address, body and
 * filters, and the switch saves the enabled flag to the database.
 */
public class WebSendAdapter extends BaseAdapter {
    private List<UrlItem> mList;
    private LayoutInflater inflater;
    private Context context;
    DbManager db;

    private class ViewHolder {
        public TextView tv_num, tv_url;
        public SwitchCompat switch_url;
    }

    public WebSendAdapter(Context context, final List<UrlItem> mList) {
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
        UrlItem item = mList.get(position);
        holder.tv_num.setText((position + 1) + ".");
        // A null usePost is treated as GET so that unboxing cannot throw.
        Boolean usePost = item.getUsePost() == null ? false : item.getUsePost();
        String name = item.getName();
        String extra = item.getExtra();
        int titleFilterMode = item.getTitleFilterMode();
        String titleReg = item.getTitleReg();
        int contentFilterMode = item.getContentFilterMode();
        String contentReg = item.getContentReg();
        // An empty name shows as "--"; a null name would throw here.
        String url = "请求名称：" + (name.isEmpty() ? "--" : name) + "\n";
        url = url + "请求方式：" + (usePost ? "POST" : "GET") + "\n";
        // The body, and for some addresses the extra parameter, are shown only for POST; GET rows
        // show just the address.
        if (usePost) {
            url = url + "请求地址：" + item.getUrl() + "\n";
            // 如果是钉钉机器人，且有认证参数
            if (extra != null && url.contains("https://oapi.dingtalk.com")) {
                url = url + "认证参数：" + extra + "\n";
            }
            url = url + "请求内容：" + item.getParam();
        } else {
            url = url + "请求地址：" + item.getUrl();
        }
        // Mode 0 hides the filter, 2 is shown as allow and any other nonzero mode as block; a
        // blank pattern hides the line whatever the mode.
        if (titleFilterMode != 0 && !TextUtils.isEmpty(titleReg)) {
            String filterModeTitle = titleFilterMode == 2 ? "允许模式" : "禁止模式";
            url = String.format("%s\n标题过滤[%s]：%s", url, filterModeTitle, titleReg);
        }
        if (contentFilterMode != 0 && !TextUtils.isEmpty(contentReg)) {
            String filterModeContent = contentFilterMode == 2 ? "允许模式" : "禁止模式";
            url = String.format("%s\n内容过滤[%s]：%s", url, filterModeContent, contentReg);
        }
        holder.tv_url.setText(url);
        // detach the recycled view's listener so showing the state does not update another row
        holder.switch_url.setOnCheckedChangeListener(null);
        holder.switch_url.setChecked(item.getEnable());
        // The position tag ties the switch to the row it now shows, since views are recycled.
        holder.switch_url.setTag(position);
        holder.switch_url.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = Integer.parseInt(buttonView.getTag() + "");
                UrlItem sendItem = mList.get(position);
                sendItem.setEnable(isChecked);
                try {
                    // The list item already holds the new flag, so if this write fails the display
                    // and memory disagree with the database.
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
