/*
 * Binds a JSON array of account objects into reused item_mp_send rows. Each row shows a number,
 * the nickname with any active filter rules, and an enable switch. Toggling the switch sends the
 * account's open_id and the new state to the server through Api.changeMPInfo. toogleStatus applies
 * the server result to the local JSON object or rebinds the rows. No local database is involved;
 * the array is the only state.
 */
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
 * 微信公众号转发列表适配器
 */
public class MPSendAdapter extends BaseAdapter {
    /**
     * Each element is read as a JSONObject with the keys nickname, enable, open_id,
     * titleFilterMode, titleReg, contentFilterMode and contentReg.
     */
    private JSONArray mList;
    private Context context;
    private LayoutInflater inflater;


    public MPSendAdapter(Context context, JSONArray mList) {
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


        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_mp_send, null);
            holder.tv_url = (TextView) convertView.findViewById(R.id.tv_url);
            holder.switch_url = (SwitchCompat) convertView.findViewById(R.id.switch_url);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject currentItem = mList.getJSONObject(position);
        holder.tv_num.setText((position + 1) + ".");

        String nickname = currentItem.getString("nickname");
        // fastjson's getBooleanValue and getIntValue give false and 0 for a missing key, so an
        // account without filter keys shows no filter line.
        boolean enable = currentItem.getBooleanValue("enable");
        String open_id = currentItem.getString("open_id");
        int titleFilterMode = currentItem.getIntValue("titleFilterMode");
        String titleReg = currentItem.getString("titleReg");
        int contentFilterMode = currentItem.getIntValue("contentFilterMode");
        String contentReg = currentItem.getString("contentReg");

        String displayTxt = "微信昵称：" + nickname;

        String modeName;
        // The filter display follows the same rule as the email list: mode 0 or an empty regex
        // hides the line, 2 is allow, and other values are block.
        if (titleFilterMode != 0 && !TextUtils.isEmpty(titleReg)) {
            if (titleFilterMode == 2) {
                modeName = "允许模式";
            } else {
                modeName = "禁止模式";
            }
            displayTxt = String.format("%s\n标题过滤[%s]：%s", displayTxt, modeName, titleReg);
        }
        if (contentFilterMode != 0 && !TextUtils.isEmpty(contentReg)) {
            if (contentFilterMode == 2) {
                modeName = "允许模式";
            } else {
                modeName = "禁止模式";
            }
            displayTxt = String.format("%s\n内容过滤[%s]：%s", displayTxt, modeName, contentReg);
        }
        holder.tv_url.setText(displayTxt);


        // detach the recycled view's listener so showing the state does not toggle another account
        holder.switch_url.setOnCheckedChangeListener(null);
        // The switch shows the local enable flag, which toogleStatus updates only after the server
        // reports success.
        holder.switch_url.setChecked(enable);
        holder.switch_url.setTag(position);
        holder.switch_url.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The request carries only the open_id and the requested state; open_id and
                // currentItem are taken from this bind.
                JSONObject params = new JSONObject();
                params.put("open_id", open_id);
                params.put("enable", isChecked);
                // The label goes into the success toast, e.g. "启用成功" after turning an account on.
                String operate = isChecked ? "启用" : "停用";
                toogleStatus(currentItem, params, operate);
            }
        });
        return convertView;
    }

    /**
     * Reports the server result. On success the local JSON enable flag takes the new value, so a
     * rebind keeps the switch; on failure the rows are rebound, so the switch goes back.
     */
    private void toogleStatus(JSONObject item, JSONObject params, String operate) {
        Api.changeMPInfo(params, new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, org.json.JSONObject data) {
                if (success) {
                    // The new flag is taken from the sent params, so the local value matches what
                    // the server accepted.
                    item.put("enable", params.getBooleanValue("enable"));
                    ToastUtils.show(operate + "成功");
                } else {
                    notifyDataSetChanged();
                    ToastUtils.show("操作失败");
                }
            }
        });
    }

    private class ViewHolder {
        public TextView tv_url, tv_num;
        public SwitchCompat switch_url;
    }

}
