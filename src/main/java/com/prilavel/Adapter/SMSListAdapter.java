/*
 * Renders cloud SMS entries as rows of sender, display time and content. The list starts empty and
 * is replaced wholesale by setList. Each bind converts the stored time string through showTime,
 * which depends on the two formatters held as fields.
 */
package com.prilavel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.common.SMS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 云端短信列表适配器：发送方（号码和名称）、时间和内容。
 */
public class SMSListAdapter extends BaseAdapter {
    private List<SMS> mList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Used only for parsing in showTime. A time string that does not match this pattern makes
     * parse throw, and the raw text is shown instead.
     */
    private SimpleDateFormat smsFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private SimpleDateFormat showFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private class ViewHolder {
        public TextView tv_from, tv_content, tv_date;
    }

    /**
     * The list view is the one this adapter is set on; rows need nothing from it.
     */
    public SMSListAdapter(Context context, ListView listView) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the reference without notifying; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setList(List<SMS> list) {
        this.mList = list;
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
        // A new row gets its ViewHolder built and tagged; a recycled row's holder is read back,
        // and every field is overwritten below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sms, null);
            holder.tv_from = convertView.findViewById(R.id.tv_from);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SMS sms = mList.get(position);
        holder.tv_from.setText(sms.getFrom());
        holder.tv_content.setText(sms.getContent());
        holder.tv_date.setText(showTime(sms.getTime()));
        return convertView;
    }

    //SMS 保存的时间为 yyyy/MM/dd HH:mm:ss，显示为 yyyy-MM-dd HH:mm；无法解析时原样显示
    private String showTime(String time) {
        // Any exception is caught, not just a parse failure, so a malformed time still yields a
        // row instead of breaking getView.
        try {
            return showFormat.format(smsFormat.parse(time));
        } catch (Exception e) {
            return time;
        }
    }
}
