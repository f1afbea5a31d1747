/*
 * Shows one row per message object of a JSONArray, with content and an optional creation time. The
 * array starts empty, so the list is blank until setList supplies data. The adapter reads the
 * current array directly on each getCount and getView.
 */
package com.prilavel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavel.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 临时号码短信列表适配器；每行是接口返回的 JSONObject，显示 content 和 createdAt（有则显示）。
 */
public class LinshiSMSAdapter extends BaseAdapter {
    private JSONArray mList = new JSONArray();
    private LayoutInflater inflater;

    private class ViewHolder {
        public TextView tv_content, tv_date;
    }

    public LinshiSMSAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the array reference. The caller has to call notifyDataSetChanged afterwards for
     * the list to redraw.
     */
    public void setList(JSONArray list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.length();
    }

    @Override
    public Object getItem(int position) {
        return mList.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are cached in a ViewHolder on first inflation and read back from the tag when a
        // row is recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_linshi_sms, null);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject item = mList.optJSONObject(position);
        holder.tv_content.setText(item.optString("content"));
        // optString yields an empty string when createdAt is absent, and the date view is then
        // hidden with GONE so no blank line remains. VISIBLE is set back explicitly because a
        // recycled row may have been hidden before.
        String createdAt = item.optString("createdAt");
        holder.tv_date.setText(createdAt);
        holder.tv_date.setVisibility(createdAt.isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
