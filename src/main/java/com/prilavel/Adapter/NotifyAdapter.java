/*
 * Turns a list of Notify objects into rows of title, content and date. Because the constructor
 * keeps the caller's list reference, the page's edits to that list are what getCount and getView
 * see next. Row views are recycled through a ViewHolder held in each view's tag.
 */
package com.prilavel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.common.Notify;

import java.util.List;

/**
 * 通知中心列表适配器：标题、内容和时间。列表由页面原地刷新，这里只读取。
 */
public class NotifyAdapter extends BaseAdapter {
    private List<Notify> mList;
    private LayoutInflater inflater;

    private class ViewHolder {
        public TextView tv_title, tv_content, tv_date;
    }

    public NotifyAdapter(Context context, List<Notify> mList) {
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
        // Ids are positions, so they shift whenever the page inserts or removes entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen only when no recycled row is passed in. Otherwise the
        // holder comes back from the tag, which is why all three texts are set on every call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_notify, null);
            holder.tv_title = convertView.findViewById(R.id.tv_item_title);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notify item = mList.get(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_content.setText(item.getContent());
        holder.tv_date.setText(item.getDate());
        return convertView;
    }
}
