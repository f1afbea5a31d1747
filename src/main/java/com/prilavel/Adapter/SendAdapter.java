/*
 * Binds Send records to rows of title, content, status text and date. It keeps the caller's list
 * and reads it on every getCount and getView. Row views are recycled through a ViewHolder stored
 * as the view tag, and each bind overwrites all four text fields.
 */
package com.prilavel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.common.Send;

import java.util.List;

/**
 * 转发记录列表适配器：标题、内容、各渠道转发状态和时间
 */
public class SendAdapter extends BaseAdapter {
    private List<Send> mList;
    private LayoutInflater inflater;

    private class ViewHolder {
        public TextView tv_title, tv_content, tv_status, tv_date;
    }

    public SendAdapter(Context context, List<Send> mList) {
        this.inflater = LayoutInflater.from(context);
        this.mList = mList;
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
        // Ids are positions, so they shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up; a recycled row supplies its
        // holder through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_send, null);
            holder.tv_title = convertView.findViewById(R.id.tv_item_title);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Send item = mList.get(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_content.setText(item.getContent());
        // The status line is whatever Send.sendStatusDesc builds from the record; the adapter adds
        // no formatting of its own.
        holder.tv_status.setText(item.sendStatusDesc());
        holder.tv_date.setText(item.getDate());
        return convertView;
    }
}
