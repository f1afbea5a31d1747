/*
 * Renders donation records, each a raw Map, into rows with title, content, amount and date. It
 * holds the caller's list reference and reads it on each getCount and getView. Row views are
 * reused through a ViewHolder cached in the view tag.
 */
package com.prilavel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavel.R;

import java.util.List;
import java.util.Map;

/**
 * 捐赠记录列表适配器；每行是 DonateListActivity.translateData 生成的 Map
 * （title、content、date、amount）。
 */
public class DonateAdapter extends BaseAdapter {
    private List<Map> mList;
    private LayoutInflater inflater;

    private class ViewHolder {
        public TextView tv_title, tv_content, tv_amount, tv_date;
    }

    public DonateAdapter(Context context, List<Map> mList) {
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
        // The row id is just the position; the records carry no stable id of their own here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its four text views looked up only when the ListView offers no
        // recycled view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_donate, null);
            holder.tv_title = convertView.findViewById(R.id.tv_item_title);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.tv_amount = convertView.findViewById(R.id.tv_amount);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map item = mList.get(position);
        // title, content and date are cast to String, so those entries must hold strings or null.
        // amount is only concatenated, so any value prints through its string form; an amount of
        // 10 shows the prefix followed by 10.
        holder.tv_title.setText((String) item.get("title"));
        holder.tv_content.setText((String) item.get("content"));
        holder.tv_amount.setText("捐赠金额：￥" + item.get("amount"));
        holder.tv_date.setText((String) item.get("date"));
        return convertView;
    }
}
