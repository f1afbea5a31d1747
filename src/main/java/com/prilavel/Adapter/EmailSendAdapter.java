/*
 * Binds a list of EmailSendItem rows into reused item_web_send rows. Each row shows a number, a
 * text block and an enable switch. The text block holds the name, the target email and any active
 * title or content filter. Toggling the switch changes the item's enable flag and writes the row
 * through the shared DbManager at once, then shows a toast with the result. The position stored in
 * the switch tag ties the switch back to its item in mList.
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

import com.prilavel.R;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.EmailSendItem;

import java.util.List;

import org.xutils.DbManager;

/**
 * 邮箱转发列表适配器
 */
public class EmailSendAdapter extends BaseAdapter {
    /**
     * Used by each row's switch listener to persist the toggled enable flag.
     */
    DbManager db = DbUtils.getDbManager();
    private List<EmailSendItem> mList;
    private Context context;
    private LayoutInflater inflater;

    public EmailSendAdapter(Context context, List<EmailSendItem> mList) {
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
        // The position doubles as the id, so ids follow list order rather than the stored row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
        // A new view is inflated and its child views are cached in a ViewHolder tag; a reused view
        // takes its cached holder instead.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_web_send, null);
            holder.tv_url = (TextView) convertView.findViewById(R.id.tv_url);
            holder.switch_url = (SwitchCompat) convertView.findViewById(R.id.switch_url);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EmailSendItem currentItem = mList.get(position);
        // Rows are numbered from 1, so position 0 shows "1.".
        holder.tv_num.setText((position + 1) + ".");

        String name = currentItem.getName();
        int titleFilterMode = currentItem.getTitleFilterMode();
        String titleReg = currentItem.getTitleReg();
        int contentFilterMode = currentItem.getContentFilterMode();
        String contentReg = currentItem.getContentReg();

        // An empty name is shown as "--".
        if (name.isEmpty()) {
            name = "--";
        }
        String displayTxt = "名称：" + name + "\n" +
                "转发到邮箱：" + currentItem.getEmail();
        String modeName;
        // A filter line appears only when the mode is not 0 and a regex is set; mode 2 reads
        // allow, and any other non-zero mode reads block, e.g. mode 1 with "ad" adds
        // "标题过滤[禁止模式]：ad".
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


        // detach the recycled view's listener so showing the state does not save another rule
        holder.switch_url.setOnCheckedChangeListener(null);
        holder.switch_url.setChecked(currentItem.getEnable());
        // The listener looks its item up through this tag, so the toggle acts on the row's current
        // position.
        holder.switch_url.setTag(position);
        holder.switch_url.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Integer position = (Integer) buttonView.getTag();
                EmailSendItem emailSendItem = mList.get(position);
                // The item is changed in memory first, then db.update writes its whole row.
                emailSendItem.setEnable(isChecked);
                try {
                    db.update(emailSendItem);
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
        return convertView;
    }

    /**
     * Caches the row's child views so a reused row skips repeated findViewById calls.
     */
    private class ViewHolder {
        public TextView tv_url, tv_num;
        public SwitchCompat switch_url;
    }

}
