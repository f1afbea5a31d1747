/*
 * Binds a list of AppInfo entries to rows showing icon, name and a check box. The adapter only
 * reads the list and checkedMap; the owning screen changes them and must then refresh the list.
 * Whether a row is ticked depends only on containsKey for the package name, and the map's values
 * are ignored here.
 */
package com.prilavel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.common.AppInfo;

import java.util.List;
import java.util.Map;

/**
 * 应用列表适配器：图标、名称，已选应用打勾。选中的应用由页面维护在 checkedMap（包名为键）中，
 * 这里只读取。
 */
public class AppListAdapter extends BaseAdapter {
    private List<AppInfo> mList;
    private Map<String, String> checkedMap;
    private LayoutInflater inflater;

    private class ViewHolder {
        public ImageView iv_icon;
        public TextView tv_name;
        public CheckBox cb_checked;
    }

    /**
     * Keeps the caller's list and map references, so changes the caller makes later show up after
     * notifyDataSetChanged.
     */
    public AppListAdapter(Context context, List<AppInfo> mList, Map<String, String> checkedMap) {
        this.inflater = LayoutInflater.from(context);
        this.mList = mList;
        this.checkedMap = checkedMap;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and their child views cached in a ViewHolder stored as the
        // tag. Recycled rows reuse that holder instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_app, null);
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.cb_checked = convertView.findViewById(R.id.cb_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppInfo item = mList.get(position);
        holder.iv_icon.setImageDrawable(item.getIcon());
        holder.tv_name.setText(item.getName());
        // Set on every bind, ticked or not, so a recycled row never keeps the previous app's tick.
        holder.cb_checked.setChecked(checkedMap.containsKey(item.getPackname()));
        return convertView;
    }
}
